package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.model.ExhibitorItem;
import com.telrerix.eventsential.util.CheckableFrameLayout;

/*
 * Click listener for selecting and deselecting tags to create a search.
 */
class SessionSelectItemClickListener implements AdapterView.OnItemClickListener {

    final SessionPickerActivity activity;

    SessionSelectItemClickListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * The adapter item's checked flag is copied from the row layout, and selectedIds is keyed by
     * tag id, so repeated clicks do not add duplicates.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent,
            final View item, final int position, final long id) {

        if (activity.filterOpen && activity.filterAdapter.isEnabled(position)) {
            CheckableFrameLayout checkableLayout = (CheckableFrameLayout) item;
            ExhibitorItem tag = (ExhibitorItem) activity.filterAdapter.getItem(position);
            tag.setChecked(checkableLayout.isChecked());
            if (tag.isChecked()) {
                activity.filterAdapter.selectedIds.put(tag.getId(), tag);
            } else {
                activity.filterAdapter.selectedIds.remove(tag.getId());
            }
        }
    }
}
