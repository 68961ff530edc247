/*
 * A tap on a view whose plain tag is a user id opens that social profile; a null or empty tag
 * opens the likes list instead.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

class UserOrRefreshClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    UserOrRefreshClickListener(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // The tag must be a String or null, because the cast fails on any other type.
        String userId = (String)obj;
        if(!TextUtils.isEmpty(userId)) {
            owner.openSocialProfile(userId);
        }
        else {
            owner.openLikesList();
        }
    }
}
