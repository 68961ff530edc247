/*
 * Loads one stored event by the EventID extra and either forwards it, drops it on a load error, or
 * fills the header, logo, blurred backdrop, title, date, description and lock views with its
 * branding color. Taps are passed to listener objects built with this activity. selectEvent
 * re-reads the event, may detour through the account screen, and leaves restrictedPending set so
 * onResume can finish the selection. openLoader logs analytics, using the tracker that only the
 * display branch of onCreate creates, and starts EventLoaderActivity when a network is available.
 */
package com.telrerix.eventsential.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.util.BlurTransformation;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one event before it is opened: selected events skip straight to MainActivity, restricted
 * ones need an account, and the rest go on to EventLoaderActivity.
 */
public class EventDetailActivity extends BaseActivity
{

	/**
	 * Taken from the EventID extra; 0 when the extra is missing, which then fails the lookup
	 * below.
	 */
	private Long          eventId           = (long) 0;
	private Event3        event             = null;
	private boolean       forceUpdate       = false;
	private FrameLayout   headerView        = null;
	private LinearLayout  footerView        = null;
	private ImageView     logoView          = null;
	private ImageView     lockView          = null;
	private ImageView     backdropView        = null;
	private TextView      titleView         = null;
	private TextView      dateAndLocationView   = null;
	private TextView      descriptionView        = null;
	private AppCompatButton        selectButton      = null;
	private ImageButton     closeButton       = null;
	/**
	 * Set just before the account screen is opened and cleared in onResume, so ordinary resumes
	 * never start the loader.
	 */
	private boolean       restrictedPending = false;
	/**
	 * An intent value here wins over the event's stored preview code, which openLoader only copies
	 * in when this is null.
	 */
	private String        previewCode       = null;

	/**
	 * Stays null unless onCreate reaches the display branch.
	 */
	private Tracker       tracker           = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventdetail);

		eventId = getIntent().getLongExtra("EventID", 0);
		previewCode = getIntent().getStringExtra("PreviewCode");
		forceUpdate = getIntent().getBooleanExtra("SchemaChangeForceUpdate", false);

		try
		{
			// uniqueOrThrow throws when no row matches, so a missing event lands in the catch
			// block.
			event = this.getSessionId().getDaoSession().getEventDao().queryBuilder()
				.where(EventDao.Properties.Id.eq(eventId)).uniqueOrThrow();
		}
		catch(Exception e)
		{
			Log.e("EventDetailActivity", "Unable to load event");
			Toast.makeText(this,
				R.string.ErrorUnableToLoadEvent,
				Toast.LENGTH_SHORT).show();
			finish();
			return;
		}


		if(event == null)
		{
			Log.e("EventDetailActivity", "Unable to load event");
			Toast.makeText(this,
				R.string.ErrorUnableToLoadEvent,
				Toast.LENGTH_SHORT).show();
			this.finish();
		}
		else if(event.getIsSelected()!=null && event.getIsSelected()==true)
		{
			Intent i = new Intent(EventDetailActivity.this, MainActivity.class);
			i.putExtra("EventID", event.getId());
			// The flag received as SchemaChangeForceUpdate is passed on under the key ForceUpdate.
			i.putExtra("ForceUpdate", forceUpdate);
			EventDetailActivity.this.startActivity(i);
			EventDetailActivity.this.finish();
		}
		else
		{
 			headerView = (FrameLayout) findViewById(R.id.header);
			footerView = (LinearLayout) findViewById(R.id.footer);
			logoView = (ImageView) findViewById(R.id.logo);
			titleView = (TextView) findViewById(R.id.title);
			dateAndLocationView = (TextView) findViewById(R.id.dateAndLocation);
			descriptionView = (TextView) findViewById(R.id.description);
			selectButton = (AppCompatButton) findViewById(R.id.select);
			closeButton = (ImageButton) findViewById(R.id.close);
			lockView = (ImageView) findViewById(R.id.lock);
			backdropView =(ImageView)findViewById(R.id.backdrop);

			// Falls back to ESBlue when the event has no branding color; the same value tints the
			// status bar, header, button and title.
			int headerColor = ContextCompat.getColor(this, R.color.ESBlue);
			if(event.getBrandingColor()!=null) headerColor = event.getBrandingColor();

			// With a transparent status bar, 0 is passed, which is a fully transparent ARGB color.
			if(this.getSessionId().useTransparentStatusBar())applyStatusBarColor(0);
			else applyStatusBarColor(headerColor);

			headerView.setBackgroundColor(headerColor);

			ColorStateList btnColors = CommonTools.buildColorStateList(headerColor);
			selectButton.setSupportBackgroundTintList(btnColors);

			// The literal string "null" counts as no logo, the same as null or empty.
			if (TextUtils.isEmpty(event.getLogoUrl()) || event.getLogoUrl().equals("null"))
			{
				logoView.setVisibility(View.GONE);
			}
			else
			{
				PicassoProvider.getPicasso(this.getApplicationContext())
					.load(event.getLogoUrl())
					.into(logoView);
			}

			// The layout may lack a backdrop view; when present it gets a click listener even if
			// no logo is loaded into it.
			if(backdropView != null) {
				if (!TextUtils.isEmpty(event.getLogoUrl()) && !event.getLogoUrl().equals("null"))
				PicassoProvider.getPicasso(this.getApplicationContext())
						.load(event.getLogoUrl())
						.transform(new BlurTransformation(this, 12))
						.into(backdropView);
				backdropView.setOnClickListener(new EventDetailBackClickListener(this));
			}
			closeButton.setOnClickListener(new EventDetailNavClickListener(this));

			titleView.setText(event.getTitle());
			titleView.setTextColor(headerColor);

			dateAndLocationView.setText(Html.fromHtml(CommonTools.formatEventDate(event, 3)));
	
			// Only null or "null" hide the description; an empty string still shows an empty view.
			if (event.getAboutContent() == null || event.getAboutContent().equals("null"))
			{
				descriptionView.setVisibility(View.GONE);
			}
			else
			{
				descriptionView.setText(CommonTools.trimWhitespace((CharSequence) event.getAboutContent()));
				descriptionView.setVisibility(View.VISIBLE);
			}

			// Any non-empty value other than "null" marks the event restricted and shows the lock.
			if (TextUtils.isEmpty(event.getAuthentication()) || event.getAuthentication().equals("null"))
			{
				lockView.setVisibility(View.GONE);
			}
			else
			{
				lockView.setVisibility(View.VISIBLE);
				lockView.setOnClickListener(new RestrictedEventClickListener(this));
			}
	
			selectButton.setOnClickListener(new EventDetailRefreshClickListener(this));

			tracker = GoogleAnalytics.getInstance(EventDetailActivity.this).getDefaultTracker();
 		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reached again after the account screen closes; selection resumes only if the user
		// signed in.
		if (restrictedPending)
		{
			// Cleared before the check, so a user who returns without signing in is not prompted
			// again until they select once more.
			restrictedPending = false;
			if (AccountManager.getInstance().hasCredentials(this))
				openLoader();
		}
	}

	final void selectEvent()
	{
		// Re-reads by id instead of reusing the field, so a row deleted since onCreate is caught
		// here.
		event = this.getSessionId().getDaoSession().getEventDao().load(eventId);
		if (event == null)
		{
			Log.e("EventDetailActivity", "Event data not found");
			Toast.makeText(EventDetailActivity.this,
				R.string.ErrorUnableToLoadEvent,
				Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Uses the same rules as the lock icon: null, empty or "null" mean the event is open to
		// everyone.
		if (event.getAuthentication() != null
			&& event.getAuthentication().length() > 0
			&& !event.getAuthentication().equals("null")
			&& !AccountManager.getInstance().hasCredentials(this))
		{
			// Must be set before startActivity so the onResume that follows the account screen
			// sees it.
			restrictedPending = true;
			Intent i = new Intent(EventDetailActivity.this, AccountSalesPitchActivity.class);
			i.putExtra("LoginMessage", "RestrictedEvent");
			EventDetailActivity.this.startActivity(i);
			// Returns without finishing so this activity remains to be resumed after sign-in.
			return;
		}

		openLoader();
	}

	private void openLoader()
	{
		Map<String,String> flurryEvent = new HashMap<>();
		flurryEvent.put("eventID", String.valueOf(eventId));
		flurryEvent.put("eventName", event.getTitle());
		FlurryAgent.logEvent("Select Event",flurryEvent);

		// tracker is null when onCreate took the failure or selected branch.
		if(tracker != null && event!=null) {
			tracker.set(Fields.customDimension(1), String.valueOf(eventId));
			tracker.set(Fields.customDimension(2), String.valueOf(event.getOrganizerId()));
			tracker.set(Fields.customDimension(3), this.getSessionId().getPackageName());
			tracker.send(MapBuilder.createEvent("organization", "select event", event.getTitle(), null)
					.build());
		}

		// Copied into previewCode, which is not placed on the loader intent.
		if(previewCode==null && event.getPreviewCode()!=null)
		{
			previewCode = event.getPreviewCode();
		}

		// When offline, only a toast is shown and the activity stays open, so the user can tap
		// select again.
		if(this.getSessionId().isNetworkAvailable()) {
			Intent loaderIntent = new Intent(EventDetailActivity.this, EventLoaderActivity.class);
			loaderIntent.putExtra("EventID", eventId);
			loaderIntent.putExtra("SchemaChangeForceUpdate", forceUpdate);

			EventDetailActivity.this.startActivity(loaderIntent);
			// Finishing removes this screen, so backing out of the loader does not return here.
			finish();
		}
		else
		{
			Toast.makeText(EventDetailActivity.this,
				R.string.ErrorConnectivityRequired,
				Toast.LENGTH_LONG).show();
		}
	}



}
