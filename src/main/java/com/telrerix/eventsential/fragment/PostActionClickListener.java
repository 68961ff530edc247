package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.R;

/**
 * Reads the post id from the view tag under R.id.postId and asks the fragment to like that
 * post.
 */
class PostActionClickListener implements View.OnClickListener {
    final TimelineFragment.TimelineAdapter owner;
    PostActionClickListener(TimelineFragment.TimelineAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String postId = (String)v.getTag(R.id.postId);
        owner.fragment.likePost(postId);
    }
}
