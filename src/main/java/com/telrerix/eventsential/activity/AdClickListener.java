/*
 * Opens an ad banner's follow URL in WebViewActivity when the banner is tapped, passing the URL
 * and caption as the "URL" and "Title" extras.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

class AdClickListener implements View.OnClickListener {
    final AdBannerCallback owner;
    final String url;
    final String title;
    AdClickListener(AdBannerCallback owner, String url, String title) {
        this.owner = owner;
        this.url = url;
        this.title = title;
    }
    @Override
    public void onClick(View view) {
        // Any exception while building or starting the intent is logged with the URL and
        // swallowed, so the tap simply has no effect.
        try {
            Intent myIntent = new Intent(owner.activity, WebViewActivity.class);
            myIntent.putExtra("URL", url);
            myIntent.putExtra("Title", title);
            owner.activity.startActivity(myIntent);
        } catch(Exception e) {
            Log.e("BaseActivity", "Unable to open ad banner destination URL: " + url);
        }
    }
}
