/*
 * Opens the Twitter SDK tweet composer from the fragment's activity, prefilled with the selected
 * event's hashtag when the event has one.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class ComposeClickListener implements View.OnClickListener {
    final TwitterFragment owner;
    ComposeClickListener(TwitterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A detached fragment has no activity to build the composer from, so the tap is ignored.
        if(owner.getActivity() == null) {
            return;
        }
        try{
            com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder builder = new com.twitter.sdk.android.tweetcomposer.TweetComposer.Builder(owner.getActivity());
            if(owner.getAppManager().getSelectedEvent() != null && !TextUtils.isEmpty(owner.getAppManager().getSelectedEvent().getHashtag())) {
                // A space follows the hashtag so that text typed after it stays separate from the
                // tag, e.g. "#tag " rather than "#tag".
                builder.text(owner.getAppManager().getSelectedEvent().getHashtag()+" ");
            }
            builder.show();
        }
        catch(Exception e) {
            Log.e("TwitterFragment", "Failed to open tweet composer: "+e.getMessage());
            Toast.makeText(owner.getActivity(), R.string.TwitterFailedToOpenComposer, Toast.LENGTH_SHORT).show();
        }
    }
}
