/*
 * Runs schedule searches from the search view. A submitted query filters the adapter and closes
 * the soft keyboard, and clearing the text reruns the filter with the empty query. Filter results
 * go to the owner's filterListener.
 */
package com.telrerix.eventsential.fragment;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

class SearchQueryListener3 implements SearchView.OnQueryTextListener {
    SearchQueryListener3(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Skipped entirely when the adapter or its filter is not ready yet; the keyboard then
        // stays open.
        if (owner.scheduleAdapter != null && owner.scheduleAdapter.getFilter() != null) {
            owner.setFilterEnabled(false);
            owner.scheduleAdapter.getFilter().filter(query, owner.filterListener);
            final InputMethodManager inputMgr = (InputMethodManager)owner.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the list view's window token; flag 0 hides the keyboard with no extra
            // conditions.
            inputMgr.hideSoftInputFromWindow(owner.scheduleListView.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // Typing non-empty text does not filter; only a submit does.
        if (TextUtils.isEmpty(query)) { // reset results when the query is cleared
            if (owner.scheduleAdapter != null && owner.scheduleAdapter.getFilter() != null) {
                owner.scheduleAdapter.getFilter().filter(query, owner.filterListener);
            }
        }
        // Returning false leaves the search view's default handling in place.
        return false;
    }
    
    final ScheduleFragment owner;
}
