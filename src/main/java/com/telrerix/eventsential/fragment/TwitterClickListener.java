/*
 * Opens a Twitter profile URL, stored as the R.id.url tag on the tapped view, in a viewer app
 * through an ACTION_VIEW intent. If parsing yields null, a profile-error toast is shown. Any
 * exception, such as a missing tag or no app to handle the intent, is logged and reported with the
 * same toast. The toast appears only when the fragment has an activity.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class TwitterClickListener implements View.OnClickListener {

    final SocialProfileFragment fragment;

    TwitterClickListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        try {
            // The URL must be placed on the view under R.id.url by the code that builds it; this
            // listener does not add a scheme.
            String profileURL = (String) view.getTag(R.id.url);

            Uri data = Uri.parse(profileURL);

            if (data != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, data);
                fragment.startActivity(i);
            } else if (fragment.getActivity() != null) {
                // A toast needs an attached activity; a detached fragment skips it.
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadProfile),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception ex) {
            // A missing tag makes parsing fail and lands here, as does a failure to start the
            // activity.
            Log.e("SocialProfileFragment", "Failed to open Twitter profile: " + ex.getMessage());

            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadProfile),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
