/*
 * Stores the email checkbox state on the loader activity and sets emailTouched. Any call,
 * including one caused by a programmatic setChecked, marks the option touched, and nothing here
 * clears it.
 */
package com.telrerix.eventsential.activity;

import android.widget.CompoundButton;

/**
 * Records the email option and that the user changed it.
 */
class EventLoaderSecondCheckedListener implements CompoundButton.OnCheckedChangeListener {


    final EventLoaderActivity activity;


    EventLoaderSecondCheckedListener(EventLoaderActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.emailTouched = true;
        this.activity.emailChecked = isChecked;
    }


}
