package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.ToggleButton;

/**
 * Main responsibilities:
 * <ul>
 *   <li>Reset filters for the first tab and reload schedule items.</li>
 * </ul>
 */
class TabZeroToggleListener implements View.OnClickListener {
    TabZeroToggleListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    public void onClick(final View v) {
        // Undoing an uncheck keeps one tab always selected; only a click that checks the tab
        // resets filters.
        final ToggleButton button = (ToggleButton)v;
        if (button.isChecked()) {
            owner.selectTab(0);
            // The pending flag is set before reloadItems so the reload sees it.
            owner.reloadPending = true;
            owner.reloadItems();
        } else {
            button.setChecked(true);
        }
    }

    final ScheduleFragment owner;
}
