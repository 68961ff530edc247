/*
 * Click handler that reads a Long id from the clicked view's default tag and opens the owning
 * fragment's speaker detail for it.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class ShowDetailListener implements View.OnClickListener {
	
	final SessionDetailFragment owner;
	
	ShowDetailListener(SessionDetailFragment owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		Long showId = (Long)view.getTag();
		owner.openSpeakerDetail(showId);
	}
}
