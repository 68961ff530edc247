/*
 * Item click handler for the timeline list that opens the post whose id is in the row's postId
 * tag.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.telrerix.eventsential.R;

class PostItemClickListener implements AdapterView.OnItemClickListener
{
  final TimelineFragment owner;
  
  PostItemClickListener(TimelineFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
  {
    String postId = (String)view.getTag(R.id.postId);
    // Rows without an id and rows tagged with the special "__ID_LOAD_MORE" or "__ID_OLD_CONTENT"
    // markers are ignored.
    if(!TextUtils.isEmpty(postId) && !postId.equals("__ID_LOAD_MORE") && !postId.equals("__ID_OLD_CONTENT"))
    {
      owner.openPostDetail(postId);
    }
  }
  
}
