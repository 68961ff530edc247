/*
 * Holds one Contact as seven String fields, all set by the constructor and then read or replaced
 * one by one with no checks or derived values. Its key is the String id rather than a number. The
 * auth, provider, externalName and externalKey values sit side by side with nothing here tying
 * them together.
 */
package com.telrerix.eventsential;

/**
 * Entity mapped to table "USER_EXTERNAL_IDENTITY": a social network account linked to the signed-in
 * user.
 */
public class Contact {

    private String id;
    private String name;
    /**
     * auth is stored and returned as plain text, unchanged.
     */
    private String auth;
    private String provider;
    private String externalName;
    private String externalKey;
    private String profileUrl;

    /**
     * Every argument is stored as given. No field is required, so any of them may be null.
     */
    public Contact(String id, String name, String auth, String provider, String externalName, String externalKey, String profileUrl) {
        this.id = id;
        this.name = name;
        this.auth = auth;
        this.provider = provider;
        this.externalName = externalName;
        this.externalKey = externalKey;
        this.profileUrl = profileUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

}
