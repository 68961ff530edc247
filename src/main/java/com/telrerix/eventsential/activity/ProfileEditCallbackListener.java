/*
 * Yes/no dialog callback for the edit screen. Confirming dismisses the dialog and then finishes
 * the activity. Cancelling only dismisses it, so editing continues.
 */
package com.telrerix.eventsential.activity;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class ProfileEditCallbackListener implements ConfirmCallback {

	final ProfileEditActivity activity;
	
	ProfileEditCallbackListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		activity.dismissYesNoDialog();
		activity.finish();
	}

	@Override
	public void onCancel() {
		activity.dismissYesNoDialog();
	}

}
