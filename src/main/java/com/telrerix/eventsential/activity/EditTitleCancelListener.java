/*
 * Cancel handler for the title dialog. It does nothing, so the dialog closes and the stored title
 * stays unchanged.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

class EditTitleCancelListener implements DialogInterface.OnClickListener {
	
	final EditTitleClickListener owner;
	
	EditTitleCancelListener(EditTitleClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Do nothing
	}

}
