/*
 * Click handler that sends each click to the signup activity's handleBack and holds nothing but
 * the activity reference.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AccountSignupHeaderClickListener implements View.OnClickListener {
    final AccountSignupActivity activity;
    AccountSignupHeaderClickListener(AccountSignupActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.handleBack();
    }
}
