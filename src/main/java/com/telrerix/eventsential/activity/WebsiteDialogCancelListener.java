package com.telrerix.eventsential.activity;

import android.content.DialogInterface;

/*
 * Listener for cancel button of editing a website in ProfileEditActivity.
 */
class WebsiteDialogCancelListener implements DialogInterface.OnClickListener {

    final WebsiteEditClickListener owner;


    WebsiteDialogCancelListener(
            final WebsiteEditClickListener owner) {
        this.owner = owner;
    }

    /**
     * Cancel changes nothing; the dialog closes on its own and the person record keeps its old
     * website.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Do nothing
    }
}
