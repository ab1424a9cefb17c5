/*
 * Holds one leaderboard row filled through setters, with no checks, so null names or pictures pass
 * straight through to whoever reads them.
 */
package com.belbenex.multiplayer.game.Models;

/**
 * One leaderboard row; isOnline stays false unless the server marks the player online.
 */
public class LeaderBoardData {
    private String userId, userName, userProfiePic;
    /**
     * A long, so chip balances beyond the int range still fit; 0 until set.
     */
    private long userChips;
    /**
     * A new row starts with false here, Java's field default.
     */
    private boolean isOnline;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfiePic() {
        return userProfiePic;
    }

    public void setUserProfiePic(String userProfiePic) {
        this.userProfiePic = userProfiePic;
    }

    public long getUserChips() {
        return userChips;
    }

    public void setUserChips(long userChips) {
        this.userChips = userChips;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
