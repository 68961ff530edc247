/*
 * Clears every tag selection: the filter list's checked state, a relayout so the rows redraw
 * unchecked, and the adapter's selectedIds map that holds the selected tags.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Click listener for clearing the selected tags.
 */
class SessionClearChoicesClickListener implements View.OnClickListener {

    final SessionPickerActivity activity;

    SessionClearChoicesClickListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.filterList.clearChoices();
        activity.filterList.requestLayout();
        activity.filterAdapter.selectedIds.clear();
    }
}
