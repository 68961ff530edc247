package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Opens the URL tagged on a clicked map list item
 */
class FloorplanItemClickListener implements AdapterView.OnItemClickListener {
	final FloorplansFragment fragment;

	FloorplanItemClickListener(FloorplansFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {		
			String url = null;
	
			// FloorplanAdapter keeps each row's URL under its key.
			url = (String) view.getTag(R.id.floorplanListItemUrl);
			Uri uri = null;
			try {
				uri = Uri.parse(url.startsWith("http") ? url : "http://" + url);
			} catch (Exception e) {					
			}
			if (uri != null) {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				fragment.startActivity(i);
			} else {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorUnableToLoadFloorplan), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Reached when the tag is not a String or no activity can handle the intent; the
			// missing-feature message is shown instead.
			Log.w("FloorplansFragment", "Unable to open floorplan: " + e.getMessage());
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorMissingFeature), Toast.LENGTH_LONG).show();
		}
	}	
}
