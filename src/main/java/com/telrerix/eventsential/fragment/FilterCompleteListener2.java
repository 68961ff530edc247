/*
 * Reacts to a finished adapter filter pass by showing either the schedule list or the owner's
 * no-items text, depending on whether any results remained.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.Filter;

import com.telrerix.eventsential.R;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Update display based on empty or non-empty search results.</li>
 * </ul>
 */
class FilterCompleteListener2 implements Filter.FilterListener {
    FilterCompleteListener2(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onFilterComplete(final int count) {
        // A zero count shows the no-results message in place of the list; GONE takes the list out
        // of layout rather than just hiding it.
        if (count == 0) {
            owner.noItemsText.setText(R.string.ScheduleNoResults);
            owner.noItemsText.setVisibility(View.VISIBLE);
            owner.scheduleListView.setVisibility(View.GONE);
        } else {
            // Any positive count hides the message and restores the list.
            owner.noItemsText.setVisibility(View.GONE);
            owner.scheduleListView.setVisibility(View.VISIBLE);
        }
    }

    final ScheduleFragment owner;
}
