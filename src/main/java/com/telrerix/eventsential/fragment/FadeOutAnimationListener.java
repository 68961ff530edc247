/*
 * Takes the snackbar out of layout when its fade-out animator ends. Setting it to GONE only at the
 * end keeps it visible while it fades; the other callbacks are ignored.
 */
package com.telrerix.eventsential.fragment;

import android.animation.Animator;
import android.view.View;

class FadeOutAnimationListener implements Animator.AnimatorListener {
    final ExhibitorsFragment fragment;

    FadeOutAnimationListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        this.fragment.snackbar.setVisibility(View.GONE);
    }
}
