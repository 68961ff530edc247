/*
 * Hosts a ResourcesFragment in the stub layout for one event item. It passes the "EventItemID"
 * intent extra through as the fragment's argument and titles the branded toolbar as session
 * resources. It closes at once when the base class failed to load the event.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.fragment.ResourcesFragment;

public class ResourcesActivity extends InnerActivity {
	private Session2 session = null;
	private Long eventItemId = 0L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fragmentstub);
	    
	    if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
	    	finish();
	    } else {
		    // Defaults to 0 when the intent carries no id, and the fragment receives that value
		    // unchanged.
		    eventItemId = getIntent().getLongExtra("EventItemID", 0);

		    int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
		    if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
		        toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
		    ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), 
					toolbarColor, false);
		    
		    //Create the fragment to show and inflate it in the StubView.
		    ResourcesFragment resourcesFragment = new ResourcesFragment();
		    Bundle extras = new Bundle(); //Transfer the extras from this intent to the fragment.
		    extras.putLong("EventItemID", eventItemId);
		    resourcesFragment.setArguments(extras);
	    
		    // replace rather than add, so the stub holds a single resources fragment, tagged
		    // "SessionResourcesFragment".
		    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.fragmentStub, resourcesFragment, "SessionResourcesFragment")
		    .commit();
		    if (actionBar != null) {actionBar.setTitle(getString(R.string.ActivityTitleSessionResources));}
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
