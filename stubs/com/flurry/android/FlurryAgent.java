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
}
