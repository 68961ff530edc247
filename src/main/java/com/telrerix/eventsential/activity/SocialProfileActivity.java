/*
 * Hosts a SocialProfileFragment in the stub layout, forwarding the "id" and "UserID" string extras
 * to it as arguments under the same keys, beneath a toolbar in the event's branding color. It
 * finishes immediately when the base class failed to load the event.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.SocialProfileFragment;

public class SocialProfileActivity extends InnerActivity {
	private String id = null;
	private String userId = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fragmentstub);
	    
	    if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
	    	finish();
	    } else {
		    // Either extra is null when absent, and the fragment receives such nulls unchanged.
		    id = getIntent().getStringExtra("id");
		    userId = getIntent().getStringExtra("UserID");
		    
		    int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
		    if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
		        toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
		    setupToolbar((Toolbar) findViewById(R.id.toolbar), 
				    toolbarColor, false);
			
		    SocialProfileFragment profileFragment = new SocialProfileFragment();
		    Bundle extras = new Bundle(); //Transfer the extras from this intent to the fragment.
		    extras.putString("id", id);
		    extras.putString("UserID", userId);
		    profileFragment.setArguments(extras);
		    
		    // replace keeps one profile fragment in the stub, tagged "SocialProfileFragment".
		    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.fragmentStub, profileFragment, "SocialProfileFragment")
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
