/*
 * Save handler for the last-name dialog. It writes the trimmed entry to the person, to the
 * on-screen label and to the change flag.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class EditLastNameConfirmListener implements DialogInterface.OnClickListener {
	
	final EditLastNameClickListener owner;
	final EditText editText;
	
	EditLastNameConfirmListener(EditLastNameClickListener owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = editText.getText().toString().trim();
		// Empty input is ignored, so here the family name can be changed but never cleared, and
		// hasChanges keeps its previous value.
		if(!TextUtils.isEmpty(text)){
			owner.activity.person.setFamilyName(text);
			owner.activity.lastNameValue.setText(text);
			owner.activity.hasChanges = true;
		}
	}

}
