/*
 * Opens a map search for the address stored as the clicked view's tag by turning it into a query
 * URL and sending an ACTION_VIEW intent through the profile fragment; failures show a toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Listens for a click on an address
 */
class MapAddressClickListener implements View.OnClickListener {
	final HlProfileFragment detailFragment;

	MapAddressClickListener(HlProfileFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	@Override
	public void onClick(View v) {
		try {
			// open it in google maps
			String address = (String) v.getTag();
			// Each non-word character becomes a plus, so A B,C becomes A+B+C. A null tag throws
			// here and ends in the missing-feature toast.
			address = address.replaceAll("[\\W]", "+");
			address = "http://maps.google.com/maps?q=" + address;
			Uri uri = null;
			try {
				uri = Uri.parse(address);
			} catch (Exception e) {					
			}
			if (uri != null) {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				detailFragment.startActivity(i);
			} else {
				Toast.makeText(detailFragment.getActivity(),
						detailFragment.getString(R.string.ErrorUnableToParseAddress),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(detailFragment.getActivity(),
					detailFragment.getString(R.string.ErrorMissingFeature),
					Toast.LENGTH_LONG).show();
		}
	}
}
