/*
 * Opens EventSearchActivity from the events screen with no extras when its view is clicked; the
 * events screen is not finished.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class OpenSearchClickListener implements View.OnClickListener {
    final EventsActivity activity;

    OpenSearchClickListener(EventsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, EventSearchActivity.class);
        activity.startActivity(intent);
    }
}
