/*
 * Starts a password change from the activity's old and new password fields, but only when
 * activity.enableBeaconScanning() returns true. Otherwise the tap does nothing.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class ChangePasswordSubmitListener implements View.OnClickListener {
	
	final ProfileChangePasswordActivity activity;
	
	ChangePasswordSubmitListener(ProfileChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if(activity.enableBeaconScanning()){
			activity.startChangePassword(activity.oldPassInput.getText().toString(), activity.newPassInput.getText().toString());
			// Disabled after starting, so a repeated tap cannot start the change twice.
			activity.submitButton.setEnabled(false);
		}
	}
	
}
