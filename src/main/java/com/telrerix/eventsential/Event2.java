package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "TIMELINE_SNAPSHOT_POST": a copy of one timeline post held in a timeline
 * snapshot. The columns are read and written under the names TimelineSnapshotPostDao uses: the
 * snapshot id as eventId, the post id as title, the poster's user id as description, the content
 * as location, the photo URL as url, the event item id as venueId, the event item name as
 * contactEmail, the posting time as startDate, the timestamp as organizerId, the likes count as
 * priority, the liked-by-user flag as featured and the removed flag as cancelled.
 */
public class Event2 {

    private Long snapshotId;
    private String postId;
    private String userId;
    private String content;
    private String photoUrl;
    private Long eventItemId;
    private String eventItemType;
    private String eventItemName;
    private Date postedOn;
    private Long timestamp;
    private Date latestContentOn;
    private Integer commentsCount;
    private Integer likesCount;
    private Boolean likedByUser;
    private Boolean isRemoved;
    private Boolean hasBeenReportedByUser;

    public Event2(Long snapshotId, String postId, String userId, String content, String photoUrl,
            Long eventItemId, String eventItemType, String eventItemName, Date postedOn,
            Long timestamp, Date latestContentOn, Integer commentsCount, Integer likesCount,
            Boolean likedByUser, Boolean isRemoved, Boolean hasBeenReportedByUser) {
        this.snapshotId = snapshotId;
        this.postId = postId;
        this.userId = userId;
        this.content = content;
        this.photoUrl = photoUrl;
        this.eventItemId = eventItemId;
        this.eventItemType = eventItemType;
        this.eventItemName = eventItemName;
        this.postedOn = postedOn;
        this.timestamp = timestamp;
        this.latestContentOn = latestContentOn;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.likedByUser = likedByUser;
        this.isRemoved = isRemoved;
        this.hasBeenReportedByUser = hasBeenReportedByUser;
    }

    public Long getEventId() {
        return snapshotId;
    }

    public void setEventId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getTitle() {
        return postId;
    }

    public void setTitle(String postId) {
        this.postId = postId;
    }

    public String getDescription() {
        return userId;
    }

    public void setDescription(String userId) {
        this.userId = userId;
    }

    public String getLocation() {
        return content;
    }

    public void setLocation(String content) {
        this.content = content;
    }

    public String getUrl() {
        return photoUrl;
    }

    public void setUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Long getVenueId() {
        return eventItemId;
    }

    public void setVenueId(Long eventItemId) {
        this.eventItemId = eventItemId;
    }

    public String getEventItemType() {
        return eventItemType;
    }

    public void setEventItemType(String eventItemType) {
        this.eventItemType = eventItemType;
    }

    public String getContactEmail() {
        return eventItemName;
    }

    public void setContactEmail(String eventItemName) {
        this.eventItemName = eventItemName;
    }

    public Date getStartDate() {
        return postedOn;
    }

    public void setStartDate(Date postedOn) {
        this.postedOn = postedOn;
    }

    public Long getOrganizerId() {
        return timestamp;
    }

    public void setOrganizerId(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Date getLatestContentOn() {
        return latestContentOn;
    }

    public void setLatestContentOn(Date latestContentOn) {
        this.latestContentOn = latestContentOn;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    public Integer getPriority() {
        return likesCount;
    }

    public void setPriority(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public Boolean getFeatured() {
        return likedByUser;
    }

    public void setFeatured(Boolean likedByUser) {
        this.likedByUser = likedByUser;
    }

    public Boolean getCancelled() {
        return isRemoved;
    }

    public void setCancelled(Boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public Boolean getHasBeenReportedByUser() {
        return hasBeenReportedByUser;
    }

    public void setHasBeenReportedByUser(Boolean hasBeenReportedByUser) {
        this.hasBeenReportedByUser = hasBeenReportedByUser;
    }

}
