/*
 * Shows one speaker. The "SpeakerID" and "SessionID" extras are forwarded to a
 * SpeakerDetailFragment in the stub layout. The speaker row loaded through getSpeaker sets the
 * toolbar title to the speaker's name and the subtitle to company and job title. onResume starts a
 * timed Flurry "Speakers" event with the selected event's id and title, and onPause ends it.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Speaker;
import com.telrerix.eventsential.fragment.SpeakerDetailFragment;

import java.util.HashMap;
import java.util.Map;

public class SpeakerDetailActivity extends InnerActivity {
	private Speaker speaker = null;
	private Long speakerId = 0L;
	private Long sessionId = 0L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_fragmentstub);
	    
	    if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
	    	finish();
	    } else {
		    // Both default to 0 when missing; sessionId is only passed on to the fragment here.
		    speakerId = getIntent().getLongExtra("SpeakerID", 0);
		    sessionId = getIntent().getLongExtra("SessionID", 0);
		    
		    int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
		    if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
		        toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
		    ActionBar actionBar = setupToolbar((Toolbar) findViewById(R.id.toolbar), 
					toolbarColor, false);
			
	    	SpeakerDetailFragment speakerDetailFragment = new SpeakerDetailFragment();
		    Bundle extras = new Bundle(); //Transfer the extras from this intent to the fragment.
		    extras.putLong("SpeakerID", speakerId);
		    extras.putLong("SessionID", sessionId);
		    speakerDetailFragment.setArguments(extras);
		    
		    getSupportFragmentManager().beginTransaction()
		    .replace(R.id.fragmentStub, speakerDetailFragment, "SpeakerDetailFragment")
		    .commit();
		    
		    if (actionBar != null && getSpeaker() != null) {
			    // getSpeaker may return null if no row matches speakerId; the title is then
			    // left unset.
			    Speaker speaker = getSpeaker();
			    
			    actionBar.setTitle(speaker.getName());
			    
				String location = ""; //Company and/or title may be empty.
				if(!TextUtils.isEmpty(speaker.getCompany()) && !speaker.getCompany().equals("null")) { //The value may be the text "null" instead of an empty string.
					location += speaker.getCompany();
					
					// Worked cases: company X with title Y builds "X, Y"; company X alone builds
					// "X"; title Y alone, handled by the else-if below, builds "Y"; neither leaves
					// the string empty.
					if(!TextUtils.isEmpty(speaker.getTitle()) && !speaker.getTitle().equals("null")) {
						location += ", " + speaker.getTitle();
					}
				} else if(!TextUtils.isEmpty(speaker.getTitle()) && !speaker.getTitle().equals("null")) {
					location += speaker.getTitle();
				}
				
				// An empty result sets the subtitle to null, so the toolbar shows no subtitle line
				// instead of an empty one.
				if(location.length() > 0)
					actionBar.setSubtitle(location);
				else
					actionBar.setSubtitle(null);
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
	  
	  FlurryAgent.logEvent("Speakers", logEventParameters, true); //timed = true creates an "Event" that has a duration.
	}

	@Override
	public void onPause() {
	  // Ends the timed event begun in onResume, before the superclass pauses.
	  FlurryAgent.endTimedEvent("Speakers");
	  super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		int id = menuItem.getItemId();
		if (id == android.R.id.home) {
			finishActivity();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * Loads the speaker by speakerId on the first call and caches it, so the second call inside
	 * onCreate's check returns the cached object instead of querying again. A null result is not
	 * cached.
	 */
	private Speaker getSpeaker() {
		if(this.speaker == null) {
			this.speaker = getSessionId().getDaoSession().getSpeakerDao().load(this.speakerId);
		}
		
		return this.speaker;
	}
	
	private void finishActivity() {
		finish();
	}
}
