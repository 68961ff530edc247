// Stand-in for the Google Analytics v3 SDK (GoogleAnalytics): hands out trackers, records nothing,
// sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();
    private final Logger logger = new Logger();
    private boolean dryRun;
    private Tracker defaultTracker;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    /** One tracker per tracking id; asking again for the same id gives the same tracker. */
    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
            if (defaultTracker == null) {
                defaultTracker = tracker;
            }
        }
        return tracker;
    }

    /** The first tracker handed out, or one with no tracking id before that. */
    public synchronized Tracker getDefaultTracker() {
        return defaultTracker != null ? defaultTracker : getTracker(null);
    }

    public Logger getLogger() {
        return logger;
    }
}
