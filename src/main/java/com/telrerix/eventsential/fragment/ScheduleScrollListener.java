/*
 * Tracks during scrolling whether the schedule row at the owner's now position lies above or below
 * the visible range, and sets the top or bottom jump flags to match.
 */
package com.telrerix.eventsential.fragment;

import android.widget.AbsListView;

class ScheduleScrollListener implements AbsListView.OnScrollListener {
    ScheduleScrollListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // A now position of -1 clears both flags, and in that case updateJumpButtons is not
        // called.
        if (owner.nowPosition == -1) {
            owner.showTopJump = false;
            owner.showBottomJump = false;
        } else {
            // Example: with rows 10 to 14 visible (first 10, count 5), now position 3 sets the top
            // flag, 15 sets the bottom flag, and 12 clears both.
            if (owner.nowPosition < firstVisibleItem) {
                owner.showTopJump = true;
                owner.showBottomJump = false;
            } else if (owner.nowPosition >= firstVisibleItem + visibleItemCount) {
                owner.showTopJump = false;
                owner.showBottomJump = true;
            } else {
                owner.showTopJump = false;
                owner.showBottomJump = false;
            }
            owner.updateJumpButtons();
        }
    }

    final ScheduleFragment owner;
}
