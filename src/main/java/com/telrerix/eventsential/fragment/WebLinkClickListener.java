package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Listens for a click on a URL
 */
class WebLinkClickListener implements View.OnClickListener {
	final HlProfileFragment detailFragment;

	WebLinkClickListener(HlProfileFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	@Override
	public void onClick(View v) {
		try {		
			String url = null;
	
			url = (String) v.getTag();
			Uri uri = null;
			try {
				// A URL starting with https already matches http and is kept. A null tag throws in
				// this inner try, so uri stays null and the load-URL error is shown.
				uri = Uri.parse(url.startsWith("http") ? url : "http://" + url);
			} catch (Exception e) {					
			}
			if (uri != null) {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				detailFragment.startActivity(i);
			} else {
				Toast.makeText(detailFragment.getActivity(),
						detailFragment.getString(R.string.ErrorUnableToLoadURL),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(detailFragment.getActivity(),
					detailFragment.getString(R.string.ErrorMissingFeature),
					Toast.LENGTH_LONG).show();
		}
	}

}
