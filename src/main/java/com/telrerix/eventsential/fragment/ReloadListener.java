/*
 * Confirm callback for the post detail fragment in which only cancelling does anything: it asks
 * the fragment to check the approval status again.
 */
package com.telrerix.eventsential.fragment;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class ReloadListener implements ConfirmCallback {
    final TimelinePostDetailFragment owner;
    ReloadListener(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        // Do nothing
    }
    @Override
    public void onCancel() {
        owner.checkApprovalStatus();
    }
}
