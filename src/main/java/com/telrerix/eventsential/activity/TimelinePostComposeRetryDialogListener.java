/*
 * Yes/no callback for the post compose screen. Confirm dismisses the dialog tagged
 * "YesNoDialogFragment" and calls submitPost, while cancel only dismisses the dialog.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class TimelinePostComposeRetryDialogListener implements ConfirmCallback {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeRetryDialogListener(TimelinePostComposeActivity a) { activity = a; }

    @Override
    public void onConfirm() {
        try {
            // The tag lookup returns null when no dialog is shown, and any exception is logged and
            // swallowed.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("TimelinePostCompAct", "Could not close dialog fragment");
        }
        // submitPost runs after the dismiss attempt, so a failed dismiss does not stop the
        // submission.
        activity.submitPost();
    }

    @Override
    public void onCancel() {
        try {
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("TimelinePostCompAct", "Could not close dialog fragment");
        }
    }
}
