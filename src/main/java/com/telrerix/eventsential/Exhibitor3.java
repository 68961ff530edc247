/*
 * Holds one message as a mutable data holder with two ways to build it. The no-argument
 * constructor leaves all eight fields null for filling through setters, and the other constructor
 * sets them all at once. Nothing links sentOn with timestamp, so keeping the two consistent is up
 * to the caller.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "MESSAGE": one message between the signed-in user and another person at an
 * event.
 */
public class Exhibitor3 {

    private String id;
    private String otherPartyId;
    private Long eventId;
    private Boolean isOutgoing;
    private String content;
    private java.util.Date sentOn;
    private Long timestamp;
    private Boolean isRead;

    public Exhibitor3() {
    }

    public Exhibitor3(String id, String otherPartyId, Long eventId, Boolean isOutgoing, String content, java.util.Date sentOn, Long timestamp, Boolean isRead) {
        this.id = id;
        this.otherPartyId = otherPartyId;
        this.eventId = eventId;
        this.isOutgoing = isOutgoing;
        this.content = content;
        this.sentOn = sentOn;
        this.timestamp = timestamp;
        this.isRead = isRead;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOtherPartyId() {
        return otherPartyId;
    }

    public void setOtherPartyId(String otherPartyId) {
        this.otherPartyId = otherPartyId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    /**
     * Returns a Boolean, not a boolean, so using it directly as a condition unboxes it. That
     * throws NullPointerException when the field was never set, as after the no-argument
     * constructor; the same holds for getIsRead.
     */
    public Boolean isOutgoing() {
        return isOutgoing;
    }

    public void setOutgoing(Boolean isOutgoing) {
        this.isOutgoing = isOutgoing;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public java.util.Date getSentOn() {
        return sentOn;
    }

    public void setSentOn(java.util.Date sentOn) {
        this.sentOn = sentOn;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

}
