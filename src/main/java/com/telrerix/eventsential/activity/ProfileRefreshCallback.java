/*
 * Answers the log-out confirmation. Both answers dismiss the dialog first, and confirming then
 * calls reprocessKnownRegions before logOut.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class ProfileRefreshCallback implements ConfirmCallback {
    final ProfileActivity activity;

    ProfileRefreshCallback(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.dismissLogOutDialog();
        activity.reprocessKnownRegions();
        activity.logOut();
    }

    @Override
    public void onCancel() {
        activity.dismissLogOutDialog();
    }
}
