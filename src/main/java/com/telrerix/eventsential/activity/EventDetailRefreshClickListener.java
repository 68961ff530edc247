/*
 * Click handler that calls selectEvent on the event detail activity, and does nothing else.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class EventDetailRefreshClickListener implements View.OnClickListener {


    final EventDetailActivity activity;


    EventDetailRefreshClickListener(EventDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectEvent();
    }


}
