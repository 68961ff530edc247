package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Scroll the schedule to the now position.</li>
 * </ul>
 */
class ScrollToSelectedClickListener implements View.OnClickListener {
    ScrollToSelectedClickListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    public void onClick(final View v) {
        // Clearing both jump flags hides the jump buttons during the scroll.
        owner.showTopJump = owner.showBottomJump = false;
        // Same behaviour as the scroll-to-top listener: scrolls to nowPosition.
        owner.scheduleListView.smoothScrollToPosition(owner.nowPosition);
    }

    final ScheduleFragment owner;
}
