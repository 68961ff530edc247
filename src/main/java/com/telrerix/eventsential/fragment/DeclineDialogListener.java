/*
 * Handles the yes/no dialog for undoing a mute in a SocialProfileFragment. On both outcomes it
 * dismisses the dialog tagged "YesNoDialogFragment". Only confirm then calls setMuted(false).
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class DeclineDialogListener implements ConfirmCallback {

    final SocialProfileFragment fragment;

    DeclineDialogListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onConfirm() {
        try {
            // The tag must match the one the dialog was shown under, or nothing is dismissed; any
            // exception here is logged and ignored.
            ConfirmDialogFragment popup = (ConfirmDialogFragment) fragment.getFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (popup != null) {
                popup.dismiss();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment", "Could not close dialog fragment");
        }

        // Reached even when dismissing failed, so the mute change still applies.
        fragment.setMuted(false);
    }

    @Override
    public void onCancel() {
        try {
            // Cancel closes the dialog without calling setMuted.
            ConfirmDialogFragment popup = (ConfirmDialogFragment) fragment.getFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (popup != null) {
                popup.dismiss();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment", "Could not close dialog fragment");
        }
    }
}
