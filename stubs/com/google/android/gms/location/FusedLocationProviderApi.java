// Stand-in for Google Play services location (FusedLocationProviderApi): there is no location
// source here, so the last location is only one that a caller set in mock mode; none otherwise.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private boolean mockMode;
    private Location mockLocation;

    FusedLocationProviderApi() {
    }

    /** The last known location for a connected client using LocationServices.API, or null. */
    public synchronized Location getLastLocation(GoogleApiClient client) {
        if (client == null || !client.hasConnectedApi(LocationServices.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected to LocationServices.API");
        }
        if (!mockMode || mockLocation == null) {
            return null;
        }
        return new Location(mockLocation);
    }

    /** Leaving mock mode forgets the mock location. */
    public synchronized void setMockMode(GoogleApiClient client, boolean isMockMode) {
        mockMode = isMockMode;
        if (!isMockMode) {
            mockLocation = null;
        }
    }

    public synchronized void setMockLocation(GoogleApiClient client, Location location) {
        if (!mockMode) {
            throw new SecurityException("Mock mode is not enabled");
        }
        mockLocation = location == null ? null : new Location(location);
    }
}
