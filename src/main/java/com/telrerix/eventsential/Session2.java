/*
 * Holder for one schedule session with eighteen fields and accessors. It also holds a DaoSession,
 * handed in through attachDao, which it uses to look up its SessionTagLink rows. toString gives
 * the lowercase name and location used for search.
 */
package com.telrerix.eventsential;

import com.telrerix.eventsential.dao.DaoSession;

import java.util.Date;

/**
 * Entity mapped to table "SESSION": one session of an event's schedule.
 */
public class Session2 {

    private Long id;
    private Long eventId;
    private String name;
    private String aboutContent;
    private String location;
    private String hashtag;
    /**
     * Kept as text, so any comparison is up to the caller.
     */
    private String version;
    /**
     * The getters return these Date objects themselves, not copies, so mutating one changes this
     * session.
     */
    private Date startTime;
    private Date endTime;
    private String custom1;
    private String custom2;
    private Integer assetCount;
    /**
     * A single String. Nothing here builds it from Seating rows or keeps it in step with them.
     */
    private String speakerNames;
    private String notes;
    private Boolean isActive;
    private Integer interestLevel;
    private Date lastModified;
    /**
     * A Boolean wrapper like isActive. Either may be null, and unboxing null throws
     * NullPointerException.
     */
    private Boolean isModified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Takes eighteen arguments by position. Four Strings run in a row after eventId, and the two
     * Dates sit side by side. Swapping any of them compiles and silently misplaces values.
     */
    public Session2(Long id, Long eventId, String name, String aboutContent, String location, String hashtag, String version, Date startTime, Date endTime, String custom1, String custom2, Integer assetCount, String speakerNames, String notes, Boolean isActive, Integer interestLevel, Date lastModified, Boolean isModified) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
        this.aboutContent = aboutContent;
        this.location = location;
        this.hashtag = hashtag;
        this.version = version;
        this.startTime = startTime;
        this.endTime = endTime;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.assetCount = assetCount;
        this.speakerNames = speakerNames;
        this.notes = notes;
        this.isActive = isActive;
        this.interestLevel = interestLevel;
        this.lastModified = lastModified;
        this.isModified = isModified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDao(DaoSession daoSession) {
        // Must run before getAttendees. Because the field is transient, Java serialization drops
        // it, so a deserialized copy needs this call again.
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

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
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

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    public Integer getAssetCount() {
        return assetCount;
    }

    public void setAssetCount(Integer assetCount) {
        this.assetCount = assetCount;
    }

    public String getSpeakerNames() {
        return speakerNames;
    }

    public void setSpeakerNames(String speakerNames) {
        this.speakerNames = speakerNames;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Integer getInterestLevel() {
        return interestLevel;
    }

    public void setInterestLevel(Integer interestLevel) {
        this.interestLevel = interestLevel;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Boolean getIsModified() {
        return isModified;
    }

    public void setIsModified(Boolean isModified) {
        this.isModified = isModified;
    }

    /** To-many relation: the session's tag links (SESSION_TAG rows with this SESSION_ID). */
    public java.util.List<SessionTagLink> getAttendees() {
        // Fails fast with a DaoException when attachDao was never called, instead of querying
        // without a session.
        if (daoSession == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Runs a fresh query on every call and caches nothing, so each call sees the current
        // SESSION_TAG rows. The method returns the session's SessionTagLink objects, not people.
        return daoSession.getSessionTagDao().queryBuilder()
                .where(com.telrerix.eventsential.dao.SessionTagDao.Properties.SessionId.eq(id)).list();
    }

    /** The text the schedule's and the session picker's search match against (in lower case). */
    @Override
    public String toString() {
        // A null location adds nothing. For example, name "Keynote" and location "Hall A" give
        // "keynote hall a", while a null location gives "keynote".
        return (name + (location == null ? "" : " " + location)).toLowerCase();
    }

}
