/*
 * Persists sign-in data in Android SharedPreferences, keyed per contact: credentials go to one
 * preferences file, auth tokens to another, and a third file is read as an IAM key cache. Each key
 * is the contactKey plus a suffix such as _UN or _TOKEN, so save and load calls must pass the same
 * contactKey. Writes use apply, which updates the in-memory preferences at once and writes to disk
 * in the background.
 */
package com.telrerix.eventsential.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telrerix.eventsential.model.AuthToken2;
import com.telrerix.eventsential.model.Credentials;

import java.util.Date;

public class AuthStorage {

    /**
     * Wipes the credential and token files entirely, for every contactKey; the IAM key cache file
     * is left as it is.
     */
    public static void clearAll(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("HLCRED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        prefs = appContext.getSharedPreferences("HLAUTHTOKEN", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.clear();
        editor.apply();
    }


    public static void saveCredentials(Context appContext, String contactKey, Credentials credentials) {
        try {

            SharedPreferences prefs = appContext.getSharedPreferences("HLCRED", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(contactKey + "_UN", credentials.getUsername());
            editor.putString(contactKey + "_PW", credentials.getPassword());
            editor.apply();

        } catch (Exception e) {
            Log.w("HLUserDataManager", "Exception caught in HLUserDataManager.setCredentials(): " + e.getMessage());
        }
    }

    /**
     * Missing entries come back as empty strings rather than null, so the returned Credentials
     * object is never null; whether it is usable is judged later by isValid in fetchAuthToken.
     */
    public static Credentials loadCredentials(Context appContext, String contactKey) {
        SharedPreferences prefs = appContext.getSharedPreferences("HLCRED", Context.MODE_PRIVATE);
        String un = prefs.getString(contactKey + "_UN", "");
        String pw = prefs.getString(contactKey + "_PW", "");

        return new Credentials(un, pw);
    }


    public static void saveAuthToken(Context appContext, String contactKey, AuthToken2 authToken) {
        try {
            // A null token is ignored. A token with a null date throws inside the try, so apply is
            // never reached and nothing is stored.
            if (authToken != null) {
                SharedPreferences prefs = appContext.getSharedPreferences("HLAUTHTOKEN", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(contactKey + "_TOKEN", authToken.getToken());
                editor.putString(contactKey + "_IAMKEY", authToken.getIamKey());
                editor.putLong(contactKey + "_TS", authToken.getDate().getTime());
                editor.apply();
            }

        } catch (Exception e) {
            Log.w("HLUserDataManager", "Exception caught in HLUserDataManager.setAuthToken(): " + e.getMessage());
        }
    }

    public static AuthToken2 loadAuthToken(Context appContext, String contactKey) {
        AuthToken2 authToken = null;

        try {
            SharedPreferences prefs = appContext.getSharedPreferences("HLAUTHTOKEN", Context.MODE_PRIVATE);
            String token = prefs.getString(contactKey + "_TOKEN", null);
            String iamKey = prefs.getString(contactKey + "_IAMKEY", null);
            // A missing timestamp defaults to 0, which gives a Date at the epoch; refreshAuthToken
            // treats that as older than 22 hours and refreshes it.
            Date tokenTS = new Date(prefs.getLong(contactKey + "_TS", 0));

            // Both token and IAM key must be present and non-empty, otherwise null is returned, so
            // a partial entry counts as no token.
            if ( (token != null) && (!token.isEmpty()) && (iamKey != null) && (!iamKey.isEmpty()) ) {
                authToken = new AuthToken2(token, iamKey, contactKey, tokenTS);

            } else {
                authToken = null;
            }

        } catch (Exception e) {
            authToken = null;
            Log.w("HLUserDataManager", "Exception caught in HLUserDataManager.getAuthToken(): " + e.getMessage());
        }

        return authToken;
    }


    /**
     * Returns null when the key is absent or reading fails.
     */
    public static String loadIamKey(Context appContext, String cacheKey) {
        String iamKey = null;
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("IAMKEYCACHE", Context.MODE_PRIVATE);
            iamKey = prefs.getString(cacheKey, null);

        } catch (Exception e) {
            Log.w("HLUserDataManager", "Exception caught in HLUserDataManager.getIamKeyCache(): " + e.getMessage());
        }

        return iamKey;
    }

}
