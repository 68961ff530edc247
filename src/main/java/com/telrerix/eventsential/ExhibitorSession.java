/*
 * Plain holder for one exhibitor-to-tag link. It has three Long fields, set by the constructor and
 * read or replaced by getters and setters, with no logic.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "EXHIBITOR_TAG": links a tag to an exhibitor.
 */
public class ExhibitorSession {

    private Long id;
    private Long exhibitorId;
    private Long tagId;

    /**
     * The arguments are stored unchecked, so a link can hold a null exhibitor id or a null tag id.
     */
    public ExhibitorSession(Long id, Long exhibitorId, Long tagId) {
        this.id = id;
        this.exhibitorId = exhibitorId;
        this.tagId = tagId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(Long exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

}
