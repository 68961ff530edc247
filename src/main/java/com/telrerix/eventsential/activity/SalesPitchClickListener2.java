/*
 * Passes a tap to the activity's showOneTimeUpgradeDialog and keeps no state of its own.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class SalesPitchClickListener2 implements View.OnClickListener {
	
	final AccountSalesPitchActivity activity;

  SalesPitchClickListener2(AccountSalesPitchActivity activity) {
    this.activity = activity;
  }
	
  @Override
  public void onClick(View v) {
      activity.showOneTimeUpgradeDialog();
  }
  
}
