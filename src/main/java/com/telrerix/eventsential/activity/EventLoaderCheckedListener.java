/*
 * Stores the directory checkbox state on the loader activity and sets directoryTouched. Any call,
 * including one caused by a programmatic setChecked, marks the option touched, and nothing here
 * clears it.
 */
package com.telrerix.eventsential.activity;

import android.widget.CompoundButton;

/**
 * Records the directory option and that the user changed it.
 */
class EventLoaderCheckedListener implements CompoundButton.OnCheckedChangeListener {


    final EventLoaderActivity activity;


    EventLoaderCheckedListener(EventLoaderActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.directoryTouched = true;
        this.activity.directoryChecked = isChecked;
    }


}
