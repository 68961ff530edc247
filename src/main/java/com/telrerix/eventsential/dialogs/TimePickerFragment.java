/*
 * Shows a TimePickerDialog preset from a Calendar and reports the picked time to a TimeCallback.
 * The context, Calendar and callback live in static fields shared by all instances. newInstance
 * sets the first two and createDialog reads them. TimePickerListener updates the Calendar and then
 * calls the callback.
 */
package com.telrerix.eventsential.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {
    static TimePickerDialog dialog;
    static Context context;
    static Calendar calendar;
    static TimeCallback callback;
    private TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerListener(this);

    public TimePickerFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    public static TimePickerFragment newInstance(Context ctx, int title, Calendar cal) {
        TimePickerFragment frg = new TimePickerFragment();
        context = ctx;
        calendar = cal;
        Bundle args = new Bundle();
        args.putInt("title", title);
        frg.setArguments(args);
        return frg;
    }

    public TimePickerDialog createDialog(Bundle savedInstanceState) {
        // The clock mode follows the device's 12- or 24-hour setting, and the initial time is the
        // Calendar's hour of day and minute.
        dialog = new TimePickerDialog(context, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
        return dialog;
    }

    public void setCallback(TimeCallback cb) {
        TimePickerFragment.callback = cb;
    }

}
