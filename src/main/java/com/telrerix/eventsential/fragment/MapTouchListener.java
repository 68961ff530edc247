/*
 * While the filter panel is open, passes every touch on this view to the fragment's
 * gestureDetector and returns true so the view itself does not handle them; otherwise it returns
 * false and the view handles touches normally.
 */
package com.telrerix.eventsential.fragment;

import android.view.MotionEvent;
import android.view.View;

class MapTouchListener implements View.OnTouchListener {
    final ExhibitorsFragment fragment;

    MapTouchListener(ExhibitorsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (this.fragment.filterPanelOpen) {
            this.fragment.gestureDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }
}
