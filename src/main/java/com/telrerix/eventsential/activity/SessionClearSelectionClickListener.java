/*
 * Clears every tag selection in the filter list and in the adapter's selectedIds map, relays out
 * the list so the rows redraw, then re-enables beacon scanning.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Click listener for clearing the selected tags.
 */
class SessionClearSelectionClickListener implements View.OnClickListener {

    final SessionPickerActivity activity;

    SessionClearSelectionClickListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.filterList.clearChoices();
        activity.filterList.requestLayout();
        activity.filterAdapter.selectedIds.clear();
        activity.enableBeaconScanning();
    }
}
