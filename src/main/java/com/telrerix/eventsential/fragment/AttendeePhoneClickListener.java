/*
 * Opens the phone dialer for the attendee shown in a SocialProfileFragment when the phone field is
 * tapped. The number is read from the fragment's profilePhoneView at click time and prefixed with
 * the tel scheme. It is then sent as an ACTION_DIAL intent, which fills in the dialer without
 * placing the call. A parse failure leaves the URI null and shows a dial-error toast. Any other
 * exception is caught by the outer block, logged, and reported with the same toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class AttendeePhoneClickListener implements View.OnClickListener {

    /**
     * Owning fragment whose phone view and context are read on each click.
     */
    final SocialProfileFragment fragment;

    AttendeePhoneClickListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        try {
            // Remains null if parsing throws, routing control to the toast branch rather than the
            // intent.
            Uri data = null;
            try {
                data = Uri.parse("tel:" + fragment.profilePhoneView.getText().toString());
            } catch (Exception ex) {
                Log.w("SocialProfileFragment",
                        "Unable to parse attendee's phone number: " + ex.getMessage());
                // Prints a stack trace only when the exception carries no message to log.
                if (ex.getMessage() == null) {
                    ex.printStackTrace();
                }
            }

            if (data != null) {
                Intent i = new Intent(Intent.ACTION_DIAL, data);
                fragment.startActivity(i);
            } else if (fragment.getActivity() != null) {
                // The toast is skipped when the fragment has no activity, since there is no
                // context to show it in.
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToDialNumber),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            Log.w("SocialProfileFragment",
                    "Unable to parse attendee's phone number: " + ex.getMessage());
            if (ex.getMessage() == null) {
                ex.printStackTrace();
            }

            // Same detached-fragment guard as above before showing the dial error.
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToDialNumber),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }
}
