/*
 * On each scroll callback, decides whether a jump control should point up or down toward the
 * up-next row. It compares upNextPosition with the visible range, where -1 means there is no
 * up-next row.
 */
package com.telrerix.eventsential.activity;

import android.widget.AbsListView;

class SessionListScrollListener implements AbsListView.OnScrollListener {

    final SessionPickerActivity activity;

    SessionListScrollListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(final AbsListView view,
            final int firstVisible, final int visibleCount,
            final int totalCount) {

        if (activity.upNextPosition == -1) {
            activity.showTopJump = activity.showBottomJump = false;
        } else {
            // Example: firstVisible 10 and visibleCount 5 give top for upNext 3, bottom for 20,
            // and neither for 12.
            if (activity.upNextPosition < firstVisible) {
                activity.showTopJump = true;
                activity.showBottomJump = false;
            } else if (activity.upNextPosition > firstVisible + visibleCount) {
                activity.showTopJump = false;
                activity.showBottomJump = true;
            } else {
                activity.showTopJump = activity.showBottomJump = false;
            }
            // Runs on every scroll callback while an up-next row exists, and never when
            // upNextPosition is -1.
            activity.sendBeaconMessages();
        }
    }


    @Override
    public void onScrollStateChanged(final AbsListView view,
            final int scrollState) {
        // Do nothing
    }
}
