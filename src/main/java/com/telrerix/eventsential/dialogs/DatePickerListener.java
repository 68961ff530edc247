/*
 * Writes the picked date into the fragment's shared Calendar and passes that Calendar to the
 * callback.
 */
package com.telrerix.eventsential.dialogs;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    final DatePickerFragment fragment;

    DatePickerListener(DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar newCal = DatePickerFragment.calendar;
        // Only year, month and day change; the Calendar's time of day is kept.
        newCal.set(year, month, day);
        DatePickerFragment.callback.onDateChosen(newCal);
    }
}
