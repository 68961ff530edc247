/*
 * Drives the external authentication web view for its activity. Navigation to the activity's
 * alternateUrl is intercepted and hands off to EventLoaderActivity. The first time the activity's
 * url finishes loading, the bearer token is passed to the page. A load error slides in a snackbar
 * whose retry button reloads the page through ErrorRetryClickListener. The pageFinished flag,
 * shared with the activity, limits the token hand-off to one run.
 */
package com.telrerix.eventsential.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.R;

/**
 * Web view client for the external event authentication page.
 */
class ExternalWebViewClient extends WebViewClient {


    final EventAuthExternalActivity activity;


    ExternalWebViewClient(EventAuthExternalActivity activity) {
        super();
        this.activity = activity;
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean override = false;
        // The whole URL is compared, ignoring case, so a URL that differs only by a query string
        // or a trailing slash does not match.
        if (url.equalsIgnoreCase(this.activity.alternateUrl)) {
            // The event id travels as the "EventID" extra.
            Intent intent = new Intent(this.activity, EventLoaderActivity.class);
            intent.putExtra("EventID",
                    this.activity.eventId);
            this.activity.startActivity(intent);
            // Finishing removes the web page from the back stack, so back does not return to it.
            this.activity.finish();
            override = true;
        }
        // True stops the web view from loading the URL; false lets it load normally.
        return override;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The flag is set and never cleared here, so later reloads, including a retry, do not pass
        // the token again.
        if (!this.activity.pageFinished
                && url.equalsIgnoreCase(this.activity.url)) {
            this.activity.pageFinished = true;
            // Hand the bearer token to the page's authentication script once
            view.loadUrl("javascript:authenticationWorkaround( 'Bearer " +
                    this.activity.authToken.getAccessToken() + "' );");
        }
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        Log.e("EvAuthExtAct", "WebView received error code " + errorCode + ": " +
                description);
        // Slide the error snackbar into position
        final float slideOffset = CommonTools.dipToPixels(this.activity, 48);
        this.activity.snackbarLabel.setText(this.activity.getString(
                R.string.ErrorUnableToConnectFatalShort));
        this.activity.snackbarButton.setText(this.activity.getString(
                R.string.SnackbarButtonRetry));
        this.activity.snackbarButton.setVisibility(View.VISIBLE);
        // Each error installs a new retry listener, which replaces the previous one.
        this.activity.snackbarButton.setOnClickListener(new ErrorRetryClickListener(
                this, slideOffset));
        // The view must be visible before the animation starts, because a finished retry left it
        // GONE.
        this.activity.snackbar.setVisibility(View.VISIBLE);
        ObjectAnimator translate = ObjectAnimator.ofFloat(this.activity.snackbar,
                View.TRANSLATION_Y, slideOffset / 2, 0);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.activity.snackbar,
                View.ALPHA, 0, 1);
        AnimatorSet slide = new AnimatorSet();
        slide.playTogether(translate, fadeIn);
        slide.setDuration(200);
        slide.start();
    }


}
