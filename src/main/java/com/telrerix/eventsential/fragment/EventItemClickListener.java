/*
 * Click handler that reads a Long event item id from the clicked view's eventItemId tag and opens
 * that item through the adapter's fragment. A missing, zero or negative id does nothing.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.R;

class EventItemClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  
  EventItemClickListener(TimelineFragment.TimelineAdapter owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    Long itemId = (Long)v.getTag(R.id.eventItemId);
    if(itemId != null && itemId > 0)
    {
      owner.fragment.openEventItem(itemId);
    }
  }
}
