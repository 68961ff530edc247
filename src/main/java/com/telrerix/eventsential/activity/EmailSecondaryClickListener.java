package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Used in ProfileManageEmailActivity. Starts logic for resending a verification
 * email for a non-verified secondary email address.
 */
class EmailSecondaryClickListener implements View.OnClickListener {

    final ProfileManageEmailActivity activity;

    EmailSecondaryClickListener(final ProfileManageEmailActivity activity) {
        this.activity = activity;
    }

    /**
     * Resends verification for the address held in the activity's emailAddress field.
     */
    @Override
    public void onClick(final View view) {
        activity.startResendTask(activity.emailAddress);
    }
}
