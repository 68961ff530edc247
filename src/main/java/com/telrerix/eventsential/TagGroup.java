/*
 * Holds one tag group: its id, the event it belongs to, an item type, a name, a role and a sort
 * position. Everything is set by the constructor and changed through the setters, with no checks.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "TAG_GROUP": a group of tags for sessions or exhibitors.
 */
public class TagGroup {

    private Long id;
    private Long eventId;
    /**
     * Free text. No set of allowed values is enforced here.
     */
    private String itemType;
    private String name;
    private String role;
    /**
     * A boxed Long, so a group without a sort position holds null, and sorting code must decide
     * where such groups go.
     */
    private Long sortOrder;

    /**
     * Takes its arguments positionally, in field order.
     */
    public TagGroup(Long id, Long eventId, String itemType, String name, String role, Long sortOrder) {
        this.id = id;
        this.eventId = eventId;
        this.itemType = itemType;
        this.name = name;
        this.role = role;
        this.sortOrder = sortOrder;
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

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

}
