/*
 * Opens the exhibitor's address in Google Maps by firing ACTION_VIEW on an https maps link, with
 * the address from the view's tag passed as the q parameter.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

import java.net.URLEncoder;

class MapClickListener implements View.OnClickListener {
    final ExhibitorDetailFragment fragment;

    MapClickListener(ExhibitorDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        String addr;
        Uri intentUri;
        try {
            addr = (String) v.getTag();
            // URLEncoder form-encodes the address, so 1 Main St becomes q=1+Main+St.
            intentUri = Uri.parse("https://maps.google.com/maps?q=" + URLEncoder.encode(addr, "UTF-8"));
            Intent gmMapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
            this.fragment.startActivity(gmMapIntent);
        } catch (Exception e) {
            // Handles a null or non-String tag, the checked UnsupportedEncodingException and a
            // missing handler for the link. Each of these is logged and, when the fragment is
            // attached, shows ErrorUnableToParseAddress.
            Log.w("ExhibitorDetailFragment", "Unable to parse exhibitor's address: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            if (this.fragment.getActivity() != null) {
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.ErrorUnableToParseAddress), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
