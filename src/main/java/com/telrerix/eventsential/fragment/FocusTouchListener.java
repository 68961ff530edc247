/*
 * Gives the touched view focus on press and on release if it does not have it yet, and returns
 * false so the view still handles the touch itself.
 */
package com.telrerix.eventsential.fragment;

import android.view.MotionEvent;
import android.view.View;

class FocusTouchListener implements View.OnTouchListener {
	final AlertDetailFragment touchedView;

	FocusTouchListener(AlertDetailFragment touchedView) {
		this.touchedView = touchedView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) {
				v.requestFocus();
			}
			break;
		}
		return false;
	}
}
