// Stand-in for Twitter Kit (tweetui.TweetTimelineListAdapter): a list adapter of a timeline's
// newest page, loaded when the adapter is made and again on refresh, each tweet in a TweetView.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {
    final Context context;
    final Timeline<Tweet> timeline;
    List<Tweet> items = new ArrayList<>();

    public TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline) {
        if (timeline == null) {
            throw new IllegalArgumentException("Timeline must not be null");
        }
        this.context = context;
        this.timeline = timeline;
        refresh(null);
    }

    /** Reloads the newest page, then reports to cb (which may be null). */
    public void refresh(final Callback<TimelineResult<Tweet>> cb) {
        timeline.next(null, new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                items = new ArrayList<>(result.data.items);
                notifyDataSetChanged();
                if (cb != null) {
                    cb.success(result);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (cb != null) {
                    cb.failure(exception);
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Tweet getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // In this stub convertView is ignored and every call builds a new TweetView, while Twitter
        // Kit's adapter reuses the view it is given and shows a compact tweet view.
        return new TweetView(context, getItem(position));
    }
}
