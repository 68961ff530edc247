package com.telrerix.eventsential;

/**
 * Entity mapped to table "DASHBOARD_ITEM": one module of an event's dashboard. The columns are
 * read and written under the names DashboardItemDao uses for them: the event id as the room id,
 * the module id as the name, the sort order as the capacity, the group number as the floor and
 * the content JSON as the notes.
 */
public class Room {

    private Long eventId;
    private String id;
    private Integer sortOrder;
    private Integer groupNumber;
    private String contentJson;

    public Room(Long eventId, String id, Integer sortOrder, Integer groupNumber, String contentJson) {
        this.eventId = eventId;
        this.id = id;
        this.sortOrder = sortOrder;
        this.groupNumber = groupNumber;
        this.contentJson = contentJson;
    }

    public Long getRoomId() {
        return eventId;
    }

    public void setRoomId(Long eventId) {
        this.eventId = eventId;
    }

    public String getName() {
        return id;
    }

    public void setName(String id) {
        this.id = id;
    }

    public Integer getCapacity() {
        return sortOrder;
    }

    public void setCapacity(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getFloor() {
        return groupNumber;
    }

    public void setFloor(Integer groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getNotes() {
        return contentJson;
    }

    public void setNotes(String contentJson) {
        this.contentJson = contentJson;
    }

}
