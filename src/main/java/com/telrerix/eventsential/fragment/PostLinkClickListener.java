/*
 * Click handler that opens post detail for the id in the clicked view's postId tag. Only a null id
 * is skipped, so an empty string is still passed on.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.R;

class PostLinkClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  
  PostLinkClickListener(TimelineFragment.TimelineAdapter owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    String postId = (String)v.getTag(R.id.postId);
    if(postId != null)
    {
      owner.fragment.openPostDetail(postId);
    }
  }
}
