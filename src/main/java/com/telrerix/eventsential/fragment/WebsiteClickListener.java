/*
 * Opens the exhibitor's web link, taken from the view's tag, with ACTION_VIEW. Any failure logs a
 * warning and, when the fragment is attached, shows a long ErrorUnableToLoadAsset toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class WebsiteClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    WebsiteClickListener(ExhibitorDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        try {
            String urlString = (String) v.getTag();
            Uri intentUri = null;
            try {
                if (!urlString.startsWith("http")) {
                    urlString = "http://" + urlString;
                }
                intentUri = Uri.parse(urlString);
            } catch (Exception e) {
                // A null tag throws on startsWith and ends up here, which leaves intentUri null so
                // the toast below is shown.
                Log.w("ExhibitorDetailFragment", "Unable to open resources: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }
            if (intentUri != null) {
                this.fragment.startActivity(new Intent(Intent.ACTION_VIEW, intentUri));
            } else if (this.fragment.getActivity() != null) {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.ErrorUnableToLoadAsset), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e2) {
            // Handles failures outside the parsing step, such as a tag that is not a String or no
            // activity able to open the link.
            Log.w("ExhibitorDetailFragment", "Unable to open resources: " + e2.getMessage());
            if (e2.getMessage() == null) {
                e2.printStackTrace();
            }
            if (this.fragment.getActivity() != null) {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.ErrorUnableToLoadAsset), Toast.LENGTH_LONG).show();
            }
        }
    }
}
