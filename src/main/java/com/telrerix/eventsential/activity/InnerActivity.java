package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.util.Log;

/**
 * Base for activities that need a loaded event; they finish when no event
 * is available.
 * 
 */
public class InnerActivity extends BaseActivity {
	
	/**
	 * Set only in onCreate, so subclasses can skip their setup after finish() has been called.
	 */
	protected boolean eventLoadFailed = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not stop onCreate from returning, so subclasses must check
		// eventLoadFailed.
		if (super.getSessionId().getSelectedEvent() == null) {
			Log.e("InnerActivity", "Unable to load event, exiting.");
			this.eventLoadFailed = true;
			InnerActivity.this.finish();
		}
	}


	/**
	 * Finishes the activity if the event is no longer loaded.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// The event can be dropped while the activity is in the background, so it is checked again
		// on every resume.
		if( super.getSessionId().getSelectedEvent() == null )
		{

			Log.e("InnerActivity", "Unable to load event, exiting.");
			InnerActivity.this.finish();

		}

	}


}
