/*
 * Gates a like tap on the post detail screen: a signed-in user sees the unapproved dialog, and
 * anyone else is sent to the "LikeOrComment" sales pitch.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class LikeClickListener2 implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    LikeClickListener2(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if(owner.isSignedIn) {
            owner.showUnapprovedDialog();
        }
        else {
            owner.openSalesPitch("LikeOrComment");
        }
    }
}
