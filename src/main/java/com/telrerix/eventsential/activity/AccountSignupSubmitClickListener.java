/*
 * Submit handler for the account screen. Only when the activity's validateForm returns true does
 * it disable the submit button, hide the soft keyboard, and dispatch on the current mode to
 * signup, login or resetPassword.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AccountSignupSubmitClickListener implements View.OnClickListener {
    final AccountSignupActivity activity;
    AccountSignupSubmitClickListener(AccountSignupActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        if (activity.validateForm()) {
            // Disabling the button before dispatch keeps a second tap from starting another
            // request while this one runs.
            activity.submitButton.setEnabled(false);
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.submitButton.getWindowToken(), 0);
            // LOGIN and RELOGIN both go to login(), and RESET goes to resetPassword().
            switch (activity.mode) {
                case SIGNUP:
                    activity.signup();
                    break;
                case LOGIN:
                    activity.login();
                    break;
                case RELOGIN:
                    activity.login();
                    break;
                case RESET:
                    activity.resetPassword();
                    break;
            }
        }
    }
}
