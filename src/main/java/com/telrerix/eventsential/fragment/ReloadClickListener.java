/*
 * A click only calls the fragment's closeFilterPanel; no loading happens in this listener.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ExhibitorsFragment fragment;

    ReloadClickListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        this.fragment.closeFilterPanel();
    }
}
