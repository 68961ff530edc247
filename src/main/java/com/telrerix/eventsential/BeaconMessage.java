/*
 * Stores one BeaconMessage's seven values as plain mutable state. The constructor sets them
 * together, and getters and setters then read or replace them one at a time with no checks.
 * receivedAt is the Date instance passed in, shared with whoever supplied it.
 */
package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "BEACON_MESSAGE": the message a beacon of an event returned.
 */
public class BeaconMessage {

    private Long id;
    private Long eventId;
    private String title;
    private String content;
    private Date receivedAt;
    /**
     * isRead and isDismissed are separate Boolean wrappers that nothing here links, so a message
     * may be dismissed but unread. Either may also be null, which throws NullPointerException if
     * unboxed.
     */
    private Boolean isRead;
    private Boolean isDismissed;

    public BeaconMessage(Long id, Long eventId, String title, String content, Date receivedAt, Boolean isRead, Boolean isDismissed) {
        this.id = id;
        this.eventId = eventId;
        this.title = title;
        this.content = content;
        this.receivedAt = receivedAt;
        this.isRead = isRead;
        this.isDismissed = isDismissed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getReceivedAt() {
        return receivedAt;
    }

    public void setReceivedAt(Date receivedAt) {
        this.receivedAt = receivedAt;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsDismissed() {
        return isDismissed;
    }

    public void setIsDismissed(Boolean isDismissed) {
        this.isDismissed = isDismissed;
    }

}
