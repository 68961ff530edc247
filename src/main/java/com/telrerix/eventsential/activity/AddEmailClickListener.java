/*
 * Opens the add-email dialog when its view is tapped. It inflates a single-field layout, sets that
 * field up for email entry, and gives the field to the confirm handler, which reads it when Add is
 * pressed.
 */
package com.telrerix.eventsential.activity;

import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telrerix.eventsential.R;

class AddEmailClickListener implements View.OnClickListener{
	
	final ProfileEditActivity activity;
	
	AddEmailClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// No parent is passed because the dialog, not a view group, hosts the inflated layout.
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edittext, null);
		EditText editText = (EditText) dialogView.findViewById(R.id.editText);
		// Email keyboard with suggestions off. The field starts empty because this dialog only
		// adds new addresses.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | 
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.ProfileAddEmailDialogTitle))
				.setView(dialogView)
				.setPositiveButton(activity.getString(R.string.Add), new AddEmailConfirmListener(this, editText))
				.setNegativeButton(android.R.string.cancel, new AddEmailCancelListener(this))
				.show();
	}

}
