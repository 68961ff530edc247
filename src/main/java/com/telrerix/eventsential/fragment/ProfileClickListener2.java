package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.R;

/**
 * Opens the social profile for the user id tagged under R.id.userId; empty ids are ignored.
 */
class ProfileClickListener2 implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    ProfileClickListener2(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String userId = (String)v.getTag(R.id.userId);
        if(!TextUtils.isEmpty(userId)) {
            owner.openSocialProfile(userId);
        }
    }
}
