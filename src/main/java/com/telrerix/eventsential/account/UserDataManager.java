/*
 * Reads and erases entries in a separate user-data preferences file that holds a request token, an
 * auth token and a sync email. The two getters return an empty string when nothing is stored. The
 * only public way to remove data is clearAuthData, which drops all three keys.
 */
package com.telrerix.eventsential.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserDataManager {

    private static void clearRequestToken(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("REQUESTTOKEN");
        editor.apply();
    }

    public static String getAuthToken(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE);
        return prefs.getString("AUTHTOKEN", "");
    }

    private static void clearAuthToken(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("AUTHTOKEN");
        editor.apply();
    }

    public static String getSyncEmail(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE);
        return prefs.getString("SYNCEMAIL", "");
    }

    private static void clearSyncEmail(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("SYNCEMAIL");
        editor.apply();
    }

    /**
     * Each key is removed through its own editor and apply. Other keys in this file are left
     * alone, and the files AuthStorage uses are not touched.
     */
    public static void clearAuthData(Context appContext) {
        clearRequestToken(appContext);
        clearAuthToken(appContext);
        clearSyncEmail(appContext);
        Log.d("UserDataManager", "Eventsential 2.0 authentication data has been erased.");
    }

}
