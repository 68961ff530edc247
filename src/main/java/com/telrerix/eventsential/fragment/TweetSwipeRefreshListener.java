/*
 * Pull-to-refresh handler for the tweet list that asks the timeline adapter to refresh, passing a
 * callback that stops the spinner afterwards.
 */
package com.telrerix.eventsential.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class TweetSwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final TwitterFragment owner;
    TweetSwipeRefreshListener(TwitterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        // The adapter is null before a timeline is loaded and while web content is shown instead,
        // so in those cases the swipe is ignored.
        if(owner.tweetAdapter != null) {
            owner.tweetAdapter.refresh(new TweetRefreshCallback(this));
        }
    }
}
