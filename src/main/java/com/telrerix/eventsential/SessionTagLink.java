package com.telrerix.eventsential;

/**
 * Entity mapped to table "SESSION_TAG": links a tag to a session. SessionTagDao reads and writes
 * the row id as the session id and the session id as the speaker id.
 */
public class SessionTagLink {

    private Long id;
    private Long sessionId;
    private Long tagId;

    public SessionTagLink(Long id, Long sessionId, Long tagId) {
        this.id = id;
        this.sessionId = sessionId;
        this.tagId = tagId;
    }

    public Long getSessionId() {
        return id;
    }

    public void setSessionId(Long id) {
        this.id = id;
    }

    public Long getSpeakerId() {
        return sessionId;
    }

    public void setSpeakerId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

}
