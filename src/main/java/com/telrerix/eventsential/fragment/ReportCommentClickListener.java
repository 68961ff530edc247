/*
 * Click handler for reporting an item. A logged-in user gets the report dialog, and anyone else
 * gets the "ReportContent" sales pitch.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Sponsor;

class ReportCommentClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  final Sponsor item;
  
  ReportCommentClickListener(TimelineFragment.TimelineAdapter owner, Sponsor item)
  {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void onClick(View v)
  {
    // The author is looked up in socialProfilesById by the item's user id before the login check.
    // The logged-in path needs that entry to exist, because its id and full name are passed on.
    Session socialProfile = (Session)owner.fragment.socialProfilesById.get(item.getUserId());
    if(owner.fragment.isLoggedIn)
    {
      // Sends the item's comment id, the "TimelineComment" type, and the author's user id and name
      // joined by a space.
      owner.fragment.openReportContent(item.getCommentId(), "TimelineComment", socialProfile.getUserId(), socialProfile.getGivenName() + " " + socialProfile.getFamilyName()); //Open report comment/post dialog
    }
    else
    {
      owner.fragment.openSalesPitch("ReportContent");
    }
  }
}
