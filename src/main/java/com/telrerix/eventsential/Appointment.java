package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "APPOINTMENT": a personal appointment in an event's schedule. The
 * accessors carry the names the callers use: the server's appointment id is the beacon id, the
 * name the title, the location the host, the version the notes, IS_ACTIVE booked, UPDATED_ON the
 * reminder time and IS_MODIFIED notified.
 */
public class Appointment {

    private Long id;
    private String clientIdentifier;
    private Long appointmentId;
    private Long eventId;
    private String name;
    private String aboutContent;
    private String location;
    private Date startTime;
    private Date endTime;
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

    public Long getBeaconId() {
        return appointmentId;
    }

    public void setBeaconId(Long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public String getAboutContent() {
        return aboutContent;
    }

    public void setAboutContent(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    public String getHost() {
        return location;
    }

    public void setHost(String location) {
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

    public String getNotes() {
        return version;
    }

    public void setNotes(String version) {
        this.version = version;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Boolean getBooked() {
        return isActive;
    }

    public void setBooked(Boolean isActive) {
        this.isActive = isActive;
    }

    public Date getReminderTime() {
        return updatedOn;
    }

    public void setReminderTime(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public Boolean getNotified() {
        return isModified;
    }

    public void setNotified(Boolean isModified) {
        this.isModified = isModified;
    }

    /** The text the schedule's search matches against (in lower case). */
    @Override
    public String toString() {
        return (name + (location == null ? "" : " " + location)).toLowerCase();
    }

}
