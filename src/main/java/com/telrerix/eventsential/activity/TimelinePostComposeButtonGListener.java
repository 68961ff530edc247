package com.telrerix.eventsential.activity;

import android.view.View;

/**
 * Click handler that only forwards to the activity's confirmDeletePhoto, keeping no state of its
 * own.
 */
class TimelinePostComposeButtonGListener implements View.OnClickListener {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeButtonGListener(TimelinePostComposeActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.confirmDeletePhoto();
    }
}
