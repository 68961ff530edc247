package com.telrerix.eventsential.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

/**
 *
 * Clears the search filter when the search view is collapsed.
 */
class SearchCollapseListener
        implements MenuItemCompat.OnActionExpandListener {

    final DirectoryFragment fragment;

    SearchCollapseListener(DirectoryFragment frag){
        fragment = frag;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Handle an instance where the search view is collapsed and we need to clear
        // any active filter if there is one.
        if(fragment.adapter != null && fragment.adapter.getFilter() != null){
            // Empty text removes the filter, showing all items again.
            fragment.adapter.getFilter().filter("", fragment.filterListener);
        }

        // True lets the collapse proceed.
        return true;
    }
}
