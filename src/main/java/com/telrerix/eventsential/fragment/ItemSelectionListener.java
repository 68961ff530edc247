/*
 * Copies each tapped filter row's checked state onto its ExhibitorItem and into the adapter's
 * selectedItems map, keyed by item id.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.model.ExhibitorItem;
import com.telrerix.eventsential.util.CheckableFrameLayout;

/**
 * Keeps selectedItems in step with the checked rows while the filter panel is open.
 */
class ItemSelectionListener implements AdapterView.OnItemClickListener {
    final ExhibitorsFragment fragment;

    ItemSelectionListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps while the panel is closed, or on disabled rows, are ignored. The state copied is
        // whatever the CheckableFrameLayout row reports at click time, and putting a checked id
        // again replaces its earlier entry.
        if (this.fragment.filterPanelOpen && this.fragment.filterAdapter.isEnabled(position)) {
            ExhibitorItem item = (ExhibitorItem) this.fragment.filterAdapter.getItem(position);
            item.setChecked(((CheckableFrameLayout) view).isChecked());
            if (item.isChecked()) {
                this.fragment.filterAdapter.selectedItems.put(item.getId(), item);
                return;
            }
            this.fragment.filterAdapter.selectedItems.remove(item.getId());
        }
    }
}
