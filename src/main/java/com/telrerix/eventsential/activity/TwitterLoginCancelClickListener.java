/*
 * Click handler that closes the Twitter login activity with finish() on every click, holding only
 * that activity.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class TwitterLoginCancelClickListener implements View.OnClickListener {
    final TwitterLoginActivity activity;
    TwitterLoginCancelClickListener(TwitterLoginActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
