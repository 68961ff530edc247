/*
 * Keeps one Alert as plain mutable state: the constructor takes every column value, each getter
 * returns its field unchanged and each setter overwrites it, with no checks or derived values. The
 * eventId is a plain Long and holds no object reference. attachDao lets the persistence layer pass
 * in its session, which lands in a transient field, so Java serialization skips it.
 */
package com.telrerix.eventsential;

import com.telrerix.eventsential.dao.DaoSession;

import java.util.Date;

/**
 * Entity mapped to table "ALERT": one announcement of an event.
 */
public class Alert {

    private Long id;
    private Long eventId;
    private String title;
    private Date datestamp;
    private String text;
    /**
     * The flags are Boolean wrappers, so each may be null as well as true or false. Unboxing a
     * null one into a boolean throws NullPointerException.
     */
    private Boolean isUrgent;
    private Boolean seen;
    private Boolean isActive;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Stores every argument as given, nulls included, with no defaults or validation.
     */
    public Alert(Long id, Long eventId, String title, Date datestamp, String text, Boolean isUrgent, Boolean seen, Boolean isActive) {
        this.id = id;
        this.eventId = eventId;
        this.title = title;
        this.datestamp = datestamp;
        this.text = text;
        this.isUrgent = isUrgent;
        this.seen = seen;
        this.isActive = isActive;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDao(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDatestamp() {
        return datestamp;
    }

    public void setDatestamp(Date datestamp) {
        this.datestamp = datestamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(Boolean isUrgent) {
        this.isUrgent = isUrgent;
    }

    public Boolean getSeen() {
        return seen;
    }

    public void setSeen(Boolean seen) {
        this.seen = seen;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

}
