/*
 * Clears every checked row in the owning schedule fragment's filter list and empties the adapter's
 * interest map, so the stored selections match the cleared checkboxes; items are not reloaded.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Remove all choices from list.</li>
 * </ul>
 */
class ClearChoicesClickListener2 implements View.OnClickListener {
    ClearChoicesClickListener2(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onClick(final View v) {
        owner.filterListView.clearChoices();
        owner.filterListView.requestLayout();
        owner.filterAdapter.interestById.clear();
    }

    final ScheduleFragment owner;
}
