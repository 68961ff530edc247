/*
 * Waits for a hide animation to finish before removing the activity's snackbar from the layout;
 * start, repeat and cancel are ignored.
 */
package com.telrerix.eventsential.activity;

import android.animation.Animator;
import android.view.View;

class SessionHeaderHideAnimatorListener implements Animator.AnimatorListener {

    final SessionPickerActivity activity;

    SessionHeaderHideAnimatorListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onAnimationCancel(final Animator animation) {
        // Do nothing
    }


    @Override
    public void onAnimationEnd(final Animator animation) {
        // GONE is set only at the end, so the snackbar stays on screen while the animation plays,
        // and afterwards it takes no layout space.
        activity.snackbar.setVisibility(View.GONE);
    }


    @Override
    public void onAnimationRepeat(final Animator animation) {
        // Do nothing
    }


    @Override
    public void onAnimationStart(final Animator animation) {
        // Do nothing
    }
}
