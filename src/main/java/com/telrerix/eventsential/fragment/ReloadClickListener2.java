/*
 * Forwards each tap directly to the post detail fragment's likePost; the view passes no post id.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class ReloadClickListener2 implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    ReloadClickListener2(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.likePost();
    }
}
