/*
 * Hosts a SocialLikesFragment in the stub layout and hands it the list of user ids from the
 * "UserID" intent extra, under a toolbar in the event's branding color. The activity closes
 * straight away if the base class could not load the event.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.SocialLikesFragment;

import java.util.ArrayList;

public class SocialLikesActivity extends InnerActivity {
	private ArrayList<String> userIds;
	private String title;
	private String subtitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fragmentstub);
	    
	    if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
	    	finish();
	    } else {
		    // getStringArrayListExtra returns null when the extra is absent, and that null is
		    // passed on to the fragment as is.
		    userIds = getIntent().getStringArrayListExtra("UserID");
		    title = getIntent().getStringExtra("Title");
		    subtitle = getIntent().getStringExtra("Subtitle");
		    
		    int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
		    if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
		        toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
		    setupToolbar((Toolbar) findViewById(R.id.toolbar), 
			    toolbarColor, false);
			
			SocialLikesFragment likesFragment = new SocialLikesFragment();
		    Bundle extras = new Bundle(); //Transfer the extras from this intent to the fragment.
		    extras.putStringArrayList("UserID", userIds);
		    likesFragment.setArguments(extras);
		    
		    // replace keeps a single fragment in the stub, which can be found by the
		    // "SocialLikesFragment" tag.
		    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.fragmentStub, likesFragment, "SocialLikesFragment")
		    .commit();
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		int id = menuItem.getItemId();
		// The up arrow closes the screen.
		if (id == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}
}
