/*
 * Cancel handler for the phone dialog. It does nothing, so the dialog closes and the stored number
 * stays unchanged.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

class EditPhoneCancelListener implements DialogInterface.OnClickListener {
	
	final EditPhoneClickListener owner;
	
	EditPhoneCancelListener(EditPhoneClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Do nothing
	}

}
