/*
 * Handles a Twitter timeline result for a dashboard tweet card: success hides the progress bar,
 * then adds the first tweet or reveals the error view. The adapter supplies only the context for
 * building the tweet view.
 */
package com.telrerix.eventsential.dashboard;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerix.eventsential.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetView;

import java.util.List;

class TweetFallbackCallback extends Callback<TimelineResult<Tweet>> {
    final DashboardPagerAdapter adapter;
    final ProgressBar progressBar;
    final LinearLayout tweetContainer;
    final TextView errorView;

    TweetFallbackCallback(DashboardPagerAdapter useAdapter, ProgressBar useProgressBar, LinearLayout useLayout, TextView useTextView) {
        super();
        adapter = useAdapter;
        progressBar = useProgressBar;
        tweetContainer = useLayout;
        errorView = useTextView;
    }

    @Override
    public void success(Result<TimelineResult<Tweet>> result) {
        progressBar.setVisibility(View.GONE);
        List<Tweet> tweets = result.data.items;
        // Only the first tweet is rendered, in the DashboardTweetCard style. A null or empty list
        // shows the error view without changing its text.
        if (tweets != null && tweets.size() > 0) {
            TweetView twitterView = new TweetView(adapter.context, tweets.get(0), R.style.DashboardTweetCard);
            tweetContainer.addView(twitterView);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void failure(TwitterException exception) {
        // On failure the exception message is logged and the error view is shown with whatever
        // text it already has, since no text is set here.
        Log.e("DashboardItemPgrAdpt", "Failed to load tweet due to TwitterException: " + exception.getMessage());
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
