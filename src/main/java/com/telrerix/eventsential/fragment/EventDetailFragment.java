/*
 * Shows the selected event's logo, title, date and location, description, last sync time and
 * active information items, and lets the user ask the app manager to refresh the event's details.
 * onCreateView binds the views, and on phones it leaves the tablet-only photo and headers null.
 * onActivityCreated builds the broadcast receiver and analytics tracker, onResume registers the
 * receiver, logs analytics and calls populateEventDetails, and onPause undoes the registration and
 * ends the timed Flurry event. UpdateClickListener swaps the update button for a spinner, and
 * EventLoadedReceiver swaps them back when a load broadcast for the selected event arrives.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Event4;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Venue2;
import com.telrerix.eventsential.dao.InformationDao;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.WhereCondition;

/**
 * 
 * This fragment is responsible for formatting and displaying details about the
 * user's event selection.
 * 
 */
public class EventDetailFragment extends BaseFragment {

	/**
	 * Registered only between onResume and onPause. When a load finishes, whether it succeeded or
	 * not, it restores the update button, hides the spinner and refreshes the last-updated label.
	 */
	public class EventLoadedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other events are ignored, so a load of another event doesn't reset
			// this screen's button. A missing EventID extra reads as 0.
			long eventId = intent.getLongExtra("EventID", 0);
			if (eventId == getAppManager().getSelectedEvent().getId()) {
				updateButton.setVisibility(View.VISIBLE);
				updateSpinner.setVisibility(View.GONE);
				updateLastUpdatedLabel();
				// Success defaults to false, so a broadcast without that extra is reported with
				// the failure toast.
				boolean success = intent.getBooleanExtra("Success", false);
				if (!success) {
					Toast.makeText(context, R.string.EventUpdateFailed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private ImageView logoView;
	private TextView nameView;
	private TextView dateAndLocationView;
	private TextView descriptionView;
	private TextView lastUpdatedLabel;
	@Nullable private ImageView secondaryPhotoView;
	@Nullable private TextView descriptionHeaderView;
	@Nullable private TextView eventInfoHeaderView;
	private LinearLayout innerContainer;
	private LinearLayout eventInfoContainer;
	/**
	 * Package-private so UpdateClickListener can reach them. The listener and the receiver toggle
	 * the pair in opposite directions, so one is visible while the other is gone.
	 */
	AppCompatButton updateButton;
	ProgressBar updateSpinner;
	/**
	 * Created in onActivityCreated, which runs before onResume registers it. The same instance is
	 * reused by each register and unregister pair.
	 */
	private EventLoadedReceiver eventLoadedReceiver = null;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle inputs) {
		super.onCreate(inputs);

		setHasOptionsMenu(false);

	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle inputs) {
		// With no parent container, an empty View is returned and none of the view fields below
		// are bound.
		if (container == null) {
			return new View(getActivity());
		}

		View view = inflater.inflate(R.layout.fragment_eventdetails, container, false);
		logoView = (ImageView)view.findViewById(R.id.logo);
		nameView = (TextView)view.findViewById(R.id.name);
		dateAndLocationView = (TextView)view.findViewById(R.id.dateAndLocation);
		descriptionView = (TextView)view.findViewById(R.id.description);
		updateButton = (AppCompatButton)view.findViewById(R.id.eventDataUpdate);
		updateSpinner = (ProgressBar)view.findViewById(R.id.eventDataUpdateSpinner);
		lastUpdatedLabel = (TextView)view.findViewById(R.id.eventDataLastUpdatedLabel);
		innerContainer = (LinearLayout)view.findViewById(R.id.innerContainer);
		eventInfoContainer = (LinearLayout)view.findViewById(R.id.eventInfoContainer);

		// Only the tablet layout has the secondary photo and the two headers. On phones they are
		// set to null, and every later use checks for null first.
		if (getAppManager().isTablet()) {
			secondaryPhotoView = (ImageView)view.findViewById(R.id.secondaryPhoto);
			descriptionHeaderView = (TextView)view.findViewById(R.id.descriptionHeader);
			eventInfoHeaderView = (TextView)view.findViewById(R.id.eventInfoHeader);
		} else {
			secondaryPhotoView = null;
			descriptionHeaderView = null;
			eventInfoHeaderView = null;
		}

		// The listener keeps this fragment so it can reach the app manager and the package-private
		// button and spinner.
		updateButton.setOnClickListener(new UpdateClickListener(this));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here rather than in onResume, so resuming again doesn't create a new receiver
		// while onPause still has to unregister the same one.
		eventLoadedReceiver = new EventLoadedReceiver();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
		tracker = analytics.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered on the activity so that load broadcasts update this screen only while it is
		// in the foreground. onPause unregisters this same instance.
		getActivity().registerReceiver(eventLoadedReceiver, new IntentFilter("RD_Palermo_EventLoaded"));

		// Flurry Analytics
		Map<String, String> articleParams = new HashMap<String, String>();
		// With no selected event, the Flurry event is still logged, but without the id and name
		// parameters.
		if (getAppManager().getSelectedEvent() != null) {
			articleParams.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
			articleParams.put("eventName", getAppManager().getSelectedEvent().getTitle());
		}
		// The true flag makes this a timed event, and onPause closes it with endTimedEvent using
		// the same name.
		FlurryAgent.logEvent("Event Details", articleParams, true);

		// Google Analytics
		if (tracker != null && getAppManager().getSelectedEvent() != null) {
			// The screen name and three custom dimensions (event id, organizer id and package
			// name) are set on the tracker before the app view hit is sent, so that hit carries
			// them.
			tracker.set("&cd", "Event Details");
			tracker.set(Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
			tracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
			tracker.set(Fields.customDimension(3), getAppManager().getPackageName());
			tracker.send(MapBuilder.createAppView().build());
		}

		// Runs on every resume, so data changed by a refresh while the screen was paused is shown
		// when it returns.
		populateEventDetails();
	}

	@Override
	public void onPause() {
		// Mirrors the register call in onResume. Android throws IllegalArgumentException when
		// unregistering a receiver that isn't registered.
		getActivity().unregisterReceiver(eventLoadedReceiver);

		FlurryAgent.endTimedEvent("Event Details");

		super.onPause();
	}

	private void populateEventDetails() {
		// Returns early when the fragment is detached, because the colors, Picasso and the layout
		// inflater all need the activity.
		if (getActivity() == null) {
			return;
		}

		Event3 event = getAppManager().getSelectedEvent();

		// The ESBlue resource color is the default. When the event has a branding color, that
		// color tints the title, the headers, the update button, the spinner and, on tablets, the
		// info row labels.
		int color = ContextCompat.getColor(getActivity(), R.color.ESBlue);
		if (event.getBrandingColor() != null) {
			color = event.getBrandingColor();
		}

		// Logo image
		PicassoProvider.getPicasso(getActivity().getApplicationContext()).load(event.getLogoUrl()).into(logoView);

		nameView.setText(event.getTitle());
		nameView.setTextColor(color);
		dateAndLocationView.setText(Html.fromHtml(CommonTools.formatEventDate(event, 3)));
		// The literal string "null" counts as a missing description. The same check is used for
		// the secondary image and the content URLs.
		if (event.getAboutContent() == null || event.getAboutContent().equals("null")) {
			descriptionView.setText("");
		} else {
			descriptionView.setText(event.getAboutContent());
		}

		// Color the update button and progress spinner by the event's background color.
		ColorStateList colorTint = CommonTools.buildColorStateList(color);
		// The tint list is built from the same color as the title, so the button and spinner match
		// it.
		updateButton.setSupportBackgroundTintList(colorTint);
		updateSpinner.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		// EventLoadedReceiver also calls this after a refresh finishes.
		updateLastUpdatedLabel();

		if (descriptionHeaderView != null) {
			descriptionHeaderView.setTextColor(color);
		}
		if (eventInfoHeaderView != null) {
			eventInfoHeaderView.setTextColor(color);
		}

		// Secondary photo
		if (secondaryPhotoView != null) {
			// With no secondary image the view becomes INVISIBLE rather than GONE, so it keeps its
			// space in the tablet layout.
			if (event.getSecondaryImageUrl() == null || event.getSecondaryImageUrl().equals("null")) {
				secondaryPhotoView.setVisibility(View.INVISIBLE);
			} else {
				PicassoProvider.getPicasso(getActivity().getApplicationContext()).load(event.getSecondaryImageUrl()).placeholder(R.drawable.photo_loading_placeholder).into(secondaryPhotoView);
				secondaryPhotoView.setVisibility(View.VISIBLE);
			}
		}

		// Event info items
		List<Venue2> eventInfoItems = null;
		// Queries the selected event's active information rows, sorted by name in ascending order.
		List<Venue2> tempInfoItems = getAppManager().getDaoSession().getInformationDao().queryBuilder().where( //
				InformationDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), //
				InformationDao.Properties.IsActive.eq(true)) //
				.orderAsc(InformationDao.Properties.Name) //
				.list();
		// The result is copied into a new ArrayList, so the removals and the description insert
		// below work on a list this method owns. An empty result leaves eventInfoItems null.
		if (tempInfoItems != null && tempInfoItems.size() > 0) {
			eventInfoItems = new ArrayList<>(tempInfoItems);

			// Be sure to dedupe any items that are already present as "custom content" in the event menu.
			try {
				List<Venue2> itemsToRemove = new ArrayList<>();
				// A single query is built with EventItemId as parameter 0 and reused for every
				// item. setParameter replaces its value before each run, and forCurrentThread
				// gives an instance tied to this thread.
				Query<Event4> navItemCursor = getAppManager().getDaoSession().getNavMenuItemDao().queryBuilder().where( //
						NavMenuItemDao.Properties.EventItemId.eq(0L), new WhereCondition[] {}) //
						.build() //
						.forCurrentThread();
				for (Venue2 item : eventInfoItems) {
					// unique() returns null when no navigation menu item refers to this id. Any
					// match marks the item as already reachable from the event menu.
					navItemCursor.setParameter(0, item.getId());
					Event4 menuItem = navItemCursor.unique();
					if (menuItem != null) {
						itemsToRemove.add(item);
					}
				}
				// Items are removed after the loop, because removing from eventInfoItems while
				// iterating over it would throw ConcurrentModificationException.
				eventInfoItems.removeAll(itemsToRemove);

			} catch (Exception exc) {
				// On failure the copied list is kept as it is, so the screen still renders,
				// possibly including rows that the menu also shows.
				Log.e("EventDetailsFragment", "Exception while attempting to remove items that are already present in the event menu: " + exc.getMessage());
				if (exc.getMessage() == null) {
					exc.printStackTrace();
				}
			}
		}

		// A missing or empty list hides the whole info section, along with its header on tablets.
		if (eventInfoItems == null || eventInfoItems.size() <= 0) {
			eventInfoContainer.setVisibility(View.GONE);
			if (eventInfoHeaderView != null) {
				eventInfoHeaderView.setVisibility(View.GONE);
			}
		} else {
			// Old rows are cleared first. This method runs on every resume and would otherwise add
			// a second copy of each row.
			eventInfoContainer.removeAllViews();

			LinearLayout infoItemView;
			TextView text;
			LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// On phones the separate description view is hidden, and the description becomes the
			// first row of the list instead.
			if (!getAppManager().isTablet()) {
				descriptionView.setVisibility(View.GONE);

				// Without the two-column layout, the description is added manually here,
				// as the first info item in the list.
				if (event.getAboutContent() != null && !event.getAboutContent().equals("null")) {
					// Id -1 is the value EventInfoDetailFragment checks to show the event
					// description instead of loading an information row.
					Venue2 item = new Venue2(-1L, event.getId(), //
							getString(R.string.EventDetailsDescriptionListItemLabel), null, //
							event.getAboutContent(), null, true);
					// Inserted at index 0 so the description row comes before the name-sorted
					// items.
					eventInfoItems.add(0, item);
				}
			}

			for (Venue2 item : eventInfoItems) {

				infoItemView = (LinearLayout)inflater.inflate(R.layout.listitem_eventdetails_infoitem, innerContainer, false);
				text = (TextView)infoItemView.findViewById(R.id.text);
				text.setText(item.getName());

				if (getAppManager().isTablet()) {
					text.setBackgroundColor(color);
				}

				// A row without a usable content URL carries its Long id as the plain tag and
				// opens the detail screen. Other rows carry the URL and title under keyed tags and
				// open the web view.
				if (TextUtils.isEmpty(item.getContentUrl()) || item.getContentUrl().equals("null")) {
					infoItemView.setTag(item.getId());
					infoItemView.setOnClickListener(new InfoDetailClickListener(this));
				} else {
					infoItemView.setTag(R.id.webViewUrl, item.getContentUrl());
					infoItemView.setTag(R.id.webViewTitle, item.getName());
					infoItemView.setOnClickListener(new InfoItemClickListener(this));
				}

				// Without the two-column layout, no separator is shown after the last item.
				if (!getAppManager().isTablet() && item.equals(eventInfoItems.get(eventInfoItems.size() - 1))) {
					// On phones the row equal to the list's last element has its separator made
					// invisible, so the separator still takes up its space.
					infoItemView.findViewById(R.id.separator).setVisibility(View.INVISIBLE);
				}

				eventInfoContainer.addView(infoItemView);
			}

			eventInfoContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Shows how long ago the selected event last synced, or a never-updated message when there is
	 * no sync date.
	 */
	private void updateLastUpdatedLabel() {
		if (getAppManager().getSelectedEvent().getLastSyncDate() != null) {
			// Determine how long ago.
			CharSequence ago = DateUtils.getRelativeTimeSpanString( //
					getAppManager().getSelectedEvent().getLastSyncDate().getTime(), //
					new Date().getTime(), 1000, 0);
			// Populate the label.
			String lastUpdatedText = getString(R.string.SettingsEventDataLastUpdatedLabel);
			// The label string contains a [t] token that is replaced by the relative span. With a
			// minimum resolution of 1000 ms, a sync 45 seconds ago reads "45 seconds ago" and one
			// 90 seconds ago reads "1 minute ago".
			lastUpdatedText = lastUpdatedText.replace("[t]", ago);
			lastUpdatedLabel.setText(lastUpdatedText);

		} else {
			lastUpdatedLabel.setText(getString(R.string.SettingsEventDataNeverUpdated));
		}
	}
}
