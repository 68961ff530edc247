/*
 * Opens the profile editor only when the session reports the network as available. Otherwise it
 * shows a short toast saying connectivity is required and stays on the profile screen.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telrerix.eventsential.R;

class OpenProfileEditClickListener implements View.OnClickListener{
	
	final ProfileActivity activity;

  OpenProfileEditClickListener(ProfileActivity activity) {
    this.activity = activity;
  }

  @Override
	public void onClick(View v) {
		if(activity.getSessionId().isNetworkAvailable()){
			Intent intent = new Intent(activity, ProfileEditActivity.class);
			activity.startActivity(intent);
		} else {
			Toast toast = Toast.makeText(activity, R.string.ErrorConnectivityRequired, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
