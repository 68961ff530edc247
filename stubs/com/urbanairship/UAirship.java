// Stand-in for the Urban Airship SDK (UAirship): starts no service and registers with no server;
// it holds the push and location managers, which keep the settings they are given.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;

public class UAirship {
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;
    private static Context applicationContext;

    private final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();
    private final UALocationManager locationManager = new UALocationManager();

    private UAirship(AirshipConfigOptions options) {
        this.options = options;
    }

    /**
     * The first call sets up the shared instance and hands it to the callback before returning;
     * later calls change nothing.
     */
    public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
        UAirship airship;
        synchronized (UAirship.class) {
            if (sharedAirship != null) {
                return;
            }
            applicationContext = application.getApplicationContext();
            sharedAirship = new UAirship(options);
            airship = sharedAirship;
        }
        if (callback != null) {
            callback.onAirshipReady(airship);
        }
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("takeOff must be called before shared()");
        }
        return sharedAirship;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}
