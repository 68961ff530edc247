/*
 * Hides the filter menu while the exhibitor search action view is expanded and restores it on
 * collapse. Both callbacks return true so the expand or collapse goes ahead.
 */
package com.telrerix.eventsential.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class SearchExpandListener implements MenuItemCompat.OnActionExpandListener {
    final ExhibitorsFragment fragment;

    SearchExpandListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onMenuItemActionExpand(MenuItem item) {
        this.fragment.setFilterMenuVisible(false);
        return true;
    }

    public boolean onMenuItemActionCollapse(MenuItem item) {
        // If the adapter or its filter is missing, collapsing leaves the filter menu hidden.
        // Otherwise the filter runs again with an empty query and reports to filterListener.
        if (!(this.fragment.exhibitorAdapter == null || this.fragment.exhibitorAdapter.getFilter() == null)) {
            this.fragment.setFilterMenuVisible(true);
            this.fragment.exhibitorAdapter.getFilter().filter("", this.fragment.filterListener);
        }
        return true;
    }
}
