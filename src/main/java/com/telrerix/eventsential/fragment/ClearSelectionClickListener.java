/*
 * Unchecks the filter list's rows and empties the adapter's selectedItems map without refreshing
 * the exhibitors; requestLayout makes the visible rows redraw in their cleared state.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {
    final ExhibitorsFragment fragment;

    ClearSelectionClickListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.filterList.clearChoices();
        this.fragment.filterList.requestLayout();
        this.fragment.filterAdapter.selectedItems.clear();
    }
}
