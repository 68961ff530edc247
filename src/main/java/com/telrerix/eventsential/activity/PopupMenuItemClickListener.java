/*
 * Handles the event row's popup menu: choosing the clearData item calls deleteEventData for that
 * row's event id.
 */
package com.telrerix.eventsential.activity;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.telrerix.eventsential.R;

class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener  {
    final EventsActivity.EventViewHolder holder;

    PopupMenuItemClickListener(EventsActivity.EventViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean dataWasDeleted = false;
        if (item.getItemId() == R.id.clearData) {
            holder.activity.deleteEventData(holder.event.getId());
            dataWasDeleted = true;
        }
        // Returning true marks the click as handled; any other item returns false, so the popup
        // menu's default handling applies.
        return dataWasDeleted;
    }
}
