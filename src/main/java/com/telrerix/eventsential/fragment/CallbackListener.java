/*
 * Dialog callback for SessionDetailFragment that does nothing on confirm and, on cancel, has the
 * owning fragment re-run its social approval check.
 */
package com.telrerix.eventsential.fragment;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class CallbackListener implements ConfirmCallback {

	final SessionDetailFragment owner;
	
	CallbackListener(SessionDetailFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onConfirm() {}

	@Override
	public void onCancel() {
		owner.checkSocialApproval();
	}
}
