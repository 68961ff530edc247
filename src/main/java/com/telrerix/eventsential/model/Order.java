/*
 * Holds an Event post with its Venue comments and Track likes in final fields, set once by the
 * constructor and read through the getters.
 */
package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.Venue;

import java.util.List;

/**
 * A timeline post with its comments and likes.
 */
public class Order {

    private final Event post;
    private final List<Venue> comments;
    private final List<Track> likes;
    private final int status;

    /**
     * Both lists are stored by reference, not copied, so a caller's later changes to them show
     * through getComments and getLikes.
     */
    public Order(Event post, List<Venue> comments, List<Track> likes, int status) {
        this.post = post;
        this.comments = comments;
        this.likes = likes;
        this.status = status;
    }

    public Event getPost() {
        return post;
    }

    public List<Venue> getComments() {
        return comments;
    }

    public List<Track> getLikes() {
        return likes;
    }
}
