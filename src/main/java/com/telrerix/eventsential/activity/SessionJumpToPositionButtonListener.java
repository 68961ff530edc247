/*
 * Clears both jump flags, then smooth-scrolls the schedule list to the activity's upNextPosition.
 */
package com.telrerix.eventsential.activity;

import android.view.View;

class SessionJumpToPositionButtonListener implements View.OnClickListener {

    final SessionPickerActivity activity;

    SessionJumpToPositionButtonListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // The scroll listener recomputes these flags while the list moves.
        activity.showTopJump = activity.showBottomJump = false;
        activity.scheduleList.smoothScrollToPosition(activity.upNextPosition);
    }
}
