/*
 * Opens the detail view for a tapped exhibitor row, whose tag holds the exhibitor's Long id; a
 * null, zero or negative id is ignored. On tablets the adapter's selectedExhibitorId is set and
 * the list redrawn first, so the tapped row shows as selected.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ExhibitorsFragment fragment;

    ItemClickListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Long exhibitorId = (Long) view.getTag();
        if (exhibitorId != null && exhibitorId.longValue() > 0) {
            if (this.fragment.getAppManager().isTablet()) {
                this.fragment.exhibitorAdapter.selectedExhibitorId = exhibitorId;
                this.fragment.exhibitorAdapter.notifyDataSetChanged();
            }
            this.fragment.openExhibitorDetail(exhibitorId);
        }
    }
}
