/*
 * Opens the email manager for a verified address, passing the address with IsVerified set to true,
 * and raises hasNewEmail before launching.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.model.Outcome;

class VerifiedEmailClickListener implements View.OnClickListener {

	final ProfileEditActivity activity;
	final Outcome email;
	
	VerifiedEmailClickListener(ProfileEditActivity activity, Outcome email) {
		this.activity = activity;
		this.email = email;
	}

	@Override
	public void onClick(View v) {
		activity.hasNewEmail = true;
		Intent intent = new Intent(activity, ProfileManageEmailActivity.class);
		intent.putExtra("IsVerified", true);
		intent.putExtra("EmailAddress", email.getEmailAddress());
		// Request code 1007 is shared with both unverified listeners, so the result handling
		// cannot tell the three apart by the code alone.
		activity.startActivityForResult(intent, 1007);
	}
}
