package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Scroll the schedule to the now position.</li>
 * </ul>
 */
class ScrollToTopClickListener implements View.OnClickListener {
    ScrollToTopClickListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    public void onClick(final View v) {
        // Clearing both jump flags hides the jump buttons during the scroll.
        owner.showTopJump = owner.showBottomJump = false;
        // Despite its name, this scrolls to nowPosition, not to the top.
        owner.scheduleListView.smoothScrollToPosition(owner.nowPosition);
    }

    final ScheduleFragment owner;
}
