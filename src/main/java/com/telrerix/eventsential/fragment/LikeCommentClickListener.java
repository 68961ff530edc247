/*
 * Timeline list form of the like and comment gate, reading the login flag through the adapter's
 * fragment: logged-in users get the unapproved dialog, and others get the "LikeOrComment" sales
 * pitch.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class LikeCommentClickListener implements View.OnClickListener {
    final TimelineFragment.TimelineAdapter owner;
    LikeCommentClickListener(TimelineFragment.TimelineAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        if(owner.fragment.isLoggedIn) {
            owner.fragment.showUnapprovedDialog();
        }
        else {
            owner.fragment.openSalesPitch("LikeOrComment");
        }
    }
}
