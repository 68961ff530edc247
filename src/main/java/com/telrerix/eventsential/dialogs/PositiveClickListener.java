/*
 * Reports a press of the dialog's positive button as onConfirm on ConfirmDialogFragment's static
 * listener, so that listener must be set first.
 */
package com.telrerix.eventsential.dialogs;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment fragment;

    PositiveClickListener(ConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        (fragment.listener).onConfirm();
    }
}
