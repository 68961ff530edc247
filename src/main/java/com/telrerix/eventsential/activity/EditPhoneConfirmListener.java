/*
 * Save handler for the phone dialog, used by both the add and the modify form. It stores the
 * trimmed entry or clears the number.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class EditPhoneConfirmListener implements DialogInterface.OnClickListener {
	
	final EditPhoneClickListener owner;
	final EditText editText;
	
	EditPhoneConfirmListener(EditPhoneClickListener owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = editText.getText().toString().trim();
		// Input of only spaces trims to empty and stores null. hasChanges is then set on every
		// Save, and populateFields redraws the screen.
		if(!TextUtils.isEmpty(text)){
			owner.activity.person.setPhoneNumber(text);
		} else {
			owner.activity.person.setPhoneNumber(null);
		}
		owner.activity.hasChanges = true;
		owner.activity.populateFields();
	}
}
