/*
 * Keeps one Beacon's values as plain mutable state. The constructor sets all nine fields, and each
 * accessor reads or overwrites one field with no checks or conversions. The three Date fields
 * (seenAt, deliveredAt, expiresAt) are stored as the instances given, so the caller and the entity
 * share them.
 */
package com.telrerix.eventsential;

import java.util.Date;

/**
 * Entity mapped to table "BEACON": one beacon of an event.
 */
public class Beacon {

    private Long id;
    private Long eventId;
    private Date seenAt;
    private Date deliveredAt;
    private Date expiresAt;
    private String name;
    /**
     * uuid is kept as a String. Nothing here checks its format or case, so two spellings of the
     * same value compare unequal with equals.
     */
    private String uuid;
    /**
     * major and minor are Integer wrappers, so either may be null. Unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer major;
    private Integer minor;

    public Beacon(Long id, Long eventId, Date seenAt, Date deliveredAt, Date expiresAt, String name, String uuid, Integer major, Integer minor) {
        this.id = id;
        this.eventId = eventId;
        this.seenAt = seenAt;
        this.deliveredAt = deliveredAt;
        this.expiresAt = expiresAt;
        this.name = name;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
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

    public Date getSeenAt() {
        return seenAt;
    }

    public void setSeenAt(Date seenAt) {
        this.seenAt = seenAt;
    }

    public Date getDeliveredAt() {
        return deliveredAt;
    }

    public void setDeliveredAt(Date deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

}
