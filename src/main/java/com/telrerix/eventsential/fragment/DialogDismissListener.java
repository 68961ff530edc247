/*
 * Dialog callback for TimelineFragment that ignores onConfirm and restarts the owner's approval
 * check on onCancel.
 */
package com.telrerix.eventsential.fragment;

import com.telrerix.eventsential.dialogs.ConfirmCallback;

class DialogDismissListener implements ConfirmCallback
{
  final TimelineFragment owner;
  
  DialogDismissListener(TimelineFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onConfirm()
  {}

  @Override
  public void onCancel()
  {
    owner.startApprovalCheck();
  }
}
