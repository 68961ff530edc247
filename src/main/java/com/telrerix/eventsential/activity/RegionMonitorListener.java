package com.telrerix.eventsential.activity;

import android.util.Log;

import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * Keeps the activity's knownRegions in step with region entries and exits, and processes a beacon
 * as soon as its region is entered.
 */
class RegionMonitorListener implements MonitorNotifier {
    final BaseActivity activity;
    RegionMonitorListener(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a(Region region) {
        Log.v("BaseActivity", "ENTERED beacon region: " + region.toString());
        // Recorded before the checks, so regions with missing identifiers are still tracked.
        activity.knownRegions.put(region.d(), region);
        if ((activity.getSessionId().getSelectedEvent() != null)
                && (region.a() != null)
                && (region.b() != null)
                && (region.c() != null)) {
            activity.processBeacon(region.a().toString(), region.b().a(), region.c().a());
        }
    }
    @Override
    public void b(Region region) {
        Log.v("BaseActivity", "EXITED beacon region: " + region.toString());
        // Removal uses the same unique-ID key as the put on entry.
        activity.knownRegions.remove(region.d());
    }
    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }
}
