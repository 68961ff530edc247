/*
 * Gives the touched WebView focus on finger down and up if it doesn't already have it.
 */
package com.telrerix.eventsential.fragment;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {

	final EventInfoDetailFragment fragment;

	WebViewTouchListener(EventInfoDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            if (!view.hasFocus()) {
                view.requestFocus();
            }
            break;
        }
        // Returning false leaves the touch unconsumed, so the WebView still scrolls, zooms and
        // follows links as usual.
        return false;
	}
}
