/*
 * Passes a tap on its view to the activity's startCameraCapture and keeps no state of its own.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class ProfileEditActionListener implements View.OnClickListener {
	
	final ProfileEditActivity activity;
	
	ProfileEditActionListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startCameraCapture();
	}

}
