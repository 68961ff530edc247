package com.telrerix.eventsential;

/**
 * Entity mapped to table "FAVORITE_PERSON": a person the signed-in user has marked as a favorite,
 * by e-mail address, with the changes still to be sent to the server.
 */
public class Reminder {

    /**
     * The only identifier field. The person is keyed by this address and there is no numeric id.
     */
    private String emailAddress;
    private Boolean isActive;
    /**
     * Stored by reference, not copied. Mutating the Date afterwards changes this entity.
     */
    private java.util.Date updatedOn;
    private Boolean isModified;

    public Reminder(String emailAddress, Boolean isActive, java.util.Date updatedOn, Boolean isModified) {
        this.emailAddress = emailAddress;
        this.isActive = isActive;
        this.updatedOn = updatedOn;
        this.isModified = isModified;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public java.util.Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Boolean getIsModified() {
        return isModified;
    }

    public void setIsModified(Boolean isModified) {
        this.isModified = isModified;
    }

}
