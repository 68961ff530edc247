package com.telrerix.eventsential.model;

import com.telrerix.eventsential.Exhibitor3;
import com.telrerix.eventsential.Session;

import java.util.Date;
import java.util.List;

/**
 * The messages exchanged with one other party in an event, with that party's social profile,
 * the time of the latest message and the number of unread messages.
 */
public class Conversation {

    /**
     * Every field starts null, or 0 for unreadCount, until its setter runs. Nothing here keeps the
     * count in step with the messages list.
     */
    private List<Exhibitor3> messages;
    private Session profile;
    private Date lastMessageTime;
    private int unreadCount;

    public List<Exhibitor3> getMessages() {
        return messages;
    }

    public void setMessages(List<Exhibitor3> messages) {
        this.messages = messages;
    }

    public Session getProfile() {
        return profile;
    }

    public void setProfile(Session profile) {
        this.profile = profile;
    }

    public Date getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(Date lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * The count is stored as given. Nothing here rejects a negative value.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
