/*
 * Switches the exhibitor list to filter mode 1 when its toggle becomes checked, marking the
 * adapter for reset before refreshing. Unchecking is reverted at once, so the toggles behave like
 * radio buttons.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.ToggleButton;

class ExhibitorFilterListener1 implements View.OnClickListener {
    final ExhibitorsFragment fragment;

    ExhibitorFilterListener1(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        ToggleButton filter = (ToggleButton) v;
        if (filter.isChecked()) {
            this.fragment.filterMode = 1;
            this.fragment.adapterNeedsReset = true;
            this.fragment.refreshExhibitors();
            return;
        }
        filter.setChecked(true);
    }
}
