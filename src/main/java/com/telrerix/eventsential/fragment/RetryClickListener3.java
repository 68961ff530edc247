/*
 * Click handler whose only action is calling closeFilterPanel on the owning schedule fragment, the
 * same action the refresh listener performs.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Close the filter panel.</li>
 * </ul>
 */
class RetryClickListener3 implements View.OnClickListener {
    RetryClickListener3(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onClick(final View v) {
        owner.closeFilterPanel();
    }

    final ScheduleFragment owner;
}
