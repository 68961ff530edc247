/*
 * Opens the address kept in the clicked view's R.id.url tag through an ACTION_VIEW intent started
 * from the owning SocialProfileFragment, and shows a short error toast whenever that fails.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class FacebookProfileClickListener implements View.OnClickListener {

    /**
     * Starts the intent and, while the fragment has an activity, supplies the context for the
     * error toast.
     */
    final SocialProfileFragment fragment;

    FacebookProfileClickListener(SocialProfileFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // A tag that is not a String makes this cast throw, which the catch below reports.
            Uri webpage = Uri.parse((String)v.getTag(R.id.url));
            if (webpage != null) {
                final Intent webIntent = new Intent(
                        Intent.ACTION_VIEW,
                        webpage);
                // Throws when no installed app handles the address, which also ends in the catch.
                fragment.startActivity(webIntent);
            } else if (fragment.getActivity() != null) {
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadProfile),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
        catch (Exception e)
        {
            Log.e("SocialProfileFragment", "Failed to open Facebook profile: " + e.getMessage());
            if ( fragment.getActivity() != null)
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadProfile),
                        Toast.LENGTH_SHORT)
                        .show();
        }
    }
}
