/*
 * Positive-button handler for the add-email dialog that passes the trimmed entry to the activity's
 * addEmail.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class AddEmailConfirmListener implements DialogInterface.OnClickListener {
	
	final AddEmailClickListener owner;
	final EditText editText;
	
	AddEmailConfirmListener(AddEmailClickListener owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = editText.getText().toString().trim();
		// Blank input is dropped, so an entry of only spaces trims to empty and nothing is added.
		if(!TextUtils.isEmpty(text)){
			owner.activity.addEmail(text);
		}
	}
}
