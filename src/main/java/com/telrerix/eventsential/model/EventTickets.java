/*
 * Holds one Session with its list of Attendee records in final fields; the constructor keeps the
 * list reference it is given, so later changes to that list show through getAttendees.
 */
package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Attendee;
import com.telrerix.eventsential.Session;

import java.util.List;

/**
 * One directory entry: a social profile and its external identities.
 */
public class EventTickets {

    private final Session session;
    private final List<Attendee> attendees;

    public EventTickets(Session session, List<Attendee> attendees) {
        this.session = session;
        this.attendees = attendees;
    }

    public Session getSession() {
        return session;
    }

    public List<Attendee> getAttendees() {
        return attendees;
    }
}
