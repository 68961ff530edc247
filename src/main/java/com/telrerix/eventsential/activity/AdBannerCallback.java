/*
 * Shows or hides an ad banner image view based on the result of an ad fetch. On success with an
 * impression URL, the image at that URL is loaded into the view through Picasso, the caption
 * becomes its content description, and a non-empty follow URL makes the banner clickable. On error
 * or missing data, the view is hidden.
 */
package com.telrerix.eventsential.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.ads.AdListener;
import com.telrerix.eventsential.util.PicassoProvider;

import org.json.JSONObject;

class AdBannerCallback implements AdListener {
    final BaseActivity activity;
    final ImageView banner;
    AdBannerCallback(BaseActivity activity, ImageView banner) {
        this.activity = activity;
        this.banner = banner;
    }
    @Override
    public void onSuccess(JSONObject adInfo) {
        // When the view is null or off screen, the result is only logged and the view's visibility
        // is left unchanged.
        if((banner == null) || !banner.isShown()) {
            Log.d("BaseActivity", "Ad banner is null or is no longer being shown.");
        } else if ((adInfo == null) || adInfo.isNull("impressionURL") || adInfo.isNull("followURL") || !ApplicationManager.getInstance().isNetworkAvailable()) {
            banner.setVisibility(View.GONE);
        } else {
            String impressionUrl = adInfo.optString("impressionURL");
            String followUrl = adInfo.optString("followURL");
            String caption = adInfo.optString("caption");
            // Keys that exist but hold an empty string still count as invalid and hide the banner.
            if(TextUtils.isEmpty(impressionUrl)) {
                Log.w("BaseActivity", "Received ad banner information, but it was invalid: " + adInfo.toString());
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
                PicassoProvider.getPicasso(activity).load(impressionUrl).into(banner);
                banner.setContentDescription(caption);
                // An empty follow URL leaves the banner visible but with no click handler.
                if(!TextUtils.isEmpty(followUrl)) {
                    banner.setOnClickListener(new AdClickListener(this, followUrl, caption));
                }
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        Log.e("BaseActivity", "Failed to fetch ad banner: " + errorCode);
        banner.setVisibility(View.GONE);
    }
}
