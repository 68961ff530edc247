/*
 * Handles the result of the Facebook login flow. Success passes the access token on to fetch the
 * profile, cancellation does nothing, and an error is logged and shown as a short toast.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.telrerix.eventsential.R;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final FacebookLoginActivity activity;

    FacebookLoginCallback(FacebookLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult result) {
        AccessToken token = result.getAccessToken();
        activity.fetchProfile(token);
    }

    @Override
    public void onCancel() {
        //nothing to do
    }

    @Override
    public void onError(FacebookException error) {
        Log.e("FacebookLoginAct", "Failed to log in to Facebook : " +
                error.getMessage());
        // When the exception carries no message, the log line above ends in "null", so the stack
        // trace is printed to keep some detail.
        if (error.getMessage() == null) {
            error.printStackTrace();
        }
        Toast.makeText(activity, R.string.FacebookLinkFailed, Toast.LENGTH_SHORT)
                .show();
    }
}
