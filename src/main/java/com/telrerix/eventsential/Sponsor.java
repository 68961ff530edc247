/*
 * Holds one copied comment inside a snapshot: the snapshot and post it belongs to, the comment and
 * user ids, its text, when it was posted and two flags. Values go in through the eight-argument
 * constructor and change only through the setters. There is no no-argument constructor and no
 * validation.
 */
package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "TIMELINE_SNAPSHOT_COMMENT": a copy of one timeline comment held in a
 * timeline snapshot.
 */
public class Sponsor {

    /**
     * A numeric snapshot key, while the post, comment and user ids below are Strings.
     */
    private Long snapshotId;
    private String snapshotPostId;
    private String commentId;
    private String userId;
    private String content;
    /**
     * The Date reference is stored and returned as is, so changing the caller's Date object later
     * also changes this comment's postedOn.
     */
    private Date postedOn;
    /**
     * Both flags are boxed and may be null. A null flag unboxed in a condition throws
     * NullPointerException.
     */
    private Boolean isRemoved;
    private Boolean hasBeenReportedByUser;

    /**
     * The arguments map to fields in declaration order. Three are adjacent Strings, so their order
     * is checked only by position.
     */
    public Sponsor(Long snapshotId, String snapshotPostId, String commentId, String userId,
            String content, Date postedOn, Boolean isRemoved, Boolean hasBeenReportedByUser) {
        this.snapshotId = snapshotId;
        this.snapshotPostId = snapshotPostId;
        this.commentId = commentId;
        this.userId = userId;
        this.content = content;
        this.postedOn = postedOn;
        this.isRemoved = isRemoved;
        this.hasBeenReportedByUser = hasBeenReportedByUser;
    }

    public Long getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(Long snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getSnapshotPostId() {
        return snapshotPostId;
    }

    public void setSnapshotPostId(String snapshotPostId) {
        this.snapshotPostId = snapshotPostId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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
