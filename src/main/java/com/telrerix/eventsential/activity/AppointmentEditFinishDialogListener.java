/*
 * Yes/no dialog callback for the appointment edit activity. Both answers dismiss the fragment
 * tagged "YesNoDialogFragment" if it is present, and a confirm then finishes the activity.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class AppointmentEditFinishDialogListener implements ConfirmCallback {
    final AppointmentEditActivity activity;
    AppointmentEditFinishDialogListener(AppointmentEditActivity a) { activity = a; }

    @Override
    public void onConfirm() {
        try {
            // A missing fragment yields null and is skipped, and a failure while dismissing is
            // only logged under the activity's tag.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("AppointmentEditActivity", "Could not close dialog fragment");
        }
        // finish() runs even when the dismiss failed, because the catch above swallows the
        // exception.
        activity.finish();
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
