/*
 * Receives beacon region entry and exit events and keeps BaseActivity's knownRegions table, keyed
 * by region unique ID, in step with them. Each entered region is also processed at once as a
 * sighting of its beacon.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

class RegionMonitorListener implements MonitorNotifier {
    final BaseActivity activity;
    RegionMonitorListener(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void didEnterRegion(Region region) {
        Log.v("BaseActivity", "ENTERED beacon region: " + region.toString());
        // The region is stored before the checks below, so it stays tracked even when no event is
        // selected or an identifier is null.
        activity.knownRegions.put(region.getUniqueId(), region);
        if ((activity.getSessionId().getSelectedEvent() != null)
                && (region.getId1() != null)
                && (region.getId2() != null)
                && (region.getId3() != null)) {
            activity.processBeacon(region.getId1().toString(), region.getId2().toInt(), region.getId3().toInt());
        }
    }
    @Override
    public void didExitRegion(Region region) {
        Log.v("BaseActivity", "EXITED beacon region: " + region.toString());
        // Removing an ID that was never stored does nothing.
        activity.knownRegions.remove(region.getUniqueId());
    }
    @Override
    public void didDetermineStateForRegion(int i, Region region) {
    }
}
