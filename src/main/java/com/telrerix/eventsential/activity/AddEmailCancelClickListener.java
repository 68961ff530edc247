/*
 * Click handler that asks the add email activity to enable beacon scanning, and does nothing else.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AddEmailCancelClickListener implements View.OnClickListener {


    final EventAuthAddEmailActivity activity;


    AddEmailCancelClickListener(EventAuthAddEmailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        this.activity.enableBeaconScanning();
    }


}
