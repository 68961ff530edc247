/*
 * Opens the post detail fragment's comment composer on every tap; no sign-in check is made here.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class SyncClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    SyncClickListener(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openCommentCompose();
    }
}
