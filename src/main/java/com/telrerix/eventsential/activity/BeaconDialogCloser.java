/*
 * Answers the beacon confirm dialog on the activity it holds. Both answers do three things. They
 * find the dialog fragment by the tag "YesNoDialogFragment" and dismiss it. They then cancel the
 * notification whose id is the session's sync version. A confirm also opens the announcements,
 * between those two steps. Each answer runs inside one try block that logs a warning on any
 * exception, so a failure never reaches the dialog.
 */
package com.telrerix.eventsential.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

/**
 * Dialog callback that closes the beacon dialog and cancels its notification.
 */
class BeaconDialogCloser implements ConfirmCallback {


    final BaseActivity activity;


    BeaconDialogCloser(BaseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onConfirm() {
        try {
            // The lookup returns null when no fragment holds the tag, and then dismissal is
            // skipped. A fragment of another class under that tag makes the cast throw, which
            // lands in the catch.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.
                    getSupportFragmentManager().findFragmentByTag(
                            "YesNoDialogFragment");
            if (dialog != null) {
                // dismissAllowingStateLoss still dismisses after the activity has saved its state,
                // where a plain dismiss would throw.
                dialog.dismissAllowingStateLoss();
            }
            // Only the confirm path opens the announcements; cancelling only clears the dialog and
            // notification.
            activity.openAnnouncements();
            NotificationManager notificationManager =
                    (NotificationManager)activity.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // The id passed must equal the id the beacon notification was posted under. Here
                // it is taken from the session's sync version.
                notificationManager.cancel(
                        activity.getSessionId().getSyncVersion());
                Log.v("BaseActivity", "This beacon notification should be " +
                        "dismissing");
            }
        } catch (Exception e) {
            // The try block covers every step, so if openAnnouncements throws, the notification is
            // not cancelled.
            Log.w("BaseActivity", "Could not close dialog fragment");
        }
    }


    @Override
    public void onCancel() {
        try {
            // Same steps as onConfirm, but without opening the announcements.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.
                    getSupportFragmentManager().findFragmentByTag(
                            "YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismissAllowingStateLoss();
            }
            NotificationManager notificationManager =
                    (NotificationManager)activity.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // When the notification service is unavailable, the dialog is still dismissed and only
            // the cancel is skipped.
            if (notificationManager != null) {
                notificationManager.cancel(
                        activity.getSessionId().getSyncVersion());
                Log.v("BaseActivity", "This beacon notification should be " +
                        "dismissing");
            }
        } catch (Exception e) {
            Log.w("BaseActivity", "Could not close dialog fragment");
        }
    }


}
