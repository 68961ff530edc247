/*
 * Reacts to taps in the AlertsFragment list: the row's tag gives the item id, the adapter's item
 * at that position decides whether it is an Alert or a BeaconMessageEntry, and the fragment opens
 * it with the matching AlertType.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.Alert;

class NotificationItemClickListener implements AdapterView.OnItemClickListener {

    final AlertsFragment fragment;

    NotificationItemClickListener(AlertsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Long alertId = (Long)view.getTag();
        // Rows without a Long tag above zero do nothing; a tag of another type makes the cast
        // above throw, as there is no catch here.
        if (alertId != null && alertId > 0) {

            // The class of the adapter item at this position, not the tag, picks the AlertType
            // used below.
            Object obj = fragment.adapter.getItem(position);

            // In two-pane mode the adapter is given the tapped id and its type and is redrawn
            // before the item is opened. The item still opens afterwards.
            if ( fragment.getAppManager().isTablet() ) {
                if (obj instanceof Alert) {
                    fragment.adapter.setSelectedId(alertId);
                    fragment.adapter.setSelectedType(AlertsFragment.AlertType.ALERT);
                    fragment.adapter.notifyDataSetChanged();
                } else if (obj instanceof AlertsFragment.BeaconMessageEntry) {
                    fragment.adapter.setSelectedId(alertId);
                    fragment.adapter.setSelectedType(AlertsFragment.AlertType.BEACONMESSAGE);
                    fragment.adapter.notifyDataSetChanged();
                }
            }

            // Items of any other class are not opened.
            if (obj instanceof Alert) {
                fragment.openItem(alertId, AlertsFragment.AlertType.ALERT);
            } else if (obj instanceof AlertsFragment.BeaconMessageEntry) {
                fragment.openItem(alertId, AlertsFragment.AlertType.BEACONMESSAGE);
            }

        }
    }
}
