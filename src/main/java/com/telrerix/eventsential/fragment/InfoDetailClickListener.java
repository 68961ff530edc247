/*
 * Opens EventInfoDetailActivity for an info row tapped in EventDetailFragment, passing the row's
 * Long tag as the InfoID extra. For the description row that value is -1.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.EventInfoDetailActivity;

class InfoDetailClickListener implements View.OnClickListener {

	final EventDetailFragment fragment;

	InfoDetailClickListener(EventDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		// Does nothing when the fragment is detached, because both the intent and the toasts need
		// its activity.
		if (fragment.getActivity() != null) {
			try {
				Long id = (Long)v.getTag();
				// A null tag shows the unable-to-load toast. A tag that isn't a Long throws into
				// the catch, which shows the same toast.
				if (id != null) {
					Intent intent = new Intent(fragment.getActivity(), EventInfoDetailActivity.class);
					intent.putExtra("InfoID", id);
					fragment.startActivity(intent);

				} else {
					Toast.makeText( //
							fragment.getActivity(), fragment.getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_LONG).show();
				}

			} catch (Exception exc) {
				Log.w("EventDetailsFragment", "Unable to open info item: " + exc.getMessage());
				if (exc.getMessage() == null) {
					exc.printStackTrace();
				}
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_LONG).show();
			}
		}
	}
}
