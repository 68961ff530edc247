/*
 * Ties the schedule's search action to the filter controls: expanding search disables filtering,
 * and collapsing it re-enables filtering and reruns the adapter filter with an empty query.
 */
package com.telrerix.eventsential.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchActionExpandListener implements MenuItemCompat.OnActionExpandListener {
    SearchActionExpandListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public boolean onMenuItemActionExpand(final MenuItem menuItem) {
        owner.setFilterEnabled(false);
        // Returning true lets the menu item expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
        if (owner.scheduleAdapter != null && owner.scheduleAdapter.getFilter() != null) {
            owner.setFilterEnabled(true);
            // An empty query resets the search, and the results go to the owner's filterListener.
            owner.scheduleAdapter.getFilter().filter("", owner.filterListener);
        }
        return true;
    }

    final ScheduleFragment owner;
}
