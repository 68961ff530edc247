package com.telrerix.eventsential.model;

import java.util.List;

/**
 * A page of messages: the conversations and the time the server has sent messages up to.
 */
public class EventPage {

    /**
     * Boxed, so null means the page carried no time. Unboxing it without a check throws
     * NullPointerException.
     */
    private Long latestMessageTime;
    private List<Registration> conversations;

    public Long getLatestMessageTime() {
        return latestMessageTime;
    }

    public void setLatestMessageTime(Long latestMessageTime) {
        this.latestMessageTime = latestMessageTime;
    }

    public List<Registration> getConversations() {
        return conversations;
    }

    public void setConversations(List<Registration> conversations) {
        this.conversations = conversations;
    }
}
