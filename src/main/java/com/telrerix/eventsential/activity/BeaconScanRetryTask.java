/*
 * Runnable that calls tryEnableBeaconScanning on the activity reached through the scan task's
 * outer reference, and logs any exception instead of letting it escape.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

/**
 * Tries to enable beacon scanning, logging any failure.
 */
class BeaconScanRetryTask implements Runnable {


    final BaseActivity.EnableScanTask task;


    BeaconScanRetryTask(BaseActivity.EnableScanTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        try {
            this.task.outer.tryEnableBeaconScanning();
        } catch (Exception e) {
            Log.w("BaseActivity", "Error in tryEnableBeaconScanning(): " +
                    e.getMessage());
            // A null message would log as "null", so the stack trace is printed to keep the cause.
            if (e.getMessage() == null) e.printStackTrace();
        }
    }


}
