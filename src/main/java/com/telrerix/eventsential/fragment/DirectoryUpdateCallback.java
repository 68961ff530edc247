/*
 * Dialog callback for the directory: confirming does nothing, while cancelling asks the directory
 * fragment to check approval again.
 */
package com.telrerix.eventsential.fragment;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class DirectoryUpdateCallback implements ConfirmCallback {

    final DirectoryFragment directoryFragment;

    DirectoryUpdateCallback(DirectoryFragment directoryFragment) {
        this.directoryFragment = directoryFragment;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
    	directoryFragment.requestApprovalCheck();
    }
}
