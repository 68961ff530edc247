package com.telrerix.eventsential;

/**
 * Entity mapped to table "SESSION_SPEAKER": links a speaker to a session. SessionSpeakerDao reads
 * and writes the session id as the event id, the speaker id as the table id and the sort order as
 * the seats.
 */
public class Seating {

    private Long id;
    private Long sessionId;
    private Long speakerId;
    private Integer sortOrder;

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

    public Long getEventId() {
        return sessionId;
    }

    public void setEventId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getTableId() {
        return speakerId;
    }

    public void setTableId(Long speakerId) {
        this.speakerId = speakerId;
    }

    public Integer getSeats() {
        return sortOrder;
    }

    public void setSeats(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

}
