/*
 * Each click calls closeFilterPanel on the exhibitors fragment, the same action as
 * ReloadClickListener.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class RetryClickListener2 implements View.OnClickListener {
    final ExhibitorsFragment fragment;

    RetryClickListener2(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.closeFilterPanel();
    }
}
