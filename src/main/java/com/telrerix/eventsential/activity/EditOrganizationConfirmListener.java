/*
 * Save handler for the organization dialog. Unlike the name dialogs, it accepts an empty entry and
 * clears the organization.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class EditOrganizationConfirmListener implements DialogInterface.OnClickListener {
	
	final EditOrganizationClickListener owner;
	final EditText editText;
	
	EditOrganizationConfirmListener(EditOrganizationClickListener owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = editText.getText().toString().trim();
		// Input of only spaces trims to empty and stores null.
		if(!TextUtils.isEmpty(text)){
			owner.activity.person.setOrganization(text);
		} else {
			owner.activity.person.setOrganization(null);
		}
		// Set on every Save, even when the text did not change. populateFields then redraws the
		// screen from the person.
		owner.activity.hasChanges = true;
		owner.activity.populateFields();
	}
}
