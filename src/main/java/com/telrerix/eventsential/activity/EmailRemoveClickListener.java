package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Used in ProfileManageEmailActivity. Starts logic for removing an email
 * address.
 */
class EmailRemoveClickListener implements View.OnClickListener {

    final ProfileManageEmailActivity activity;

    EmailRemoveClickListener(final ProfileManageEmailActivity activity) {
        this.activity = activity;
    }

    /**
     * Only shows the confirmation; deletion starts from the dialog callback.
     */
    @Override
    public void onClick(final View view) {
        activity.showDeleteDialog(activity.emailAddress);
    }
}
