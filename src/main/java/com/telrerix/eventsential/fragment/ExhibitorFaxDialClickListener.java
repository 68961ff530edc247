/*
 * Opens the dialer with the number stored as the clicked view's tag, behind a tel: URI.
 * ACTION_DIAL only fills in the number, so the user still places the call.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class ExhibitorFaxDialClickListener implements View.OnClickListener {

	final ExhibitorDetailFragment fragment;

	ExhibitorFaxDialClickListener(ExhibitorDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		try {
			// A tag of another type throws here and lands in the catch, which logs it and shows an
			// error toast if the fragment is still attached.
			String phone = (String)v.getTag();
			
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
			fragment.startActivity(intent);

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
