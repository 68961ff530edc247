/*
 * Offers to call the speaker: the text in the fragment's phoneView becomes a tel: Uri passed to an
 * ACTION_DIAL intent, which opens the dialer with the number filled in rather than placing the
 * call. Parse and launch failures are logged and end in the same short toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class SpeakerPhoneClickListener implements View.OnClickListener {

    final SpeakerDetailFragment fragment;

    SpeakerPhoneClickListener(SpeakerDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        try {
            Uri phone = null;

            try {
                // The displayed text is used unchanged, so spaces or other separators stay in the
                // Uri.
                phone = Uri.parse("tel:"
                        + fragment.phoneView.getText().toString());
            } catch (Exception up) {
                Log.w("SpeakerDetailFragment",
                        "Unable to parse speaker's phone number: "
                                + up.getMessage());
                // Exceptions without a message get their stack trace printed, since the log line
                // would otherwise carry only null.
                if (up.getMessage() == null)
                    up.printStackTrace();

                phone = null;
            }

            if (phone != null) {
                final Intent callIntent = new Intent(Intent.ACTION_DIAL,
                        phone);
                fragment.startActivity(callIntent);
            } else if (fragment.getActivity() != null) {
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToDialNumber),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            Log.w("SpeakerDetailFragment",
                    "Unable to parse speaker's phone number: "
                            + e.getMessage());
            if (e.getMessage() == null)
                e.printStackTrace();

            // Skipped when the fragment is detached, as the toast has no context then.
            if (fragment.getActivity() != null)
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToDialNumber),
                        Toast.LENGTH_SHORT)
                        .show();
        }
    }
}
