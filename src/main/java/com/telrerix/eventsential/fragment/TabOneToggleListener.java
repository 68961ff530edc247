package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.ToggleButton;

/**
 * Main responsibilities:
 * <ul>
 *   <li>Reset filters for the second tab and reload schedule items.</li>
 * </ul>
 */
class TabOneToggleListener implements View.OnClickListener {
    TabOneToggleListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    public void onClick(final View v) {
        final ToggleButton button = (ToggleButton)v;
        if (button.isChecked()) {
            // Undoing an uncheck keeps one tab always selected; only a click that checks the tab
            // resets filters.
            owner.selectTab(1);
            owner.reloadPending = true;
            owner.reloadItems();
        } else {
            button.setChecked(true);
        }
    }

    final ScheduleFragment owner;
}
