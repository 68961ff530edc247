/*
 * Gives the touched view focus on touch down and touch up if it does not already have it.
 */
package com.telrerix.eventsential.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the touched view focus on touch down and up.
 */
class ExternalWebTouchListener implements View.OnTouchListener {


    final EventAuthExternalActivity activity;


    ExternalWebTouchListener(EventAuthExternalActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) v.requestFocus();
                break;
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }


}
