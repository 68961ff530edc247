/*
 * Opens a speaker's resource link kept as the tapped view's plain tag, adding a scheme where
 * needed, with an ACTION_VIEW intent from SpeakerDetailFragment. Errors are logged, and a long
 * toast is shown when the fragment still has an activity.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class SpeakerLinkClickListener implements View.OnClickListener {

    final SpeakerDetailFragment fragment;

    SpeakerLinkClickListener(SpeakerDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        try {
            final String link = (String) v.getTag();
            Uri asset = null;

            try {
                asset = Uri
                        .parse(link.startsWith("http") ? link : "http://" + link);
            } catch (final Exception ee) {

                Log.w("SpeakerDetailFragment", "Unable to open resources: "
                        + ee.getMessage());
                if (ee.getMessage() == null)
                    ee.printStackTrace();

                asset = null;
            }

            if (asset != null) {
                final Intent webIntent = new Intent(
                        Intent.ACTION_VIEW, asset);
                // An ActivityNotFoundException from here skips the else branch and is reported by
                // the outer catch with the same toast.
                fragment.startActivity(webIntent);
            } else if (fragment.getActivity() != null) {
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadAsset),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
        catch (final Exception e) {
            Log.w("SpeakerDetailFragment", "Unable to open resources: "
                    + e.getMessage());
            if (e.getMessage() == null)
                e.printStackTrace();

            if (fragment.getActivity() != null)
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadAsset),
                        Toast.LENGTH_LONG)
                        .show();
        }
    }
}
