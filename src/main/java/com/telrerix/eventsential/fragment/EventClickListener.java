/*
 * Used by the post detail fragment; the tag must hold a Long or be absent, because the cast fails
 * on any other type.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.R;

/**
 * Opens the event item whose id is tagged under R.id.eventItemId.
 */
class EventClickListener implements View.OnClickListener {
    final TimelinePostDetailFragment owner;
    EventClickListener(TimelinePostDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Long eventItemId = (Long)v.getTag(R.id.eventItemId);
        // A missing tag or an id of zero or below counts as no item, so nothing opens.
        if(eventItemId != null && eventItemId > 0) {
            owner.openEventItem(eventItemId);
        }
    }
}
