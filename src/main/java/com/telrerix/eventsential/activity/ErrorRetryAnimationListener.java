/*
 * Completes the retry slide-out by hiding the web activity's snackbar when the animation ends. It
 * reaches the snackbar through the retry listener and then its web view client.
 */
package com.telrerix.eventsential.activity;

import android.animation.Animator;
import android.view.View;

/**
 * Hides the error snackbar once it has slid out after a retry.
 */
class ErrorRetryAnimationListener implements Animator.AnimatorListener {


    final ErrorRetryClickListener retryListener;


    ErrorRetryAnimationListener(ErrorRetryClickListener retryListener) {
        this.retryListener = retryListener;
    }


    @Override
    public void onAnimationCancel(Animator animation) {}


    @Override
    public void onAnimationEnd(Animator animation) {
        // At this point the alpha is already 0. GONE also removes the view from layout and touch
        // handling until onReceivedError shows it again.
        this.retryListener.client.activity.snackbar.setVisibility(View.GONE);
    }


    @Override
    public void onAnimationRepeat(Animator animation) {}


    @Override
    public void onAnimationStart(Animator animation) {}


}
