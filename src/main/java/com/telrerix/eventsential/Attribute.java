package com.telrerix.eventsential;

/**
 * Entity mapped to table "EVENT_ITEM_LIKE": one user's like of an event item, shaped like a
 * timeline like. Nothing in the tree reads or writes it yet.
 */
public class Attribute {

    private Long id;
    private Long eventItemId;
    private String userId;

    /**
     * Stores the three values as given. The ids are boxed Longs and nothing checks any of them, so
     * each may be null.
     */
    public Attribute(Long id, Long eventItemId, String userId) {
        this.id = id;
        this.eventItemId = eventItemId;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventItemId() {
        return eventItemId;
    }

    public void setEventItemId(Long eventItemId) {
        this.eventItemId = eventItemId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
