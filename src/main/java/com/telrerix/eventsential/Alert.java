package com.telrerix.eventsential;

import com.telrerix.eventsential.dao.DaoSession;

import java.util.Date;

/**
 * Entity mapped to table "ALERT": one announcement of an event. The columns are read and written
 * under the names AlertDao uses: DATESTAMP as sentAt, TEXT as body, IS_URGENT as read, SEEN as
 * dismissed and IS_ACTIVE as archived.
 */
public class Alert {

    private Long id;
    private Long eventId;
    private String title;
    private Date datestamp;
    private String text;
    private Boolean isUrgent;
    private Boolean seen;
    private Boolean isActive;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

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

    public Date getSentAt() {
        return datestamp;
    }

    public void setSentAt(Date datestamp) {
        this.datestamp = datestamp;
    }

    public String getBody() {
        return text;
    }

    public void setBody(String text) {
        this.text = text;
    }

    public Boolean getRead() {
        return isUrgent;
    }

    public void setRead(Boolean isUrgent) {
        this.isUrgent = isUrgent;
    }

    public Boolean getDismissed() {
        return seen;
    }

    public void setDismissed(Boolean seen) {
        this.seen = seen;
    }

    public Boolean getArchived() {
        return isActive;
    }

    public void setArchived(Boolean isActive) {
        this.isActive = isActive;
    }

}
