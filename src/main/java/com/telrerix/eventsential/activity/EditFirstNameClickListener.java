/*
 * Opens the first-name dialog, prefilled with the person's current given name. Its Save and Cancel
 * buttons are wired to the matching handlers, and the confirm handler reads the same EditText
 * shown here.
 */
package com.telrerix.eventsential.activity;

import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telrerix.eventsential.R;

class EditFirstNameClickListener implements View.OnClickListener {
	
	final ProfileEditActivity activity;
	
	EditFirstNameClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Inflated without a parent because the dialog itself hosts the view.
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edittext, null);
		EditText editText = (EditText) dialogView.findViewById(R.id.editText);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | 
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// A given name is appended only when it is non-empty, so a null or empty name leaves the
		// field blank.
		if(!TextUtils.isEmpty(activity.person.getGivenName())){
			editText.append(activity.person.getGivenName());
		}
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.ProfileEditFirstNameLabel))
				.setView(dialogView)
				.setPositiveButton(activity.getString(R.string.Save), new EditFirstNameConfirmListener(this, editText))
				.setNegativeButton(android.R.string.cancel, new EditFirstNameCancelListener(this))
				.show();
	}

}
