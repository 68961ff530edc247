/*
 * Cancel handler for the organization dialog. It does nothing, so the dialog closes and the stored
 * organization stays unchanged.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

class EditOrganizationCancelListener implements DialogInterface.OnClickListener {
	
	final EditOrganizationClickListener owner;
	
	EditOrganizationCancelListener(EditOrganizationClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Do nothing
	}

}
