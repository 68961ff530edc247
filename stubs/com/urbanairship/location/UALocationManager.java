// Stand-in for the Urban Airship SDK (UALocationManager): keeps its two switches and never asks for
// or sends a location.
package com.urbanairship.location;

public class UALocationManager {
    private boolean locationUpdatesEnabled;
    private boolean backgroundLocationAllowed;

    public UALocationManager() {
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public void setBackgroundLocationAllowed(boolean allowed) {
        backgroundLocationAllowed = allowed;
    }
}
