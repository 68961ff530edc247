/*
 * Opens ProfileActivity from the main screen's navigation menu adapter, building the intent from
 * the adapter's context and starting it through the adapter's activity.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class OpenProfileFromMainClickListener implements View.OnClickListener {
    final MainActivity.NavMenuAdapter holder;

    OpenProfileFromMainClickListener(MainActivity.NavMenuAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(holder.context, ProfileActivity.class);
        holder.activity.startActivity(intent);
    }
}
