/*
 * Opens the session detail screen for the session ID tagged on the clicked view, starting it
 * through the adapter's context.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.SessionDetailActivity;

class SessionDetailClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;
    SessionDetailClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a Long or the cast throws; a missing tag sends a null SessionID extra.
        Long sessionId = (Long) v.getTag(R.id.sessionId);
        Intent intent = new Intent(adapter.context, SessionDetailActivity.class);
        intent.putExtra("SessionID", sessionId);
        adapter.context.startActivity(intent);
    }
}
