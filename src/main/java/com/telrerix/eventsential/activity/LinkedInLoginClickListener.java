/*
 * Calls enableBeaconScanning on the LinkedIn login screen when its view is clicked; nothing else
 * happens in this listener.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class LinkedInLoginClickListener implements View.OnClickListener {
    final LinkedInLoginActivity activity;

    LinkedInLoginClickListener(LinkedInLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.enableBeaconScanning();
    }
}
