// Stand-in for Twitter Kit (models.Tweet): one tweet; inReplyToStatusId is 0 for a tweet that
// replies to none, retweetedStatus is null for a tweet that is no retweet.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String idStr;
    public final String createdAt;
    public final String text;
    public final User user;
    public final long inReplyToStatusId;
    public final Tweet retweetedStatus;

    public Tweet(long id, String createdAt, String text, User user, long inReplyToStatusId, Tweet retweetedStatus) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
        this.inReplyToStatusId = inReplyToStatusId;
        this.retweetedStatus = retweetedStatus;
    }

    public long getId() {
        return id;
    }
}
