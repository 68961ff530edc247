/*
 * Bound to one timeline item, it passes its stored content id to the timeline fragment's
 * composeComment when tapped.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class ContentActionClickListener implements View.OnClickListener {
    final TimelineFragment.TimelineAdapter owner;
    /**
     * Captured at construction, so each list item needs its own listener instance.
     */
    final String contentId;
    ContentActionClickListener(TimelineFragment.TimelineAdapter owner, String contentId) {
        this.owner = owner;
        this.contentId = contentId;
    }

    @Override
    public void onClick(View v) {
        owner.fragment.composeComment(contentId);
    }
}
