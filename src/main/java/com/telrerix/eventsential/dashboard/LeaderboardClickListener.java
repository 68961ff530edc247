/*
 * Opens the leaderboard screen, copying three string tags from the clicked view into the intent.
 */
package com.telrerix.eventsential.dashboard;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.LeaderboardActivity;

class LeaderboardClickListener implements View.OnClickListener {
    final DashboardPagerAdapter adapter;

    LeaderboardClickListener(DashboardPagerAdapter useAdapter) {
        super();
        adapter = useAdapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, LeaderboardActivity.class);
        // Each tag must be a String or the cast throws. Missing tags become null extras under the
        // keys id, ContentType and Content.
        String id = (String) v.getTag(R.id.itemId);
        String type = (String) v.getTag(R.id.itemType);
        String content = (String) v.getTag(R.id.content);
        intent.putExtra("id", id);
        intent.putExtra("ContentType", type);
        intent.putExtra("Content", content);
        adapter.context.startActivity(intent);
    }
}
