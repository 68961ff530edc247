package com.telrerix.eventsential.model;

/**
 * The stored account info of the signed-in user: the user id, the email address and the
 * password used to sign in again.
 */
public class Details {

    private String title;
    private String location;
    private String description;

    /** The user id. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The email address. */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /** The password. */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
