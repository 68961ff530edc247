/*
 * Opens an info row's content URL in WebViewActivity under the row's name. It reads the webViewUrl
 * and webViewTitle tags that EventDetailFragment sets on rows that have a URL.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.WebViewActivity;

class InfoItemClickListener implements View.OnClickListener {

	final EventDetailFragment fragment;

	InfoItemClickListener(EventDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		try {
			String url = (String)v.getTag(R.id.webViewUrl);
			String title = (String)v.getTag(R.id.webViewTitle);
			if (url != null) {
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
				intent.putExtra("URL", url);
				intent.putExtra("Title", title);
				fragment.startActivity(intent);

			} else if (fragment.getActivity() != null) {
				// This error toast, and the one in the catch, is shown only while the fragment is
				// attached to an activity.
				Toast
						.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception exc) {
			Log.w("EventDetailsFragment", "Unable to open info item: " + exc.getMessage());
			if (exc.getMessage() == null) {
				exc.printStackTrace();
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_LONG).show();
			}
		}
	}
}
