/*
 * Plain holder for one booth row. The constructor fills all five fields, and each getter and
 * setter reads or replaces one field, with no checks and no derived values.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "EXHIBITOR_BOOTH": one booth of an exhibitor, with the map it stands on.
 */
public class ExhibitorContact {

    private Long id;
    private Long eventId;
    private Long exhibitorId;
    /**
     * The map key is a String, the same type as Floorplan's mapId field, while the ids beside it
     * are Long.
     */
    private String mapId;
    private String identifier;

    /**
     * Stores each argument exactly as given. Nothing rejects null, so even id may stay null until
     * something else assigns it.
     */
    public ExhibitorContact(Long id, Long eventId, Long exhibitorId, String mapId, String identifier) {
        this.id = id;
        this.eventId = eventId;
        this.exhibitorId = exhibitorId;
        this.mapId = mapId;
        this.identifier = identifier;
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

    public Long getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(Long exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

}
