// Stand-in for the Flurry Analytics SDK (FlurryAgent): records nothing, sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private static boolean logEnabled;
    private static String apiKey;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    /** The event is dropped. */
    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    /** The event is dropped, timed or not. */
    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setLogLevel(int level) {
    }

    public static void onStartSession(Context context, String key) {
        apiKey = key;
    }

    public static void onEndSession(Context context) {
    }
}
