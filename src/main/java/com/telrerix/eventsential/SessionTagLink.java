/*
 * Plain holder for one session-to-tag link. Its rows are what Session2.getAttendees returns when
 * filtered by session id.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SESSION_TAG": links a tag to a session.
 */
public class SessionTagLink {

    private Long id;
    private Long sessionId;
    private Long tagId;

    /**
     * The arguments are all Long and are stored unchecked. Swapping sessionId and tagId compiles
     * and silently breaks the lookup by session id.
     */
    public SessionTagLink(Long id, Long sessionId, Long tagId) {
        this.id = id;
        this.sessionId = sessionId;
        this.tagId = tagId;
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

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

}
