/*
 * Opens the appointment edit screen for the detail fragment's appointment, passing its id as the
 * "AppointmentID" extra.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.AppointmentEditActivity;

class AppointmentEditClickListener implements View.OnClickListener {
    final AppointmentDetailFragment owner;
    AppointmentEditClickListener(AppointmentDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), AppointmentEditActivity.class);
        intent.putExtra("AppointmentID", owner.appointmentId);
        // Because this is started through the fragment rather than its activity, the result with
        // request code 1001 is delivered to the fragment's onActivityResult.
        owner.startActivityForResult(intent, 1001);
    }//onClick
}
