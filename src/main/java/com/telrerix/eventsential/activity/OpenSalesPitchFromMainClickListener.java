/*
 * Opens the account sales pitch screen from the main navigation menu; unlike the events screen
 * version, no TenantID extra is added.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class OpenSalesPitchFromMainClickListener implements View.OnClickListener {
    final MainActivity.NavMenuAdapter holder;

    OpenSalesPitchFromMainClickListener(MainActivity.NavMenuAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(holder.activity, AccountSalesPitchActivity.class);
        holder.activity.startActivity(intent);
    }
}
