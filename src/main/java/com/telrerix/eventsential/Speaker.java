/*
 * Plain record for one row of a speaker list, with no logic of its own. The 17-argument
 * constructor fills every field, and each field then has its own getter and setter with no checks.
 * Any argument may be null, and nothing ties the name fields together, so callers must keep them
 * consistent.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SPEAKER": one speaker of an event.
 */
public class Speaker {

    /**
     * Boxed Long, so it can be null, for example before the row has been given a key.
     */
    private Long id;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String aboutContent;
    private String photoUrl;
    private String email;
    private String phone;
    private String twitter;
    private String websiteUrl;
    private String custom1;
    private String custom2;
    /**
     * Only the id of the owning event is kept, never the event object, so finding the event takes
     * a separate lookup by this value.
     */
    private Long eventId;
    private String name;
    /**
     * Kept as text, so any comparison between two versions is whatever the caller does with the
     * strings.
     */
    private String version;
    /**
     * Tri-state Boolean: true, false or null. Writing if (speaker.getIsActive()) unboxes it and
     * throws NullPointerException when the value is null.
     */
    private Boolean isActive;

    /**
     * The arguments are positional and must follow the field order. Fourteen of the seventeen are
     * Strings, so swapping two of them, such as email and phone, still compiles and silently
     * stores each value in the wrong field.
     */
    public Speaker(Long id, String firstName, String lastName, String title, String company, String aboutContent, String photoUrl, String email, String phone, String twitter, String websiteUrl, String custom1, String custom2, Long eventId, String name, String version, Boolean isActive) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.company = company;
        this.aboutContent = aboutContent;
        this.photoUrl = photoUrl;
        this.email = email;
        this.phone = phone;
        this.twitter = twitter;
        this.websiteUrl = websiteUrl;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.eventId = eventId;
        this.name = name;
        this.version = version;
        this.isActive = isActive;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAboutContent() {
        return aboutContent;
    }

    public void setAboutContent(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * May return null, see the field isActive. Compare it with Boolean.TRUE.equals(...) when null
     * should count as inactive.
     */
    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

}
