/*
 * Passes the URL stored as the clicked view's tag to ExhibitorDetailFragment.openWebsite. Any
 * exception is only logged, and no message is shown to the user.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.view.View;

class ExhibitorUrlClickListener implements View.OnClickListener {

	final ExhibitorDetailFragment fragment;

	ExhibitorUrlClickListener(ExhibitorDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		try {
			String url = (String)v.getTag();
			fragment.openWebsite(url);
		} catch (Exception exc) {
			Log.e("ExhibitorDetailFragment", "Failed to open URL: " + exc.getMessage());
		}
	}
}
