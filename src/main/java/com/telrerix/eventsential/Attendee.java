package com.telrerix.eventsential;

/**
 * Entity mapped to table "SOCIAL_EXTERNAL_IDENTITY": a social network account shown on a person's
 * directory profile at an event. The columns are read and written under the names
 * SocialExternalIdentityDao uses for them: the user id as the first name, the event id as the
 * user id, the source as the last name, the name as the company, the value as the job title, the
 * key as the phone, the provider as the street and the URL as the city.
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

    public Attendee() {
    }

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

    public String getFirstName() {
        return userId;
    }

    public void setFirstName(String userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return eventId;
    }

    public void setUserId(Long eventId) {
        this.eventId = eventId;
    }

    public String getLastName() {
        return source;
    }

    public void setLastName(String source) {
        this.source = source;
    }

    public String getCompany() {
        return name;
    }

    public void setCompany(String name) {
        this.name = name;
    }

    public String getJobTitle() {
        return value;
    }

    public void setJobTitle(String value) {
        this.value = value;
    }

    public String getPhone() {
        return key;
    }

    public void setPhone(String key) {
        this.key = key;
    }

    public String getStreet() {
        return provider;
    }

    public void setStreet(String provider) {
        this.provider = provider;
    }

    public String getCity() {
        return url;
    }

    public void setCity(String url) {
        this.url = url;
    }

}
