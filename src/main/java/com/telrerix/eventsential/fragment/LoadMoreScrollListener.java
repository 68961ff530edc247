/*
 * Scroll listener that asks the owner for the next page of timeline items when the last row comes
 * into view, using the owner's reloadPending flag so that each bottom reach triggers only one
 * request.
 */
package com.telrerix.eventsential.fragment;

import android.widget.AbsListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener
{
  final TimelineFragment owner;
  
  LoadMoreScrollListener(TimelineFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // Zero visible items means the list is not laid out yet, so nothing is checked.
    if(owner.hasMoreItems && visibleItemCount != 0)
    {
      // Example: first visible 10 with 5 visible gives 15; with 15 items in total, the bottom is
      // reached and LOAD_MORE is fetched.
      int lastVisible = firstVisibleItem + visibleItemCount;
      if(lastVisible == totalItemCount && !owner.reloadPending)
      {
        owner.reloadPending = true;
        owner.fetchTimeline(TimelineFragment.RefreshType.LOAD_MORE);
      }
      else if(owner.reloadPending)
      {
        // The flag clears only after the last row leaves view, for example when the total grows to
        // 25 after the load, which allows the next request.
        if(lastVisible < totalItemCount)
        {
          owner.reloadPending = false;
        }
      }
    }
  }
  
}
