/*
 * Makes this toggle act as a radio-style tab for tab 0: checking it selects that tab, flags the
 * adapter for a reset and enables beacon scanning.
 */
package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.ToggleButton;

class SessionFilterFirstToggleListener implements View.OnClickListener {

    final SessionPickerActivity activity;

    SessionFilterFirstToggleListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        ToggleButton toggle = (ToggleButton) view;
        if (toggle.isChecked()) {
            activity.selectTab(0);
            activity.needsAdapterReset = true;
            activity.enableBeaconScanning();
        } else {
            // A click on the already-checked toggle unchecks it, so it is checked again to keep
            // one tab selected.
            toggle.setChecked(true);
        }
    }
}
