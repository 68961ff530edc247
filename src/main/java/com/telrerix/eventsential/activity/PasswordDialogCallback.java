/*
 * Answers the unsaved-changes dialog in the bio editor. Each answer finds the fragment tagged
 * "YesNoDialogFragment" and dismisses it if present. Confirm then finishes the activity, so the
 * edits are dropped. Cancel only closes the dialog and leaves the user in the editor.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

/*
 * Used in ProfileEditBioActivity. Callback for when a user attempts to leave
 * the edit bio activity with unsaved changes.
 */
class PasswordDialogCallback implements ConfirmCallback {

    final ProfileEditBioActivity activity;

    PasswordDialogCallback(final ProfileEditBioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ConfirmDialogFragment dialogFragment = null;
        // Any exception from the lookup, the cast or the dismiss is caught and only logged, so a
        // failed dismissal cannot stop the finish below.
        try {
            dialogFragment = (ConfirmDialogFragment) activity
                    .getSupportFragmentManager()
                    .findFragmentByTag("YesNoDialogFragment");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception exception) {
            Log.w("ProfileAcctPassActivity",
                    "Could not close dialog fragment");
        }
        // Sits outside the try block, so it runs whether or not the dialog could be dismissed.
        activity.finish();
    }

    @Override
    public void onCancel() {
        ConfirmDialogFragment dialogFragment = null;
        try {
            dialogFragment = (ConfirmDialogFragment) activity
                    .getSupportFragmentManager()
                    .findFragmentByTag("YesNoDialogFragment");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception exception) {
            Log.w("ProfileAcctPassActivity",
                    "Could not close dialog fragment");
        }
    }
}
