/*
 * Click handler that switches the signup screen to a login form. It zeroes the appearing-change
 * start delay on the form container's transition, clears any shown errors, then sets the mode.
 */
package com.telrerix.eventsential.activity;

import android.animation.LayoutTransition;
import android.view.View;

class AccountSignupLoginClickListener implements View.OnClickListener {
    final AccountSignupActivity activity;
    AccountSignupLoginClickListener(AccountSignupActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        // Switch forms without the default layout change delay
        LayoutTransition transition = activity.formContainer.getLayoutTransition();
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        activity.formContainer.setLayoutTransition(transition);
        activity.clearErrors();
        // The activity's isReloginPrompt flag picks RELOGIN over LOGIN, and the submit handler
        // sends both modes to login().
        if (activity.isReloginPrompt) {
            activity.setMode(AccountSignupActivity.AccountMode.RELOGIN);
        } else {
            activity.setMode(AccountSignupActivity.AccountMode.LOGIN);
        }
    }
}
