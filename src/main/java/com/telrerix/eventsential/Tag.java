package com.telrerix.eventsential;

import com.telrerix.eventsential.dao.DaoSession;

/**
 * Entity mapped to table "TAG": one tag of a tag group.
 */
public class Tag {

    private Long id;
    private Long groupId;
    private String name;
    private String sortLabel;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Leaves the entity detached; getGroup throws until attachDao has been called.
     */
    public Tag(Long id, Long groupId, String name, String sortLabel) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.sortLabel = sortLabel;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attachDao(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLabel() {
        return sortLabel;
    }

    public void setSortLabel(String sortLabel) {
        this.sortLabel = sortLabel;
    }

    /** To-one relation: the tag group named by GROUP_ID, or null. */
    public TagGroup getGroup() {
        // Throws rather than returning null, so a null result always means a null groupId or no
        // matching row.
        if (daoSession == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        // Loads through the DAO on every call with nothing cached, so a changed groupId takes
        // effect at once.
        return groupId == null ? null : daoSession.getTagGroupDao().load(groupId);
    }

}
