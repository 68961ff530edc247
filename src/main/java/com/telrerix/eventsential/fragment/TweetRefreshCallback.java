package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Both the success and failure paths stop the refresh spinner.
 */
class TweetRefreshCallback extends com.twitter.sdk.android.core.e<com.twitter.sdk.android.tweetui.ad<com.twitter.sdk.android.core.a.q>> {
    final TweetSwipeRefreshListener listener;
    TweetRefreshCallback(TweetSwipeRefreshListener listener) {
        this.listener = listener;
    }
    @Override
    public void a(com.twitter.sdk.android.core.n<com.twitter.sdk.android.tweetui.ad<com.twitter.sdk.android.core.a.q>> result) {
        listener.owner.swipeRefresh.setRefreshing(false);
    }
    @Override
    public void a(com.twitter.sdk.android.core.w exception) {
        // Logs the message, with the stack trace only when the message is null.
        Log.e("TwitterFragment", "Unable to refresh tweets: "+exception.getMessage());
        if(exception.getMessage() == null)
            exception.printStackTrace();
        // Shows an error toast using the owner's activity, which may be null if the fragment is
        // detached.
        Toast.makeText(listener.owner.getActivity(), R.StringRes.ErrorUnableToConnectFatalShort, Toast.LENGTH_SHORT).show();
        listener.owner.swipeRefresh.setRefreshing(false);
    }
}
