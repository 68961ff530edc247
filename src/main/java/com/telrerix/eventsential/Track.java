/*
 * Holds one pair of a timeline post id and a user id under its own numeric id, all set by the
 * constructor and changed through the setters.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "TIMELINE_LIKE": one user's like of a timeline post.
 */
public class Track {

    private Long id;
    private String timelinePostId;
    private String userId;

    /**
     * The post and user ids are both Strings, so swapping them compiles.
     */
    public Track(Long id, String timelinePostId, String userId) {
        this.id = id;
        this.timelinePostId = timelinePostId;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTimelinePostId() {
        return timelinePostId;
    }

    public void setTimelinePostId(String timelinePostId) {
        this.timelinePostId = timelinePostId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
