/*
 * Clears the filter list's checked rows and the adapter's interest map, then asks the owning
 * schedule fragment to reload its items.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Remove all selections in filter list.</li>
 * </ul>
 */
class ClearSelectionClickListener2 implements View.OnClickListener {
    ClearSelectionClickListener2(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onClick(final View v) {
        owner.filterListView.clearChoices();
        owner.filterListView.requestLayout();
        owner.filterAdapter.interestById.clear();
        // Unlike the clear-choices listener, this one also reloads, and only after both clearing
        // steps.
        owner.reloadItems();
    }

    final ScheduleFragment owner;
}
