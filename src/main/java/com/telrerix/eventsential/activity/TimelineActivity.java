package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.TimelineFragment;

/**
 * Shows the social timeline of one event item (the "EventItemID" extra), hosting TimelineFragment.
 */
public class TimelineActivity extends InnerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentstub);

		if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
			finish();
		} else {
			long eventItemId = getIntent().getLongExtra(TimelineFragment.ARG_EVENT_ITEM_ID, 0L);

			int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
			if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
				toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
			setupToolbar((Toolbar) findViewById(R.id.toolbar), toolbarColor, false);

			if(savedInstanceState == null) {
				TimelineFragment timelineFragment = new TimelineFragment();
				Bundle extras = new Bundle();
				extras.putLong(TimelineFragment.ARG_EVENT_ITEM_ID, eventItemId);
				timelineFragment.setArguments(extras);

				getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentStub, timelineFragment, "TimelineFragment")
				.commit();
			}
		}
	}

	/**
	 * The compose button starts the post composer from this activity (request 1008), so its result
	 * is handed on to the fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment timelineFragment = getSupportFragmentManager().findFragmentByTag("TimelineFragment");
		if(timelineFragment != null) {
			timelineFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		int id = menuItem.getItemId();
		if (id == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}
}
