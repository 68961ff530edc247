/*
 * Answers the unmute confirmation: confirming unmutes the user id captured at construction, and
 * cancelling does nothing, so the user stays muted.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class MutedUsersConfirmCallback implements ConfirmCallback {
    final MutedUsersActivity activity;
    final String userId;

    MutedUsersConfirmCallback(MutedUsersActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onConfirm() {
        activity.unmuteUser(userId);
    }

    @Override
    public void onCancel() {
        //nothing to do
    }
}
