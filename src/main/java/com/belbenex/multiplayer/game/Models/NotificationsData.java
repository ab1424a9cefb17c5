/*
 * Holds one notification row built through setters, with no validation; the type string decides
 * which of the other fields carry meaning.
 */
package com.belbenex.multiplayer.game.Models;

/**
 * One notification: type "RSC" (a chips request, requestedChips) or "msg" (a message); otherUserId
 * is the sender, whom a reply goes to.
 */
public class NotificationsData {
    /**
     * All of these start as null until set; notificationId is the only value here that identifies
     * the notification itself rather than a person.
     */
    private String notificationType, message, notificationId, otherUserId, notiTime;
    private String userName, userProfilePic;
    /**
     * Meaningful only for the chips-request type; for a message it keeps whatever was set, which
     * is 0 when nothing was.
     */
    private long requestedChips;

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public long getRequestedChips() {
        return requestedChips;
    }

    public void setRequestedChips(long requestedChips) {
        this.requestedChips = requestedChips;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public void setNotiTime(String notiTime) {
        this.notiTime = notiTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }
}
