/*
 * Starts the timeline activity for the session shown in the owning detail fragment, passing its id
 * under the EventItemID extra with no other checks.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.TimelineActivity;

/**
 * Main responsibilities:
 * <ul>
 *   <li>Open the session's timeline.</li>
 * </ul>
 */
class OpenTimelineClickListener implements View.OnClickListener {
    OpenTimelineClickListener(final SessionDetailFragment sessDetFrag) {
        owner = sessDetFrag;
    }

    public void onClick(final View v) {
        final Intent intent = new Intent(owner.getActivity(), TimelineActivity.class);
        // The resources and post-compose launches use the same extra key for the session id.
        intent.putExtra("EventItemID", owner.sessionId);
        owner.startActivity(intent);
    }

    final SessionDetailFragment owner;
}
