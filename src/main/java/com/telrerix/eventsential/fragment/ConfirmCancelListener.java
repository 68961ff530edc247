/*
 * Yes/no callback for the discard dialog of TimelineCommentComposeFragment. Both answers dismiss
 * the dialog found under the "YesNoDialogFragment" tag, and only a yes also closes the compose
 * fragment.
 */
package com.telrerix.eventsential.fragment;

import android.util.Log;

import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;

class ConfirmCancelListener implements ConfirmCallback
{
  final TimelineCommentComposeFragment fragment;
  
  ConfirmCancelListener(TimelineCommentComposeFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onConfirm()
  {
    try
    {
      // The lookup and cast are wrapped so that a missing fragment manager or an unexpected
      // fragment type only logs a warning.
      ConfirmDialogFragment dialog = (ConfirmDialogFragment)fragment.getFragmentManager().findFragmentByTag("YesNoDialogFragment");
      if(dialog != null)
      {
        dialog.dismiss();
      }
    }
    catch(Exception e)
    {
      Log.w("TimelineCmmtCompFrag", "Could not close dialog fragment");
    }
    // close runs even when dismissing the dialog failed.
    fragment.close();
  }
  
  @Override
  public void onCancel()
  {
    try
    {
      ConfirmDialogFragment dialog = (ConfirmDialogFragment)fragment.getFragmentManager().findFragmentByTag("YesNoDialogFragment");
      if(dialog != null)
      {
        dialog.dismiss();
      }
    }
    catch(Exception e)
    {
      Log.w("TimelineCmmtCompFrag", "Could not close dialog fragment");
    }
  }
}
