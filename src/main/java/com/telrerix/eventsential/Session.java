package com.telrerix.eventsential;

/**
 * Entity mapped to table "SOCIAL_PROFILE": a person's profile or roster entry in an event's
 * directory. The columns are read and written under the names SocialProfileDao uses for them:
 * the id as the code, the type as the track, the user id as the room, the e-mail address as the
 * type, the given and family names as the date and start time, the title as the end time, the
 * picture URL as the level, the alternate ids as the subtitle, the messaging option as the
 * featured flag, the show-in-directory flag as the fields-visible flag and the update time as
 * the start date.
 */
public class Session {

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
    private String alternateIds;
    private Boolean messagingOption;
    private Boolean hideEmail;
    private Boolean showInDirectory;
    private java.util.Date updatedOn;

    public Session() {
    }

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

    public String getCode() {
        return id;
    }

    public void setCode(String id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getTrack() {
        return type;
    }

    public void setTrack(String type) {
        this.type = type;
    }

    public String getRoom() {
        return userId;
    }

    public void setRoom(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return emailAddress;
    }

    public void setType(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getDate() {
        return givenName;
    }

    public void setDate(String givenName) {
        this.givenName = givenName;
    }

    public String getStartTime() {
        return familyName;
    }

    public void setStartTime(String familyName) {
        this.familyName = familyName;
    }

    public String getEndTime() {
        return title;
    }

    public void setEndTime(String title) {
        this.title = title;
    }

    public String getCompany() {
        return organization;
    }

    public void setCompany(String organization) {
        this.organization = organization;
    }

    public String getWebsite() {
        return websiteUrl;
    }

    public void setWebsite(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getPhone() {
        return phoneNumber;
    }

    public void setPhone(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getLevel() {
        return pictureUrl;
    }

    public void setLevel(String pictureUrl) {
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

    public String getSubtitle() {
        return alternateIds;
    }

    public void setSubtitle(String alternateIds) {
        this.alternateIds = alternateIds;
    }

    public Boolean getFeatured() {
        return messagingOption;
    }

    public void setFeatured(Boolean messagingOption) {
        this.messagingOption = messagingOption;
    }

    public Boolean getHideEmail() {
        return hideEmail;
    }

    public void setHideEmail(Boolean hideEmail) {
        this.hideEmail = hideEmail;
    }

    public Boolean getFieldsVisible() {
        return showInDirectory;
    }

    public void setFieldsVisible(Boolean showInDirectory) {
        this.showInDirectory = showInDirectory;
    }

    public java.util.Date getStartDate() {
        return updatedOn;
    }

    public void setStartDate(java.util.Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * The text the attendee directory's search matches against (in lower case): name, title and
     * organization.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{givenName, familyName, title, organization}) {
            if (part != null) {
                text.append(part).append(' ');
            }
        }
        return text.toString().toLowerCase();
    }

}
