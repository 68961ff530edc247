/*
 * Tracks, only while the social feature is on, whether the directory list has scrolled past its
 * first row, and refreshes the conversations menu whenever that state flips.
 */
package com.telrerix.eventsential.fragment;

import android.widget.AbsListView;

class DirectoryScrollListener implements AbsListView.OnScrollListener {
    
    final DirectoryFragment directoryFragment;
    
    DirectoryScrollListener(DirectoryFragment directoryFragment) {
        this.directoryFragment = directoryFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        if (directoryFragment.socialEnabled != null && directoryFragment.socialEnabled) {
            
            // The menu is updated only on a change: scrolling so the first visible item goes from
            // 0 to 3 enables it once, and further scrolling with rows above does nothing.
            if (!directoryFragment.conversationsEnabled && firstVisibleItem > 0) {
                directoryFragment.conversationsEnabled = true;
                directoryFragment.updateConversationsMenu();
            } else if (directoryFragment.conversationsEnabled && firstVisibleItem == 0) {
                directoryFragment.conversationsEnabled = false;
                directoryFragment.updateConversationsMenu();
            }
        }
    }
}
