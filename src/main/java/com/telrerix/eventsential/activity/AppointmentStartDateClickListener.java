/*
 * Starts the start-time chain. A click opens a date picker seeded with the current startCalendar
 * or, when that is null, the activity's calendar; its callbacks lead to a time picker and finally
 * set startCalendar.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dialogs.DatePickerFragment;

import java.util.Calendar;

class AppointmentStartDateClickListener implements View.OnClickListener {
    final AppointmentEditActivity activity;
    AppointmentStartDateClickListener(AppointmentEditActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        Calendar currentCalendar = Calendar.getInstance();
        if (activity.startCalendar != null) {
            // Cloning means the time zone change below leaves the activity's own Calendar
            // untouched.
            currentCalendar = (Calendar)activity.startCalendar.clone();
        } else {
            currentCalendar = (Calendar)activity.calendar.clone();
        }
        // Setting the event's time zone shifts the displayed fields, not the instant, so the
        // picker shows the event-local date and time.
        currentCalendar.setTimeZone(activity.getSessionId().getSelectedEvent().getTimeZone());
        DatePickerFragment dialog = DatePickerFragment.newInstance(activity, R.string.AppointmentStartTime, currentCalendar);
        dialog.setCallback(new AppointmentStartDatePickedListener(this));
        dialog.show(activity.getSupportFragmentManager(), "DatePickerDialogFragment");
    }
}
