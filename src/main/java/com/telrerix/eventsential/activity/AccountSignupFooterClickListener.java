/*
 * Click handler that passes every click on its view to the signup activity's handleBack and keeps
 * no state of its own.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class AccountSignupFooterClickListener implements View.OnClickListener {
    final AccountSignupActivity activity;
    AccountSignupFooterClickListener(AccountSignupActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        activity.handleBack();
    }
}
