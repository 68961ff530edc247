/*
 * Plain holder for one event's participation settings. It can be built empty and filled through
 * setters, or built in one step with all seven values. The accessors read and replace fields
 * without checks.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SOCIAL_PARTICIPATION": the signed-in user's social participation
 * settings for one event.
 */
public class Notification2 {

    /**
     * The only identifying field. Nothing here stops two instances from carrying the same event
     * id.
     */
    private Long eventId;
    private Boolean isApproved;
    /**
     * The four flags are Boolean wrappers that may be null, so unboxing an unset flag in a
     * condition throws NullPointerException.
     */
    private Boolean directoryOption;
    private Boolean messagingOption;
    private Boolean showEmail;
    /**
     * The getter hands back the stored Date object itself, so a caller that mutates it changes
     * this entity's value too.
     */
    private java.util.Date updatedOn;
    private String version;

    /**
     * Leaves every field null, including eventId, until setters fill them.
     */
    public Notification2() {
    }

    /**
     * Four Boolean arguments sit side by side. Passing them in the wrong order compiles and
     * silently swaps the settings.
     */
    public Notification2(Long eventId, Boolean isApproved, Boolean directoryOption, Boolean messagingOption, Boolean showEmail, java.util.Date updatedOn, String version) {
        this.eventId = eventId;
        this.isApproved = isApproved;
        this.directoryOption = directoryOption;
        this.messagingOption = messagingOption;
        this.showEmail = showEmail;
        this.updatedOn = updatedOn;
        this.version = version;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Boolean getIsApproved() {
        return isApproved;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public Boolean getDirectoryOption() {
        return directoryOption;
    }

    public void setDirectoryOption(Boolean directoryOption) {
        this.directoryOption = directoryOption;
    }

    public Boolean getMessagingOption() {
        return messagingOption;
    }

    public void setMessagingOption(Boolean messagingOption) {
        this.messagingOption = messagingOption;
    }

    public Boolean getShowEmail() {
        return showEmail;
    }

    public void setShowEmail(Boolean showEmail) {
        this.showEmail = showEmail;
    }

    public java.util.Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
