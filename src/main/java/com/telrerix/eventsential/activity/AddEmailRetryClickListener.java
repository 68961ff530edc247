/*
 * Click handler that asks the add email activity to enable beacon scanning, and does nothing else.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AddEmailRetryClickListener implements View.OnClickListener {


    final EventAuthAddEmailActivity activity;


    AddEmailRetryClickListener(EventAuthAddEmailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        this.activity.enableBeaconScanning();
    }


}
