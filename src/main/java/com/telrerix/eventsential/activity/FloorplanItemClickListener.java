package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.R;

/**
 * Opens the map for a tapped floorplan row, read from the row view's tags rather than the
 * position.
 */
class FloorplanItemClickListener implements AdapterView.OnItemClickListener {
    final FloorplanActivity activity;

    FloorplanItemClickListener(FloorplanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row must carry its url and title tags, or null is passed on.
        String mapUrl = (String)view.getTag(R.id.floorplanListItemUrl);
        String mapTitle = (String)view.getTag(R.id.floorplanListItemTitle);
        activity.openExhibitorMap(mapUrl, mapTitle);
    }
}
