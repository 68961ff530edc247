/*
 * Opens AccountSignupActivity in signup mode from the sales pitch screen, carrying over its
 * one-time-upgrade flag and tenant id, then finishes the pitch screen so it is not left
 * underneath.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class AccountSignupClickListener implements View.OnClickListener {
    final AccountSalesPitchActivity activity;

    AccountSignupClickListener(AccountSalesPitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), AccountSignupActivity.class);
        // The AccountAction value is the only difference from the login listener, which opens the
        // same activity with "AccountLogin".
        intent.putExtra("AccountAction", "AccountSignup");
        if (activity.isOneTimeUpgrade) {
            intent.putExtra("IsOneTimeUpgrade", true);
        }
        if (activity.tenantId > 0) {
            intent.putExtra("TenantID", activity.tenantId);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
