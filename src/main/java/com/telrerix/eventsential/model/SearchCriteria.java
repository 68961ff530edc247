package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Session;

import java.util.Collection;
import java.util.Set;

/**
 * A page of the social timeline: posts with their comments and likes, the posters' profiles, the
 * paging metadata and the ids of posts removed since.
 */
public class SearchCriteria {

    /**
     * Every field is a boxed value or a reference, so each is null until its setter runs. Unboxing
     * the page size, the cursor or the discontinuity without a null check throws
     * NullPointerException.
     */
    private Long eventId;
    private Integer sortOrder;
    private Long colorId;
    private Long venueId;
    private String query;
    /**
     * A Set, so each removed post id appears at most once.
     */
    private Set<String> removedPostIds;
    /**
     * Each Order pairs one post with its comments and likes. The posters' social profiles are kept
     * apart in the profiles collection.
     */
    private Collection<Order> orders;
    private Collection<Session> profiles;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    /** The page size. */
    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    /** The cursor of the next older page. */
    public Long getColorId() {
        return colorId;
    }

    public void setColorId(Long colorId) {
        this.colorId = colorId;
    }

    /** The discontinuity: posts older than this timestamp are out of date. */
    public Long getVenueId() {
        return venueId;
    }

    public void setVenueId(Long venueId) {
        this.venueId = venueId;
    }

    /** The URL of the next page. */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Set<String> getRemovedPostIds() {
        return removedPostIds;
    }

    public void setRemovedPostIds(Set<String> removedPostIds) {
        this.removedPostIds = removedPostIds;
    }

    public Collection<Order> getOrders() {
        return orders;
    }

    public void setOrders(Collection<Order> orders) {
        this.orders = orders;
    }

    public Collection<Session> getProfiles() {
        return profiles;
    }

    public void setProfiles(Collection<Session> profiles) {
        this.profiles = profiles;
    }
}
