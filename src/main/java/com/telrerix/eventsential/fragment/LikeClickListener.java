/*
 * Click handler for a like control that responds according to the fragment's isLoggedIn flag.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class LikeClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  
  LikeClickListener(TimelineFragment.TimelineAdapter owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    // Logged-in users get the unapproved dialog; anyone else gets the sales pitch under the
    // "LikeOrComment" key.
    if(owner.fragment.isLoggedIn)
    {
      owner.fragment.showUnapprovedDialog();
    }
    else
    {
      owner.fragment.openSalesPitch("LikeOrComment");
    }
  }
}
