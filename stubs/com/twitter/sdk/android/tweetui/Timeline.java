// Stand-in for Twitter Kit (tweetui.Timeline): a source of timeline pages, newest first.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

/**
 * Twitter Kit's Timeline also has previous, for older items; this one has only next.
 */
public interface Timeline<T> {
    /** Loads the newest items with an id above sinceId (all newest items when it is null). */
    void next(Long sinceId, Callback<TimelineResult<T>> cb);
}
