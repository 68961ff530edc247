/*
 * Callback for the retry dialog of a SocialProfileFragment: confirming does nothing, while
 * cancelling restarts the fragment's approval check.
 */
package com.telrerix.eventsential.fragment;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class RetryDialogListener implements ConfirmCallback {

    final SocialProfileFragment fragment;

    RetryDialogListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onConfirm() {
        // Do nothing
    }

    @Override
    public void onCancel() {
        fragment.startApprovalCheck();
    }
}
