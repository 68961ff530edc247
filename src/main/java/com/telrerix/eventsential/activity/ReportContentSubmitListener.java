/*
 * Turns the checked reason radio button into a fixed reason string and passes it to submitReport,
 * together with the mute checkbox state.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class ReportContentSubmitListener implements View.OnClickListener {
    
    final ReportContentActivity activity;
    
    ReportContentSubmitListener(final ReportContentActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // Stays null when none of the three listed buttons is checked, and that null is passed to
        // submitReport unchanged.
        String reason = null;
        int checked = activity.reasonGroup.getCheckedRadioButtonId();
        if (checked == activity.reasonSpamButton.getId()) {
            reason = "Spam";
        } else if (checked == activity.reasonInappropriateButton.getId()) {
            reason = "Inappropriate content";
        } else if (checked == activity.reasonOtherButton.getId()) {
            reason = "Other";
        }
        activity.submitReport(reason, activity.muteUserCheckBox.isChecked());
    }
}
