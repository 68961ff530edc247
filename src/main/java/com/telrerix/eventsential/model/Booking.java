package com.telrerix.eventsential.model;

import java.util.List;

/**
 * An event's attendee directory: its entries and the labels of the two custom fields.
 */
public class Booking {

    /**
     * Stored exactly as passed in. The list is not copied, so a caller that later changes it also
     * changes this directory.
     */
    private final List<EventTickets> tickets;
    private final String appCode;
    private final String primaryColor;

    public Booking(List<EventTickets> tickets, String appCode, String primaryColor) {
        this.tickets = tickets;
        this.appCode = appCode;
        this.primaryColor = primaryColor;
    }

    public List<EventTickets> getTickets() {
        // Returns the stored list itself, not a copy. Changes made through it show in this
        // directory.
        return tickets;
    }

    /** The label of the first custom field. */
    public String getAppCode() {
        return appCode;
    }

    /** The label of the second custom field. */
    public String getPrimaryColor() {
        return primaryColor;
    }
}
