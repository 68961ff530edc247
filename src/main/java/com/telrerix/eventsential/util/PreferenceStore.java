/*
 * Reads and writes the app's settings in one private SharedPreferences file, opened by name on
 * every call, so the class holds no state of its own. Each setter commits with apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a getter called
 * right after sees the new value. Some keys are fixed constants; others append an event, session
 * or recipient id to a constant prefix so each gets its own value. Getters return fixed defaults
 * for keys never written.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {
    /**
     * File name shared by every method; changing it would leave all previously stored values
     * behind in the old file.
     */
    private static final String SETTINGS_NAME = "palermo";
    /**
     * Stored key names; renaming any of them makes values saved under the old name unreachable.
     */
    private static final String NOTIFYSOCIALMESSAGES = "NOTIFYSOCIALMESSAGES";
    private static final String LASTVIEWEDTENANT = "LASTVIEWEDTENANT";
    private static final String LASTVIEWEDTENANTNAME = "LASTVIEWEDTENANTNAME";
    private static final String LASTVIEWEDEVENT = "LASTVIEWEDEVENT";
    private static final String LASTVIEWEDFRAGMENT = "LASTVIEWEDFRAGMENT";
    private static final String LASTCHECKEDMESSAGES = "LASTCHECKEDMESSAGES";
    private static final String LASTOUTGOINGMESSAGE = "LASTOUTGOINGMESSAGE";
    private static final String HASPERFORMEDTENANTSELECTIONMIGRATION = "HASPERFORMEDTENANTSELECTIONMIGRATION";
    private static final String HASPERFORMEDESACCOUNTMIGRATION = "HASPERFORMEDESACCOUNTMIGRATION";
    private static final String HASPERFORMEDPROTECTEDEVENTSMIGRATION = "HASPERFORMEDPROTECTEDEVENTSMIGRATION";
    private static final String SHOULDSHOWES2PROTECTEDEVENTSPROMPT = "SHOULDSHOWES2PROTECTEDEVENTSPROMPT";
    private static final String PENDINGTIMELINEPOSTS = "PENDINGTIMELINEPOSTS";


    public static void setNotifySocialMessages(Context context, boolean notify) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(NOTIFYSOCIALMESSAGES, notify);
        editor.apply();
    }

    public static boolean getNotifySocialMessages(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so notifications stay on until false is stored.
        return settings.getBoolean(NOTIFYSOCIALMESSAGES, true);
    }

    /**
     * A null id is stored as 0, the same value the getter returns when nothing was stored, so
     * null, unset and 0 cannot be told apart.
     */
    public static void setLastViewedTenant(Context context, Long val) {
        if (val == null) {
            val = 0L;
        }

        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LASTVIEWEDTENANT, val);
        editor.apply();
    }

    public static Long getLastViewedTenant(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(LASTVIEWEDTENANT, 0);
    }

    public static void setLastViewedTenantName(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null name passed to putString removes the key.
        editor.putString(LASTVIEWEDTENANTNAME, name);
        editor.apply();
    }

    /**
     * Same null-to-0 rule as the tenant id.
     */
    public static void setLastViewedEvent(Context context, Long val) {
        if (val == null) {
            val = 0L;
        }

        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LASTVIEWEDEVENT, val);
        editor.apply();
    }

    public static Long getLastViewedEvent(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(LASTVIEWEDEVENT, 0);
    }

    /**
     * Keys are per event, e.g. event 42 stores under "LASTVIEWEDFRAGMENT-42", so each event
     * remembers its own screen.
     */
    public static void setLastViewedFragment(Context context, long eventId, String fragmentName) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LASTVIEWEDFRAGMENT + "-" + String.valueOf(eventId), fragmentName);
        editor.apply();
    }

    public static String getLastViewedFragment(Context context, long eventId) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing was stored for this event.
        return settings.getString(LASTVIEWEDFRAGMENT + "-" + String.valueOf(eventId), null);
    }

    public static void setLastCheckedMessages(Context context, long val) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LASTCHECKEDMESSAGES, val);
        editor.apply();
    }

    public static long getLastCheckedMessages(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(LASTCHECKEDMESSAGES, 0);
    }

    /**
     * The key joins prefix, session and recipient with underscores, e.g. session 7 and recipient
     * "abc" give "LASTOUTGOINGMESSAGE_7_abc"; a null session or recipient becomes the text "null"
     * inside the key.
     */
    public static void setLastOutgoingMessage(Context context, Long session, String recipient, long val) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LASTOUTGOINGMESSAGE + "_" + session + "_" + recipient, val);
        editor.apply();
    }

    public static long getLastOutgoingMessage(Context context, Long session, String recipient) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing was recorded for this session and recipient.
        return settings.getLong(LASTOUTGOINGMESSAGE + "_" + session + "_" + recipient, 0);
    }

    /**
     * Each migration flag defaults to false, so a migration counts as not done until its setter
     * stores true.
     */
    public static void setHasPerformedTenantSelectionMigration(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HASPERFORMEDTENANTSELECTIONMIGRATION, value);
        editor.apply();
    }

    public static boolean getHasPerformedTenantSelectionMigration(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(HASPERFORMEDTENANTSELECTIONMIGRATION, false);
    }

    public static void setHasPerformedEsAccountMigration(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HASPERFORMEDESACCOUNTMIGRATION, value);
        editor.apply();
    }

    public static boolean getHasPerformedEsAccountMigration(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(HASPERFORMEDESACCOUNTMIGRATION, false);
    }

    public static void setHasPerformedProtectedEventsMigration(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HASPERFORMEDPROTECTEDEVENTSMIGRATION, value);
        editor.apply();
    }

    public static boolean getHasPerformedProtectedEventsMigration(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(HASPERFORMEDPROTECTEDEVENTSMIGRATION, false);
    }

    public static void setShouldShowEs2ProtectedEventsPrompt(Context context, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOULDSHOWES2PROTECTEDEVENTSPROMPT, value);
        editor.apply();
    }

    public static boolean getShouldShowEs2ProtectedEventsPrompt(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the prompt stays off until true is stored.
        return settings.getBoolean(SHOULDSHOWES2PROTECTEDEVENTSPROMPT, false);
    }

    public static void setPendingTimelinePosts(Context context, Long eventId, Set<String> posts) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored per event under the prefix, an underscore and the id; passing null for posts
        // removes the key.
        editor.putStringSet(PENDINGTIMELINEPOSTS + "_" + eventId, posts);
        editor.apply();
    }

    @NonNull
    public static Set<String> getPendingTimelinePosts(Context context, Long eventId) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Falls back to a new empty set, so the result is never null. A set read from a stored key
        // belongs to SharedPreferences and must not be modified; copy it before changing it and
        // saving it back.
        Set<String> posts = settings.getStringSet(PENDINGTIMELINEPOSTS + "_" + eventId, new HashSet<String>());
        return posts;
    }

    public static void clearPreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in the file, including migration flags and per-event entries, so every
        // getter returns its default afterward.
        editor.clear();
        editor.apply();
    }
}
