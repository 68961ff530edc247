/*
 * Plain holder for one map row with thirteen fields. The constructor fills them all, and each
 * getter or setter reads or replaces one field, with no validation, defaults or derived values.
 * Flags and text are kept exactly as passed.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "FLOORPLAN": one map of an event.
 */
public class Floorplan {

    private Long id;
    private Long eventId;
    private String area;
    private String name;
    private String aboutContent;
    private String type;
    private String url;
    private String localPath;
    /**
     * Kept as text, so any comparison between two values is up to the caller.
     */
    private String version;
    /**
     * Both flags are Boolean wrappers and may be null. Using one directly in an if or a boolean
     * expression unboxes it, and a null then throws NullPointerException.
     */
    private Boolean isActive;
    private Boolean needToDownload;
    /**
     * A String key, the same type as the mapId field of ExhibitorContact.
     */
    private String mapId;
    private String dynamicMapProvider;

    /**
     * The arguments map to fields by position. Seven Strings run in a row from area to version,
     * then two Booleans, then two more Strings. Swapping any two of the same type compiles without
     * complaint and silently stores values in the wrong fields.
     */
    public Floorplan(Long id, Long eventId, String area, String name, String aboutContent, String type, String url, String localPath, String version, Boolean isActive, Boolean needToDownload, String mapId, String dynamicMapProvider) {
        this.id = id;
        this.eventId = eventId;
        this.area = area;
        this.name = name;
        this.aboutContent = aboutContent;
        this.type = type;
        this.url = url;
        this.localPath = localPath;
        this.version = version;
        this.isActive = isActive;
        this.needToDownload = needToDownload;
        this.mapId = mapId;
        this.dynamicMapProvider = dynamicMapProvider;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAboutContent() {
        return aboutContent;
    }

    public void setAboutContent(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the wrapper itself, which may be null, rather than a primitive default.
     */
    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean getNeedToDownload() {
        return needToDownload;
    }

    public void setNeedToDownload(Boolean needToDownload) {
        this.needToDownload = needToDownload;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getDynamicMapProvider() {
        return dynamicMapProvider;
    }

    public void setDynamicMapProvider(String dynamicMapProvider) {
        this.dynamicMapProvider = dynamicMapProvider;
    }

}
