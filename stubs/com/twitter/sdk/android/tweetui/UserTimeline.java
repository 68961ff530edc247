// Stand-in for Twitter Kit (tweetui.UserTimeline): the tweets of one screen name (case ignored),
// replies only when includeReplies, retweets only when includeRetweets.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

public class UserTimeline extends BaseTimeline {
    final String screenName;
    final boolean includeReplies;
    final boolean includeRetweets;

    UserTimeline(String screenName, boolean includeReplies, boolean includeRetweets, int maxItemsPerRequest) {
        super(maxItemsPerRequest);
        this.screenName = screenName;
        this.includeReplies = includeReplies;
        this.includeRetweets = includeRetweets;
    }

    @Override
    boolean selects(Tweet tweet) {
        return tweet.user != null && screenName.equalsIgnoreCase(tweet.user.screenName)
                && (includeReplies || tweet.inReplyToStatusId == 0)
                && (includeRetweets || tweet.retweetedStatus == null);
    }

    /**
     * This stub's Builder has no userId or maxItemsPerRequest setter, unlike Twitter Kit's, so
     * here a timeline is picked by screen name alone and a page holds at most 30 tweets.
     */
    public static class Builder {
        private String screenName;
        private Boolean includeReplies = false;
        private Boolean includeRetweets = true;
        private int maxItemsPerRequest = 30;

        public Builder() {
        }

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder includeReplies(Boolean includeReplies) {
            this.includeReplies = includeReplies;
            return this;
        }

        public Builder includeRetweets(Boolean includeRetweets) {
            this.includeRetweets = includeRetweets;
            return this;
        }

        public UserTimeline build() {
            if (screenName == null) {
                throw new IllegalStateException("screenName must not be null");
            }
            return new UserTimeline(screenName, includeReplies != null && includeReplies,
                    includeRetweets == null || includeRetweets, maxItemsPerRequest);
        }
    }
}
