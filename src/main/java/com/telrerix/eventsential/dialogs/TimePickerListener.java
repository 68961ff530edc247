/*
 * Writes the picked hour and minute into the fragment's shared Calendar and passes that Calendar
 * to the callback.
 */
package com.telrerix.eventsential.dialogs;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
    final TimePickerFragment fragment;

    TimePickerListener(TimePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker view, int hours, int min) {
        Calendar newCal = TimePickerFragment.calendar;
        // The hour arrives as 0 to 23 in either display mode, so 2 PM sets HOUR_OF_DAY to 14; the
        // date and seconds stay as they were.
        newCal.set(Calendar.HOUR_OF_DAY, hours);
        newCal.set(Calendar.MINUTE, min);
        TimePickerFragment.callback.onTimeChosen(newCal);
    }
}
