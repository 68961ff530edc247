/*
 * Holds one Attendee record as plain mutable state of eight String or Long fields, with no id
 * field beyond userId and eventId. The no-argument constructor leaves every field null so a caller
 * can fill the record through setters. The full constructor stores each argument as given. Getters
 * and setters read and replace single fields with no checks.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SOCIAL_EXTERNAL_IDENTITY": a social network account shown on a person's
 * directory profile at an event.
 */
public class Attendee {

    private String userId;
    private Long eventId;
    private String source;
    private String name;
    private String value;
    private String key;
    private String provider;
    private String url;

    /**
     * Every field starts null here. Callers using this constructor must set whatever they later
     * read, since getters return null for anything unset.
     */
    public Attendee() {
    }

    /**
     * Stores the eight values as given, with no checks.
     */
    public Attendee(String userId, Long eventId, String source, String name, String value, String key, String provider, String url) {
        this.userId = userId;
        this.eventId = eventId;
        this.source = source;
        this.name = name;
        this.value = value;
        this.key = key;
        this.provider = provider;
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
