/*
 * Click handler that moves the signup screen to RESET mode. It first zeroes the container's
 * appearing-change delay and clears errors left by the previous form.
 */
package com.telrerix.eventsential.activity;

import android.animation.LayoutTransition;
import android.view.View;

class AccountSignupResetClickListener implements View.OnClickListener {
    final AccountSignupActivity activity;
    AccountSignupResetClickListener(AccountSignupActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        // Switch forms without the default layout change delay
        LayoutTransition transition = activity.formContainer.getLayoutTransition();
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        activity.formContainer.setLayoutTransition(transition);
        // Clearing comes before setMode so error text from the form being left is gone when the
        // RESET form appears.
        activity.clearErrors();
        activity.setMode(AccountSignupActivity.AccountMode.RESET);
    }
}
