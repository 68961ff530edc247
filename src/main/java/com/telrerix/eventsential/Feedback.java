/*
 * Plain holder for one like copied into a snapshot. The constructor sets all four fields, and the
 * accessors read or replace them without checks.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "TIMELINE_SNAPSHOT_LIKE": a copy of one timeline like held in a timeline
 * snapshot.
 */
public class Feedback {

    private Long id;
    /**
     * Numeric key of the owning snapshot, of the same Long type as Schedule's id field.
     */
    private Long snapshotId;
    /**
     * Both the post and the user are keyed by strings here, unlike the numeric snapshot key.
     */
    private String snapshotPostId;
    private String userId;

    /**
     * Takes the values in field order. The last two are both Strings, so swapping them still
     * compiles.
     */
    public Feedback(Long id, Long snapshotId, String snapshotPostId, String userId) {
        this.id = id;
        this.snapshotId = snapshotId;
        this.snapshotPostId = snapshotPostId;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
