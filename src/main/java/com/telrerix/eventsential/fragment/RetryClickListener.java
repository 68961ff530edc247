/*
 * Sends every click on the view it is attached to into the given DirectoryFragment's
 * onConversationsClicked method.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 *
 * Forwards clicks to the directory fragment.
 */
class RetryClickListener implements View.OnClickListener {

    final DirectoryFragment fragment;

    RetryClickListener(DirectoryFragment frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.onConversationsClicked();
    }
}
