package com.telrerix.eventsential.model;

/**
 * An email address of the account and whether it has been verified.
 */
public class Outcome {

    private final String emailAddress;
    private final boolean verified;

    /**
     * Neither field has a setter, so the address and its verified flag stay fixed once built.
     */
    public Outcome(String emailAddress, boolean verified) {
        this.emailAddress = emailAddress;
        this.verified = verified;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean isVerified() {
        return verified;
    }
}
