/*
 * Click handler for a session's schedule icon that toggles its selection. It reads the item id and
 * current state from view tags, saves the new interest level through the fragment, then swaps the
 * icon and tag to match.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.telrerix.eventsential.R;

class SessionSelectionListener implements View.OnClickListener {
	
	final SessionDetailFragment owner;
	final String sessionId;
	
	SessionSelectionListener(SessionDetailFragment owner, String sessionId){
		this.owner = owner;
		this.sessionId = sessionId;
	}
	
	@Override
	public void onClick(View view) {
		try {
			Long scheduleItemId = (Long)view.getTag(R.id.scheduleListItemId);
			int newInterestLevelCode;
			// The tag holds 1 when selected; any other value counts as unselected, so 0 toggles to
			// 1 and 1 toggles to 0.
			int currentSelectionState = (Integer)view.getTag(R.id.scheduleListItemIsSelected);
			
			if (currentSelectionState == 1){
				
				// Selection was removed.
				newInterestLevelCode = 0;
				
			} else {
				
				// Selection was added.
				newInterestLevelCode = 1;
				
			}

			owner.setInterestLevel(scheduleItemId, sessionId, newInterestLevelCode);
			((ImageView)view).setImageDrawable(newInterestLevelCode == 1 ? owner.scheduleSelectedIcon : owner.scheduleUnselectedIcon);
			// Storing the new state in the tag lets the next click toggle it back.
			view.setTag(R.id.scheduleListItemIsSelected, newInterestLevelCode);
			
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
		} catch (Exception e){
			Log.e("SessionDetailFragment", "Exception caught while attempting to update session selection: " + e.getMessage());
			if (e.getMessage() == null) e.printStackTrace();
		}
	}
	
}
