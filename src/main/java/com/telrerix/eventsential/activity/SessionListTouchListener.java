package com.telrerix.eventsential.activity;

import android.view.MotionEvent;
import android.view.View;

/*
 * Touch listener that passes events to the gesture detector while the tag
 * filter panel is open.
 */
class SessionListTouchListener implements View.OnTouchListener {

    final SessionPickerActivity activity;

    SessionListTouchListener(final SessionPickerActivity activity) {
        this.activity = activity;
    }

    /**
     * While the filter panel is open, touches go to the gesture detector and are consumed, so the
     * list underneath does not scroll.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        boolean consumed = false;
        if (activity.filterOpen) {
            activity.gestureDetector.onTouchEvent(event);
            consumed = true;
        }
        return consumed;
    }
}
