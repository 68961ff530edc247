/*
 * Opens the session whose id is stored in the tapped view's R.id.scheduleListItemId tag through
 * SpeakerDetailFragment.openSessionDetail; a view without that tag is ignored.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.R;

class ScheduleItemClickListener2 implements View.OnClickListener {

    final SpeakerDetailFragment fragment;

    ScheduleItemClickListener2(SpeakerDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final Long sessionId = (Long)v.getTag(R.id.scheduleListItemId);
        if ( sessionId != null ) {
            fragment.openSessionDetail(sessionId);
        }
    }
}
