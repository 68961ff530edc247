/*
 * Forwards WebView page-load progress to the host activity's window progress bar.
 */
package com.telrerix.eventsential.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebProgressClient extends WebChromeClient {
    final WebViewFragment owner;

    WebProgressClient(WebViewFragment ownedBy){
        owner = ownedBy;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (owner.getActivity() != null) {
            // WebView reports 0 to 100, while Activity.setProgress takes 0 to 10000, so 50 percent
            // becomes 5000.
            owner.getActivity().setProgress(progress * 100);
        }
    }
}
