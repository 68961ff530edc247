/*
 * Hides the search UI when the action view expands. On collapse it shows the search UI again and
 * reruns the adapter filter with "" so the full list returns; the filterListener updates the
 * empty-state views.
 */
package com.telrerix.eventsential.activity;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SessionSearchExpandListener
        implements MenuItemCompat.OnActionExpandListener {
    
    final SessionPickerActivity activity;
    
    SessionSearchExpandListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onMenuItemActionExpand(final MenuItem item) {
        activity.setSearchVisible(false);
        // Returning true lets the menu item expand; false would block it.
        return true;
    }
    
    @Override
    public boolean onMenuItemActionCollapse(final MenuItem item) {
        // Without an adapter or filter, collapse still succeeds but the list is left as it was.
        if (activity.sessionAdapter != null && activity.sessionAdapter
                .getFilter() != null) {
            activity.setSearchVisible(true);
            activity.sessionAdapter.getFilter().filter("",
                    activity.filterListener);
        }
        return true;
    }
}
