/*
 * Removes the filter panel and the backdrop from the layout when the hide animation ends; the
 * other callbacks do nothing.
 */
package com.telrerix.eventsential.activity;

import android.animation.Animator;
import android.view.View;

class SessionListHideAnimatorListener implements Animator.AnimatorListener {

    final SessionPickerActivity activity;

    SessionListHideAnimatorListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        // Do nothing
    }


    @Override
    public void onAnimationEnd(final Animator animation) {
        // Both views are hidden only after the animation, so the closing motion stays visible, and
        // they are hidden together so the backdrop does not outlast the panel.
        activity.filterPanel.setVisibility(View.GONE);
        activity.backdrop.setVisibility(View.GONE);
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
