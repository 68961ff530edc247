/*
 * Hides the exhibitor filter panel and its backdrop when an animator ends, so both stay on screen
 * for the whole animation and drop out of layout afterwards; the start, repeat and cancel
 * callbacks do nothing.
 */
package com.telrerix.eventsential.fragment;

import android.animation.Animator;
import android.view.View;

class ClearAnimationListener implements Animator.AnimatorListener {
    final ExhibitorsFragment fragment;

    ClearAnimationListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        this.fragment.filterPanel.setVisibility(View.GONE);
        this.fragment.backdrop.setVisibility(View.GONE);
    }
}
