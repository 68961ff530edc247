/*
 * Dialog button listener tied to an ExhibitorDetailFragment; its onClick is empty, so the button
 * runs no action of its own.
 */
package com.telrerix.eventsential.fragment;

import android.content.DialogInterface;

class DialogNoOpClickListener implements DialogInterface.OnClickListener {

	final ExhibitorDetailFragment fragment;

	DialogNoOpClickListener(ExhibitorDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(DialogInterface proxy, int whichButton) {
	}
}
