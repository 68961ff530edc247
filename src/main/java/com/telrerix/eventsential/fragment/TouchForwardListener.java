package com.telrerix.eventsential.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener {
    TouchForwardListener(final ScheduleFragment schedFrag) {
        owner = schedFrag;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent evt) {
        // while the filter panel is open, hand touches to the gesture detector and consume them
        if (owner.filterPanelOpen) {
            owner.gestureDetector.onTouchEvent(evt);
            return true;
        }

        return false;
    }

    final ScheduleFragment owner;
}
