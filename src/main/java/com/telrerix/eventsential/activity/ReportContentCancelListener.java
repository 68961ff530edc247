/*
 * Closes the report screen on a cancel click by finishing the activity; no report is submitted.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class ReportContentCancelListener implements View.OnClickListener {
    
    final ReportContentActivity activity;
    
    ReportContentCancelListener(final ReportContentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.finish();
    }
}
