// Stand-in for Twitter Kit (tweetcomposer.TweetComposer): hands the prefilled tweet text to the
// Twitter app when one is installed, or else to the browser as a tweet web intent; posts nothing
// itself.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class TweetComposer {
    /**
     * This stub's Builder takes only the tweet text, while Twitter Kit's Builder can also add a
     * URL and an image to the tweet.
     */
    public static class Builder {
        private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
        private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=";

        private final Context context;
        private String text;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            if (this.text != null) {
                throw new IllegalStateException("text already set.");
            }
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            String body = text == null ? "" : text;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.setType("text/plain");
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo app : apps) {
                if (app.activityInfo != null && app.activityInfo.packageName.startsWith(TWITTER_PACKAGE_NAME)) {
                    intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                    return intent;
                }
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_INTENT + Uri.encode(body)));
        }

        public void show() {
            Intent intent = createIntent();
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
