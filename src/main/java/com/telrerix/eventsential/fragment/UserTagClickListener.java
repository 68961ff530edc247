/*
 * Click handler for a user tag that opens the social profile whose id is the String in the view's
 * userId tag. Null or empty ids do nothing.
 */
package com.telrerix.eventsential.fragment;

import android.text.TextUtils;
import android.view.View;

import com.telrerix.eventsential.R;

class UserTagClickListener implements View.OnClickListener
{
  final TimelineFragment.TimelineAdapter owner;
  
  UserTagClickListener(TimelineFragment.TimelineAdapter owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    String profileId = (String) v.getTag(R.id.userId);
    if(!TextUtils.isEmpty(profileId))
    {
      owner.fragment.openSocialProfile(profileId);
    }
  }
}
