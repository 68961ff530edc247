/*
 * Opens the handout address stored in the tapped row's view tag in an external viewer with an
 * ACTION_VIEW intent, launched from the owning resources fragment. Failures are logged as warnings
 * and, if the fragment still has an activity, reported with a long toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Main responsibilities:
 * <ul>
 *   <li>On item click, open handout with intent.</li>
 * </ul>
 */
class HandoutClickListener implements AdapterView.OnItemClickListener {
    HandoutClickListener(final ResourcesFragment rframe) {
        owner = rframe;
    }

    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        try {
            // The tag must be a String; a tag of another type throws ClassCastException, which the
            // outer handler catches.
            final String value = (String)view.getTag();
            Uri valueUri = null;
            try {
                final String finalUrl = value.startsWith("http")? value: "http://"+value;
                valueUri = Uri.parse(finalUrl);
            } catch (Exception e) {
                Log.w("SessionResourcesFrag", "Unable to open handout: "+ e.getMessage());
                // The stack trace is printed only when there is no message, since the log line
                // would then carry no detail.
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }
            if (valueUri != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, valueUri);
                owner.startActivity(intent);
            } else {
                // getActivity() is null once the fragment is detached, and the toast is skipped
                // then.
                if (owner.getActivity() != null) {
                    Toast.makeText(owner.getActivity(), owner.getString(R.string.ErrorUnableToLoadAsset), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            // Catches failures outside the parse step, such as a bad tag cast or no installed
            // activity able to handle the intent.
            Log.w("SessionResourcesFrag", "Unable to open handout: "+ e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            if (owner.getActivity() != null) {
                Toast.makeText(owner.getActivity(), owner.getString(R.string.ErrorUnableToLoadAsset), Toast.LENGTH_LONG).show();
            }
        }
    }

    final ResourcesFragment owner;
}
