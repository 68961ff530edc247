/*
 * Links a SearchView to the DirectoryFragment's adapter filter and reports results through the
 * fragment's filterListener. Submitting filters by the query and hides the soft keyboard. Editing
 * re-runs the filter only when the text becomes empty, which clears the active filter.
 */
package com.telrerix.eventsential.fragment;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

/**
 *
 * Handles hiding of the soft keyboard and commits the current search text to the search filter.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener{

    final DirectoryFragment fragment;

    SearchQueryListener(DirectoryFragment frag){
        fragment = frag;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        if(fragment.adapter != null && fragment.adapter.getFilter() != null){
            fragment.adapter.getFilter().filter(query, fragment.filterListener);

            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when a filter exists, using the list view's window
            // token.
            imm.hideSoftInputFromWindow(fragment.listView.getWindowToken(), 0);
        }

        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-empty edits are ignored, so filtering with a non-empty query happens only on submit.
        if(TextUtils.isEmpty(newText) && fragment.adapter != null && fragment.adapter.getFilter() != null){
            fragment.adapter.getFilter().filter(newText, fragment.filterListener);
        }

        // Returning false leaves the SearchView's default handling of text changes in place.
        return false;
    }
}
