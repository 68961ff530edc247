package com.telrerix.eventsential.activity;

import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telrerix.eventsential.R;

/*
 * Used in ProfileEditActivity. Displays a dialog for editing the person's
 * website.
 */
class WebsiteEditClickListener implements View.OnClickListener {

    final ProfileEditActivity activity;

    WebsiteEditClickListener(final ProfileEditActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final View dialogView) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // A null parent is passed because the dialog supplies the container through setView.
        View editTextView = inflater.inflate(R.layout.dialog_edittext, null);
        String actionTitle;
        String positiveText;
        EditText editText = (EditText)
                editTextView.findViewById(R.id.editText);
        // The URI variation asks the keyboard for URL-friendly keys.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        if (!TextUtils.isEmpty(activity.person.getWebsiteUrl())) {
            editText.append(activity.person.getWebsiteUrl());
            actionTitle = activity.getString(
                    R.string.ProfileModifyWebsiteDialogTitle);
            positiveText = activity.getString(R.string.Save);
        } else {
            editText.append("http://");
            actionTitle = activity.getString(
                    R.string.ProfileAddWebsiteDialogTitle);
            positiveText = activity.getString(R.string.Add);
        }
        // The same EditText instance goes to the save listener, so the saved text is the text at
        // click time.
        new AlertDialog.Builder(activity).setTitle(actionTitle)
                .setView(editTextView)
                .setPositiveButton(positiveText,
                        new WebsiteDialogSaveListener(this, editText))
                .setNegativeButton(android.R.string.cancel,
                        new WebsiteDialogCancelListener(this)).show();
    }
}
