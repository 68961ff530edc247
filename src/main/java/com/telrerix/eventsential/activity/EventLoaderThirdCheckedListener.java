/*
 * Stores the messaging checkbox state on the loader activity and sets messagingTouched. Any call,
 * including one caused by a programmatic setChecked, marks the option touched, and nothing here
 * clears it.
 */
package com.telrerix.eventsential.activity;

import android.widget.CompoundButton;

/**
 * Records the messaging option and that the user changed it.
 */
class EventLoaderThirdCheckedListener implements CompoundButton.OnCheckedChangeListener {


    final EventLoaderActivity activity;


    EventLoaderThirdCheckedListener(EventLoaderActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.messagingTouched = true;
        this.activity.messagingChecked = isChecked;
    }


}
