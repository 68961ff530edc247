/*
 * Opens a one-to-one conversation screen for the user whose ID is tagged on the clicked view.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.ConversationDetailActivity;

class ConversationDetailClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;
    ConversationDetailClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        // The user ID is a String tag, not a number. A non-String tag makes the cast throw, and a
        // missing tag sends a null UserID.
        String userId = (String) v.getTag(R.id.userId);
        Intent intent = new Intent(adapter.context, ConversationDetailActivity.class);
        intent.putExtra("UserID", userId);
        adapter.context.startActivity(intent);
    }
}
