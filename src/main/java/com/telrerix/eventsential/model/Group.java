package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Event3;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the event search results: an organization with the matching events it runs.
 */
public class Group {

    /**
     * A primitive long, so the constructor unboxes its Long argument. Passing a null groupId
     * throws NullPointerException.
     */
    private final long groupId;
    private final String name;
    private final String code;
    /**
     * Filled in the order events are added. getMembers returns this same list, not a copy.
     */
    private final List<Event3> members = new ArrayList<>();

    /** An organization with no matching event. */
    public Group(Long groupId, String name, String code) {
        this.groupId = groupId;
        this.name = name;
        this.code = code;
    }

    /** An organization with its first matching event. */
    public Group(Long groupId, String name, String code, Event3 first) {
        this(groupId, name, code);
        // The members list already exists here, because field initializers run before this
        // constructor's body.
        addMember(first);
    }

    /** The organization's id. */
    public long getGroupId() {
        return groupId;
    }

    /** The organization's name. */
    public String getName() {
        return name;
    }

    /** The organization's icon URL. */
    public String getCode() {
        return code;
    }

    public List<Event3> getMembers() {
        return members;
    }

    public void addMember(Event3 event) {
        members.add(event);
    }

    public Event3 getMember(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        return members.get(index);
    }
}
