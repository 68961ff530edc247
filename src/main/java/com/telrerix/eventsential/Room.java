/*
 * Plain holder for one dashboard entry. The constructor sets five fields, and the accessors read
 * or replace them, with no parsing or ordering logic of its own.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "DASHBOARD_ITEM": one module of an event's dashboard.
 */
public class Room {

    private Long eventId;
    /**
     * A String key, unlike the Long eventId, so entries are identified by text.
     */
    private String id;
    /**
     * Both numbers are Integer wrappers that may be null. Sorting on them with unboxing
     * comparisons throws NullPointerException for an unset value.
     */
    private Integer sortOrder;
    private Integer groupNumber;
    /**
     * Kept as raw text. Nothing here parses or validates it.
     */
    private String contentJson;

    public Room(Long eventId, String id, Integer sortOrder, Integer groupNumber, String contentJson) {
        this.eventId = eventId;
        this.id = id;
        this.sortOrder = sortOrder;
        this.groupNumber = groupNumber;
        this.contentJson = contentJson;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(Integer groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getContentJson() {
        return contentJson;
    }

    public void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

}
