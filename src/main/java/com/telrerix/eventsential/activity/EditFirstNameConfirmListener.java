/*
 * Save handler for the first-name dialog. It writes the trimmed entry to the person, to the
 * on-screen label and to the change flag.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class EditFirstNameConfirmListener implements DialogInterface.OnClickListener {
	
	final EditFirstNameClickListener owner;
	final EditText editText;
	
	EditFirstNameConfirmListener(EditFirstNameClickListener owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = editText.getText().toString().trim();
		// Empty input is ignored, so here the given name can be changed but never cleared, and
		// hasChanges keeps its previous value.
		if(!TextUtils.isEmpty(text)){
			owner.activity.person.setGivenName(text);
			owner.activity.firstNameValue.setText(text);
			owner.activity.hasChanges = true;
		}
	}
}
