package com.telrerix.eventsential;

/**
 * Entity mapped to table "TAG_GROUP": a group of tags for sessions or exhibitors. The name is read
 * and written as the description and the role as the icon, the names most callers use.
 */
public class TagGroup {

    private Long id;
    private Long eventId;
    private String itemType;
    private String name;
    private String role;
    private Long sortOrder;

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

    public String getDescription() {
        return name;
    }

    public void setDescription(String name) {
        this.name = name;
    }

    public String getIcon() {
        return role;
    }

    public void setIcon(String role) {
        this.role = role;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

}
