/*
 * Click handler that asks the add email activity to reprocess its known regions, and does nothing
 * else.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AddEmailSubmitClickListener implements View.OnClickListener {


    final EventAuthAddEmailActivity activity;


    AddEmailSubmitClickListener(EventAuthAddEmailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        this.activity.reprocessKnownRegions();
    }


}
