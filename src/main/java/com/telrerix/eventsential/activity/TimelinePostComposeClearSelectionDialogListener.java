/*
 * Yes/no callback for the post compose screen. On confirm it removes the chosen photo: it nulls
 * the file path, URI and MIME type, empties the image view, hides the photo area, and shows the
 * separator and picker rows again. Cancel only dismisses the dialog.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;
import android.view.View;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class TimelinePostComposeClearSelectionDialogListener implements ConfirmCallback {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeClearSelectionDialogListener(TimelinePostComposeActivity a) { activity = a; }

    @Override
    public void onConfirm() {
        try {
            // Null means there is nothing to dismiss. Exceptions are logged, and the photo is
            // cleared anyway.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("TimelinePostCompAct", "Could not close dialog fragment");
        }
        // All three fields are nulled together so no part of the removed photo stays attached to
        // the post.
        activity.photoFilePath = null;
        activity.photoUri = null;
        activity.mimeType = null;
        activity.photo.setImageDrawable(null);
        activity.photoContainer.setVisibility(View.GONE);
        activity.sessionSeparator.setVisibility(View.VISIBLE);
        // The camera row and its separator come back only when hasCamera is set, while the gallery
        // row below is shown in either case.
        if (activity.hasCamera) {
            activity.cameraRow.setVisibility(View.VISIBLE);
            activity.cameraSeparator.setVisibility(View.VISIBLE);
        }
        activity.galleryRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel() {
        try {
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("TimelinePostCompAct", "Could not close dialog fragment");
        }
    }
}
