// Stand-in for the LinkedIn Mobile SDK (LISession): the token of the current session, if any.
package com.linkedin.platform;

public class LISession {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isValid() {
        return accessToken != null && !accessToken.isExpired();
    }
}
