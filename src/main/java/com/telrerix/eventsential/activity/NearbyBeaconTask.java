/*
 * Runs two beacon steps in order: processing nearby beacons, then beacon message notifications.
 * Each step has its own try block, so a failure in the first does not skip the second. No
 * exception escapes run.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

/**
 * Processes nearby beacons and then beacon message notifications, logging
 * failures of each step separately.
 */
class NearbyBeaconTask implements Runnable {


    final BaseActivity.PeriodicScanTask task;


    NearbyBeaconTask(BaseActivity.PeriodicScanTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        try {
            this.task.outer.processNearbyBeacons();
        } catch (Exception e) {
            Log.w("BaseActivity", "Error in processNearbyBeacons(): " +
                    e.getMessage());
            // A null message would log as "null", so the stack trace is printed instead.
            if (e.getMessage() == null) e.printStackTrace();
        }
        try {
            this.task.outer.processBeaconMessageNotifications();
        } catch (Exception e) {
            Log.w("BaseActivity", "Error in processBeaconMessageNotifications(): " +
                    e.getMessage());
            if (e.getMessage() == null) e.printStackTrace();
        }
    }


}
