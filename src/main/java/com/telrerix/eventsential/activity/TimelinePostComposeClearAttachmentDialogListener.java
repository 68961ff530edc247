/*
 * Yes/no callback for the post compose screen. On confirm it dismisses the dialog and resets the
 * session tag: it zeroes eventItemId, nulls sessionName, restores the label's prompt text and
 * primary color, and hides the clear control. Cancel only dismisses the dialog.
 */
package com.telrerix.eventsential.activity;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class TimelinePostComposeClearAttachmentDialogListener implements ConfirmCallback {
    final TimelinePostComposeActivity activity;
    TimelinePostComposeClearAttachmentDialogListener(TimelinePostComposeActivity a) { activity = a; }

    @Override
    public void onConfirm() {
        try {
            // If no fragment is under the tag, the lookup gives null and the dismiss is skipped.
            // Errors are only logged, so the reset below still happens.
            ConfirmDialogFragment dialog = (ConfirmDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("TimelinePostCompAct", "Could not close dialog fragment");
        }
        // The id and name are reset together with the label below, so the stored fields and the
        // displayed text agree.
        activity.eventItemId = 0l;
        activity.sessionName = null;
        activity.sessionLabel.setText(R.string.TimelinePostComposeTagSession);
        // setTextColor needs a color value, not a resource id, so ContextCompat resolves the
        // resource first.
        activity.sessionLabel.setTextColor(ContextCompat.getColor(activity, R.color.MaterialPrimaryTextColor));
        // GONE also removes the control's layout space, since nothing is left to clear.
        activity.sessionClear.setVisibility(View.GONE);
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
