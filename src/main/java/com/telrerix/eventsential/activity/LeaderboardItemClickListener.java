/*
 * Opens the detail screen for a tapped leaderboard row, chosen by the leaderboard's item type.
 * Session and exhibitor rows open their detail activities by numeric id, contributor rows open a
 * social profile by string user id, and any other type ignores the tap.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.R;

class LeaderboardItemClickListener implements AdapterView.OnItemClickListener {
    final LeaderboardActivity activity;

    LeaderboardItemClickListener(LeaderboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.itemType == LeaderboardActivity.ItemType.SESSION
                || activity.itemType == LeaderboardActivity.ItemType.EXHIBITOR) {
            // The R.id.itemId tag holds a Long for sessions and exhibitors but a String for
            // contributors, so each cast must match the type checked above or it throws.
            Long itemId = (Long)view.getTag(R.id.itemId);
            Intent intent;
            if (activity.itemType == LeaderboardActivity.ItemType.SESSION) {
                intent = new Intent(activity, SessionDetailActivity.class);
                intent.putExtra("SessionID", itemId);
            } else {
                intent = new Intent(activity, ExhibitorDetailActivity.class);
                intent.putExtra("ExhibitorID", itemId);
            }
            activity.startActivity(intent);
        } else if (activity.itemType == LeaderboardActivity.ItemType.CONTRIBUTOR) {
            String userId = (String) view.getTag(R.id.itemId);
            Intent intent = new Intent(activity, SocialProfileActivity.class);
            intent.putExtra("UserID", userId);
            activity.startActivity(intent);
        }
    }
}
