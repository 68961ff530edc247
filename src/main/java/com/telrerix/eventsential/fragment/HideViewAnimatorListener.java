/*
 * Animator callback that sets the schedule fragment's snackbar view to GONE when an animation
 * ends, so the view stops taking layout space after it animates out.
 */
package com.telrerix.eventsential.fragment;

import android.animation.Animator;
import android.view.View;

class HideViewAnimatorListener implements Animator.AnimatorListener {
    HideViewAnimatorListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // This also runs after a cancel, because Animator calls onAnimationEnd after
        // onAnimationCancel.
        owner.snackbar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {

    }

    final ScheduleFragment owner;
}
