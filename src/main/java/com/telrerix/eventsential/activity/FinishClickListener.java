/*
 * Closes the Facebook login screen when its view is clicked, without any linking or result
 * handling.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final FacebookLoginActivity activity;

    FinishClickListener(FacebookLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
