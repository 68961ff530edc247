/*
 * Holds one information item of an event: its id, the owning event's id, a name, a content URL, an
 * about text, a version string and an active flag. Everything is set by the constructor and
 * changed through the setters, with no checks.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "INFORMATION": one information item of an event.
 */
public class Venue2 {

    private Long id;
    private Long eventId;
    private String name;
    /**
     * contentUrl and aboutContent are separate fields, and the record does not decide which of
     * them is shown.
     */
    private String contentUrl;
    private String aboutContent;
    private String version;
    /**
     * May be null. Unboxing a null value in a condition throws NullPointerException.
     */
    private Boolean isActive;

    /**
     * Positional, in field order. The four Strings in the middle can be swapped without a compile
     * error.
     */
    public Venue2(Long id, Long eventId, String name, String contentUrl, String aboutContent, String version, Boolean isActive) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
        this.contentUrl = contentUrl;
        this.aboutContent = aboutContent;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getAboutContent() {
        return aboutContent;
    }

    public void setAboutContent(String aboutContent) {
        this.aboutContent = aboutContent;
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
