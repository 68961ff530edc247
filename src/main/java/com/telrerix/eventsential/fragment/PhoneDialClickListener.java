/*
 * Opens the dialer prefilled with the number held in the clicked view's tag; ACTION_DIAL places no
 * call until the user confirms it in the dialer, and failures show a toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Listens for a click on a phone number
 */
class PhoneDialClickListener implements View.OnClickListener {
	final HlProfileFragment detailFragment;

	PhoneDialClickListener(HlProfileFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	@Override
	public void onClick(View v) {
		Uri uri = null;
		try {
			uri = Uri.parse("tel:" + ((String) v.getTag()));
		} catch (Exception e) {			
		}
		// Errors from starting the dialer, such as no app handling the intent, end in the
		// missing-feature toast rather than the dial error.
		try {
			if (uri != null) {
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				detailFragment.startActivity(intent);
			} else {
				Toast.makeText(detailFragment.getActivity(),
						R.string.ErrorUnableToDialNumber, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(detailFragment.getActivity(),
					R.string.ErrorMissingFeature, Toast.LENGTH_LONG).show();
		}
	}

}
