/*
 * Last step of choosing the end time. It stores the picked Calendar as the activity's endCalendar
 * and writes it into endTimeText.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.dialogs.TimeCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class AppointmentEndTimePickedListener implements TimeCallback {
    final AppointmentEndDatePickedListener outer;
    AppointmentEndTimePickedListener(AppointmentEndDatePickedListener a) { outer = a; }

    @Override
    public void onTimeChosen(Calendar calendar) {
        outer.outer.activity.endCalendar = calendar;
        DateFormat format = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT);
        // Formatting in the event's time zone, with a medium date and short time, shows the same
        // event-local hour the picker used, whatever the device's zone is.
        format.setTimeZone(outer.outer.activity.getSessionId().getSelectedEvent().getTimeZone());
        outer.outer.activity.endTimeText.setText(format.format(calendar.getTime()));
    }
}
