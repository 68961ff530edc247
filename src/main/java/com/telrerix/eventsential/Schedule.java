/*
 * Plain holder for one timeline snapshot. The constructor sets seven fields, and each getter or
 * setter reads or replaces one. Nothing here keeps the three timestamps in any order or updates
 * the outdated flag by itself.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "TIMELINE_SNAPSHOT": the cached state of one timeline (an event's or
 * one event item's), whose posts, comments and likes are copied into the snapshot tables.
 */
public class Schedule {

    private Long id;
    private Long eventId;
    /**
     * Sits beside eventId. Nothing here requires either one to be set or forbids both.
     */
    private Long eventItemId;
    /**
     * The three timestamps are plain Long values with no unit conversion here. Each may be null,
     * and no relation between them is checked.
     */
    private Long mostRecentActivityTimestamp;
    private Long oldestPostTimestamp;
    private Long oldContentMarkerTimestamp;
    /**
     * A Boolean wrapper. Unboxing it while null throws NullPointerException.
     */
    private Boolean isOutdated;

    /**
     * Takes six Long arguments in a row: the ids and then the three timestamps. Misordering any of
     * them compiles and silently stores the wrong value.
     */
    public Schedule(Long id, Long eventId, Long eventItemId, Long mostRecentActivityTimestamp,
            Long oldestPostTimestamp, Long oldContentMarkerTimestamp, Boolean isOutdated) {
        this.id = id;
        this.eventId = eventId;
        this.eventItemId = eventItemId;
        this.mostRecentActivityTimestamp = mostRecentActivityTimestamp;
        this.oldestPostTimestamp = oldestPostTimestamp;
        this.oldContentMarkerTimestamp = oldContentMarkerTimestamp;
        this.isOutdated = isOutdated;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventItemId() {
        return eventItemId;
    }

    public void setEventItemId(Long eventItemId) {
        this.eventItemId = eventItemId;
    }

    public Long getMostRecentActivityTimestamp() {
        return mostRecentActivityTimestamp;
    }

    public void setMostRecentActivityTimestamp(Long mostRecentActivityTimestamp) {
        this.mostRecentActivityTimestamp = mostRecentActivityTimestamp;
    }

    public Long getOldestPostTimestamp() {
        return oldestPostTimestamp;
    }

    public void setOldestPostTimestamp(Long oldestPostTimestamp) {
        this.oldestPostTimestamp = oldestPostTimestamp;
    }

    public Long getOldContentMarkerTimestamp() {
        return oldContentMarkerTimestamp;
    }

    public void setOldContentMarkerTimestamp(Long oldContentMarkerTimestamp) {
        this.oldContentMarkerTimestamp = oldContentMarkerTimestamp;
    }

    public Boolean getIsOutdated() {
        return isOutdated;
    }

    public void setIsOutdated(Boolean isOutdated) {
        this.isOutdated = isOutdated;
    }

}
