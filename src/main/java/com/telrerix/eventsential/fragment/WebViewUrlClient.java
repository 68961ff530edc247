/*
 * Decides per link whether the embedded WebView loads it or an outside app does. URLs that
 * CommonTools flags go out as ACTION_VIEW intents, and a toast appears if no app can take them.
 */
package com.telrerix.eventsential.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.util.CommonTools;

class WebViewUrlClient extends WebViewClient {
    final WebViewFragment owner;

    WebViewUrlClient(WebViewFragment ownedBy){
        owner = ownedBy;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        // Returning false lets the WebView load the URL itself; true marks it as handled here.
        boolean handled = false;

        if(CommonTools.shouldOpenExternally(url)){
            Uri webPage = Uri.parse(url);
            Intent pageNavigator = new Intent(Intent.ACTION_VIEW, webPage);
            try {
                owner.startActivity(pageNavigator);
            } catch (ActivityNotFoundException e) {
                // The URL counts as handled even when no app accepts it, so the WebView does not
                // load it either.
                Toast.makeText(owner.getActivity(), R.string.ErrorMissingFeature, Toast.LENGTH_SHORT).show();
            }
            handled = true;
        }

        return handled;
    }
}
