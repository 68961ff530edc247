/*
 * Opens the phone dialog in a modify or an add form, chosen by whether the person already has a
 * phone number. The modify form uses a Save label and prefills the field with a formatted copy of
 * the number. The add form starts empty with an Add label. Both forms share one confirm handler.
 */
package com.telrerix.eventsential.activity;

import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telrerix.eventsential.R;

class EditPhoneClickListener implements View.OnClickListener {
	
	final ProfileEditActivity activity;
	
	EditPhoneClickListener(ProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Phone keyboard. The layout is inflated without a parent because the dialog hosts the
		// view.
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edittext, null);
		EditText editText = (EditText) dialogView.findViewById(R.id.editText);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		String positiveButton = null;
		String dialogTitle = null;
		if(!TextUtils.isEmpty(activity.person.getPhoneNumber())){
			positiveButton = activity.getString(R.string.Save);
			dialogTitle = activity.getString(R.string.ProfileModifyPhoneDialogTitle);
			String phone = null;
			// From Lollipop on, the number is formatted with the region "US". Older versions use
			// the single-argument formatter.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				phone = PhoneNumberUtils.formatNumber(activity.person.getPhoneNumber(), "US");
			} else {
				phone = PhoneNumberUtils.formatNumber(activity.person.getPhoneNumber());
			}
			// If formatting yields null, the raw stored number is shown instead. Saving without
			// edits stores whatever the field holds, so a formatted copy can replace the original
			// text.
			editText.append(phone == null?activity.person.getPhoneNumber():phone);
		}else {
			positiveButton = activity.getString(R.string.Add);
			dialogTitle = activity.getString(R.string.ProfileAddPhoneDialogTitle);
		}
		// The title and positive label are the only parts that differ between the two forms.
		new AlertDialog.Builder(activity)
				.setTitle(dialogTitle)
				.setView(dialogView)
				.setPositiveButton(positiveButton, new EditPhoneConfirmListener(this, editText))
				.setNegativeButton(android.R.string.cancel, new EditPhoneCancelListener(this))
				.show();
	}

}
