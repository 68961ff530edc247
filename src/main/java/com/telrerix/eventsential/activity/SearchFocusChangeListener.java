/*
 * Focus listener whose only branch, focus gained while no search is active, has no statements, so
 * focus changes have no effect.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class SearchFocusChangeListener implements View.OnFocusChangeListener {


    final EventSearchActivity activity;


    SearchFocusChangeListener(EventSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !activity.searchActive) {
            // Nothing is done here
        }
    }


}
