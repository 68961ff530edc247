/*
 * Opens the profile edit screen only when the network is available; otherwise it stays on the
 * profile and shows a short toast saying connectivity is required.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class ProfileEditClickListener implements View.OnClickListener {
    final ProfileActivity activity;

    ProfileEditClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Connectivity is checked once, when the click happens.
        if (activity.getSessionId().isNetworkAvailable()) {
            Intent intent = new Intent(activity, ProfileEditActivity.class);
            activity.startActivity(intent);
        } else {
            Toast.makeText(
                    activity,
                    R.string.ErrorConnectivityRequired,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
