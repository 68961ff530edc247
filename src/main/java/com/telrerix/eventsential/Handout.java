/*
 * Plain holder for one resource-file row. The constructor sets all eight fields, and each getter
 * or setter reads or replaces one of them, with no checks or derived values.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "HANDOUT": a resource file of a session, exhibitor or speaker, whose id is
 * kept in SESSION_ID.
 */
public class Handout {

    private Long id;
    private Long eventId;
    /**
     * Nothing here tells which kind of owner the id belongs to. Callers must know that from
     * context.
     */
    private Long sessionId;
    private String name;
    private String aboutContent;
    private String fileUrl;
    /**
     * Kept as text, so any comparison is up to the caller.
     */
    private String version;
    /**
     * A Boolean wrapper that may be null, so unboxing it in a condition throws
     * NullPointerException when it is unset.
     */
    private Boolean isActive;

    /**
     * The first three arguments are Longs and the next four are Strings. A swap within either run
     * compiles and silently misplaces values.
     */
    public Handout(Long id, Long eventId, Long sessionId, String name, String aboutContent, String fileUrl, String version, Boolean isActive) {
        this.id = id;
        this.eventId = eventId;
        this.sessionId = sessionId;
        this.name = name;
        this.aboutContent = aboutContent;
        this.fileUrl = fileUrl;
        this.version = version;
        this.isActive = isActive;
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

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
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

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

}
