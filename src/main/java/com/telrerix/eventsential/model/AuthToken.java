package com.telrerix.eventsential.model;

import android.text.TextUtils;

import java.util.Date;

/**
 * The app API's access token, the refresh token that renews it, and when the access token
 * expires.
 */
public class AuthToken {

    private final String accessToken;
    private final String refreshToken;
    private final Date expiresAt;

    public AuthToken(String accessToken, String refreshToken, Date expiresAt) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** The access token has expired and must be refreshed before it is used. */
    public boolean isStale() {
        // Expiry exactly at the current moment already counts as stale. expiresAt must not be
        // null, because Date.before throws on null.
        return !new Date().before(expiresAt);
    }

    /** There is an access token to send. */
    public boolean isValid() {
        // A null or empty access token is not valid.
        return !TextUtils.isEmpty(accessToken);
    }
}
