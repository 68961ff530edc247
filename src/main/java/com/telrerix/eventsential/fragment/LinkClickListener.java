/*
 * Shows the URL tagged on the clicked view under R.id.url in the post detail fragment's photo
 * viewer.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.R;

class LinkClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    LinkClickListener(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = (String)v.getTag(R.id.url);
        // An absent or empty tag leaves nothing to show, so the click is dropped.
        if(!TextUtils.isEmpty(url)) {
            owner.openPhotoViewer(url);
        }
    }
}
