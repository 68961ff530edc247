/*
 * Receives the Calendar updated with the date the user picked.
 */
package com.telrerix.eventsential.dialogs;

import java.util.Calendar;

public interface DateCallback {
    void onDateChosen(Calendar cal);
}
