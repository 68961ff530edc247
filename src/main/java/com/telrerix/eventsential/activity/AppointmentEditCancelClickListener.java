/*
 * Click handler that calls reprocessKnownRegions on the appointment edit activity for every click
 * and keeps no other state.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AppointmentEditCancelClickListener implements View.OnClickListener {
    final AppointmentEditActivity activity;
    AppointmentEditCancelClickListener(AppointmentEditActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.reprocessKnownRegions();
    }
}
