/*
 * Click handler that finishes the sales pitch activity, returning to the activity below it in the
 * back stack.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class SalesPitchCloseClickListener implements View.OnClickListener {


    final AccountSalesPitchActivity activity;


    SalesPitchCloseClickListener(AccountSalesPitchActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // Close the sales pitch screen
        activity.finish();
    }


}
