package com.telrerix.eventsential.model;

/**
 * The stored account info of the signed-in user: the user id, the email address and the
 * password used to sign in again.
 */
public class Details {

    /**
     * All three fields stay null until their setters run. Nothing here checks the format of the
     * id, the email address or the password.
     */
    private String userId;
    private String emailAddress;
    private String password;

    /** The user id. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The email address. */
    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /** The password. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
