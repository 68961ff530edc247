/*
 * Opens the session detail screen for the session whose ID is tagged on the clicked card.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.SessionDetailActivity;

class SessionCardClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;

    SessionCardClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        // The R.id.sessionId tag must be a Long or the cast throws; a missing tag sends a null
        // SessionID extra.
        Long sessionId = (Long) v.getTag(R.id.sessionId);
        Intent intent = new Intent(adapter.context, SessionDetailActivity.class);
        intent.putExtra("SessionID", sessionId);
        adapter.context.startActivity(intent);
    }
}
