package com.telrerix.eventsential;

import com.telrerix.eventsential.dao.DaoSession;

import java.util.Date;

/**
 * Entity mapped to table "SESSION": one session of an event's schedule. The accessors carry the
 * names SessionDao uses, which differ from the columns: NAME is the title, ABOUT_CONTENT the room,
 * LOCATION the track, HASHTAG the category, VERSION the summary, CUSTOM1 the code, CUSTOM2 the
 * location, ASSET_COUNT the capacity, SPEAKER_NAMES the language, IS_ACTIVE recorded,
 * INTEREST_LEVEL the position, LAST_MODIFIED published and IS_MODIFIED cancelled.
 */
public class Session2 {

    private Long id;
    private Long eventId;
    private String name;
    private String aboutContent;
    private String location;
    private String hashtag;
    private String version;
    private Date startTime;
    private Date endTime;
    private String custom1;
    private String custom2;
    private Integer assetCount;
    private String speakerNames;
    private String notes;
    private Boolean isActive;
    private Integer interestLevel;
    private Date lastModified;
    private Boolean isModified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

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
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public String getRoom() {
        return aboutContent;
    }

    public void setRoom(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    public String getTrack() {
        return location;
    }

    public void setTrack(String location) {
        this.location = location;
    }

    public String getCategory() {
        return hashtag;
    }

    public void setCategory(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getSummary() {
        return version;
    }

    public void setSummary(String version) {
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

    public String getCode() {
        return custom1;
    }

    public void setCode(String custom1) {
        this.custom1 = custom1;
    }

    public String getLocation() {
        return custom2;
    }

    public void setLocation(String custom2) {
        this.custom2 = custom2;
    }

    public Integer getCapacity() {
        return assetCount;
    }

    public void setCapacity(Integer assetCount) {
        this.assetCount = assetCount;
    }

    public String getLanguage() {
        return speakerNames;
    }

    public void setLanguage(String speakerNames) {
        this.speakerNames = speakerNames;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Boolean getRecorded() {
        return isActive;
    }

    public void setRecorded(Boolean isActive) {
        this.isActive = isActive;
    }

    public Integer getPosition() {
        return interestLevel;
    }

    public void setPosition(Integer interestLevel) {
        this.interestLevel = interestLevel;
    }

    public Date getPublished() {
        return lastModified;
    }

    public void setPublished(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Boolean getCancelled() {
        return isModified;
    }

    public void setCancelled(Boolean isModified) {
        this.isModified = isModified;
    }

    /** To-many relation: the session's tag links (SESSION_TAG rows with this SESSION_ID). */
    public java.util.List<SessionTagLink> getAttendees() {
        if (daoSession == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        return daoSession.getSessionTagDao().queryBuilder()
                .where(com.telrerix.eventsential.dao.SessionTagDao.Properties.SessionId.eq(id)).list();
    }

    /** The text the schedule's and the session picker's search match against (in lower case). */
    @Override
    public String toString() {
        return (name + (location == null ? "" : " " + location)).toLowerCase();
    }

}
