/*
 * Opens the email manager for an unverified address, passing the address with IsVerified set to
 * false, and waits for a result under request code 1007.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.model.Outcome;

class UnverifiedEmailClickListener implements View.OnClickListener {

	final ProfileEditActivity activity;
	final Outcome email;
	
	UnverifiedEmailClickListener(ProfileEditActivity activity, Outcome email) {
		this.activity = activity;
		this.email = email;
	}

	@Override
	public void onClick(View v) {
		// Set before launching, so the flag is raised even if the user comes back without changing
		// anything.
		activity.hasNewEmail = true;
		Intent intent = new Intent(activity, ProfileManageEmailActivity.class);
		intent.putExtra("IsVerified", false);
		intent.putExtra("EmailAddress", email.getEmailAddress());
		activity.startActivityForResult(intent, 1007);
	}
}
