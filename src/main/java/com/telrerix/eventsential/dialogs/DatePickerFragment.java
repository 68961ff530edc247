/*
 * Shows a DatePickerDialog preset from a Calendar and reports the picked date to a DateCallback.
 * newInstance stores the context and Calendar in static fields, and createDialog reads them.
 * DatePickerListener writes the chosen date back into that same Calendar before calling the static
 * callback. newInstance and setCallback must both run before a date is set.
 */
package com.telrerix.eventsential.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    static DatePickerDialog dialog;
    static Context context;
    static Calendar calendar;
    static DateCallback callback;
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerListener(this);

    public DatePickerFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    public static DatePickerFragment newInstance(Context ctx, int title, Calendar cal) {
        DatePickerFragment frg = new DatePickerFragment();
        context = ctx;
        calendar = cal;
        dialog = null;
        Bundle args = new Bundle();
        args.putInt("title", title);
        frg.setArguments(args);
        return frg;
    }

    public DatePickerDialog createDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based like the dialog's month, so it passes unchanged; a Calendar
        // in March gives 2.
        dialog = new DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        return dialog;
    }

    public void setCallback(DateCallback cb) {
        DatePickerFragment.callback = cb;
    }

}
