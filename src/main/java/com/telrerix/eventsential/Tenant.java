/*
 * Holds one tenant row: name, icon and logo URLs, a branding colour, search keywords and three
 * status flags. The nine-argument constructor sets every field and the setters replace them one at
 * a time. No value is checked or derived here.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "TENANT": one organization that runs events.
 */
public class Tenant {

    private Long id;
    private String name;
    private String iconUrl;
    private String logoUrl;
    /**
     * A boxed Integer, so null means no colour was set. Callers need a fallback colour before they
     * unbox it.
     */
    private Integer brandingColor;
    /**
     * A single String. Any splitting into separate keywords is left to the code that reads it.
     */
    private String searchKeywords;
    /**
     * Each of the three flags is independent and may be null. Nothing here stops, for example,
     * isPreview and isActive from being true together.
     */
    private Boolean isComplete;
    private Boolean isActive;
    private Boolean isPreview;

    /**
     * Positional, in field order. The three Booleans come last and are easy to swap without a
     * compile error.
     */
    public Tenant(Long id, String name, String iconUrl, String logoUrl, Integer brandingColor, String searchKeywords, Boolean isComplete, Boolean isActive, Boolean isPreview) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.logoUrl = logoUrl;
        this.brandingColor = brandingColor;
        this.searchKeywords = searchKeywords;
        this.isComplete = isComplete;
        this.isActive = isActive;
        this.isPreview = isPreview;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public Integer getBrandingColor() {
        return brandingColor;
    }

    public void setBrandingColor(Integer brandingColor) {
        this.brandingColor = brandingColor;
    }

    public String getSearchKeywords() {
        return searchKeywords;
    }

    public void setSearchKeywords(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

    public Boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean getIsPreview() {
        return isPreview;
    }

    public void setIsPreview(Boolean isPreview) {
        this.isPreview = isPreview;
    }

}
