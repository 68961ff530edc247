/*
 * Click handler that opens NoteEntryActivity for the owning fragment's current session.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.NoteEntryActivity;

class NoteEntryListener implements View.OnClickListener {

	final SessionDetailFragment owner;
	
	NoteEntryListener(SessionDetailFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(owner.getActivity(), NoteEntryActivity.class);
		// The id is passed under the "SessionID" extra key, which the receiving activity must read
		// by the same name.
		intent.putExtra("SessionID", owner.sessionId);
		owner.startActivity(intent);
	}
}
