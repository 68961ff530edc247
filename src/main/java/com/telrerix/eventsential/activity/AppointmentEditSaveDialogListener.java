/*
 * Yes/no dialog callback for the appointment edit activity. Confirm dismisses the dialog tagged
 * "YesNoDialogFragment" and then calls sendBeaconMessages, while cancel only dismisses it.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class AppointmentEditSaveDialogListener implements ConfirmCallback {
    final AppointmentEditActivity activity;
    AppointmentEditSaveDialogListener(AppointmentEditActivity a) { activity = a; }

    @Override
    public void onConfirm() {
        try {
            // Null from the tag lookup means no dialog is showing, so the dismiss is skipped.
            // Exceptions are logged and not rethrown.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("AppointmentEditActivity", "Could not close dialog fragment");
        }
        // This runs after the dismiss attempt, whether or not that attempt succeeded.
        activity.sendBeaconMessages();
    }

    @Override
    public void onCancel() {
        try {
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("AppointmentEditActivity", "Could not close dialog fragment");
        }
    }
}
