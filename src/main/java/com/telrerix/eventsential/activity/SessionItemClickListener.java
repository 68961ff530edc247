/*
 * Returns the tapped schedule row to the activity by reading the session id and name stored as
 * tags on the row view and passing them to returnSession.
 */
package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.R;

/*
 * Click listener that is setup on the SessionPickerActivity.
 */
class SessionItemClickListener implements AdapterView.OnItemClickListener {
    
    final SessionPickerActivity activity;
    
    SessionItemClickListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // Precondition: each row carries a Long under scheduleListItemId; without it itemId is
        // null and the unboxing below throws NullPointerException.
        Long itemId = (Long) view.getTag(R.id
                .scheduleListItemId);
        String itemName = (String) view.getTag(R.id
                .scheduleListItemName);

        activity.returnSession(itemId.longValue(), itemName);
    }
}
