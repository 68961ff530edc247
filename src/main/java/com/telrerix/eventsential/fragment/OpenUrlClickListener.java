package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.R;

/**
 * Opens the URL stored in the clicked view's tag under R.id.url in the photo viewer of the
 * adapter's fragment.
 */
class OpenUrlClickListener implements View.OnClickListener {
    final TimelineFragment.TimelineAdapter owner;
    OpenUrlClickListener(TimelineFragment.TimelineAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = (String)v.getTag(R.id.url);
        // A missing or empty tag does nothing, so views without a URL can share this listener.
        if(!TextUtils.isEmpty(url)) {
            owner.fragment.openPhotoViewer(url);
        }
    }
}
