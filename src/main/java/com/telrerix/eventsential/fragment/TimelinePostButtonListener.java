/*
 * Click handler that opens the owner's sales pitch under the "TimelinePost" key on every tap, with
 * no login check here.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

class TimelinePostButtonListener implements View.OnClickListener
{
  final TimelineFragment owner;
  
  TimelinePostButtonListener(TimelineFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    owner.openSalesPitch("TimelinePost");
  }
}
