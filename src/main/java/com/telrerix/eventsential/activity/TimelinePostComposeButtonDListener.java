package com.telrerix.eventsential.activity;

import android.view.View;

/**
 * Click handler that only forwards to the activity's takePhoto; the return value is
 * ignored here.
 */
class TimelinePostComposeButtonDListener implements View.OnClickListener {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeButtonDListener(TimelinePostComposeActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
