/*
 * Click handler whose only action is asking the owning schedule fragment to close its filter
 * panel; it starts no reload itself.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 * Main responsibilities:
 * <ul>
 *   <li>Close the filter panel.</li>
 * </ul>
 */
class RefreshClickListener implements View.OnClickListener {
    RefreshClickListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onClick(final View v) {
        owner.closeFilterPanel();
    }

    final ScheduleFragment owner;
}
