package com.telrerix.eventsential.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the progress spinner while the external authentication page loads.
 */
class ExternalWebChromeClient extends WebChromeClient {


    final EventAuthExternalActivity activity;


    ExternalWebChromeClient(EventAuthExternalActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 100 is full progress; anything lower shows the spinner again, for example during a
        // reload.
        if (newProgress >= 100) {
            // Loading is complete
            this.activity.progressSpinner.setVisibility(View.GONE);
        } else {
            // Loading is incomplete
            this.activity.progressSpinner.setVisibility(View.VISIBLE);
        }
    }


}
