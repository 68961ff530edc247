/*
 * Opens the fragment's unmute dialog when tapped, but only if the fragment's profile exists and
 * has a non-empty user ID. Otherwise it logs an error and does nothing.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

class UnmuteClickListener implements View.OnClickListener {

    final SocialProfileFragment fragment;

    UnmuteClickListener(SocialProfileFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {

        // The dialog needs a user to act on, so a missing profile or an empty ID stops here.
        if ((fragment.profile == null) || (TextUtils.isEmpty(fragment.profile.getUserId()))) {
            Log.e("SocialProfileFragment",
                    "User ID not found; can't unmute.");
        } else {
            fragment.showUnmuteDialog();
        }
    }
}
