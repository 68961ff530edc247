/*
 * Click handler that shows a short toast with the restricted event description string. It does not
 * navigate anywhere; the activity serves only as the toast's context.
 */
package com.telrerix.eventsential.activity;

import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

/**
 * Shows a short notice that the event is restricted.
 */
class RestrictedEventClickListener implements View.OnClickListener {


    final EventDetailActivity activity;


    RestrictedEventClickListener(EventDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        Toast.makeText(activity, R.string.ContentDescriptionEventRestricted,
                Toast.LENGTH_SHORT).show();
    }


}
