/*
 * Handles a tap on a floorplan row by reading the path, URL and type that the row adapter stored
 * as view tags. Dynamic maps with a URL go to WebViewActivity, and other maps with a local path go
 * to an external viewer chosen by MIME type. Anything else shows an error toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.WebViewActivity;

import java.io.File;

/**
 * Listens for a click on a map list item in the list
 */
class FloorplanListClickListener implements AdapterView.OnItemClickListener {
	final FloorplansFragment fragment;

	FloorplanListClickListener(FloorplansFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String path = null;
		String url = null;
		String type = null;
		path = (String) view.getTag(R.id.floorplanListItemPath);
		url = (String) view.getTag(R.id.floorplanListItemUrl);
		type = (String) view.getTag(R.id.floorplanListItemType);
		try {
			// The title is read from floorplanTitles at the same position, which only matches
			// because that list is built from the same sorted floorplans the adapter shows. A null
			// type throws here, or at the next check when a path is set, and lands in the outer
			// catch.
			if (!TextUtils.isEmpty(url) && type.equals("Dynamic")) {
				Intent i = new Intent(fragment.getActivity(),
						WebViewActivity.class);
				i.putExtra("URL", url);
				i.putExtra("Title",
						fragment.floorplanTitles.get(position));
				fragment.startActivity(i);
			} else if (!TextUtils.isEmpty(path) && !type.equals("Dynamic")) {
				File mapFile = new File(path);
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(mapFile),
							FloorplansFragment.getMimeType(path.toLowerCase()));
					fragment.startActivity(i);
				} catch (Exception e) {
					Log.w("FloorplansFragment", "Unable to open map: " + e.getMessage());
					Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorMissingFeature), Toast.LENGTH_LONG).show();
				}
			} else {
				Log.e("FloorplansFragment",
						"Could not open file: path and URL were both blank");
				Toast.makeText(fragment.getActivity(),
						R.string.ErrorUnableToLoadFloorplan, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Log.e("FloorplansFragment", "Could not open file: " + e.getMessage());
			// With no message, the log line above says only null, so the stack trace is printed as
			// well.
			if (e.getMessage() == null) {
				e.printStackTrace();
			}
			Toast.makeText(fragment.getActivity(),
					R.string.ErrorUnableToLoadFloorplan, Toast.LENGTH_SHORT)
					.show();
		}
	}	
}
