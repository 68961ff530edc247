/*
 * Yes/no callback for the post compose screen. Confirm dismisses the dialog tagged
 * "YesNoDialogFragment", sets RESULT_CANCELED and finishes the activity, while cancel only
 * dismisses the dialog.
 */
package com.telrerix.eventsential.activity;

import android.app.Activity;
import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class TimelinePostComposeFinishDialogListener implements ConfirmCallback {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeFinishDialogListener(TimelinePostComposeActivity a) { activity = a; }

    @Override
    public void onConfirm() {
        try {
            // Null means no dialog is shown. A failure to dismiss is only logged, and the activity
            // still finishes.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("TimelinePostCompAct", "Could not close dialog fragment");
        }
        // setResult must come before finish() for the result to be delivered, so the caller then
        // sees RESULT_CANCELED in onActivityResult.
        activity.setResult(Activity.RESULT_CANCELED);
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
            Log.w("TimelinePostCompAct", "Could not close dialog fragment");
        }
    }
}
