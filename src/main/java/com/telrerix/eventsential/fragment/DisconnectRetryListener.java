package com.telrerix.eventsential.fragment;

import android.view.View;

class DisconnectRetryListener implements View.OnClickListener {
    final WebViewFragment owner;

    DisconnectRetryListener(WebViewFragment ownedBy){
        owner = ownedBy;
    }

    @Override
    public void onClick(View view){
        //If network connection is now available, reset the UI and attempt to load the
        //requested content. Otherwise, do nothing.
        if(owner.getAppManager().isNetworkAvailable()) {
            // loadUrl shows the WebView again anyway; these calls switch the view before the load
            // starts.
            owner.statusContainer.setVisibility(View.GONE);
            owner.webView.setVisibility(View.VISIBLE);
            owner.loadUrl(owner.url);
        }
    }
}
