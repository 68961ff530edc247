/*
 * Routes a click on its view to the events screen's back handling, as if the system back button
 * were pressed.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final EventsActivity activity;

    BackClickListener(EventsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
