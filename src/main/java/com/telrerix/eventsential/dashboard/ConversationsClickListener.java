/*
 * Opens the conversations list from the dashboard. It reads nothing from the clicked view, so
 * every click starts the same screen with no extras, through the adapter's context.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.ConversationsActivity;

class ConversationsClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;
    ConversationsClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ConversationsActivity.class);
        adapter.context.startActivity(intent);
    }
}
