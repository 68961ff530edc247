package com.telrerix.eventsential;

/**
 * Entity mapped to table "SOCIAL_PARTICIPATION": the signed-in user's social participation
 * settings for one event. The columns are read and written under the names SocialParticipationDao
 * uses for them: the event id as the alert id, the approval as pushed, the directory option as
 * emailed, the messaging option as seen, the show-email option as deleted, the update time as the
 * creation time and the version as the message.
 */
public class Notification2 {

    private Long eventId;
    private Boolean isApproved;
    private Boolean directoryOption;
    private Boolean messagingOption;
    private Boolean showEmail;
    private java.util.Date updatedOn;
    private String version;

    public Notification2() {
    }

    public Notification2(Long eventId, Boolean isApproved, Boolean directoryOption, Boolean messagingOption, Boolean showEmail, java.util.Date updatedOn, String version) {
        this.eventId = eventId;
        this.isApproved = isApproved;
        this.directoryOption = directoryOption;
        this.messagingOption = messagingOption;
        this.showEmail = showEmail;
        this.updatedOn = updatedOn;
        this.version = version;
    }

    public Long getAlertId() {
        return eventId;
    }

    public void setAlertId(Long eventId) {
        this.eventId = eventId;
    }

    public Boolean getPushed() {
        return isApproved;
    }

    public void setPushed(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public Boolean getEmailed() {
        return directoryOption;
    }

    public void setEmailed(Boolean directoryOption) {
        this.directoryOption = directoryOption;
    }

    public Boolean getSeen() {
        return messagingOption;
    }

    public void setSeen(Boolean messagingOption) {
        this.messagingOption = messagingOption;
    }

    public Boolean getDeleted() {
        return showEmail;
    }

    public void setDeleted(Boolean showEmail) {
        this.showEmail = showEmail;
    }

    public java.util.Date getCreatedAt() {
        return updatedOn;
    }

    public void setCreatedAt(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getMessage() {
        return version;
    }

    public void setMessage(String version) {
        this.version = version;
    }

}
