/*
 * Holds one exhibitor's details as a mutable data holder whose only logic is computeDerivedFields,
 * which rewrites boothNumber from booth. The constructor and the setters store values exactly as
 * given, so boothNumber matches booth only after computeDerivedFields runs. Call it after
 * construction or after setBooth, before anything reads getBoothNumber. Every field is a boxed
 * type, a String or a Date, so any of them can be null, and nothing validates the contact or link
 * strings.
 */
package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "EXHIBITOR": one exhibitor of an event.
 */
public class Exhibitor2 {

    private Long id;
    private Long eventId;
    private String name;
    private String booth;
    /**
     * A derived value that computeDerivedFields overwrites, so a value set through the constructor
     * or setBoothNumber lasts only until that call.
     */
    private Integer boothNumber;
    private String aboutContent;
    private String address;
    private String websiteUrl;
    private String email;
    private String phone;
    private String fax;
    private String facebookUrl;
    private String linkedinUrl;
    private String twitterUrl;
    private String youtubeUrl;
    private String logoUrl;
    private String custom1;
    private String custom2;
    private String notes;
    private String version;
    private Boolean isFeatured;
    private Boolean isActive;
    private Integer interestLevel;
    /**
     * The constructor, setter and getter keep and hand out the caller's Date object itself.
     * Mutating that Date elsewhere therefore changes this exhibitor's value.
     */
    private Date lastModified;
    /**
     * isModified and lastModified are set independently of each other. computeDerivedFields
     * touches neither, and nothing here updates one when the other changes.
     */
    private Boolean isModified;

    /**
     * Arguments are positional, and long runs of adjacent String parameters mean a swapped pair,
     * such as email and phone, still compiles. boothNumber is taken as passed, not derived from
     * booth.
     */
    public Exhibitor2(Long id, Long eventId, String name, String booth, Integer boothNumber, String aboutContent, String address, String websiteUrl, String email, String phone, String fax, String facebookUrl, String linkedinUrl, String twitterUrl, String youtubeUrl, String logoUrl, String custom1, String custom2, String notes, String version, Boolean isFeatured, Boolean isActive, Integer interestLevel, Date lastModified, Boolean isModified) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
        this.booth = booth;
        this.boothNumber = boothNumber;
        this.aboutContent = aboutContent;
        this.address = address;
        this.websiteUrl = websiteUrl;
        this.email = email;
        this.phone = phone;
        this.fax = fax;
        this.facebookUrl = facebookUrl;
        this.linkedinUrl = linkedinUrl;
        this.twitterUrl = twitterUrl;
        this.youtubeUrl = youtubeUrl;
        this.logoUrl = logoUrl;
        this.custom1 = custom1;
        this.custom2 = custom2;
        this.notes = notes;
        this.version = version;
        this.isFeatured = isFeatured;
        this.isActive = isActive;
        this.interestLevel = interestLevel;
        this.lastModified = lastModified;
        this.isModified = isModified;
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

    public String getBooth() {
        return booth;
    }

    /**
     * Leaves boothNumber unchanged, so the two fields disagree until computeDerivedFields is
     * called again.
     */
    public void setBooth(String booth) {
        this.booth = booth;
    }

    public Integer getBoothNumber() {
        return boothNumber;
    }

    public void setBoothNumber(Integer boothNumber) {
        this.boothNumber = boothNumber;
    }

    public String getAboutContent() {
        return aboutContent;
    }

    public void setAboutContent(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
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

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(Boolean isFeatured) {
        this.isFeatured = isFeatured;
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

    /**
     * Derives the numeric booth (BOOTH_NUMBER) from the booth label, so exhibitors sort by booth
     * in number order: "7" comes before "12". A label that is not a whole number, such as "A12",
     * leaves it null.
     */
    public void computeDerivedFields() {
        // Cleared first so that a label changed from "12" to "A12" does not keep the stale 12 from
        // an earlier call. A null booth therefore also ends with null.
        boothNumber = null;
        if (booth != null) {
            try {
                // Trimming lets " 7 " give 7. Integer.valueOf also accepts a sign, so "-3" gives
                // -3. It throws on "", "7.5" or a number beyond int range such as "3000000000",
                // and each of these falls to the catch and leaves null.
                boothNumber = Integer.valueOf(booth.trim());
            } catch (NumberFormatException e) {
                // Not a number: the exhibitor sorts by its booth label instead.
            }
        }
    }

}
