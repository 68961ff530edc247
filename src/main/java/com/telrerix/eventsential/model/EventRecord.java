package com.telrerix.eventsential.model;

import java.util.List;

/**
 * A community member's profile as HlProfileFragment shows it. Each slot holds the contact field
 * named in its comment.
 */
public class EventRecord {

    /** The display name. */
    private String venue;
    /** The first name. */
    private String title;
    /** The last name. */
    private String subtitle;
    /** The company title. */
    private String city;
    /** The company name. */
    private String state;
    /** The email address. */
    private String zipCode;
    /** The website URL. */
    private String website;
    /** The address line 1. */
    private String imageUrl;
    /** The address line 2. */
    private String startTime;
    /** The address line 3. */
    private String endTime;
    /** The address city. */
    private String timeZone;
    /** The address state or province code. */
    private String organizer;
    /** The address postal code. */
    private String contactEmail;
    /** The address country name. */
    private String contactPhone;
    /** The bio. */
    private String country;
    /** The education. */
    private String description;
    /** The job history. */
    private String category;
    /** The picture URL. */
    private String address;
    /**
     * Read through getTags, which holds further email addresses. Unlike the other lists, it has no
     * setter here, so it reads null until something assigns the field.
     */
    private List<String> tags;
    private List<Pair> customFields;
    private List<Note> notes;

    /** A phone number (key) and its type label (value). */
    public class Pair {
        /**
         * Pair is an inner, non-static class, so a new Pair needs an enclosing record, as in
         * record.new Pair(number, label).
         */
        public String key;
        public String value;

        public Pair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** A demographic note: its type (title) and its values, one a line (body). */
    public class Note {
        /**
         * Also inner and non-static. There is no constructor, so title and body stay null until
         * assigned, and body separates its values with line breaks.
         */
        public String title;
        public String body;
    }

    /**
     * Each accessor below keeps its field's name, but it reads or writes the slot named in that
     * field's comment. For example, getState returns the company name and getAddress the picture
     * URL.
     */
    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Further email addresses. */
    public List<String> getTags() {
        // Null until the field is assigned, since no setter exists for it.
        return tags;
    }

    public List<Pair> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<Pair> customFields) {
        this.customFields = customFields;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }
}
