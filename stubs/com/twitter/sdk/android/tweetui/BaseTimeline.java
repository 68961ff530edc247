// Stand-in for Twitter Kit (tweetui.BaseTimeline, the paging the timelines share): picks, from the tweets TwitterCore
// knows, the newest page of those a timeline selects. No tweets unless a test's own call hands
// them to TwitterCore.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract class BaseTimeline implements Timeline<Tweet> {
    final int maxItemsPerRequest;

    BaseTimeline(int maxItemsPerRequest) {
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    abstract boolean selects(Tweet tweet);

    @Override
    public void next(Long sinceId, Callback<TimelineResult<Tweet>> cb) {
        List<Tweet> page = new ArrayList<>();
        for (Tweet tweet : TwitterCore.getInstance().getTweets()) {
            if ((sinceId == null || tweet.id > sinceId) && selects(tweet)) {
                page.add(tweet);
            }
        }
        Collections.sort(page, new Comparator<Tweet>() {
            @Override
            public int compare(Tweet a, Tweet b) {
                return Long.compare(b.id, a.id);
            }
        });
        if (page.size() > maxItemsPerRequest) {
            page = new ArrayList<>(page.subList(0, maxItemsPerRequest));
        }
        if (cb != null) {
            cb.success(new Result<>(new TimelineResult<>(page)));
        }
    }
}
