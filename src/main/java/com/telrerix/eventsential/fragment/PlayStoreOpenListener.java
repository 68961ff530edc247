/*
 * Opens the store URL with an ACTION_VIEW intent when the logo is tapped and the linked app is not
 * installed; failures are only logged.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class PlayStoreOpenListener implements View.OnClickListener {
    final CommunityFragment fragment;
    final String url;

    PlayStoreOpenListener(CommunityFragment fragment, String url){
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View view){
        try {
            Intent appNavigator =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If nothing handles the market: URL, the exception is caught and logged, and the
            // screen stays as it is.
            fragment.startActivity(appNavigator);
        } catch (Exception e) {
            Log.e("CommunityFragment",
                    "Unable to open Play Store page: " + e.getMessage());
            if(e.getMessage() == null){
                e.printStackTrace();
            }
        }
    }
}
