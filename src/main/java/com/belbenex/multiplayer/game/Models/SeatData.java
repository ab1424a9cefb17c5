/*
 * Holds one seat's player state as plain mutable fields, so the same object can be updated as bids
 * and hands change during a round.
 */
package com.belbenex.multiplayer.game.Models;

/**
 * One occupied seat at the table; seatNo is the server's seat number, userHands the hands won and
 * userBid the bid called this round.
 */
public class SeatData {
    private String userId, userName, profilePic;
    /**
     * Chip and coin balances as longs, both 0 until set.
     */
    private long userChips, userCoins;
    /**
     * All three default to 0, so a seat whose bid was never set reads as a bid of 0, the same as
     * an explicit 0 bid.
     */
    private int userBid, seatNo, userHands;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public long getUserChips() {
        return userChips;
    }

    public void setUserChips(long userChips) {
        this.userChips = userChips;
    }

    public void setUserCoins(long userCoins) {
        this.userCoins = userCoins;
    }

    public int getUserBid() {
        return userBid;
    }

    public void setUserBid(int userBid) {
        this.userBid = userBid;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public void setSeatNo(int seatNo) {
        this.seatNo = seatNo;
    }

    public int getUserHands() {
        return userHands;
    }

    public void setUserHands(int userHands) {
        this.userHands = userHands;
    }
}
