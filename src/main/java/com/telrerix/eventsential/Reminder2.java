package com.telrerix.eventsential;

/**
 * Entity mapped to table "SELECTED_TENANT": an organization the user has selected, with the
 * changes still to be sent to the server. IS_ACTIVE is read and written as the sent flag,
 * UPDATED_ON as the send time and IS_MODIFIED as the active flag, the names SelectedTenantDao
 * uses for them.
 */
public class Reminder2 {

    private Long tenantId;
    private Boolean isActive;
    private java.util.Date updatedOn;
    private Boolean isModified;

    public Reminder2(Long tenantId, Boolean isActive, java.util.Date updatedOn, Boolean isModified) {
        this.tenantId = tenantId;
        this.isActive = isActive;
        this.updatedOn = updatedOn;
        this.isModified = isModified;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Boolean getSent() {
        return isActive;
    }

    public void setSent(Boolean isActive) {
        this.isActive = isActive;
    }

    public java.util.Date getSendAt() {
        return updatedOn;
    }

    public void setSendAt(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Boolean getActive() {
        return isModified;
    }

    public void setActive(Boolean isModified) {
        this.isModified = isModified;
    }

}
