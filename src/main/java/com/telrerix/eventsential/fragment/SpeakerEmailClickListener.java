/*
 * Starts a new message to the speaker: the text of the fragment's emailView is turned into a
 * mailto: Uri and handed to an ACTION_VIEW intent. A parse failure nulls the Uri and a launch
 * failure is caught outside, and both paths end in the same short error toast when an activity is
 * present.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class SpeakerEmailClickListener implements View.OnClickListener {

    final SpeakerDetailFragment fragment;

    SpeakerEmailClickListener(SpeakerDetailFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            Uri email = null;

            try {
                // The text is appended as shown on screen, so empty text yields a bare mailto:
                // Uri.
                email = Uri.parse("mailto:"
                        + fragment.emailView.getText().toString());
            } catch (Exception ue) {
                Log.w("SpeakerDetailFragment",
                        "Unable to parse speaker's email: " + ue.getMessage());
                // With no message the log line alone would say null, so the stack trace is printed
                // as well.
                if (ue.getMessage() == null)
                    ue.printStackTrace();

                email = null;
            }

            if (email != null) {
                final Intent mailIntent = new Intent(
                        Intent.ACTION_VIEW, email);
                // Throws when no app handles mailto:, which the outer catch turns into the toast.
                fragment.startActivity(mailIntent);
            } else if (fragment.getActivity() != null) {
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadEmail),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            Log.w("SpeakerDetailFragment",
                    "Unable to open a new email message: " + e.getMessage());
            if (e.getMessage() == null)
                e.printStackTrace();

            if (fragment.getActivity() != null)
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadEmail),
                        Toast.LENGTH_SHORT)
                        .show();
        }
    }
}
