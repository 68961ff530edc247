/*
 * Click handler for the Play Store badge that sends an ACTION_VIEW intent for the store URL it was
 * built with. A failure to start it is logged and not shown to the user.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class PlayStoreClickListener implements View.OnClickListener {
    final CommunityFragment fragment;
    final String url;

    PlayStoreClickListener(CommunityFragment fragment, String url){
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View view){
        try {
            //Submit an ACTION_VIEW request to Android to open the page in a
            //browser or in the Play Store.
            Intent appNavigator =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Throws if no installed app can handle the URL; the catch below only logs it.
            fragment.startActivity(appNavigator);
        } catch (Exception exception) {
            Log.e("CommunityFragment",
                    "Unable to open Play Store page: " + exception.getMessage());
            // With no message, the log line says nothing useful, so the stack trace is printed as
            // well.
            if(exception.getMessage() == null){
                exception.printStackTrace();
            }
        }
    }
}
