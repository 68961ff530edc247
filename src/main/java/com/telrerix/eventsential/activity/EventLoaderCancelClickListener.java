/*
 * Click handler that calls enterEvent on the event loader activity, and does nothing else.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class EventLoaderCancelClickListener implements View.OnClickListener {


    final EventLoaderActivity activity;


    EventLoaderCancelClickListener(EventLoaderActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.enterEvent();
    }


}
