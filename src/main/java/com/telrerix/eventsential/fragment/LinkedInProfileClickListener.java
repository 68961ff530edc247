/*
 * Handles a tap on a profile link: the web address in the view's R.id.url tag goes to any app that
 * can view it through an ACTION_VIEW intent, and failures are logged and shown as a short toast.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class LinkedInProfileClickListener implements View.OnClickListener {

    final SocialProfileFragment fragment;

    LinkedInProfileClickListener(SocialProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        try {
            // Needs the R.id.url tag to be a String; another type throws and goes to the catch.
            Uri webpage = Uri.parse((String) v.getTag(R.id.url));
            if (webpage != null) {
                final Intent webIntent = new Intent(
                        Intent.ACTION_VIEW,
                        webpage);
                fragment.startActivity(webIntent);
            } else if (fragment.getActivity() != null) {
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadProfile),
                        Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            Log.e("SocialProfileFragment", "Failed to open LinkedIn profile: " + e.getMessage());
            // The toast needs the fragment's activity as context, so it is skipped once
            // getActivity() returns null, leaving only the log entry.
            if (fragment.getActivity() != null)
                Toast.makeText(
                        fragment.getActivity(),
                        fragment.getString(R.string.ErrorUnableToLoadProfile),
                        Toast.LENGTH_SHORT)
                        .show();
        }
    }
}
