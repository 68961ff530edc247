// Stand-in for the LinkedIn Mobile SDK (AccessToken): the token of a signed-in LinkedIn member.
package com.linkedin.platform;

public class AccessToken {
    private final String accessTokenValue;
    private final long expiresOn;

    public AccessToken(String accessTokenValue, long expiresOn) {
        this.accessTokenValue = accessTokenValue;
        this.expiresOn = expiresOn;
    }

    public String getValue() {
        return accessTokenValue;
    }

    public long getExpiresOn() {
        return expiresOn;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > expiresOn;
    }
}
