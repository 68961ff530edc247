/*
 * Filters the schedule list from the action-bar search view. Submitting a query filters with it,
 * hides the search UI and closes the keyboard. Typing does not filter; only clearing the text to
 * empty reruns the filter, which restores the full list. Each filter pass reports to the
 * activity's filterListener.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

/*
 * Used in SessionPickerActivity. ActionBar search view text entry listener.
 */
class SessionSearchQueryListener implements SearchView.OnQueryTextListener {
    
    final SessionPickerActivity activity;
    
    SessionSearchQueryListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onQueryTextSubmit(final String query) {
        if (activity.sessionAdapter != null && activity.sessionAdapter
                .getFilter() != null) {
            activity.setSearchVisible(false);
            activity.sessionAdapter.getFilter().filter(query,
                    activity.filterListener);
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // Uses the list's window token to close the soft keyboard once results are shown.
            imm.hideSoftInputFromWindow(activity.scheduleList
                    .getWindowToken(), 0);
        }
        // True marks the submit as handled by this listener.
        return true;
    }
    
    @Override
    public boolean onQueryTextChange(final String query) {
        // Filtering only on an empty query means partial text leaves the list unchanged until
        // submit.
        if (TextUtils.isEmpty(query) && activity.sessionAdapter != null
                && activity.sessionAdapter.getFilter() != null) {
            activity.sessionAdapter.getFilter().filter(query,
                    activity.filterListener);
        }
        // False lets the search view take its default action for text changes.
        return false;
    }
}
