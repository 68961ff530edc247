/*
 * Swipe-to-refresh handler that shows the spinner and requests a FULL_REFRESH of the owner's
 * timeline; nothing here turns the spinner off.
 */
package com.telrerix.eventsential.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
  final TimelineFragment owner;
  
  RefreshListener(TimelineFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onRefresh()
  {
    owner.swipeRefresh.setRefreshing(true);
    owner.fetchTimeline(TimelineFragment.RefreshType.FULL_REFRESH);
  }
}
