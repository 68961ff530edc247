/*
 * Runnable that fetches the owner's timeline, doing a full refresh when no items are loaded and
 * only new activity otherwise. It then reposts itself on the owner's handler every 60000 ms, so it
 * repeats until removed from that handler.
 */
package com.telrerix.eventsential.fragment;

class PeriodicRefreshTask implements Runnable
{
  final TimelineFragment owner;
  
  PeriodicRefreshTask(TimelineFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    if(owner.timelineItems.isEmpty())
    {
      owner.fetchTimeline(TimelineFragment.RefreshType.FULL_REFRESH);
    }
    else
    {
      owner.fetchTimeline(TimelineFragment.RefreshType.NEW_ACTIVITY);
    }
    owner.handler.postDelayed(this, 60000);
  }
}
