package com.telrerix.eventsential.model;

/**
 * One row of a tag filter panel: a tag group heading (type "heading", no id) or a tag (type
 * "item") with its group and whether it is checked.
 */
public class ExhibitorItem {

    private String title;
    private String type;
    /**
     * Boxed so that a heading row can leave it null. Check for null before unboxing an id or a
     * groupId.
     */
    private Long id;
    private Long groupId;
    /**
     * The only field that changes after construction.
     */
    private boolean checked;

    public ExhibitorItem(String title, String type, Long id, Long groupId) {
        // A new row starts unchecked.
        this(title, type, id, groupId, false);
    }

    public ExhibitorItem(String title, String type, Long id, Long groupId, boolean checked) {
        this.title = title;
        this.type = type;
        this.id = id;
        this.groupId = groupId;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
