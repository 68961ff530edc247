/*
 * Receives the result of a pull-to-refresh on the tweet timeline adapter and stops the Twitter
 * fragment's swipe spinner, reached through the listener that created it, on both success and
 * failure.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class TweetRefreshCallback extends com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.tweetui.TimelineResult<com.twitter.sdk.android.core.models.Tweet>> {
    final TweetSwipeRefreshListener listener;
    TweetRefreshCallback(TweetSwipeRefreshListener listener) {
        this.listener = listener;
    }
    @Override
    public void success(com.twitter.sdk.android.core.Result<com.twitter.sdk.android.tweetui.TimelineResult<com.twitter.sdk.android.core.models.Tweet>> result) {
        listener.owner.swipeRefresh.setRefreshing(false);
    }
    @Override
    public void failure(com.twitter.sdk.android.core.TwitterException exception) {
        Log.e("TwitterFragment", "Unable to refresh tweets: "+exception.getMessage());
        // A null message leaves the log line without detail, so the stack trace is printed to keep
        // a record of the failure.
        if(exception.getMessage() == null)
            exception.printStackTrace();
        // Shows an error toast using the owner's activity, skipped when the fragment is
        // detached and the activity is null.
        if (listener.owner.getActivity() != null)
            Toast.makeText(listener.owner.getActivity(), R.string.ErrorUnableToConnectFatalShort, Toast.LENGTH_SHORT).show();
        // Runs after the toast check whether or not a toast was shown, so a failed refresh still
        // stops the spinner.
        listener.owner.swipeRefresh.setRefreshing(false);
    }
}
