/*
 * Handles the OK button of the event code dialog. It reads the typed code, trims it, and returns
 * without doing anything if the result is empty. Otherwise it passes the upper-cased code to the
 * search activity's lookupPreviewCode.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.Locale;

/**
 * OK button listener for the event code dialog.
 */
class EventCodeConfirmListener implements DialogInterface.OnClickListener {


    final EventCodeDialogClickListener dialogListener;
    final EditText input;


    EventCodeConfirmListener(EventCodeDialogClickListener dialogListener,
            EditText input) {
        this.dialogListener = dialogListener;
        this.input = input;
    }


    @Override
    public void onClick(DialogInterface dialog, int id) {
        String enteredCode = this.input.getText().toString().trim();
        if (!TextUtils.isEmpty(enteredCode)) {
            // Upper case the code
            enteredCode = enteredCode.toUpperCase(Locale.US);
            // Look up the entered code
            this.dialogListener.activity.lookupPreviewCode(enteredCode);
        }
    }


}
