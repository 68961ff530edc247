/*
 * Carries one Appointment as plain mutable state. The constructor fills all fourteen fields, the
 * getters and setters read and overwrite them without checks, and toString builds a lowercase text
 * from the name and location. Three identifiers sit side by side: the Long id, the Long
 * appointmentId and the String clientIdentifier, and nothing here ties one to another. The Date
 * fields hold the very instances passed in, so the entity and its caller share them.
 */
package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "APPOINTMENT": a personal appointment in an event's schedule.
 */
public class Appointment {

    private Long id;
    private String clientIdentifier;
    private Long appointmentId;
    private Long eventId;
    private String name;
    private String aboutContent;
    private String location;
    /**
     * startTime and endTime are stored independently. Nothing here checks that the end follows the
     * start or that either one is set.
     */
    private Date startTime;
    private Date endTime;
    /**
     * version is held as free text, and no format is enforced here.
     */
    private String version;
    private String details;
    private Boolean isActive;
    private Date updatedOn;
    private Boolean isModified;

    public Appointment(Long id, String clientIdentifier, Long appointmentId, Long eventId, String name, String aboutContent, String location, Date startTime, Date endTime, String version, String details, Boolean isActive, Date updatedOn, Boolean isModified) {
        this.id = id;
        this.clientIdentifier = clientIdentifier;
        this.appointmentId = appointmentId;
        this.eventId = eventId;
        this.name = name;
        this.aboutContent = aboutContent;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.version = version;
        this.details = details;
        this.isActive = isActive;
        this.updatedOn = updatedOn;
        this.isModified = isModified;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }

    public void setClientIdentifier(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    public Long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(Long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAboutContent() {
        return aboutContent;
    }

    public void setAboutContent(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Boolean getIsModified() {
        return isModified;
    }

    public void setIsModified(Boolean isModified) {
        this.isModified = isModified;
    }

    /** The text the schedule's search matches against (in lower case). */
    @Override
    public String toString() {
        // A missing location adds nothing, not even the space. For example, name "Keynote" with
        // location "Hall A" gives "keynote hall a", and with location null it gives "keynote". A
        // null name is concatenated as the text "null". Lowercasing uses the default locale, so
        // the result can differ between device languages, for instance with the dotted and dotless
        // i in Turkish.
        return (name + (location == null ? "" : " " + location)).toLowerCase();
    }

}
