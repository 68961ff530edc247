/*
 * Routes a tap on a schedule row to either the appointment detail or the session detail, using the
 * row id and appointment flag stored as view tags. On tablets the adapter also records the tapped
 * row as selected and is notified of the change before the detail opens.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.R;

/**
 * Main responsibilities:
 * <ul>
 *   <li>Display session or appointment details on item click.</li>
 * </ul>
 */
class ScheduleItemClickListener implements AdapterView.OnItemClickListener {
    ScheduleItemClickListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Both tags are read as boxed objects, so a row missing either tag yields null instead of
        // throwing.
        final Long itemId = (Long)view.getTag(R.id.scheduleListItemId);
        final Boolean itemIsAppt = (Boolean)view.getTag(R.id.scheduleListItemIsAppointment);
        // A present id with a missing or false appointment flag falls through to the session
        // branch; a missing id ignores the click entirely.
        if (itemId != null && itemIsAppt != null && itemIsAppt) {
            if (owner.getAppManager().isTablet()) {
                // Selection state is set before notifyDataSetChanged, so the redrawn rows see the
                // new id and type.
                owner.scheduleAdapter.selectedId = itemId;
                owner.scheduleAdapter.selectedIsAppointment = true;
                owner.scheduleAdapter.notifyDataSetChanged();
            }
            owner.openAppointmentDetail(itemId);
        } else if (itemId != null) {
            if (owner.getAppManager().isTablet()) {
                owner.scheduleAdapter.selectedId = itemId;
                owner.scheduleAdapter.selectedIsAppointment = false;
                owner.scheduleAdapter.notifyDataSetChanged();
            }
            owner.openSessionDetail(itemId);
        }
    }

    final ScheduleFragment owner;
}
