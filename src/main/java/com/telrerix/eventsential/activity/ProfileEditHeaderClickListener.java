/*
 * Passes a tap on its view to the activity's openGalleryIntent and keeps no state of its own.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class ProfileEditHeaderClickListener implements View.OnClickListener {
	
	final ProfileEditActivity activity;
	
	ProfileEditHeaderClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openGalleryIntent();
	}
}
