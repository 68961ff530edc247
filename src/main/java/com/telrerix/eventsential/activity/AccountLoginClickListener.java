/*
 * Opens AccountSignupActivity in login mode from the sales pitch screen, carrying over the pitch
 * screen's one-time-upgrade flag and tenant id, then finishes the pitch screen so it is not left
 * underneath.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class AccountLoginClickListener implements View.OnClickListener {
    final AccountSalesPitchActivity activity;

    AccountLoginClickListener(AccountSalesPitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), AccountSignupActivity.class);
        intent.putExtra("AccountAction", "AccountLogin");
        if (activity.isOneTimeUpgrade) {
            intent.putExtra("IsOneTimeUpgrade", true);
        }
        // TenantID is added only when positive, so a zero or negative id leaves the extra out
        // rather than passing it on.
        if (activity.tenantId > 0) {
            intent.putExtra("TenantID", activity.tenantId);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
