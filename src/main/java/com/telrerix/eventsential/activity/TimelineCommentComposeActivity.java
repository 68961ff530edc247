package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.fragment.TimelineCommentComposeFragment;

/**
 * Writes a comment on one timeline post (the "PostID" extra), hosting
 * TimelineCommentComposeFragment. Back and close ask before a typed comment is discarded.
 */
public class TimelineCommentComposeActivity extends InnerActivity {

	private TimelineCommentComposeFragment composeFragment = null;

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
			setupToolbar((Toolbar) findViewById(R.id.toolbar), toolbarColor, true);

			if(savedInstanceState == null) {
				composeFragment = new TimelineCommentComposeFragment();
				Bundle extras = new Bundle();
				extras.putString("PostID", postId);
				composeFragment.setArguments(extras);

				getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentStub, composeFragment, "TimelineCommentComposeFragment")
				.commit();
			} else {
				composeFragment = (TimelineCommentComposeFragment) getSupportFragmentManager()
						.findFragmentByTag("TimelineCommentComposeFragment");
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(composeFragment != null) {
			composeFragment.confirmDiscard();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		int id = menuItem.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}
}
