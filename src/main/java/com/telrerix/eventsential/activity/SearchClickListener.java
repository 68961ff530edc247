/*
 * Click handler that enables beacon scanning only while no search is active; during a search it
 * does nothing.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class SearchClickListener implements View.OnClickListener {


    final EventSearchActivity activity;


    SearchClickListener(EventSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        if (!activity.searchActive) {
            activity.enableBeaconScanning();
        }
    }


}
