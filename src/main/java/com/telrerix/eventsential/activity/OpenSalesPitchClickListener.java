/*
 * Opens the account sales pitch screen from the events screen, passing the current tenant id as
 * the TenantID extra; the events screen is not finished.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class OpenSalesPitchClickListener implements View.OnClickListener {
    final EventsActivity activity;

    OpenSalesPitchClickListener(EventsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, AccountSalesPitchActivity.class);
        intent.putExtra("TenantID", activity.tenantId);
        activity.startActivity(intent);
    }
}
