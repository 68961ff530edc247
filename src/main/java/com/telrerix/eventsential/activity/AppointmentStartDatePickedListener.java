/*
 * Second step of choosing the start time. After a date is chosen, it opens a time picker on that
 * Calendar with the start-time title and hands the result to AppointmentStartTimePickedListener.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dialogs.DateCallback;
import com.telrerix.eventsential.dialogs.TimePickerFragment;

import java.util.Calendar;

class AppointmentStartDatePickedListener implements DateCallback {
    final AppointmentStartDateClickListener outer;
    AppointmentStartDatePickedListener(AppointmentStartDateClickListener a) { outer = a; }

    @Override
    public void onDateChosen(Calendar calendar) {
        // The Calendar from the date picker goes on unchanged, so the time picker opens on the day
        // just chosen.
        TimePickerFragment dialog = TimePickerFragment.newInstance(outer.activity, R.string.AppointmentStartTime, calendar);
        dialog.setCallback(new AppointmentStartTimePickedListener(this));
        dialog.show(outer.activity.getSupportFragmentManager(), "TimePickerDialogFragment");
    }
}
