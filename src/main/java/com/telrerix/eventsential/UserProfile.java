/*
 * Holds the signed-in user's profile as thirteen String fields, all set by the constructor and
 * changed through the setters. There are no checks, and nothing keeps related fields such as the
 * name parts or the two picture URLs in step.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "USER_PROFILE": the signed-in user's own profile.
 */
public class UserProfile {

    /**
     * A String key, while most other records use a Long id.
     */
    private String id;
    private String emailAddress;
    private String givenName;
    private String familyName;
    /**
     * Stored separately from givenName and familyName. It is never built from them, so updating
     * one does not update the others.
     */
    private String name;
    private String title;
    private String organization;
    private String websiteUrl;
    private String phoneNumber;
    private String bio;
    /**
     * Kept independently of displayPictureUrl. Setting one leaves the other unchanged.
     */
    private String pictureUrl;
    private String displayPictureUrl;
    /**
     * Held as text, with no ordering applied here.
     */
    private String version;

    /**
     * All thirteen parameters are Strings, so the compiler cannot catch a misplaced argument. The
     * order must match the field declarations exactly.
     */
    public UserProfile(String id, String emailAddress, String givenName, String familyName, String name, String title, String organization, String websiteUrl, String phoneNumber, String bio, String pictureUrl, String displayPictureUrl, String version) {
        this.id = id;
        this.emailAddress = emailAddress;
        this.givenName = givenName;
        this.familyName = familyName;
        this.name = name;
        this.title = title;
        this.organization = organization;
        this.websiteUrl = websiteUrl;
        this.phoneNumber = phoneNumber;
        this.bio = bio;
        this.pictureUrl = pictureUrl;
        this.displayPictureUrl = displayPictureUrl;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDisplayPictureUrl() {
        return displayPictureUrl;
    }

    public void setDisplayPictureUrl(String displayPictureUrl) {
        this.displayPictureUrl = displayPictureUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
