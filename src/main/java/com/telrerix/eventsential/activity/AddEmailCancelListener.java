/*
 * Negative-button handler for the add-email dialog. It does nothing, so Cancel closes the dialog
 * without adding any address.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

class AddEmailCancelListener implements DialogInterface.OnClickListener {

	final AddEmailClickListener owner;
	
	AddEmailCancelListener(AddEmailClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Do nothing
	}
	
}
