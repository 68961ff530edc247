/*
 * Click handler for composing a timeline post. Users who are not social participants of the
 * selected event get the unapproved dialog instead of the composer.
 */
package com.telrerix.eventsential.fragment;

import android.content.Intent;
import android.view.View;

import com.telrerix.eventsential.activity.TimelinePostComposeActivity;
import com.telrerix.eventsential.account.AccountManager;

class PostComposeClickListener implements View.OnClickListener
{
  final TimelineFragment owner;
  
  PostComposeClickListener(TimelineFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    if(!AccountManager.getInstance().isSocialParticipating(owner.getAppManager().getSelectedEvent().getId()))
    {
      owner.showUnapprovedDialog();
    }
    else
    {
      Intent postComposeIntent = new Intent(owner.getActivity(), TimelinePostComposeActivity.class);
      // The event item id is passed only when it is positive.
      if(owner.eventItemId > 0)
      {
        postComposeIntent.putExtra("EventItemID", owner.eventItemId);
      }
      // The request code is 1008, and it is started from the activity, so the result goes to the
      // activity's onActivityResult.
      owner.getActivity().startActivityForResult(postComposeIntent, 1008);
    }
  }
  
}
