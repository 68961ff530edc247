/*
 * Answers the sales-pitch dialog. Both answers find the fragment tagged "YesNoDialogFragment" and
 * dismiss it, logging a warning if anything throws. Confirm then clears the stored auth data,
 * stores the account-migration flag as true, and finishes the activity. Cancel only closes the
 * dialog, leaving the auth data and the flag as they were.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import com.telrerix.eventsential.account.UserDataManager;
import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.util.PreferenceStore;

/*
 * Used in AccountSalesPitchActivity. Dismisses modal and returns to previous
 * activity.
 */
class SalesPitchDialogCallback implements ConfirmCallback {

    final AccountSalesPitchActivity activity;

    SalesPitchDialogCallback(
            final AccountSalesPitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ConfirmDialogFragment dialogFragment = null;
        // Exceptions here are only logged, so the steps after the try block still run on confirm.
        try {
            dialogFragment = (ConfirmDialogFragment) activity
                    .getSupportFragmentManager()
                    .findFragmentByTag(
                            "YesNoDialogFragment");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception exception) {
            Log.w("AcctSalesPitchAct",
                    "Could not close dialog fragment");
        }
        // Auth data is cleared and the flag is written before finish(), so both changes are in
        // place before the activity closes.
        UserDataManager.clearAuthData(activity);
        PreferenceStore.setHasPerformedEsAccountMigration(activity, true);
        activity.finish();
    }

    @Override
    public void onCancel() {
        ConfirmDialogFragment dialogFragment = null;
        try {
            dialogFragment = (ConfirmDialogFragment) activity
                    .getSupportFragmentManager()
                    .findFragmentByTag(
                            "YesNoDialogFragment");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception exception) {
            Log.w("AcctSalesPitchAct",
                    "Could not close dialog fragment");
        }
    }
}
