/*
 * Receives the Calendar updated with the time the user picked.
 */
package com.telrerix.eventsential.dialogs;

import java.util.Calendar;

public interface TimeCallback {
    void onTimeChosen(Calendar cal);
}
