/*
 * Sets the add email activity's input form to GONE when the task's animation ends. The start,
 * cancel and repeat callbacks do nothing.
 */
package com.telrerix.eventsential.activity;

import android.animation.Animator;
import android.view.View;

/**
 * Hides the input form once its animation has ended.
 */
class ErrorViewFadeOutListener implements Animator.AnimatorListener {


    final EventAuthAddEmailActivity.AddEmailTask task;


    ErrorViewFadeOutListener(EventAuthAddEmailActivity.AddEmailTask task) {
        this.task = task;
    }


    @Override
    public void onAnimationStart(Animator animator) {}


    @Override
    public void onAnimationEnd(Animator animator) {
        // The task's outer reference gives the activity that owns the form.
        this.task.outer.inputForm.setVisibility(View.GONE);
    }


    @Override
    public void onAnimationCancel(Animator animator) {}


    @Override
    public void onAnimationRepeat(Animator animator) {}


}
