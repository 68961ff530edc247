package com.telrerix.eventsential;

import android.util.Log;

import com.urbanairship.UAirship;

/**
 * Called once Urban Airship has taken off, before the application manager sets the notification
 * builder, the location switches and the tags on it.
 */
class UrbanAirshipConfigurer implements UAirship.OnReadyCallback {

    final ApplicationManager manager;

    UrbanAirshipConfigurer(ApplicationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAirshipReady(UAirship airship) {
        // Only logs; nothing is set on the airship in this callback.
        Log.i("ApplicationManager", "Urban Airship is ready");
    }
}
