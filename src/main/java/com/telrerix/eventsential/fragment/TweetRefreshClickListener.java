/*
 * Tapping the status area retries loading tweets, but only when an event is selected; with no
 * event selected the tap does nothing.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class TweetRefreshClickListener implements View.OnClickListener {
    final TwitterFragment owner;
    TweetRefreshClickListener(TwitterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if(owner.getAppManager().getSelectedEvent() != null) {
            owner.loadTweets();
        }
    }
}
