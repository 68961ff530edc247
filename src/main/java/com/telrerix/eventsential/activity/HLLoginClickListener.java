/*
 * Calls reprocessKnownRegions on the HLLoginActivity screen when its view is clicked; no other
 * work is done here.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class HLLoginClickListener implements View.OnClickListener {
    final HLLoginActivity activity;

    HLLoginClickListener(HLLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.reprocessKnownRegions();
    }
}
