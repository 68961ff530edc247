/*
 * Opens the session picker for a result, so the picked session comes back to the compose
 * activity's result handling under request code 1006.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class TimelinePostSessionPickerClickListener implements View.OnClickListener {

    final TimelinePostComposeActivity activity;

    TimelinePostSessionPickerClickListener(
            final TimelinePostComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        Intent intent = new Intent(activity,
                SessionPickerActivity.class);
        // The compose activity must check for this same code, 1006, to pick out the session
        // result.
        activity.startActivityForResult(intent,
                1006);
    }
}
