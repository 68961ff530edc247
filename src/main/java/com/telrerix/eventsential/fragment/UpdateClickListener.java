/*
 * Asks the app manager to refresh the selected event's details when EventDetailFragment's update
 * button is pressed.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.Event3;

class UpdateClickListener implements View.OnClickListener {

	final EventDetailFragment fragment;

	UpdateClickListener(EventDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		Event3 e = fragment.getAppManager().getSelectedEvent();
		if (e != null) {
			// The spinner replaces the button until EventLoadedReceiver gets the load broadcast
			// for this event and swaps them back. With no selected event, nothing changes.
			fragment.updateSpinner.setVisibility(View.VISIBLE);
			fragment.updateButton.setVisibility(View.GONE);
			fragment.getAppManager().refreshEventDetails(e.getId(), e.getIsPreview(), e.getPreviewCode(), e.getLastVersion(), true, true, e.getCatchUpFrom(),
					e.getCaughtUpThrough());
		}
	}
}
