/*
 * Opens the appointment detail screen for the appointment ID tagged on the clicked view, starting
 * it through the adapter's context.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.AppointmentDetailActivity;

class AppointmentDetailClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;
    AppointmentDetailClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a Long or the cast throws; with no tag, the AppointmentID extra is null.
        Long appointmentId = (Long) v.getTag(R.id.appointmentId);
        Intent intent = new Intent(adapter.context, AppointmentDetailActivity.class);
        intent.putExtra("AppointmentID", appointmentId);
        adapter.context.startActivity(intent);
    }
}
