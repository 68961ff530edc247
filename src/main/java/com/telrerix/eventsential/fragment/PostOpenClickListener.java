/*
 * Click handler that opens post detail through the adapter's fragment, using the String in the
 * clicked view's postId tag. Nothing happens when the tag is null.
 */
package com.telrerix.eventsential.fragment;

import android.view.View;

import com.telrerix.eventsential.R;

class PostOpenClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  
  PostOpenClickListener(TimelineFragment.TimelineAdapter owner)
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
