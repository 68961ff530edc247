package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.model.ExhibitorItem;
import com.telrerix.eventsential.util.CheckableFrameLayout;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Add and remove items to and from the set of
 *     selected filters.</li>
 * </ul>
 */
class MultiSelectItemClickListener implements AdapterView.OnItemClickListener {
    MultiSelectItemClickListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // ignore clicks if panel is closing
        if (owner.filterPanelOpen && owner.filterAdapter.isEnabled(position)) {
            final CheckableFrameLayout ckView = (CheckableFrameLayout)view;
            final ExhibitorItem exhib;
            exhib = (ExhibitorItem)owner.filterAdapter.getItem(position);
            // The model follows the checked state the list view has already set on the row.
            exhib.setChecked(ckView.isChecked());
            if (exhib.isChecked()) {
                // Keyed by getId, so selecting the same item again replaces its entry rather than
                // adding a duplicate.
                owner.filterAdapter.interestById.put(exhib.getId(), exhib);
            } else {
                owner.filterAdapter.interestById.remove(exhib.getId());
            }
        }
    }

    final ScheduleFragment owner;
}
