// Stand-in for Twitter Kit (tweetui.TweetView): shows a tweet's author name, screen name and text.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends LinearLayout {
    private final Tweet tweet;

    public TweetView(Context context, Tweet tweet) {
        this(context, tweet, 0);
    }

    public TweetView(Context context, Tweet tweet, int styleResId) {
        super(styleResId == 0 ? context : new ContextThemeWrapper(context, styleResId));
        this.tweet = tweet;
        setOrientation(VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // This stub shows only the author line and the text, while Twitter Kit's TweetView also
        // shows the avatar, the timestamp and any media.
        if (tweet.user != null) {
            TextView author = new TextView(getContext());
            author.setText(tweet.user.name + " @" + tweet.user.screenName);
            addView(author);
        }
        TextView text = new TextView(getContext());
        text.setText(tweet.text);
        addView(text);
    }

    public Tweet getTweet() {
        return tweet;
    }
}
