/*
 * Opens the appointment detail screen for the appointment whose ID is tagged on the clicked card,
 * starting it through the adapter's context.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.AppointmentDetailActivity;

class AppointmentCardClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;
    AppointmentCardClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        // The R.id.appointmentId tag must hold a Long or the cast throws; a missing tag sends a
        // null AppointmentID extra.
        Long appointmentId = (Long) v.getTag(R.id.appointmentId);
        Intent intent = new Intent(adapter.context, AppointmentDetailActivity.class);
        intent.putExtra("AppointmentID", appointmentId);
        adapter.context.startActivity(intent);
    }
}
