/*
 * Last step of choosing the start time. It stores the picked Calendar as the activity's
 * startCalendar and writes it into startTimeText.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.dialogs.TimeCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class AppointmentStartTimePickedListener implements TimeCallback {
    final AppointmentStartDatePickedListener outer;
    AppointmentStartTimePickedListener(AppointmentStartDatePickedListener a) { outer = a; }

    @Override
    public void onTimeChosen(Calendar calendar) {
        outer.outer.activity.startCalendar = calendar;
        // A medium date with a short time, formatted in the event's time zone, keeps the label in
        // the same event-local time the pickers showed.
        DateFormat format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
        format.setTimeZone(outer.outer.activity.getSessionId().getSelectedEvent().getTimeZone());
        outer.outer.activity.startTimeText.setText(format.format(calendar.getTime()));
    }
}
