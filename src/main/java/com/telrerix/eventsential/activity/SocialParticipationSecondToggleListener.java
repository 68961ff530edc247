/*
 * Saves the show-email option of the current user's social-participation record when its switch
 * changes, then restarts social polling on the activity. Nothing happens while
 * activity.currentUser is null.
 */
package com.telrerix.eventsential.activity;

import android.util.Log;
import android.widget.CompoundButton;

import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.dao.SocialParticipationDao;

class SocialParticipationSecondToggleListener implements CompoundButton.OnCheckedChangeListener {

	final ProfileActivity activity;
	
	SocialParticipationSecondToggleListener(ProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(activity.currentUser != null){
			try {
				SocialParticipationDao dao = activity.getSessionId().getDaoSession().getSocialParticipationDao();
				// The record is looked up where EventId equals the user's id. unique() throws if
				// more than one row matches.
				Notification2 notification = dao.queryBuilder().where(SocialParticipationDao.Properties.EventId.eq(activity.currentUser.getId())).unique();
				// If no record exists, nothing is saved and polling is not restarted.
				if(notification != null){
					notification.setShowEmail(isChecked);
					dao.update(notification);
					activity.startSocialPolling();
				} else {
					Log.e("ProfileActivity", "Social participation record was not found");
				}
			} catch (Exception e) {
				// Any exception from the lookup, update or polling is only logged, and the switch
				// is not set back.
				Log.e("ProfileActivity", "Social participation record was not unique: " + e.getMessage());
			}
		}
	}
	
}
