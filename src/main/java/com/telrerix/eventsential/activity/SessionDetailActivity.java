/*
 * Shows one conference session. onCreate forwards the "SessionID" extra to a SessionDetailFragment
 * placed in the stub layout, and titles the toolbar with the session's name loaded through
 * getSession. onResume starts a timed Flurry "Schedule" event tagged with the selected event's id
 * and title, and onPause ends it, so each period the screen is visible is logged as one duration.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.fragment.SessionDetailFragment;

import java.util.HashMap;
import java.util.Map;

public class SessionDetailActivity extends InnerActivity {
	private Session2 session = null;
	private Long sessionId = 0L;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentstub);
	    
	    if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
	    	finish();
	    } else {
	    	// 0 when the extra is absent; the same value goes both to the fragment and to the
	    	// database lookup in getSession.
	    	sessionId = getIntent().getLongExtra("SessionID", 0);
	    	
		    int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
		    if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
		        toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
		    ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), 
					toolbarColor, false);
			
			//Create the fragment to show and inflate it in the StubView.
	    	SessionDetailFragment sessionDetailFragment = new SessionDetailFragment();
		    Bundle extras = new Bundle(); //Transfer the extras from this intent to the fragment.
		    extras.putLong("SessionID", sessionId);
		    sessionDetailFragment.setArguments(extras);
		    
		    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.fragmentStub, sessionDetailFragment, "SessionDetailFragment")
		    .commit();
		    
		    // getSession may return null if no row exists, in which case getName would throw.
		    Session2 eventSession = getSession();
		    if (actionBar != null) {
		    	actionBar.setTitle(eventSession.getName());
		    }
	    }
	}
	
	@Override
	public void onResume() {
	  super.onResume();
	  
	  // The parameters stay empty when no event is selected, and the event is still logged.
	  Map<String, String> logEventParameters = new HashMap<String, String>();
	  if(getSessionId().getSelectedEvent() != null) {
		  logEventParameters.put("eventID", String.valueOf(getSessionId().getSelectedEvent().getId()));
		  logEventParameters.put("eventName", getSessionId().getSelectedEvent().getTitle());
	  }
	  
	  FlurryAgent.logEvent("Schedule", logEventParameters, true); //timed = true creates an "Event" that has a duration.
	}

	@Override
	public void onPause() {
	  // Pairs with the start in onResume, and ends the event before the superclass pauses.
	  FlurryAgent.endTimedEvent("Schedule");
	  super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		int id = menuItem.getItemId();
		// The up arrow closes the screen through finishActivity.
		if (id == android.R.id.home) {
			finishActivity();
        	
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}
	
	/**
	 * Loads the row by sessionId on the first call and caches it. A null result is not cached, so
	 * later calls query again.
	 */
	private Session2 getSession() {
		if(this.session == null) {
			this.session = getSessionId().getDaoSession().getSessionDao().load(this.sessionId);
		}
		
		return this.session;
	}
	
	private void finishActivity() {
		finish();
	}
}
