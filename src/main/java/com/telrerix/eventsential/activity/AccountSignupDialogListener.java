/*
 * Handles the yes/no dialog on the account signup screen. Both answers look up the fragment tagged
 * "YesNoDialogFragment" in the activity's support fragment manager and dismiss it. Only a confirm
 * then goes on to the activity's startLogoutTask.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class AccountSignupDialogListener implements ConfirmCallback {
    final AccountSignupActivity activity;
    AccountSignupDialogListener(AccountSignupActivity a) { activity = a; }

    @Override
    public void onConfirm() {
        try {
            // The lookup returns null when no fragment has that tag, so the dismiss is skipped.
            // Any exception from the lookup or the dismiss is only logged, so startLogoutTask
            // still runs.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("AcctSignupAct", "Could not close dialog fragment");
        }
        activity.startLogoutTask();
    }

    @Override
    public void onCancel() {
        try {
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("AcctSignupAct", "Could not close dialog fragment");
        }
    }
}
