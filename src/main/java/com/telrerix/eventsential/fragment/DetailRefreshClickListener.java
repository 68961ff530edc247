/*
 * Passes a click on whatever view it is attached to straight to the profile fragment's startLogin.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

/**
 * Starts the login when clicked
 */
class DetailRefreshClickListener implements View.OnClickListener {
	final HlProfileFragment detailFragment;

	DetailRefreshClickListener(HlProfileFragment detailFragment) {
		this.detailFragment = detailFragment;
	}

	@Override
	public void onClick(View v) {
		detailFragment.startLogin();
	}

}
