package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Exhibitor3;

/**
 * One message of a conversation thread with its send state: a message read from the database is
 * SUCCESSFUL; one the user has just sent is PENDING until its send finishes, then SUCCESSFUL or
 * FAILED.
 */
public class RegistrationResult {

    public enum Status {
        PENDING,
        FAILED,
        SUCCESSFUL
    }

    private Exhibitor3 attendee;
    private Status status;

    public RegistrationResult(Exhibitor3 attendee) {
        // A message read from the database has already been sent, so this constructor marks it
        // SUCCESSFUL.
        this(attendee, Status.SUCCESSFUL);
    }

    public RegistrationResult(Exhibitor3 attendee, Status status) {
        this.attendee = attendee;
        this.status = status;
    }

    public Exhibitor3 getAttendee() {
        return attendee;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Status is the only field that changes. A just-sent message moves from PENDING to FAILED or
     * SUCCESSFUL once its send finishes.
     */
    public void setStatus(Status status) {
        this.status = status;
    }
}
