/*
 * Holder for one directory profile with twenty fields and accessors that read or replace them. It
 * can be built empty or in one step. Its one piece of logic, toString, joins the name, title and
 * organization into a lowercase search string.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SOCIAL_PROFILE": a person's profile or roster entry in an event's
 * directory.
 */
public class Session {

    /**
     * A String key, while eventId is Long.
     */
    private String id;
    private Long eventId;
    private String type;
    private String userId;
    private String emailAddress;
    private String givenName;
    private String familyName;
    private String title;
    private String organization;
    private String websiteUrl;
    private String phoneNumber;
    private String bio;
    private String pictureUrl;
    private String custom1;
    private String custom2;
    /**
     * A single String. Nothing here splits it or checks its form.
     */
    private String alternateIds;
    /**
     * The three flags are Boolean wrappers that may be null, so unboxing an unset flag in a
     * condition throws NullPointerException.
     */
    private Boolean messagingOption;
    private Boolean hideEmail;
    private Boolean showInDirectory;
    private java.util.Date updatedOn;

    /**
     * Leaves every field null, which toString handles by returning an empty string.
     */
    public Session() {
    }

    /**
     * Maps twenty arguments to fields by position. Thirteen Strings run in a row from userId to
     * alternateIds, and three Booleans follow. Any swap within those runs compiles and silently
     * stores values in the wrong fields.
     */
    public Session(String id, Long eventId, String type, String userId, String emailAddress, String givenName, String familyName, String title, String organization, String websiteUrl, String phoneNumber, String bio, String pictureUrl, String custom1, String custom2, String alternateIds, Boolean messagingOption, Boolean hideEmail, Boolean showInDirectory, java.util.Date updatedOn) {
        this.id = id;
        this.eventId = eventId;
        this.type = type;
        this.userId = userId;
        this.emailAddress = emailAddress;
        this.givenName = givenName;
        this.familyName = familyName;
        this.title = title;
        this.organization = organization;
        this.websiteUrl = websiteUrl;
        this.phoneNumber = phoneNumber;
        this.bio = bio;
        this.pictureUrl = pictureUrl;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.alternateIds = alternateIds;
        this.messagingOption = messagingOption;
        this.hideEmail = hideEmail;
        this.showInDirectory = showInDirectory;
        this.updatedOn = updatedOn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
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

    public String getAlternateIds() {
        return alternateIds;
    }

    public void setAlternateIds(String alternateIds) {
        this.alternateIds = alternateIds;
    }

    public Boolean getMessagingOption() {
        return messagingOption;
    }

    public void setMessagingOption(Boolean messagingOption) {
        this.messagingOption = messagingOption;
    }

    public Boolean getHideEmail() {
        return hideEmail;
    }

    public void setHideEmail(Boolean hideEmail) {
        this.hideEmail = hideEmail;
    }

    public Boolean getShowInDirectory() {
        return showInDirectory;
    }

    public void setShowInDirectory(Boolean showInDirectory) {
        this.showInDirectory = showInDirectory;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this profile.
     */
    public java.util.Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * The text the attendee directory's search matches against (in lower case): name, title and
     * organization.
     */
    @Override
    public String toString() {
        // Builds the result in fixed order: given name, family name, title, organization.
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{givenName, familyName, title, organization}) {
            // Skips null parts so the word "null" never enters the text. Every appended part is
            // followed by one space, so a non-empty result ends in a space.
            if (part != null) {
                text.append(part).append(' ');
            }
        }
        // Lowercases with the default locale's rules. For example, givenName "Ann", familyName
        // null, title "CTO" and organization "Org" give "ann cto org ". With all four null the
        // result is "".
        return text.toString().toLowerCase();
    }

}
