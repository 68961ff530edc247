// Stand-in for the Google Analytics v3 SDK (MapBuilder): builds the parameter map of a hit, which
// the stand-in Tracker then drops.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Only event, app view and social hits can be built here; the Google Analytics v3 builder also
 * offers timing, exception, transaction and item hits.
 */
public class MapBuilder {
    private final Map<String, String> params = new HashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "appview");
        return builder;
    }

    public static MapBuilder createSocial(String network, String action, String target) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "social");
        builder.put("&sn", network);
        builder.put("&sa", action);
        builder.put("&st", target);
        return builder;
    }

    private void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public MapBuilder set(String key, String value) {
        put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
