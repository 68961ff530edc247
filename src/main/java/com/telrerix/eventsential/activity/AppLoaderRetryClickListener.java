/*
 * Click handler that calls the loader activity's reprocessKnownRegions on each click, holding only
 * the activity reference.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AppLoaderRetryClickListener implements View.OnClickListener {
    final AppLoaderActivity activity;
    AppLoaderRetryClickListener(AppLoaderActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.reprocessKnownRegions();
    }
}
