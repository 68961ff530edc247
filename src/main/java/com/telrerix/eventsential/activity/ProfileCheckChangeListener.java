/*
 * When a profile toggle changes, it stores a Reminder2 built from the session id in the button's
 * tag, the new checked state and the current time, then starts profile polling.
 */
package com.telrerix.eventsential.activity;

import android.widget.CompoundButton;

import com.telrerix.eventsential.Reminder2;

import java.util.Date;

class ProfileCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ProfileActivity activity;

    ProfileCheckChangeListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Long agendaSessionId = (Long)buttonView.getTag();
        // Buttons with no tag or a non-positive id are skipped, so nothing is stored and polling
        // does not start; a tag that is not a Long throws at the cast above.
        if (agendaSessionId != null && agendaSessionId > 0) {
            Reminder2 reminder = new Reminder2(agendaSessionId, isChecked,
                    new Date(), true);
            activity.getSessionId().getDaoSession().getSelectedTenantDao().insertOrReplace(reminder);
            activity.startProfilePolling();
        }
    }
}
