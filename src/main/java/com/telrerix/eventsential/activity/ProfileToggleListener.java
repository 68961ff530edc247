/*
 * Saves the social-message notification switch to PreferenceStore on each change. The listener
 * also fires when the switch is set from code, which writes the preference as well.
 */
package com.telrerix.eventsential.activity;

import android.widget.CompoundButton;

import com.telrerix.eventsential.util.PreferenceStore;

class ProfileToggleListener implements CompoundButton.OnCheckedChangeListener {

	final ProfileActivity activity;
	
	ProfileToggleListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceStore.setNotifySocialMessages(activity, isChecked);
	}
	
}
