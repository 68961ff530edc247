/*
 * Forwards each tap directly to the post detail fragment's unlikePost; the view passes no post id.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    RefreshClickListener2(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.unlikePost();
    }
}
