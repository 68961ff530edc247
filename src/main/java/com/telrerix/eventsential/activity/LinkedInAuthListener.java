/*
 * Reacts to LinkedIn authentication: success is logged and then reprocessKnownRegions is called on
 * the login screen, while failure is only logged and leaves the screen as it is.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;

class LinkedInAuthListener	 implements AuthListener {
    final LinkedInLoginActivity activity;

    LinkedInAuthListener(LinkedInLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthSuccess() {
        Log.v("LinkedInLoginAct", "LinkedIn authentication successful");
        activity.reprocessKnownRegions();
    }

    @Override
    public void onAuthError(LIAuthError error) {
        Log.e("LinkedInLoginAct", "LinkedIn authentication failed: " +
                error.toString());
    }
}
