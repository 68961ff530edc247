/*
 * Asks for confirmation before unmuting the user whose id is stored in the tapped row's
 * R.id.userId tag; the row position is not used.
 */
package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.R;

class MutedUserItemClickListener implements AdapterView.OnItemClickListener {
    final MutedUsersActivity activity;

    MutedUserItemClickListener(MutedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userId = (String)view.getTag(R.id.userId);
        activity.confirmUnmute(userId);
    }
}
