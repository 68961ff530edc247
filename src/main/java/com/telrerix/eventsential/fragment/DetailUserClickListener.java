/*
 * Opens a social profile from a comment row, reading the user id from the clicked view's tag under
 * R.id.userId.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.R;

class DetailUserClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment.CommentAdapter owner;
    DetailUserClickListener(TimelinePostDetailFragment.CommentAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String userId = (String) v.getTag(R.id.userId);
        // A null or empty tag is skipped, so rows without a user do nothing.
        if(!TextUtils.isEmpty(userId)) {
            owner.fragment.openSocialProfile(userId);
        }
    }
}
