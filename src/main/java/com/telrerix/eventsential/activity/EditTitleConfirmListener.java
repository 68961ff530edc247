/*
 * Save handler for the title dialog. It stores the trimmed entry and updates only the title label,
 * without redrawing every field.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.EditText;

import com.telrerix.eventsential.R;

class EditTitleConfirmListener implements DialogInterface.OnClickListener {
	
	final EditTitleClickListener owner;
	final EditText editText;
	
	EditTitleConfirmListener(EditTitleClickListener owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String text = editText.getText().toString().trim();
		// Stored even when empty, so the title can be cleared. Unlike organization and phone, it
		// is kept as the trimmed text, not null.
		owner.activity.person.setTitle(text);
		// An empty title shows the not-set label in italics. A real title resets the style to
		// normal, so an earlier italic state does not linger.
		if(TextUtils.isEmpty(text)){
			owner.activity.titleValue.setText(owner.activity.getString(R.string.ProfileNotSetLabel));
			owner.activity.titleValue.setTypeface(null, Typeface.ITALIC);
		} else {
			owner.activity.titleValue.setText(text);
			owner.activity.titleValue.setTypeface(null, Typeface.NORMAL);
		}
		owner.activity.hasChanges = true;
	}
}
