package com.telrerix.eventsential.dashboard;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrerix.eventsential.R;
import com.twitter.sdk.android.core.a.q;
import com.twitter.sdk.android.core.e;
import com.twitter.sdk.android.core.n;
import com.twitter.sdk.android.core.w;
import com.twitter.sdk.android.tweetui.ad;
import com.twitter.sdk.android.tweetui.j;

import java.util.List;

/**
 * Tweet loader used as a fallback; it behaves like the dashboard callback except on failure.
 */
class TweetFallbackCallback extends e<ad<q>> {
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
    public void a(n<ad<q>> result) {
        progressBar.setVisibility(View.GONE);
        // Only the first tweet of the page is displayed; an empty or null list shows the error
        // view.
        List<q> tweets = result.a.b;
        if (tweets != null && tweets.size() > 0) {
            j twitterView = new j (adapter.context, tweets.get(0), R.style.DashboardTweetCard);
            tweetContainer.addView(twitterView);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void a(w exception) {
        Log.e("DashboardItemPgrAdpt", "Failed to load tweet due to TwitterException: " + exception.getMessage());
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
