package com.telrerix.eventsential;

/**
 * Entity mapped to table "SPEAKER_TAG": links a tag to a speaker. SpeakerTagDao reads and writes
 * the row id as the event id, the speaker id as the session id and the tag id as the room id.
 */
public class EventSessionLink {

    private Long id;
    private Long speakerId;
    private Long tagId;

    public EventSessionLink(Long id, Long speakerId, Long tagId) {
        this.id = id;
        this.speakerId = speakerId;
        this.tagId = tagId;
    }

    public Long getEventId() {
        return id;
    }

    public void setEventId(Long id) {
        this.id = id;
    }

    public Long getSessionId() {
        return speakerId;
    }

    public void setSessionId(Long speakerId) {
        this.speakerId = speakerId;
    }

    public Long getRoomId() {
        return tagId;
    }

    public void setRoomId(Long tagId) {
        this.tagId = tagId;
    }

}
