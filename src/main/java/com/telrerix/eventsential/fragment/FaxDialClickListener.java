/*
 * Starts the dialer with the clicked view's tag as the number behind a tel: URI, on behalf of an
 * ExhibitorDetailFragment.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class FaxDialClickListener implements View.OnClickListener {

	final ExhibitorDetailFragment fragment;

	FaxDialClickListener(ExhibitorDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		try {
			// If the tag isn't a String, or no app takes the dial intent, the exception is logged
			// and, while the fragment is attached, an error toast is shown.
			String phone = (String)v.getTag();

			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
			fragment.startActivity(dialIntent);

		} catch (Exception exc) {
			Log.w("ExhibitorDetailFragment", "Unable to parse exhibitor's fax number: " + exc.getMessage());
			if (exc.getMessage() == null) {
				exc.printStackTrace();
			}
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorUnableToDialNumber), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
