/*
 * Carries one friend-list entry as mutable fields with getters and setters: identifiers, display
 * name, profile picture, chip balance, room id and online, blocked and selected flags. Equality is
 * decided by userId alone, so list operations that rely on equals, such as contains or remove,
 * match entries by that id whatever the other fields hold.
 */
package com.belbenex.multiplayer.game.Models;

public class FriendsData {
    /**
     * userIdForFriends is a field separate from userId, and equals ignores it.
     */
    private String name,socketId,oneSignalPlayerId,userIdForFriends;
    private String userId;
    private String profilePic;
    private long chips;
    private String roomId;
    private boolean isOnline,isBlocked,isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getOneSignalPlayerId() {
        return oneSignalPlayerId;
    }

    public void setOneSignalPlayerId(String oneSignalPlayerId) {
        this.oneSignalPlayerId = oneSignalPlayerId;
    }

    public String getSocketId() {
        return socketId;
    }

    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    public String getUserIdForFriends() {
        return userIdForFriends;
    }

    public void setUserIdForFriends(String userIdForFriends) {
        this.userIdForFriends = userIdForFriends;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getChips() {
        return chips;
    }

    public void setChips(long chips) {
        this.chips = chips;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj!=null && obj instanceof FriendsData){

            // Equal only when this entry's userId is non-null, non-empty and matches the other's;
            // for example two entries both with userId "u1" but different chips are equal, while
            // an entry whose userId is null or "" equals nothing, not even itself.
            if(this.getUserId()!=null && !this.getUserId().equals("") &&
                    this.getUserId().equals(((FriendsData) obj).getUserId())){
                return  true;
            }
            return false;
        }
        return false;
    }
}
