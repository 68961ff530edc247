/*
 * Toggles whether a session is selected from the speaker detail screen: the new state is logged
 * through the fragment with the session key, then the icon and stored flag on the tapped ImageView
 * are swapped.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.telrerix.eventsential.R;

class SessionSelectionClickListener implements View.OnClickListener {

    final SpeakerDetailFragment fragment;
    final String sessionKey;

    SessionSelectionClickListener(SpeakerDetailFragment fragment, String sessionKey) {
        this.fragment = fragment;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onClick(View v) {
        try {
            final Long sessionId = (Long)v.getTag(R.id.scheduleListItemId);
            final Integer selectedTag = (Integer) v
                    .getTag(R.id.scheduleListItemIsSelected);
            // Only a stored 1 counts as selected, so 1 becomes 0 and 0 or any other value becomes
            // 1; a missing tag throws here and nothing changes.
            final Integer selected = selectedTag.intValue() == 1 ? 0 : 1;

            fragment.logInterestLevel(sessionId, sessionKey, selected);

            ((ImageView) v).setImageDrawable(selected.intValue() == 1 ?
                    fragment.scheduleSelectedIcon :
                    fragment.scheduleUnselectedIcon);
            // Storing the new flag lets the next tap toggle back; this runs after logging, so a
            // failed log leaves the icon and flag as they were.
            v.setTag(R.id.scheduleListItemIsSelected, selected);
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        } catch (final Exception e) {
            Log.e("SpeakerDetailFragment",
                    "Exception caught while attempting to update session selection: "
                            + e.getMessage());
            if (e.getMessage() == null)
                e.printStackTrace();
        }
    }
}
