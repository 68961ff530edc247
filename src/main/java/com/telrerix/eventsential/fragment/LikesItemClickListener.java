/*
 * Turns a tap on a likes list row into a call to SocialLikesFragment.openProfile. It uses the user
 * ID that the adapter stores as the row's plain view tag.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.AdapterView;

class LikesItemClickListener implements AdapterView.OnItemClickListener {

    final SocialLikesFragment fragment;

    LikesItemClickListener(SocialLikesFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The plain tag is set by PersonAdapter.getView; rows returned without it, such as the
        // blank error views, are ignored.
        String userId = (String) view.getTag();
        if (userId != null) {
            fragment.openProfile(userId);
        }
    }
}
