/*
 * Runs the exhibitor search when the query is submitted. The query goes to the adapter's filter
 * with filterListener as callback, the filter menu is hidden and the soft keyboard is closed.
 */
package com.telrerix.eventsential.fragment;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

class SearchQueryListener2 implements SearchView.OnQueryTextListener {
    final ExhibitorsFragment fragment;

    SearchQueryListener2(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onQueryTextSubmit(String query) {
        if (!(this.fragment.exhibitorAdapter == null || this.fragment.exhibitorAdapter.getFilter() == null)) {
            this.fragment.setFilterMenuVisible(false);
            // Filter.filter runs in the background and calls filterListener when done. The next
            // line hides the keyboard; input_method is the INPUT_METHOD_SERVICE name, and the
            // list's window token picks the window.
            this.fragment.exhibitorAdapter.getFilter().filter(query, this.fragment.filterListener);
            ((InputMethodManager) this.fragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.fragment.exhibitorList.getWindowToken(), 0);
        }
        // Returning true marks the submit as handled, so SearchView takes no default action.
        return true;
    }

    public boolean onQueryTextChange(String newText) {
        // Typing does not filter; only clearing the text runs the filter again, with the empty
        // string. Returning false leaves SearchView's own handling in place.
        if (TextUtils.isEmpty(newText) && this.fragment.exhibitorAdapter != null && this.fragment.exhibitorAdapter.getFilter() != null) {
            this.fragment.exhibitorAdapter.getFilter().filter(newText, this.fragment.filterListener);
        }
        return false;
    }
}
