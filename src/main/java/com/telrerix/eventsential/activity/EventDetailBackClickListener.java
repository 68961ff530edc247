/*
 * Click handler that runs the event detail activity's onBackPressed, so the button acts like the
 * system back key.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class EventDetailBackClickListener implements View.OnClickListener {


    final EventDetailActivity activity;


    EventDetailBackClickListener(EventDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }


}
