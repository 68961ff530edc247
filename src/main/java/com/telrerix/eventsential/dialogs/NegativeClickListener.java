/*
 * Reports a press of the dialog's negative button as onCancel on ConfirmDialogFragment's static
 * listener, so that listener must be set first.
 */
package com.telrerix.eventsential.dialogs;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment fragment;

    NegativeClickListener(ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (fragment.listener).onCancel();
    }
}
