/*
 * Click handler that calls openGallery on the compose activity for each click and holds no state
 * besides the activity.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class TimelinePostComposeButtonJListener implements View.OnClickListener {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeButtonJListener(TimelinePostComposeActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.openGallery();
    }
}
