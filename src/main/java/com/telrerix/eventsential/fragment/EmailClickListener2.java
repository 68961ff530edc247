/*
 * Opens an email draft to the roster attendee when the roster email field of a
 * SocialProfileFragment is tapped. The address is read from rosterEmailView at click time and
 * prefixed with the mailto scheme. It is then sent as an ACTION_VIEW intent. A parse failure
 * leaves the URI null, and any other exception is caught and logged. Both failure paths show the
 * ErrorUnableToLoadURL toast when an activity is attached.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class EmailClickListener2 implements View.OnClickListener {

    /**
     * Owning fragment; rosterEmailView and the context are taken from it on each click.
     */
    final SocialProfileFragment fragment;

    EmailClickListener2(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        try {
            // Null means parsing failed, which sends control to the toast branch below.
            Uri data = null;
            try {
                data = Uri.parse("mailto:" + fragment.rosterEmailView.getText().toString());
            } catch (Exception ex) {
                Log.w("SocialProfileFragment",
                        "Unable to parse roster attendee's email: " + ex.getMessage());
                // Prints a stack trace only when the exception has no message.
                if (ex.getMessage() == null) {
                    ex.printStackTrace();
                }
            }

            if (data != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, data);
                fragment.startActivity(i);
            } else if (fragment.getActivity() != null) {
                // Skipped when the fragment is detached, since the toast needs an activity
                // context.
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadURL),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment",
                    "Unable to open a new email message for this roster attendee: " + ex.getMessage());
            if (ex.getMessage() == null) {
                ex.printStackTrace();
            }

            // Same detached-fragment guard before reporting the outer failure.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadURL),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }
}
