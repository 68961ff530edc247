/*
 * Cancel handler for the first-name dialog. It does nothing, so the dialog closes and the stored
 * given name stays as it was.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

class EditFirstNameCancelListener implements DialogInterface.OnClickListener {
	
	final EditFirstNameClickListener owner;
	
	EditFirstNameCancelListener(EditFirstNameClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Do nothing
	}

}
