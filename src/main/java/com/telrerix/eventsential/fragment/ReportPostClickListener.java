/*
 * Click handler for reporting a timeline item. It looks up the author in socialProfilesById by the
 * item's user id, then sends a logged-in user to the report dialog and everyone else to the
 * "ReportContent" sales pitch.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Sponsor;

class ReportPostClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  final Sponsor item;
  
  ReportPostClickListener(TimelineFragment.TimelineAdapter owner, Sponsor item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public void onClick(View v) //Open report comment/post dialog
  {
    Session socialProfile = (Session)owner.fragment.socialProfilesById.get(item.getUserId());
    if(owner.fragment.isLoggedIn)
    {
      // Passes the item's comment id with the "TimelineComment" type, so the author entry must
      // exist for logged-in users.
      owner.fragment.openReportContent(item.getCommentId(), "TimelineComment", socialProfile.getUserId(), socialProfile.getGivenName() + " " + socialProfile.getFamilyName());
    }
    else
    {
      owner.fragment.openSalesPitch("ReportContent");
    }
  }
}
