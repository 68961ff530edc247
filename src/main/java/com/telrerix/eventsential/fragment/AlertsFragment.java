package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.telrerix.eventsential.Alert;
import com.telrerix.eventsential.BeaconMessage;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.AlertDetailActivity;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.dao.AlertDao;
import com.telrerix.eventsential.dao.BeaconMessageDao;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fragment containing the list of general announcements for the current event.
 */

public class AlertsFragment extends BaseFragment {
	
	private ListView listView;
	private TextView noItemsView;
	private ImageView adBanner;
	/**
	 * Created once the list is non-empty; recreated only when needsRebuild is set, otherwise
	 * reused and notified.
	 */
	AlertsAdapter adapter = null;
	/**
	 * Shared backing list: the same instance is handed to the adapter, so loadItems clears and
	 * refills it in place instead of replacing it.
	 */
	private ArrayList<Object> items = null;
	private AlertsUpdateReceiver updateReceiver = null;
	
	// Shared icons, tinted with the event color.
	private Drawable unreadIcon;
	private Drawable importantIcon;
	private Drawable arrowIcon;
	private MenuItem showUnreadItem;
	private MenuItem showAllItem;
	private Tracker tracker;
	
	/**
	 * When true, the next non-empty load builds a fresh adapter, carrying over the selected id and
	 * type.
	 */
	private boolean needsRebuild = false;
	/**
	 * Also read by onCreateOptionsMenu so the menu shows the right toggle after it is rebuilt.
	 */
	private boolean showUnreadOnly = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Created here but registered only between onResume and onPause, so list reloads are only
		// triggered by broadcasts while the fragment is resumed.
		updateReceiver = new AlertsUpdateReceiver();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		// Generate view
		View view;
		// Without a container there is nothing to show, so a bare View is returned and listView,
		// noItemsView and adBanner stay null.
		if (container == null){
			view = new View(getActivity());
		} else {
			view = inflater.inflate(R.layout.fragment_alerts, container, false);
			listView = (ListView)view.findViewById(R.id.alertsListView);
			noItemsView = (TextView)view.findViewById(R.id.alertsNoItems);
			adBanner = (ImageView)view.findViewById(R.id.adbanner);
		}
		
		return view;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		
		unreadIcon = ContextCompat.getDrawable(getActivity(), R.drawable.announcement_unread);
		importantIcon = ContextCompat.getDrawable(getActivity(), R.drawable.announcement_important);
		arrowIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_right);
		
		// Load ad banner.
		((BaseActivity)getActivity()).loadAdBanner(adBanner);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Registration must be paired with the unregister in onPause; registering twice without it
		// would leak the receiver.
		getActivity().registerReceiver(updateReceiver, new IntentFilter("RD_Palermo_AlertsUpdated"));
		
		Map<String, String> logParams = new HashMap<>();
		if (getAppManager().getSelectedEvent() != null){
			logParams.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
			logParams.put("eventName", getAppManager().getSelectedEvent().getTitle());
		}
		// Timed event; it is closed by endTimedEvent with the same name in onPause, so the two
		// names must match.
		FlurryAgent.logEvent("Announcements", logParams, true);

		if (tracker != null && getAppManager().getSelectedEvent() != null){
			tracker.set("&cd", "Announcements");
			tracker.set(Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
			tracker.set(Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
			tracker.set(Fields.customDimension(3), getAppManager().getPackageName());
			tracker.send(MapBuilder.createAppView().build());
		}

		// Tint the shared icons with the event color.
		unreadIcon.setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
		// All three drawables are shared by every row, so tinting them here recolors all rows at
		// once. This assumes a current event; unlike the analytics block above, there is no null
		// check.
		importantIcon.setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
		arrowIcon.setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
		
		// Reloaded on every resume so read or seen changes made in the detail screen show up when
		// returning.
		loadItems();
	}

	@Override
	public void onPause(){
		// Unregistered before super.onPause, so no broadcast can trigger loadItems after this
		// point.
		getActivity().unregisterReceiver(updateReceiver);
		FlurryAgent.endTimedEvent("Announcements");
		
		super.onPause();
	}
	
	/**
	 * Loads or updates items from the database.
	 */
	private void loadItems(){
		// Also called from the broadcast receiver, which may fire after the fragment is detached.
		if (getActivity() == null) return;

		try {
			// Get the active alerts for the current event
			AlertDao alertDao = getAppManager().getDaoSession().getAlertDao();
			de.greenrobot.dao.query.QueryBuilder<Alert> alertQuery;

			if (showUnreadOnly){
				// The unread filter requires IsActive and Seen to be non-null as well as equal to
				// true and false, so alerts with a null Seen are left out.
				alertQuery = alertDao.queryBuilder().where(AlertDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), 
						AlertDao.Properties.IsActive.isNotNull(),
						AlertDao.Properties.IsActive.eq(true),
						AlertDao.Properties.Seen.isNotNull(),
						AlertDao.Properties.Seen.eq(false));
			} else {
				alertQuery = alertDao.queryBuilder().where(AlertDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), 
						AlertDao.Properties.IsActive.isNotNull(),
						AlertDao.Properties.IsActive.eq(true));
			}

			// Get all beacon messages for the current event
			BeaconMessageDao beaconMessageDao = getAppManager().getDaoSession().getBeaconMessageDao();
			List<BeaconMessage> beaconMessages = beaconMessageDao.queryBuilder().where(BeaconMessageDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId())).list();

			// Add all beacon messages to the list that the adapter will use.
			List<BeaconMessageEntry> messageEntries = new ArrayList<>();
			for (BeaconMessage message : beaconMessages){

				// Skip read items if only unread items are shown.
				if (showUnreadOnly && (message.getIsRead() == null || message.getIsRead())) continue;

				messageEntries.add(new BeaconMessageEntry(message.getId(), message.getTitle(), message.getContent(), message.getReceivedAt(), message.getIsRead() != null && message.getIsRead()));
			}
			
			// If the items array has not yet been initialized, do so.
			if (items == null){
				// Alerts and BeaconMessageEntry objects share one list of Object; AlertComparator
				// and getView rely on these being the only two types.
				items = new ArrayList<>(alertQuery.list());
			} else {
				items.clear();
				items.addAll(alertQuery.list());
			}
			
			// Add the beacon messages to the backing array for the adapter.
			items.addAll(messageEntries);

			// Sort combined list
			Collections.sort(items, new AlertComparator());

			// Empty result: only visibility changes and the old adapter keeps its data, while the
			// shared list is already cleared.
			if (items.size() > 0) {
				if (adapter == null || needsRebuild){

					// Save the current selection state and create a new adapter.
					Long selectedId = (long)-1;
					AlertType selectedType = AlertType.ALERT;
					if (adapter != null){
						selectedId = adapter.getSelectedId();
						selectedType = adapter.getSelectedType();
					}
					adapter = new AlertsAdapter(getActivity(), R.layout.listitem_alerts, items);
					adapter.setSelectedId(selectedId);
					adapter.setSelectedType(selectedType);
					listView.setAdapter(adapter);
					needsRebuild = false;
				} else {
					// The adapter wraps this same items list, so notifying is enough for it to see
					// the refilled contents.
					adapter.notifyDataSetChanged();
				}

				listView.setOnItemClickListener(new NotificationItemClickListener(this));
				noItemsView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				noItemsView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e("AlertsFragment", "Exception caught: " + e.getMessage());

			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.ErrorUnableToLoadNonspecific, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Opens the details for a given item
	 *
	 * @param itemId      The ID of the item to load details for.
	 * @param itemType    The type of item to load details for.
	 */
	final void openItem(Long itemId, AlertType itemType){
		// Single pane launches AlertDetailActivity. Two panes reuse the tagged detail fragment, or
		// create it once under the tag "AlertDetailFragment".
		if (!getAppManager().isTablet()){
			// Single pane: launch detail view in its own activity.
			
			Intent detailIntent = new Intent(getActivity(), AlertDetailActivity.class);
			if (itemType == AlertType.ALERT){
				detailIntent.putExtra("AlertID", itemId);
			} else if (itemType == AlertType.BEACONMESSAGE){
				detailIntent.putExtra("BeaconMessageID", itemId);
			}
			startActivity(detailIntent);
		} else {
			// Two panes: update the detail view beside the list

			FragmentManager fragMan = getActivity().getSupportFragmentManager();
			AlertDetailFragment fragment = (AlertDetailFragment)fragMan.findFragmentByTag("AlertDetailFragment");

			if (fragment == null){
				fragment = new AlertDetailFragment();
				Bundle extras = new Bundle();
				if (itemType == AlertType.ALERT){
					extras.putLong("AlertID", itemId);
				} else if (itemType == AlertType.BEACONMESSAGE){
					extras.putLong("BeaconMessageID", itemId);
				}
				fragment.setArguments(extras);

				fragMan.beginTransaction()
					.replace(R.id.detailFragmentStub, fragment, "AlertDetailFragment")
					.commit();
			} else {
				if (itemType == AlertType.ALERT){
					fragment.setAlertId(itemId);
					// Zero clears the other id so the detail fragment shows only one kind of item.
					fragment.setBeaconMessageId((long)0);
				} else if (itemType == AlertType.BEACONMESSAGE){
					fragment.setAlertId((long)0);
					fragment.setBeaconMessageId(itemId);
				}
				fragment.updateContent();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.alerts, menu);

		showUnreadItem = menu.findItem(R.id.showUnread);
		showAllItem = menu.findItem(R.id.showAll);

		if (showUnreadOnly){
			showUnreadItem.setVisible(true);
			showUnreadItem.setEnabled(true);
			showAllItem.setVisible(false);
			showAllItem.setEnabled(false);
		} else {
			showUnreadItem.setVisible(false);
			showUnreadItem.setEnabled(false);
			showAllItem.setVisible(true);
			showAllItem.setEnabled(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The visible item describes the current mode, so tapping showUnread switches to showing
		// all items, and the reverse.
		if (item.getItemId() == R.id.showUnread){
			
			// User elected to show all items; reload list
			showUnreadOnly = false;
			showUnreadItem.setVisible(false);
			showUnreadItem.setEnabled(false);
			showAllItem.setVisible(true);
			showAllItem.setEnabled(true);
			loadItems();
			
			// Show toast with confirmation.
			Toast.makeText(getActivity(), R.string.ToastShowingAllItems, Toast.LENGTH_SHORT).show();

		} else if (item.getItemId() == R.id.showAll){
			
			// User elected to show unread items; reload list
			showUnreadOnly = true;
			showUnreadItem.setVisible(true);
			showUnreadItem.setEnabled(true);
			showAllItem.setVisible(false);
			showAllItem.setEnabled(false);
			loadItems();
			
			// Show toast with confirmation.
			Toast.makeText(getActivity(), R.string.ToastShowingUnreadItems, Toast.LENGTH_SHORT).show();
		}
		
		// Both branches fall through to super, so these clicks are never reported as consumed.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Bean class used to store beacon message information in such a way
	 * that it can be stored alongside Alerts and sorted using AlertComparator
	 */
	class BeaconMessageEntry {
		private Long id;
		private String title;
		private String description;
		private Date date;
		private boolean read;

		private BeaconMessageEntry(Long id, String title, String description, Date date, boolean read) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.date = date;
			this.read = read;
		}

		/**
		 * @return The id of the beacon message.
		 */
		public Long getId() {
			return id;
		}

		/**
		 * @return The title of the beacon message.
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @return The date the beacon message was sent.
		 */
		public Date getDate() {
			return date;
		}

		/**
		 * @return Whether or not the message has been marked as read.
		 */
		public boolean isRead() {
			return read;
		}
	}
	
	/**
	 * Custom broadcast receiver that reloads the list when the alerts of the
	 * current event have been updated successfully.
	 */
	public class AlertsUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts carry an EventID; a missing id defaults to 0, which matches only an event
			// whose id is 0. Only successful updates for the current event reload the list.
			if (getActivity() != null && getAppManager().getSelectedEvent() != null && intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId()) {
				// Update was for the current event.

				if (getActivity() != null && intent.getBooleanExtra("Success", false)){
					loadItems();
				}
			}
		}
	}
	
	/**
	 * Comparison class used to sort both Alerts and beacon message entries. Items are sorted
	 * so the most recent is first.
	 */
	private class AlertComparator implements Comparator<Object> {
		
		@Override
		public int compare(Object o1, Object o2){

			// Store values for comparison
			Date o1Date = null;
			String o1Name = null;
			Date o2Date = null;
			String o2Name = null;
			
			if (o1 instanceof Alert){
				Alert alert = (Alert)o1;
				o1Date = alert.getDatestamp();
				o1Name = alert.getTitle().trim().toLowerCase();
				
			} else if (o1 instanceof BeaconMessageEntry){
				BeaconMessageEntry beaconMessageEntry = (BeaconMessageEntry)o1;
				o1Date = beaconMessageEntry.getDate();
				o1Name = beaconMessageEntry.getTitle().trim().toLowerCase();
			}
			
			if (o2 instanceof Alert){
				Alert alert = (Alert)o2;
				o2Date = alert.getDatestamp();
				o2Name = alert.getTitle().trim().toLowerCase();
				
			} else if (o2 instanceof BeaconMessageEntry){
				BeaconMessageEntry beaconMessageEntry = (BeaconMessageEntry)o2;
				o2Date = beaconMessageEntry.getDate();
				o2Name = beaconMessageEntry.getTitle().trim().toLowerCase();
			}
			
			// Compare dates; return result.  Use alpha sorting as tiebreaker.
			if (!o1Date.equals(o2Date)) return o2Date.compareTo(o1Date);
			else return o2Name.compareTo(o1Name);
		}
	}

	/**
	 * Caching class used to improve performance for loading list items.
	 */
	private static class ItemViewHolder {
		ImageView unreadIcon;
		ImageView importantIcon;
		ImageView arrowIcon;
		TextView titleView;
		TextView dateView;
	}

	/**
	 * Custom adapter used to fill the list view with alerts and beacon messages.
	 */
	class AlertsAdapter extends ArrayAdapter<Object> {
		private final int layoutResId;
		private LayoutInflater inflater;
		private Filter filter;
		private Long selectedId = (long)-1;
		private AlertType selectedType = AlertType.ALERT;
		
		public ArrayList<Object> allItems;
		public ArrayList<Object> visibleItems;
		
		/**
		 * Constructor.
		 *
		 * @param context                  The context in which the UI is being constructed.
		 * @param layoutResourceId         The ID of the layout resource used by the adapter.
		 * @param objects                  The array of Alerts and beacon messages to be used as the backing for the adapter.
		 */
		public AlertsAdapter(Context context, int layoutResourceId, ArrayList<Object> objects){
			super(context, layoutResourceId, objects);
			
			layoutResId = layoutResourceId;
			// Shallow copy used as the filter source. It is taken at construction, so later
			// refills of items are not visible to the filter.
			allItems = (ArrayList<Object>)objects.clone();
			filter = new AlertsFilter();
			inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Constructs the row and returns it to be included in the list.
		 * 
		 * @param position			The position of the item in the backing array.
		 * @param convertView		The view to be recycled.
		 * @param parent			The parent view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View view;
			ImageView unreadBullet;
			ImageView importantBullet;
			TextView titleView;
			TextView dateView;
			ImageView arrowIcon;
			Alert alert = null;
			BeaconMessageEntry beaconMessage = null;

			try {

				// If unable to retrieve object from backing array, return blank view immediately.
				Object item = getItem(position);
				if (item instanceof Alert){
					alert = (Alert)item;
				} else if (item instanceof BeaconMessageEntry){
					beaconMessage = (BeaconMessageEntry)item;
				}
			} catch (NullPointerException e){
				Log.e("AlertsFragment$AlertsAdapter", "List item was null (position: " + position + ")");
				com.crashlytics.android.Crashlytics.log(Log.ERROR, "AlertsFragment$AlertsAdapter", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
				// Rows that cannot be read become empty placeholder views instead of crashing the
				// list.
				return getActivity() != null ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
			} catch (IndexOutOfBoundsException e){
				Log.e("AlertsFragment$AlertsAdapter", "Index out of bounds: " + e.getMessage());
				com.crashlytics.android.Crashlytics.log(Log.ERROR, "AlertsFragment$AlertsAdapter", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + allItems.size() + ")");
				return getActivity() != null ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
			} catch (Exception e){
				Log.e("AlertsFragment$AlertsAdapter", "Unknown exception: " + e.getMessage());
				if (e.getMessage() == null) e.printStackTrace();
				com.crashlytics.android.Crashlytics.log(Log.ERROR, "AlertsFragment$AlertsAdapter", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
				return getActivity() != null ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
			}

			// New rows are inflated inside a LinearLayout wrapper; recycled views are cast back to
			// LinearLayout, so convertView must always come from this method.
			if (convertView == null){
				LinearLayout wrapper = new LinearLayout(getContext());
				view = wrapper;
				inflater.inflate(layoutResId, wrapper, true);
			} else {
				view = (LinearLayout)convertView;
			}

			// The holder lives under its own tag key, because the plain tag is overwritten below
			// with the item id.
			if (view.getTag(R.id.viewHolder) != null){
				ItemViewHolder holder = (ItemViewHolder)view.getTag(R.id.viewHolder);
				unreadBullet = holder.unreadIcon;
				importantBullet = holder.importantIcon;
				titleView = holder.titleView;
				dateView = holder.dateView;
				arrowIcon = holder.arrowIcon;
			} else {
				unreadBullet = (ImageView) view.findViewById(R.id.alertUnread);
				importantBullet = (ImageView) view.findViewById(R.id.alertImportant);
				titleView = (TextView) view.findViewById(R.id.alertTitle);
				dateView = (TextView) view.findViewById(R.id.alertDatestamp);
				arrowIcon = (ImageView) view.findViewById(R.id.selectionArrow);
				// Use the fragment's shared, tinted arrow drawable.
				arrowIcon.setImageDrawable(AlertsFragment.this.arrowIcon);

				// Cache references to subviews for performance.
				ItemViewHolder holder = new ItemViewHolder();
				holder.unreadIcon = unreadBullet;
				holder.importantIcon = importantBullet;
				holder.titleView = titleView;
				holder.dateView = dateView;
				holder.arrowIcon = arrowIcon;
				view.setTag(R.id.viewHolder, holder);
			}

			// Use the fragment's shared, tinted bullet drawables.
			unreadBullet.setImageDrawable(unreadIcon);
			importantBullet.setImageDrawable(importantIcon);

			if (alert != null){
				titleView.setText(alert.getTitle());
				DateFormat datestampDateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
				datestampDateFormat.setTimeZone(TimeZone.getDefault());
				dateView.setText(datestampDateFormat.format(alert.getDatestamp()));

				// Seen takes precedence over Important: a seen important alert shows no bullet,
				// and the unread bullet stays INVISIBLE so the title does not shift.
				if (alert.getSeen() != null && alert.getSeen().equals(true)){
					unreadBullet.setVisibility(View.INVISIBLE);
					importantBullet.setVisibility(View.GONE);
				} else if (alert.getIsUrgent() != null && alert.getIsUrgent().equals(true)){
					importantBullet.setVisibility(View.VISIBLE);
					importantBullet.setColorFilter(getAppManager().getSelectedEvent().getBrandingColor());
					unreadBullet.setVisibility(View.GONE);
				} else {
					unreadBullet.setVisibility(View.VISIBLE);
					unreadBullet.setColorFilter(getAppManager().getSelectedEvent().getBrandingColor());
					importantBullet.setVisibility(View.GONE);
				}

				view.setTag(alert.getId());
			} else if (beaconMessage != null){
				titleView.setText(beaconMessage.getTitle());
				try {
					titleView.setTextColor(getAppManager().getSelectedEvent().getBrandingColor());
				} catch (Exception e){
					// Fall back to black if the event color is unavailable.
					titleView.setTextColor(Color.BLACK);
				}

				DateFormat datestampDateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
				datestampDateFormat.setTimeZone(TimeZone.getDefault());
				dateView.setText(datestampDateFormat.format(beaconMessage.getDate()));

				if (beaconMessage.isRead()){
					unreadBullet.setVisibility(View.INVISIBLE);
				} else {
					unreadBullet.setVisibility(View.VISIBLE);
				}
				importantBullet.setVisibility(View.GONE);

				view.setTag(beaconMessage.getId());
			}

			// Two panes only: the arrow marks the selected row by type and id. The Long ids are
			// compared by value.
			if (getAppManager().isTablet()){
				// Two panes: show arrow bullet for selected item
				if (	(selectedType == AlertType.ALERT && alert != null && alert.getId().equals(this.getSelectedId())) ||
						(selectedType == AlertType.BEACONMESSAGE && beaconMessage != null && beaconMessage.getId().equals(this.getSelectedId())) ){
					arrowIcon.setVisibility(View.VISIBLE);
				} else {
					arrowIcon.setVisibility(View.GONE);
				}
			}

			
			return view;
		}
		
		/**
		 * Sets the ID of the currently selected item, so that the adapter can mark it
		 * in the list.
		 * 
		 * @param id            The ID of the selected item.
		 */
		public void setSelectedId(Long id){
			selectedId = id;
		}
		
		/**
		 * Gets the ID of the currently selected item.
		 * 
		 * @return              The ID of the selected item.
		 */
		public Long getSelectedId(){
			return selectedId;
		}
		
		/**
		 * Sets the type of the currently selected item.
		 * 
		 * @param type          The type of the selected item.
		 */
		public void setSelectedType(AlertType type){
			selectedType = type;
		}
		
		/**
		 * Gets the type of the currently selected item.
		 * 
		 * @return              The type of the selected item.
		 */
		public AlertType getSelectedType(){
			return selectedType;
		}
		
		/**
		 * Retrieves the filter defined for the adapter, instantiating an instance if necessary.
		 * 
		 * @return		The filter defined for this adapter.
		 */
		@Override
		public Filter getFilter(){
			if (filter == null) filter = new AlertsFilter();
			return filter;
		}
		
		/**
		 * Filter class to define how the items are filtered based on user-entered criteria.
		 */
		private class AlertsFilter extends Filter {

			/**
			 * Filters the array of objects to display in the list, based on the search criteria (constraint) provided in the text field.
			 * 
			 * @param constraint        The search criteria for filtering the list of items
			 * @return                  A FilterResults object containing the list of items to show in the list
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// Uses toString, which neither Alert nor BeaconMessageEntry overrides here.
				String constraintString = constraint.toString().toLowerCase(Locale.getDefault());
				
				if (!TextUtils.isEmpty(constraintString)) {
					ArrayList<Object> filteredItems = new ArrayList<>();
					
					// Make a copy of the list so as not to affect the underlying data structure.
					ArrayList<Object> tempItems = new ArrayList<>();
					synchronized (this) {
						tempItems.addAll(allItems);
					}
					
					// Search for substring in each item
					for (int i = 0, l = tempItems.size(); i < l; i++) {
						Object item = tempItems.get(i);
						if (item.toString().contains(constraintString)) filteredItems.add(item);
					}
					results.count = filteredItems.size();
					results.values = filteredItems;
				} else {
					
					// No criteria: return the entire list.
					synchronized (this) {
						results.values = allItems;
						results.count = allItems.size();
					}
				}
				
				return results;
			}
			
			/**
			 * Updates the list of objects with the filtered data set.
			 * 
			 * @param constraint        The search criteria for filtering the list of items
			 * @param results           A FilterResults object containing the list of items to show in the list
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				visibleItems = (ArrayList<Object>)results.values;
				AlertsAdapter.this.notifyDataSetChanged();
				// clear and add change the ArrayAdapter's backing list, which is the fragment's
				// items list, so filtering rewrites items as well.
				AlertsAdapter.this.clear();
				for (int i = 0, l = visibleItems.size(); i < l; i++){
					AlertsAdapter.this.add(visibleItems.get(i));
				}
				AlertsAdapter.this.notifyDataSetInvalidated();
			}
		}
	}

	enum AlertType {
		ALERT,
		BEACONMESSAGE
	}
}
