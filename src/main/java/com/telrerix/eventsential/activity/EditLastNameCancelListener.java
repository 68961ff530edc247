/*
 * Cancel handler for the last-name dialog. It does nothing, so the stored family name stays
 * unchanged.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

class EditLastNameCancelListener implements DialogInterface.OnClickListener {
	
	final EditLastNameClickListener owner;
	
	EditLastNameCancelListener(EditLastNameClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Do nothing
	}

}
