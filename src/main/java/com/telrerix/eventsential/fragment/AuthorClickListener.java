/*
 * Click handler that reads a profile id String from the clicked view's userId tag and opens that
 * social profile through the adapter's fragment. Null or empty ids do nothing.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.R;

class AuthorClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  
  AuthorClickListener(TimelineFragment.TimelineAdapter owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v)
  {
    String profileId = (String)v.getTag(R.id.userId);
    if(!TextUtils.isEmpty(profileId))
    {
      owner.fragment.openSocialProfile(profileId);
    }
  }
}
