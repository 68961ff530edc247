/*
 * On click, re-enables beacon scanning in the system-message activity; it does not finish or hide
 * anything itself.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class SystemMessageDismissClickListener implements View.OnClickListener {
    
    final SystemMessageActivity activity;
  
    SystemMessageDismissClickListener(final SystemMessageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.enableBeaconScanning();
    }
}
