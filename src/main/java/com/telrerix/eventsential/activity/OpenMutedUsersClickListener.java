/*
 * Opens the muted-users list from the profile screen only when activity.mutedUserCount is above
 * zero. With a count of 0, the tap is ignored without any message.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;

class OpenMutedUsersClickListener implements View.OnClickListener {

  final ProfileActivity activity;

  OpenMutedUsersClickListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    if(activity.mutedUserCount > 0L){
      Intent listIntent = new Intent(activity, MutedUsersActivity.class);
      activity.startActivity(listIntent);
    }
  }
  
}
