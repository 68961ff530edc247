// Stand-in for Twitter Kit (tweetui.SearchTimeline): the tweets whose text holds every word of the
// query (case ignored), retweets left out as the real search timeline does.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.util.Locale;

public class SearchTimeline extends BaseTimeline {
    final String query;

    SearchTimeline(String query, int maxItemsPerRequest) {
        super(maxItemsPerRequest);
        this.query = query;
    }

    @Override
    boolean selects(Tweet tweet) {
        if (tweet.retweetedStatus != null || tweet.text == null) {
            return false;
        }
        String text = tweet.text.toLowerCase(Locale.US);
        // Operators such as OR must appear literally in the text here, unlike Twitter search.
        for (String word : query.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private String query;
        private int maxItemsPerRequest = 30;

        public Builder() {
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            if (query == null) {
                throw new IllegalStateException("query must not be null");
            }
            return new SearchTimeline(query, maxItemsPerRequest);
        }
    }
}
