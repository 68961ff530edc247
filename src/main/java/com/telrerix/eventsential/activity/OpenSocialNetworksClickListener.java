/*
 * Opens the social-networks screen only when the session reports the network as available.
 * Otherwise it shows the same short connectivity-required toast as the profile-edit link, and the
 * tap does nothing else.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class OpenSocialNetworksClickListener implements View.OnClickListener {
  
	final ProfileActivity activity;

  OpenSocialNetworksClickListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
  	if(activity.getSessionId().isNetworkAvailable()){
  		Intent intent = new Intent(activity, ProfileSocialNetworksActivity.class);
			activity.startActivity(intent);
  	} else {
  		Toast toast = Toast.makeText(activity, R.string.ErrorConnectivityRequired, Toast.LENGTH_SHORT);
			toast.show();
		}
  }
    
}
