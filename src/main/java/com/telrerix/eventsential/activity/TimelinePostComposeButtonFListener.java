package com.telrerix.eventsential.activity;

import android.view.View;

/**
 * Click handler for one of the compose screen's buttons; it only forwards to the activity's
 * confirmUntagSession.
 */
class TimelinePostComposeButtonFListener implements View.OnClickListener {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeButtonFListener(TimelinePostComposeActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.confirmUntagSession();
    }
}
