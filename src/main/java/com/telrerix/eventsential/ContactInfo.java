package com.telrerix.eventsential;

/**
 * Entity mapped to table "EXTERNAL_IDENTITY_PROVIDER": a social network or sign-in service that an
 * account can be linked to.
 */
public class ContactInfo {

    private String name;
    private String auth;
    private String provider;

    /**
     * There is no id field. The constructor stores name, auth and provider as given, and any of
     * them may be null.
     */
    public ContactInfo(String name, String auth, String provider) {
        this.name = name;
        this.auth = auth;
        this.provider = provider;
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

}
