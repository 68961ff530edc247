package com.telrerix.eventsential;

/**
 * Entity mapped to table "MUTED_USER": a user whose posts and messages the signed-in user has
 * muted, with the changes still to be sent to the server.
 */
public class Notice {

    /**
     * The only identifier field. This entity has no separate numeric id.
     */
    private String userId;
    private String name;
    private Boolean isActive;
    /**
     * Stored by reference, not copied. Changing the Date passed in, or the one getUpdatedOn()
     * returns, changes this entity too.
     */
    private java.util.Date updatedOn;
    private Boolean isModified;

    /**
     * All five values are stored as given, nulls included.
     */
    public Notice(String userId, String name, Boolean isActive, java.util.Date updatedOn, Boolean isModified) {
        this.userId = userId;
        this.name = name;
        this.isActive = isActive;
        this.updatedOn = updatedOn;
        this.isModified = isModified;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
