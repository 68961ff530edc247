// Stand-in for the Google Analytics v3 SDK (Tracker): keeps the fields it is set, sends nothing.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    /** The hit is dropped: nothing is recorded and nothing leaves the device. */
    public void send(Map<String, String> params) {
    }
}
