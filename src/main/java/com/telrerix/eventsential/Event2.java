/*
 * Holds one Event2 record with the same sixteen-field shape as Event, but with snapshotId and
 * postId where Event has id and eventId. Every field is set by the single constructor and then
 * read or replaced through plain getters and setters with no checks. There is no empty
 * constructor, so a record is always built with all its values at once, though any of them may be
 * null.
 */
package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "TIMELINE_SNAPSHOT_POST": a copy of one timeline post held in a timeline
 * snapshot.
 */
public class Event2 {

    /**
     * The Long snapshotId and the String postId are the only identifiers. Nothing here checks that
     * they are set or that a pair is unique.
     */
    private Long snapshotId;
    private String postId;
    private String userId;
    private String content;
    private String photoUrl;
    private Long eventItemId;
    private String eventItemType;
    private String eventItemName;
    /**
     * postedOn and timestamp are independent, and nothing here derives one from the other.
     */
    private Date postedOn;
    private Long timestamp;
    private Date latestContentOn;
    /**
     * The counts and flags are wrapper types held as given. A null count or flag throws
     * NullPointerException when unboxed.
     */
    private Integer commentsCount;
    private Integer likesCount;
    private Boolean likedByUser;
    private Boolean isRemoved;
    private Boolean hasBeenReportedByUser;

    /**
     * Takes the sixteen values in field order. Several adjacent parameters share a type: userId,
     * content and photoUrl are all Strings, commentsCount and likesCount are both Integers, and
     * the three trailing flags are all Booleans. An argument swap therefore compiles and silently
     * stores values in the wrong fields.
     */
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

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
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

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Long getEventItemId() {
        return eventItemId;
    }

    public void setEventItemId(Long eventItemId) {
        this.eventItemId = eventItemId;
    }

    public String getEventItemType() {
        return eventItemType;
    }

    public void setEventItemType(String eventItemType) {
        this.eventItemType = eventItemType;
    }

    public String getEventItemName() {
        return eventItemName;
    }

    public void setEventItemName(String eventItemName) {
        this.eventItemName = eventItemName;
    }

    public Date getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(Date postedOn) {
        this.postedOn = postedOn;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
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

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * likedByUser is stored apart from likesCount, and setting it does not adjust the count.
     */
    public Boolean getLikedByUser() {
        return likedByUser;
    }

    public void setLikedByUser(Boolean likedByUser) {
        this.likedByUser = likedByUser;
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
