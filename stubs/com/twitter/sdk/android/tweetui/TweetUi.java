// Stand-in for Twitter Kit (TweetUi): the Fabric kit of the tweet views; loads no tweets.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
    public TweetUi() {
    }
}
