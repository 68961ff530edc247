// Stand-in for the LinkedIn Mobile SDK (LISessionManager): there is no LinkedIn sign-in here. A
// member is signed in only by a test's own call (setSignedInMember, with the member's token and
// profile); init then hands the session that token and reports success, and reports an error when
// no member is signed in.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONObject;

public class LISessionManager {
    private static LISessionManager instance;
    private static AccessToken memberToken;
    private static JSONObject memberProfile;

    private final LISession session = new LISession();

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /** Stand-in only: signs a member in (null signs out), with the profile the API answers from. */
    public static synchronized void setSignedInMember(AccessToken token, JSONObject profile) {
        memberToken = token;
        memberProfile = profile;
        if (token == null && instance != null) {
            instance.session.setAccessToken(null);
        }
    }

    static synchronized JSONObject getMemberProfile(AccessToken token) {
        if (token == null || memberToken == null || token.isExpired()
                || token.getValue() == null || !token.getValue().equals(memberToken.getValue())) {
            return null;
        }
        return memberProfile;
    }

    public void init(Activity activity, Scope scope, AuthListener callback, boolean showGoToAppStoreDialog) {
        AccessToken token;
        synchronized (LISessionManager.class) {
            token = memberToken;
        }
        if (token == null || token.isExpired()) {
            session.setAccessToken(null);
            callback.onAuthError(new LIAuthError("USER_CANCELLED", "No LinkedIn member is signed in"));
        } else {
            session.setAccessToken(token);
            callback.onAuthSuccess();
        }
    }

    /** init answers at once, so no activity result is awaited. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public LISession getSession() {
        return session;
    }

    public void clearSession() {
        session.setAccessToken(null);
    }
}
