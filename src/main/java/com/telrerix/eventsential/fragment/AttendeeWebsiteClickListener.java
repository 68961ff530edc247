/*
 * Opens the attendee's website in a viewer app when the website field of a SocialProfileFragment
 * is tapped. The text is read from profileWebsiteView at click time and given an http scheme if it
 * lacks one. It is then parsed and sent as an ACTION_VIEW intent. A parse failure leaves the URI
 * null and shows a URL-error toast. Any other exception, including one thrown while starting the
 * activity, is caught, logged, and reported with the same toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class AttendeeWebsiteClickListener implements View.OnClickListener {

    /**
     * Owning fragment; the website view and context are read from it on each click.
     */
    final SocialProfileFragment fragment;

    AttendeeWebsiteClickListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        try {
            String website = fragment.profileWebsiteView.getText().toString();
            if (!website.startsWith("http")) {
                website = "http://" + website;
            }

            // Left null when parsing throws, so the code below shows the toast instead of starting
            // an activity.
            Uri data = null;
            try {
                data = Uri.parse(website);
            } catch (Exception ex) {
                Log.w("SocialProfileFragment",
                        "Unable to parse attendee's website: " + ex.getMessage());
                // Prints a stack trace only when there is no message to log.
                if (ex.getMessage() == null) {
                    ex.printStackTrace();
                }
            }

            if (data != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, data);
                fragment.startActivity(i);
            } else if (fragment.getActivity() != null) {
                // A toast needs an attached activity; without one the failure is only logged.
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadURL),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment",
                    "Unable to open attendee's website: " + ex.getMessage());
            if (ex.getMessage() == null) {
                ex.printStackTrace();
            }

            // Same attached-activity guard as above before reporting the outer failure.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadURL),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }
}
