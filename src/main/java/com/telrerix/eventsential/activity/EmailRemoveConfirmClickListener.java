package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Used in ProfileManageEmailActivity. Starts logic for removing an email
 * address.
 */
class EmailRemoveConfirmClickListener implements View.OnClickListener {

    final ProfileManageEmailActivity activity;

    EmailRemoveConfirmClickListener(final ProfileManageEmailActivity activity) {
        this.activity = activity;
    }

    /**
     * Same action as EmailRemoveClickListener: asks for confirmation before deleting.
     */
    @Override
    public void onClick(final View view) {
        activity.showDeleteDialog(activity.emailAddress);
    }
}
