package com.telrerix.eventsential;

/**
 * Entity mapped to table "TIMELINE_LIKE": one user's like of a timeline post. The post id is
 * read and written as the name and the user id as the color, the names TimelineLikeDao uses.
 */
public class Track {

    private Long id;
    private String timelinePostId;
    private String userId;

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

    public String getName() {
        return timelinePostId;
    }

    public void setName(String timelinePostId) {
        this.timelinePostId = timelinePostId;
    }

    public String getColor() {
        return userId;
    }

    public void setColor(String userId) {
        this.userId = userId;
    }

}
