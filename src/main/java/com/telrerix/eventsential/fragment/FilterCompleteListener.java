/*
 * Runs after the exhibitor adapter's filter finishes and chooses what to show by result count: 0
 * shows the ExhibitorsNoResults label and hides the list, and any other count shows the list and
 * hides the label.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.Filter;

import com.telrerix.eventsential.R;

class FilterCompleteListener implements Filter.FilterListener {
    final ExhibitorsFragment fragment;

    FilterCompleteListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onFilterComplete(int count) {
        if (count == 0) {
            this.fragment.noItemsLabel.setText(R.string.ExhibitorsNoResults);
            this.fragment.noItemsLabel.setVisibility(View.VISIBLE);
            this.fragment.exhibitorList.setVisibility(View.GONE);
            return;
        }
        this.fragment.noItemsLabel.setVisibility(View.GONE);
        this.fragment.exhibitorList.setVisibility(View.VISIBLE);
        // Sorting runs after every non-empty result, so the ExhibitorComparator order is applied
        // again each time the filter changes.
        this.fragment.exhibitorAdapter.sort(this.fragment.new ExhibitorComparator());
    }
}
