/*
 * Negative button handler for the event code dialog. It has no body, so cancelling only closes the
 * dialog, which AlertDialog does itself after any button click.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

/**
 * Cancel button listener for the event code dialog.
 */
class EventCodeCancelListener implements DialogInterface.OnClickListener {


    final EventCodeDialogClickListener dialogListener;


    EventCodeCancelListener(EventCodeDialogClickListener dialogListener) {
        this.dialogListener = dialogListener;
    }


    @Override
    public void onClick(DialogInterface dialog, int id) {}


}
