/*
 * Carries one navigation menu entry as a mutable data holder: the constructor fills all nine
 * fields at once, and each field has a plain getter and setter with no checks or derived values.
 * Every field is a boxed type or a String, so any of them can be null.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "NAV_MENU_ITEM": one entry of an event's navigation menu, either a group
 * header or an item that links to a screen of the event.
 */
public class Event4 {

    private Long id;
    private Long eventId;
    private String name;
    private String icon;
    private String href;
    private Long eventItemId;
    /**
     * isGroup and isEntry are set independently. Nothing here stops both from being true or both
     * from being null, so code that reads them must decide how to treat each combination.
     */
    private Boolean isGroup;
    /**
     * A null sortOrder unboxed to int throws NullPointerException, for example in a comparator
     * that subtracts two orders.
     */
    private Integer sortOrder;
    private Boolean isEntry;

    public Event4(Long id, Long eventId, String name, String icon, String href, Long eventItemId, Boolean isGroup, Integer sortOrder, Boolean isEntry) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
        this.icon = icon;
        this.href = href;
        this.eventItemId = eventItemId;
        this.isGroup = isGroup;
        this.sortOrder = sortOrder;
        this.isEntry = isEntry;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public Long getEventItemId() {
        return eventItemId;
    }

    public void setEventItemId(Long eventItemId) {
        this.eventItemId = eventItemId;
    }

    public Boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(Boolean isGroup) {
        this.isGroup = isGroup;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Boolean getIsEntry() {
        return isEntry;
    }

    public void setIsEntry(Boolean isEntry) {
        this.isEntry = isEntry;
    }

}
