/*
 * Receives the result of Twitter sign-in. A success passes the session's user name and user id to
 * the activity's startLinking, and a failure prints the stack trace and shows the localized
 * message in a short toast.
 */
package com.telrerix.eventsential.activity;

import android.widget.Toast;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

class TwitterLoginCallback extends Callback<TwitterSession> {
    final TwitterLoginActivity activity;
    TwitterLoginCallback(TwitterLoginActivity a) { activity = a; }

    @Override
    public void success(Result<TwitterSession> result) {
        TwitterSession session = result.data;
        // result.data holds the TwitterSession for the account that just signed in.
        activity.startLinking(session.getUserName(), session.getUserId());
    }
    @Override
    public void failure(TwitterException exception) {
        exception.printStackTrace();
        Toast.makeText(activity, exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }
}
