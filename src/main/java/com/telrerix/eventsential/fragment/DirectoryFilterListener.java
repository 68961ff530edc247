/*
 * When the directory filter finishes, switches between the list and the empty-results message
 * based on the match count. Zero matches sets the no-results text, shows it and hides the list;
 * any other count hides the message and shows the list.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.Filter;

import com.telrerix.eventsential.R;

class DirectoryFilterListener implements Filter.FilterListener {

    final DirectoryFragment directoryFragment;

    DirectoryFilterListener(DirectoryFragment directoryFragment) {
        this.directoryFragment = directoryFragment;
    }

    @Override
    public void onFilterComplete(int count) {
        if (count == 0) {
            directoryFragment.noItemsView.setText(R.string.DirectoryNoResults);
            directoryFragment.noItemsView.setVisibility(View.VISIBLE);
            directoryFragment.listView.setVisibility(View.GONE);
        } else {
            directoryFragment.noItemsView.setVisibility(View.GONE);
            directoryFragment.listView.setVisibility(View.VISIBLE);
        }
    }
}
