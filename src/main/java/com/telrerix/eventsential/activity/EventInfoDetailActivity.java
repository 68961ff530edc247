/*
 * Opens one information item in EventInfoDetailFragment under a toolbar colored with the selected
 * event's branding color, or ESBlue without one. The title is a fixed description label when
 * InfoID is -1, otherwise the name of the stored item. The id reaches the fragment through its
 * arguments bundle, and the home button closes the screen.
 */
package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Venue2;
import com.telrerix.eventsential.fragment.EventInfoDetailFragment;

public class EventInfoDetailActivity extends InnerActivity
{

	private Long infoId = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		String titleText ="";

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmentstub);

		// Checked after super.onCreate, where the inherited flag is already available.
		if (eventLoadFailed) {
			this.finish();
			return;
		}

		infoId = getIntent().getLongExtra("InfoID", 0);
		// -1 marks the event description entry, which has no stored row; a missing extra gives 0
		// and goes to the lookup.
		if (infoId==-1)
		{
			titleText = getString(R.string.EventDetailsDescriptionListItemLabel);
		}
		else {
			Venue2 venue = this.getSessionId().getDaoSession().getInformationDao().load(infoId);
			// An id with no stored row shows a toast and closes before any fragment is attached.
			if (venue == null) {
				Toast.makeText(EventInfoDetailActivity.this,
						R.string.ErrorUnableToLoadItem,
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			titleText = venue.getName();
		}


		int htmlColor = ContextCompat.getColor(this,R.color.ESBlue);
		if (this.getSessionId().getSelectedEvent()!= null && this.getSessionId().getSelectedEvent().getBrandingColor()!=null){
			htmlColor = this.getSessionId().getSelectedEvent().getBrandingColor();
		}
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

		android.support.v7.app.ActionBar actionBar = this.setupToolbar(toolbar,
				htmlColor, false);
		// The name may hold HTML; fromHtml followed by toString strips the markup so the title
		// shows plain text.
		if (actionBar != null) actionBar.setTitle(Html.fromHtml(titleText).toString());

		//Attach the content fragment
		EventInfoDetailFragment eventInfoDetailFragment = new EventInfoDetailFragment();


		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle args = new Bundle();
		args.putLong("InfoID", infoId);
		eventInfoDetailFragment.setArguments(args);
		// replace swaps out whatever fragment the stub holds, and the tag lets it be found later
		// by name.
		fragmentManager.beginTransaction().replace(R.id.fragmentStub,
				eventInfoDetailFragment,
				"EventInfoDetailFragment").commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
