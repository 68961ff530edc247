/*
 * Passes a click on its view to the activity's hideFilterPanel; it changes no other state.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Click listener that hides the filter panel.
 */
class SessionHeaderClickListener implements View.OnClickListener {

    final SessionPickerActivity activity;

    SessionHeaderClickListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.hideFilterPanel();
    }
}
