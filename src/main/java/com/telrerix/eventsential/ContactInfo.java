package com.telrerix.eventsential;

/**
 * Entity mapped to table "EXTERNAL_IDENTITY_PROVIDER": a social network or sign-in service that
 * an account can be linked to. The auth value is read and written as the e-mail and the provider
 * as the phone, the names ExternalIdentityProviderDao uses for them.
 */
public class ContactInfo {

    private String name;
    private String auth;
    private String provider;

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

    public String getEmail() {
        return auth;
    }

    public void setEmail(String auth) {
        this.auth = auth;
    }

    public String getPhone() {
        return provider;
    }

    public void setPhone(String provider) {
        this.provider = provider;
    }

}
