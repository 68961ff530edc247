/*
 * Carries one email address from when the delete dialog is built until the user answers;
 * confirming hands that address to the activity's startDeleteTask, cancelling does nothing.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

/*
 * Used in ProfileManageEmailActivity. ConfirmCallback holding the
 * email address to remove.
 */
class EmailRemoveDialogCallback implements ConfirmCallback {

    final ProfileManageEmailActivity activity;
    /**
     * Fixed at construction, not read from the activity when the user confirms.
     */
    final String email;

    EmailRemoveDialogCallback(final ProfileManageEmailActivity activity,
            final String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void onConfirm() {
        activity.startDeleteTask(email);
    }

    @Override
    public void onCancel() {
        // Do nothing
    }
}
