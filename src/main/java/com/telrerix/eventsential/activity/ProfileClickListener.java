/*
 * Click handler that starts ProfileActivity from the search activity. It does not finish the
 * search activity, so back returns to search.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class ProfileClickListener implements View.OnClickListener {


    final EventSearchActivity activity;


    ProfileClickListener(EventSearchActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }


}
