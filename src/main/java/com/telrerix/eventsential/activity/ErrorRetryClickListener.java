/*
 * Handles the retry button on the web error snackbar. It reloads the web view, then over 200 ms
 * slides the snackbar down by half of slideOffset while fading it out. ErrorRetryAnimationListener
 * hides the snackbar at the end.
 */
package com.telrerix.eventsential.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

class ErrorRetryClickListener implements View.OnClickListener {


    final ExternalWebViewClient client;
    /**
     * Given in pixels by ExternalWebViewClient. For example, 48 dip at a density of 2 is 96 px, so
     * the snackbar moves 48 px.
     */
    final float slideOffset;


    ErrorRetryClickListener(ExternalWebViewClient client, float slideOffset) {
        this.client = client;
        this.slideOffset = slideOffset;
    }


    @Override
    public void onClick(View v) {
        // Try to reload the authenticated web page
        client.activity.webView.reload();
        // This reverses the slide-in, which goes from slideOffset / 2 to 0.
        ObjectAnimator translate = ObjectAnimator.ofFloat(client.activity.snackbar,
                View.TRANSLATION_Y, 0, slideOffset / 2);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(client.activity.snackbar,
                View.ALPHA, 1, 0);
        AnimatorSet slide = new AnimatorSet();
        slide.playTogether(translate, fadeOut);
        slide.setDuration(200);
        slide.addListener(new ErrorRetryAnimationListener(this));
        slide.start();
    }


}
