package com.telrerix.eventsential.model;

import java.util.Date;

/**
 * A community sign-in token: the token, the IAM key it was issued under, the provider (contact
 * key) it is stored for, and when it was issued.
 */
public class AuthToken2 {

    private final String token;
    private final String iamKey;
    private final String provider;
    /**
     * This is the issue time, not an expiry. The Date is kept as given and returned as is, so a
     * change to it by its holder shows here too.
     */
    private final Date date;

    public AuthToken2(String token, String iamKey, String provider, Date date) {
        this.token = token;
        this.iamKey = iamKey;
        this.provider = provider;
        this.date = date;
    }

    public String getToken() {
        return token;
    }

    public String getIamKey() {
        return iamKey;
    }

    public String getProvider() {
        return provider;
    }

    public Date getDate() {
        return date;
    }
}
