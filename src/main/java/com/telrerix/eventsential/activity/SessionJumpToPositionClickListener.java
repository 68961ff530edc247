package com.telrerix.eventsential.activity;

import android.view.View;

/*
 * Click listener for jumping to the up-next position in the list.
 */
class SessionJumpToPositionClickListener implements View.OnClickListener {

    final SessionPickerActivity activity;

    SessionJumpToPositionClickListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * Both jump indicators are cleared before scrolling to the up-next row.
     */
    @Override
    public void onClick(final View view) {
        activity.showTopJump = activity.showBottomJump = false;
        activity.scheduleList.smoothScrollToPosition(activity.upNextPosition);
    }
}
