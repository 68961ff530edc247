package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrerix.eventsential.R;

import java.io.File;

/**
 * Opens the map for a tapped floorplan row, read from the row view's tags rather than the
 * position: a dynamic map with its booths, a downloaded PDF or image in a viewer.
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
        String mapPath = (String)view.getTag(R.id.floorplanListItemPath);
        String mapType = (String)view.getTag(R.id.floorplanListItemType);
        if ("Dynamic".equals(mapType) || TextUtils.isEmpty(mapPath)) {
            activity.openExhibitorMap(mapUrl, mapTitle);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(mapPath)), FloorplanActivity.getMimeType(mapPath));
                activity.startActivity(intent);
            } catch (Exception e) {
                Log.w("FloorplanActivity", "Unable to open map: " + e.getMessage());
                Toast.makeText(activity, R.string.ErrorMissingFeature, Toast.LENGTH_LONG).show();
            }
        }
    }
}
