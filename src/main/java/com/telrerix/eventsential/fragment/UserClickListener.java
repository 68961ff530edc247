package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.R;

/**
 * Opens the social profile whose id sits in the view tag under R.id.userId.
 */
class UserClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    UserClickListener(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String userId = (String)v.getTag(R.id.userId);
        // Views with no user id tag ignore the click.
        if(!TextUtils.isEmpty(userId)) {
            owner.openSocialProfile(userId);
        }
    }
}
