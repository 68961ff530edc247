/*
 * Opens an email draft to the attendee shown in a SocialProfileFragment when the email field is
 * tapped. At click time the address is read from the fragment's profileEmailView and prefixed with
 * the mailto scheme. The resulting URI is then sent as an ACTION_VIEW intent through the fragment.
 * A parse failure leaves the URI null and ends in a short error toast. Any other exception, such
 * as no installed app handling the intent, is caught by the outer block, logged, and shown with
 * the same toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class AttendeeEmailClickListener implements View.OnClickListener {

    /**
     * Owning fragment; its view and context are read fresh on each click, so the listener keeps no
     * state of its own.
     */
    final SocialProfileFragment fragment;

    AttendeeEmailClickListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        try {
            // Stays null when parsing throws, which sends control to the toast branch below
            // instead of starting an activity.
            Uri data = null;
            try {
                data = Uri.parse("mailto:" + fragment.profileEmailView.getText().toString());
            } catch (Exception ex) {
                Log.w("SocialProfileFragment",
                        "Unable to parse attendee's email: " + ex.getMessage());
                // A stack trace is printed only when the exception has no message, so the log
                // still records some cause.
                if (ex.getMessage() == null) {
                    ex.printStackTrace();
                }
            }

            if (data != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, data);
                fragment.startActivity(i);
            } else if (fragment.getActivity() != null) {
                // A toast needs a live activity; when the fragment is detached the failure is only
                // logged.
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadEmail),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment",
                    "Unable to open a new email message: " + ex.getMessage());
            if (ex.getMessage() == null) {
                ex.printStackTrace();
            }

            // Same guard as above: with no attached activity there is no context for the toast.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadEmail),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }
}
