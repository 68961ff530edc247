/*
 * Unchecks every row in the exhibitor filter list and empties the adapter's selectedItems map,
 * then calls refreshExhibitors so the list reloads with no filter choices.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class ClearChoicesClickListener implements View.OnClickListener {
    final ExhibitorsFragment fragment;

    ClearChoicesClickListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.filterList.clearChoices();
        this.fragment.filterList.requestLayout();
        this.fragment.filterAdapter.selectedItems.clear();
        this.fragment.refreshExhibitors();
    }
}
