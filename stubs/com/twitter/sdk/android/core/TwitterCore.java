// Stand-in for Twitter Kit (TwitterCore): a Fabric kit that keeps its auth config, the active
// session and the tweets this device knows of, and talks to no server. It knows no tweets and no
// session unless a test's own call hands it some (addTweets, getSessionManager().setActiveSession).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class TwitterCore extends Kit {
    private static TwitterCore instance;

    private final TwitterAuthConfig authConfig;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final List<Tweet> tweets = new ArrayList<>();

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
        synchronized (TwitterCore.class) {
            instance = this;
        }
    }

    /** The kit most recently set up (the app sets one up at start). */
    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            instance = new TwitterCore(null);
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** Stand-in only: hands tweets to the local store the timelines read from. */
    public synchronized void addTweets(List<Tweet> newTweets) {
        tweets.addAll(newTweets);
    }

    /** Stand-in only: a copy of the tweets the timelines read from. */
    public synchronized List<Tweet> getTweets() {
        return new ArrayList<>(tweets);
    }
}
