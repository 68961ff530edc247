package com.telrerix.eventsential.model;

/**
 * The details of an external community that HLLoginActivity signs in to: the name, the tenant
 * code (email), the IAM key (phone), the tenant key (street), the site URL (city), the logo URL
 * (postal code), and the main and highlight colours (page index and page size).
 */
public class UserProfile {

    /**
     * Each field holds the slot named in the class comment, not the one its name suggests. For
     * example, email holds the tenant code, street the tenant key and city the site URL.
     */
    private String name;
    private String email;
    private String phone;
    private String street;
    private String city;
    private String postalCode;
    /**
     * Primitive ints, so both colours read 0, not null, until their setters run.
     */
    private int pageIndex;
    private int pageSize;

    public UserProfile() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The community's IAM key. */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** The community's logo URL. */
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /** The community's main colour. */
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
