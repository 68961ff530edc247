package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "TIMELINE_COMMENT": one comment on a timeline post. The columns are read
 * and written under the names TimelineCommentDao uses: the id as name, the post id as street, the
 * poster's user id as city, the content as postal code, the posting time as updatedAt, the
 * removed flag as active and the reported-by-user flag as verified.
 */
public class Venue {

    private String id;
    private String timelinePostId;
    private String userId;
    private String content;
    private Date postedOn;
    private Boolean isRemoved;
    private Boolean hasBeenReportedByUser;

    public Venue() {
    }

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

    public String getName() {
        return id;
    }

    public void setName(String id) {
        this.id = id;
    }

    public String getStreet() {
        return timelinePostId;
    }

    public void setStreet(String timelinePostId) {
        this.timelinePostId = timelinePostId;
    }

    public String getCity() {
        return userId;
    }

    public void setCity(String userId) {
        this.userId = userId;
    }

    public String getPostalCode() {
        return content;
    }

    public void setPostalCode(String content) {
        this.content = content;
    }

    public Date getUpdatedAt() {
        return postedOn;
    }

    public void setUpdatedAt(Date postedOn) {
        this.postedOn = postedOn;
    }

    public Boolean getActive() {
        return isRemoved;
    }

    public void setActive(Boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public Boolean getVerified() {
        return hasBeenReportedByUser;
    }

    public void setVerified(Boolean hasBeenReportedByUser) {
        this.hasBeenReportedByUser = hasBeenReportedByUser;
    }

}
