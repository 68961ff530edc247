/*
 * Toggles a schedule row's interest level between 0 and 1 when its selection image is tapped. The
 * new level is saved through the adapter's schedule fragment, and then the image, the stored tag
 * and haptic feedback are updated on the same view. Any exception is caught and logged.
 */
package com.telrerix.eventsential.fragment;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import com.telrerix.eventsential.R;

/**
 * Main responsibilities:
 * <ul>
 *     <li>Handle user clicks on the selection button.</li>
 *     <li>Update the button image and tag after changing the interest level.</li>
 * </ul>
 */
class SessionSelectClickListener implements View.OnClickListener {
    SessionSelectClickListener(final ScheduleFragment.ScheduleAdapter scheduleAdapter, final String sessionId) {
        this.adapter = scheduleAdapter;
        // The session id is fixed for each listener and passed along with every save.
        this.sessionId = sessionId;
    }

    public void onClick(final View v) {
        try {
            final Long itemId  = (Long)v.getTag(R.id.scheduleListItemId);
            final Integer interestLevel;
            // The selected tag must be an Integer: 1 becomes 0 and any other value becomes 1. A
            // missing tag throws NullPointerException on unboxing, which is caught below.
            if ((Integer)v.getTag(R.id.scheduleListItemIsSelected) == 1) {
                interestLevel = 0;
            } else {
                interestLevel = 1;
            }

            // The level is saved before the view changes, so an exception here leaves the icon and
            // tag untouched.
            adapter.scheduleFragment.setInterestLevel(itemId, sessionId, interestLevel);

            final Drawable selDrawable;
            if (interestLevel == 1) {
                selDrawable = adapter.scheduleFragment.selectedIcon;
            } else {
                selDrawable = adapter.scheduleFragment.unselectedIcon;
            }
            final ImageView imgView = (ImageView)v;
            imgView.setImageDrawable(selDrawable);
            // Updating the tag makes the next tap toggle from the new level.
            v.setTag(R.id.scheduleListItemIsSelected, interestLevel);
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        } catch (Exception e) {
            Log.e("SchedFrag$Adap", "Exception caught while attempting to update session selection: "+e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }
    }

    final ScheduleFragment.ScheduleAdapter adapter;
    final String sessionId;
}
