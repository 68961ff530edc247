/*
 * Starts the end-time chain. A click opens a date picker seeded from the activity's calendars, the
 * picker's date callback opens a time picker, and that picker's callback stores the result as the
 * activity's endCalendar.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dialogs.DatePickerFragment;

import java.util.Calendar;

class AppointmentEndDateClickListener implements View.OnClickListener {
    final AppointmentEditActivity activity;
    AppointmentEndDateClickListener(AppointmentEditActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        Calendar currentCalendar;
        // Default the end to one hour after the chosen start
        if (activity.startCalendar != null) {
            // The clone keeps add() from moving startCalendar itself. For example, a start of
            // 14:30 seeds the picker at 15:30 on the same day.
            currentCalendar = (Calendar)activity.startCalendar.clone();
            currentCalendar.add(Calendar.HOUR, 1);
        } else {
            currentCalendar = (Calendar)activity.calendar.clone();
        }
        // Setting the event's time zone changes the shown fields but not the instant, so the
        // picker displays event-local date and time.
        currentCalendar.setTimeZone(activity.getSessionId().getSelectedEvent().getTimeZone());
        DatePickerFragment dialog = DatePickerFragment.newInstance(activity, R.string.AppointmentEndTime, currentCalendar);
        dialog.setCallback(new AppointmentEndDatePickedListener(this));
        dialog.show(activity.getSupportFragmentManager(), "DatePickerDialogFragment");
    }
}
