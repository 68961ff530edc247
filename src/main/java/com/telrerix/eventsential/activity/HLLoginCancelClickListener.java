/*
 * Finishes the HLLoginActivity screen when its view is clicked, leaving without starting any login
 * step.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class HLLoginCancelClickListener implements View.OnClickListener {
    final HLLoginActivity activity;

    HLLoginCancelClickListener(HLLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
