package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Exhibitor3;

import java.util.List;

/**
 * One conversation: its event, the other party (id, given and family name, title, organization,
 * picture, whether they take messages), how far it has been read and its messages.
 */
public class Registration {

    /**
     * Each field holds the slot named in its accessor's comment, not the one its name suggests.
     * For example, getRegistrationId returns the event id, getEmail the other party's family name,
     * and getJobTitle their picture URL.
     */
    private long registrationId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String company;
    private String jobTitle;
    private boolean confirmed;
    /**
     * A primitive long, so it reads 0 until setSortOrder runs. Passing a null Long to that setter
     * throws NullPointerException on unboxing.
     */
    private long sortOrder;
    /**
     * Null until setMessages runs. The list is stored without copying.
     */
    private List<Exhibitor3> messages;

    /** The event id. */
    public long getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(long registrationId) {
        this.registrationId = registrationId;
    }

    /** The other party's user id. */
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /** The other party's given name. */
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /** The other party's family name. */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The other party's title. */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** The other party's organization. */
    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /** The other party's picture URL. */
    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    /** Whether the other party takes messages. */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /** The time the conversation has been sent up to. */
    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<Exhibitor3> getMessages() {
        return messages;
    }

    public void setMessages(List<Exhibitor3> messages) {
        this.messages = messages;
    }
}
