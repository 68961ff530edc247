package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class SpeakerWebsiteClickListener implements View.OnClickListener {

    final SpeakerDetailFragment fragment;

    SpeakerWebsiteClickListener(SpeakerDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        try {
            final String link = fragment.websiteView.getText().toString();
            Uri asset = null;

            try {
                asset = Uri
                        .parse(link != null && !link.startsWith("http") ? "http://" + link
                                : link);
            } catch (final Exception ee) {
                asset = null;
                Log.w("SpeakerDetailFragment",
                        "Unable to parse speaker's website: "
                                + ee.getMessage());
                if (ee.getMessage() == null)
                    ee.printStackTrace();
            }

            if (asset != null) {
                final Intent webIntent = new Intent(
                        Intent.ACTION_VIEW, asset);
                // If no app accepts the address this throws and the outer catch shows the toast.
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
                    "Unable to open speaker's website: " + e.getMessage());
            if (e.getMessage() == null)
                e.printStackTrace();

            // The toast is shown only while the fragment has an activity to use as its context.
            if (fragment.getActivity() != null)
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadURL),
                        Toast.LENGTH_SHORT)
                        .show();
        }
    }
}
