/*
 * Click handler that starts AccountSalesPitchActivity from the search activity. It does not finish
 * the search activity, so back returns to search.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class SalesPitchClickListener implements View.OnClickListener {


    final EventSearchActivity activity;


    SalesPitchClickListener(EventSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Intent salesPitch = new Intent(activity,
                AccountSalesPitchActivity.class);
        activity.startActivity(salesPitch);
    }


}
