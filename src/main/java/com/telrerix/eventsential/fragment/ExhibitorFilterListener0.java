/*
 * Switches the exhibitor list to filter mode 0 when its toggle becomes checked, flags the adapter
 * for reset and refreshes. A click that unchecks it is undone, so one mode always stays selected.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.ToggleButton;

class ExhibitorFilterListener0 implements View.OnClickListener {
    final ExhibitorsFragment fragment;

    ExhibitorFilterListener0(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ToggleButton filter = (ToggleButton) v;
        if (filter.isChecked()) {
            this.fragment.filterMode = 0;
            this.fragment.adapterNeedsReset = true;
            this.fragment.refreshExhibitors();
        } else {
            filter.setChecked(true);
        }
    }
}
