/*
 * Click handler that runs the event detail activity's onBackPressed, so navigation acts like the
 * system back key.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class EventDetailNavClickListener implements View.OnClickListener {


    final EventDetailActivity activity;


    EventDetailNavClickListener(EventDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }


}
