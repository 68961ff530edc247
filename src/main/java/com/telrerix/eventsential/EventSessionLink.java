/*
 * Pairs a speaker id with a tag id under the link's own id, as a mutable holder of three Long
 * fields. Nothing here checks that the ids are non-null or that they refer to existing records.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "SPEAKER_TAG": links a tag to a speaker.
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(Long speakerId) {
        this.speakerId = speakerId;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

}
