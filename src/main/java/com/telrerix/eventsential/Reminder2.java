/*
 * Plain holder for one selected-organization row. The constructor sets four fields, and each
 * accessor reads or replaces one, without checks.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SELECTED_TENANT": an organization the user has selected, with the
 * changes still to be sent to the server.
 */
public class Reminder2 {

    /**
     * The only identifying field. The entity has no separate row id.
     */
    private Long tenantId;
    private Boolean isActive;
    private java.util.Date updatedOn;
    /**
     * A Boolean wrapper like isActive. Either may be null, and unboxing null throws
     * NullPointerException.
     */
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

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Returns the stored Date object itself rather than a copy, so mutating it alters this entity.
     */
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
