/*
 * Animator callback for the schedule fragment that removes the filter panel and its backdrop from
 * layout once an animation finishes; start, repeat and cancel do nothing.
 */
package com.telrerix.eventsential.fragment;

import android.animation.Animator;
import android.view.View;

/**
 * Hides the filter panel and backdrop when the animation ends.
 */
class HidePanelsAnimatorListener implements Animator.AnimatorListener {
    HidePanelsAnimatorListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    public void onAnimationCancel(final Animator animation) {}
    /**
     * Android's Animator also calls onAnimationEnd after a cancel, so both views are hidden then
     * too.
     */
    public void onAnimationEnd(final Animator animation) {
        owner.filterPanel.setVisibility(View.GONE);
        owner.backdrop.setVisibility(View.GONE);
    }
    public void onAnimationRepeat(final Animator animation) {}
    public void onAnimationStart(final Animator animation) {}

    final ScheduleFragment owner;
}
