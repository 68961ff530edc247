/*
 * Writes the dialog's text to the person's website when Save is pressed, then marks the profile
 * changed and refreshes the form fields.
 */
package com.telrerix.eventsential.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

/*
 * Listener for saving a website in ProfileEditActivity.
 */
class WebsiteDialogSaveListener implements DialogInterface.OnClickListener {

    final WebsiteEditClickListener owner;
    final EditText editText;


    WebsiteDialogSaveListener(
            final WebsiteEditClickListener owner,
            final EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Trimmed first: "  example.org " becomes "example.org", and whitespace alone becomes
        // empty.
        String website = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(website)) {
            owner.activity.person.setWebsiteUrl(website);
        } else {
            // A blank entry clears the website rather than storing "".
            owner.activity.person.setWebsiteUrl(null);
        }
        // Set on every save, even when the text equals the old URL.
        owner.activity.hasChanges = true;
        owner.activity.populateFields();
    }
}
