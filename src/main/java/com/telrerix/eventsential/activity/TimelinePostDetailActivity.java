package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.TimelinePostDetailFragment;

/**
 * Shows one timeline post (the "PostID" extra) with its likes and comments, hosting
 * TimelinePostDetailFragment.
 */
public class TimelinePostDetailActivity extends InnerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentstub);

		if(eventLoadFailed) { //eventLoadFailed is inherited from the super class.
			finish();
		} else {
			String postId = getIntent().getStringExtra("PostID");

			int toolbarColor = ContextCompat.getColor(this, R.color.ESBlue);
			if(getSessionId().getSelectedEvent() != null && getSessionId().getSelectedEvent().getBrandingColor() != null)
				toolbarColor = getSessionId().getSelectedEvent().getBrandingColor();
			setupToolbar((Toolbar) findViewById(R.id.toolbar), toolbarColor, false);

			if(savedInstanceState == null) {
				TimelinePostDetailFragment detailFragment = new TimelinePostDetailFragment();
				Bundle extras = new Bundle();
				extras.putString("PostID", postId);
				detailFragment.setArguments(extras);

				getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentStub, detailFragment, "TimelinePostDetailFragment")
				.commit();
			}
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
