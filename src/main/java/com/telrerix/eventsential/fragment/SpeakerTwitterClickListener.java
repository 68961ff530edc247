/*
 * Opens a speaker's Twitter profile: the account name in the tapped view's tag is appended to a
 * fixed https profile prefix and viewed with an ACTION_VIEW intent. A failure to build the Uri or
 * to find an app is logged and shown as a short toast when an activity is available.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class SpeakerTwitterClickListener implements View.OnClickListener {

    final SpeakerDetailFragment fragment;

    SpeakerTwitterClickListener(SpeakerDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        try {
            // The tag must be a String; another type throws and is handled by the outer catch.
            final String accountName = (String) v.getTag();
            Uri asset = null;

            try {
                // The name is appended without any trimming or checks, so the tag must hold just
                // the account name.
                asset = Uri
                        .parse("https://twitter.com/" + accountName);
            } catch (final Exception ee) {

                Log.w("SpeakerDetailFragment",
                        "Unable to open twitter profile: "
                                + ee.getMessage());
                if (ee.getMessage() == null)
                    ee.printStackTrace();

                asset = null;
            }

            if (asset != null) {
                final Intent webIntent = new Intent(
                        Intent.ACTION_VIEW, asset);
                // Throws if no app can view the profile address, landing in the outer catch.
                fragment.startActivity(webIntent);
            } else if (fragment.getActivity() != null) {
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadURL),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (final Exception e) {
            Log.w("SpeakerDetailFragment",
                    "Unable to open twitter profile: " + e.getMessage());
            if (e.getMessage() == null)
                e.printStackTrace();

            if (fragment.getActivity() != null)
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadURL),
                        Toast.LENGTH_SHORT)
                        .show();
        }
    }
}
