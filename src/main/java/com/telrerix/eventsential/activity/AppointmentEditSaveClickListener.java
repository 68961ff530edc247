/*
 * Click handler that calls the appointment edit activity's confirmDelete on every click, keeping
 * only the activity reference.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AppointmentEditSaveClickListener implements View.OnClickListener {
    final AppointmentEditActivity activity;
    AppointmentEditSaveClickListener(AppointmentEditActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.confirmDelete();
    }
}
