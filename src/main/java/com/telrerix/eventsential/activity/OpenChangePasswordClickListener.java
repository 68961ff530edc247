/*
 * Opens the password-change screen from the profile screen with a plain start, so no result comes
 * back. It does not check connectivity first.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class OpenChangePasswordClickListener implements View.OnClickListener {

	final ProfileActivity activity;

	OpenChangePasswordClickListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ProfileChangePasswordActivity.class);
		activity.startActivity(intent);
	}

}
