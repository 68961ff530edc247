/*
 * Plain holder for one session-to-speaker link with an ordering value. The constructor sets four
 * fields, and the accessors read or replace them without checks.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SESSION_SPEAKER": links a speaker to a session.
 */
public class Seating {

    private Long id;
    private Long sessionId;
    private Long speakerId;
    /**
     * An Integer wrapper that may be null. Sorting links by unboxing it throws
     * NullPointerException on an unset value.
     */
    private Integer sortOrder;

    /**
     * The first three arguments are all Long. Swapping sessionId and speakerId compiles and
     * silently reverses the link.
     */
    public Seating(Long id, Long sessionId, Long speakerId, Integer sortOrder) {
        this.id = id;
        this.sessionId = sessionId;
        this.speakerId = speakerId;
        this.sortOrder = sortOrder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(Long speakerId) {
        this.speakerId = speakerId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

}
