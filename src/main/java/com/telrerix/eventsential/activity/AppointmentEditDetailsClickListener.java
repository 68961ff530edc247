/*
 * Click handler that calls the appointment edit activity's launchAnnouncements on each click,
 * holding just the activity reference.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AppointmentEditDetailsClickListener implements View.OnClickListener {
    final AppointmentEditActivity activity;
    AppointmentEditDetailsClickListener(AppointmentEditActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.launchAnnouncements();
    }
}
