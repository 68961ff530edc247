package com.telrerix.eventsential;

import android.content.SharedPreferences;

import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Applies the user's analytics opt-out to Google Analytics whenever it changes in the default
 * shared preferences: while the user is opted out, no hits are sent.
 */
class TrackingPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Boolean preference; true means the user has opted out of analytics. */
    static final String ANALYTICS_OPT_OUT = "analyticsOptOut";

    /**
     * Used as the context for GoogleAnalytics.getInstance.
     */
    final ApplicationManager manager;

    TrackingPreferenceListener(ApplicationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Compared on the constant, so a null key gives false instead of throwing. If the opt-out
        // is removed, getBoolean's default false turns dry run off and hits are sent again.
        if (ANALYTICS_OPT_OUT.equals(key)) {
            // The same switch the application manager turns off at start-up.
            GoogleAnalytics.getInstance(manager).setDryRun(sharedPreferences.getBoolean(key, false));
        }
    }
}
