package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Used in ProfileManageEmailActivity. Starts logic for making an email address
 * primary.
 */
class EmailOptionClickListener implements View.OnClickListener {

    final ProfileManageEmailActivity activity;

    EmailOptionClickListener(final ProfileManageEmailActivity activity) {
        this.activity = activity;
    }

    /**
     * Uses the activity's current emailAddress field, not a value captured when the listener was
     * created.
     */
    @Override
    public void onClick(final View view) {
        activity.startChangePrimaryTask(activity.emailAddress);
    }
}
