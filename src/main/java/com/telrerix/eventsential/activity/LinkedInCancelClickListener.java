/*
 * Finishes the LinkedIn login screen when its view is clicked, abandoning the login without other
 * work.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class LinkedInCancelClickListener implements View.OnClickListener {
    final LinkedInLoginActivity activity;

    LinkedInCancelClickListener(LinkedInLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
