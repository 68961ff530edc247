/*
 * Holds one comment on a timeline post: its id, post and user ids, text, posting time and two
 * flags. It can be built empty and filled through the setters, or built whole through the
 * seven-argument constructor.
 */
package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "TIMELINE_COMMENT": one comment on a timeline post.
 */
public class Venue {

    private String id;
    private String timelinePostId;
    private String userId;
    private String content;
    /**
     * The Date reference is shared with the caller, not copied, in both the constructor and the
     * setter.
     */
    private Date postedOn;
    private Boolean isRemoved;
    private Boolean hasBeenReportedByUser;

    /**
     * Leaves every field null, including the Boolean flags, until the setters are called.
     */
    public Venue() {
    }

    /**
     * Positional, in field order. The first four parameters are Strings.
     */
    public Venue(String id, String timelinePostId, String userId, String content, Date postedOn,
            Boolean isRemoved, Boolean hasBeenReportedByUser) {
        this.id = id;
        this.timelinePostId = timelinePostId;
        this.userId = userId;
        this.content = content;
        this.postedOn = postedOn;
        this.isRemoved = isRemoved;
        this.hasBeenReportedByUser = hasBeenReportedByUser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(Date postedOn) {
        this.postedOn = postedOn;
    }

    public Boolean getIsRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(Boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public Boolean getHasBeenReportedByUser() {
        return hasBeenReportedByUser;
    }

    public void setHasBeenReportedByUser(Boolean hasBeenReportedByUser) {
        this.hasBeenReportedByUser = hasBeenReportedByUser;
    }

}
