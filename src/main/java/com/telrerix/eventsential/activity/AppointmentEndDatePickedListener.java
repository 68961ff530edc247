/*
 * Second step of choosing the end time. Once a date is chosen, it opens a time picker on that
 * Calendar with the end-time title and routes the result to AppointmentEndTimePickedListener.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dialogs.DateCallback;
import com.telrerix.eventsential.dialogs.TimePickerFragment;

import java.util.Calendar;

class AppointmentEndDatePickedListener implements DateCallback {
    final AppointmentEndDateClickListener outer;
    AppointmentEndDatePickedListener(AppointmentEndDateClickListener a) { outer = a; }

    @Override
    public void onDateChosen(Calendar calendar) {
        // The Calendar from the date picker is passed on as is, so the time picker starts on the
        // chosen day.
        TimePickerFragment dialog = TimePickerFragment.newInstance(outer.activity, R.string.AppointmentEndTime, calendar);
        dialog.setCallback(new AppointmentEndTimePickedListener(this));
        dialog.show(outer.activity.getSupportFragmentManager(), "TimePickerDialogFragment");
    }
}
