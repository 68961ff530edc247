/*
 * Opens the bio editor with startActivityForResult under request code 1005, which the activity's
 * result handling must match to recognise this return.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class EditBioClickListener implements View.OnClickListener {

	final ProfileEditActivity activity;

	EditBioClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ProfileEditBioActivity.class);
		activity.startActivityForResult(intent, 1005);
	}

}
