/*
 * Handles the two outcomes of the yes/no dialog shown from a SocialProfileFragment. On confirm and
 * on cancel it looks up the dialog by its "YesNoDialogFragment" tag and dismisses it. Only confirm
 * then calls setMuted(true) on the fragment.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class ConfirmDialogListener implements ConfirmCallback {

    final SocialProfileFragment fragment;

    ConfirmDialogListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onConfirm() {
        try {
            // Finds the dialog through the tag it was shown under; a failed lookup or cast is
            // caught below, so a missing dialog never blocks the mute step.
            ConfirmDialogFragment popup = (ConfirmDialogFragment) fragment.getFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (popup != null) {
                popup.dismiss();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment", "Could not close dialog fragment");
        }

        // Runs after the dismissal attempt whether or not that attempt succeeded.
        fragment.setMuted(true);
    }

    @Override
    public void onCancel() {
        try {
            // Cancel only closes the dialog and leaves the mute state untouched.
            ConfirmDialogFragment popup = (ConfirmDialogFragment) fragment.getFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (popup != null) {
                popup.dismiss();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment", "Could not close dialog fragment");
        }
    }
}
