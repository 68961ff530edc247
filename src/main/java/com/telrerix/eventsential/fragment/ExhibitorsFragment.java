/*
 * Shows the selected event's exhibitors as a list that can be searched and sorted. Four tabs pick
 * all, selected, visited or with-notes exhibitors, a slide-in panel holds tag filters, and menu
 * actions open a floorplan or a web map of the listed booths. On each resume, loadFilterItems
 * builds the tag filter rows, then refreshExhibitors turns the checked tags and the tab mode into
 * greenDAO queries, sorts the result and feeds ExhibitorAdapter, whose ExhibitorFilter narrows it
 * by search text. The fields filterMode, sortByName, filterPanelOpen, hasFilters and
 * FilterAdapter.selectedItems drive both the query and updateFloorplanMenu, which sets which menu
 * items show. A broadcast receiver, registered from onResume to onPause, reruns the refresh after
 * a successful update for the current event.
 */
package com.telrerix.eventsential.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Fields;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.ExhibitorContact;
import com.telrerix.eventsential.ExhibitorSession;
import com.telrerix.eventsential.Floorplan;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TagGroup;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.activity.ExhibitorDetailActivity;
import com.telrerix.eventsential.activity.FloorplanActivity;
import com.telrerix.eventsential.activity.WebViewActivity;
import com.telrerix.eventsential.dao.ExhibitorBoothDao;
import com.telrerix.eventsential.dao.ExhibitorDao;
import com.telrerix.eventsential.dao.ExhibitorTagDao;
import com.telrerix.eventsential.dao.FloorplanDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.dao.TagGroupDao;
import com.telrerix.eventsential.model.ExhibitorItem;
import com.telrerix.eventsential.util.CheckableFrameLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.FilterPanelContainer;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Methods such as refreshExhibitors, selectTab, loadFilterItems and updateFloorplanMenu read
 * getAppManager().getSelectedEvent() without a null check, so a selected event is a precondition
 * for this screen.
 */
public class ExhibitorsFragment extends BaseFragment {

	/**
	 * These view fields are bound only in onCreateView when it receives a container; with no
	 * container they stay null.
	 */
	ListView exhibitorList;
	ListView filterList;
	LinearLayout filterPanel;
	View backdrop;
	TextView noItemsLabel;
	LinearLayout snackbar;
	/**
	 * Created by refreshExhibitors the first time a query returns rows, and replaced when
	 * adapterNeedsReset is set; an empty result never creates it.
	 */
	ExhibitorAdapter exhibitorAdapter = null;
	/**
	 * Created once, by the first loadFilterItems; its selectedItems map of checked tags survives
	 * later row reloads and is the tag input to every refresh.
	 */
	FilterAdapter filterAdapter = null;
	private FilterPanelContainer filterPanelContent;
	/**
	 * Current query result. refreshExhibitors clears and refills this same list, and it is the
	 * list the first ExhibitorAdapter is built over.
	 */
	private ArrayList<Exhibitor2> exhibitors = new ArrayList<Exhibitor2>();
	/**
	 * Flattened filter rows: for each tag group a heading row followed by its tag rows. It is
	 * refilled in place, so FilterAdapter keeps working on the same list object.
	 */
	private ArrayList<ExhibitorItem> filterItems = new ArrayList<ExhibitorItem>();
	/**
	 * Built once in onCreate; registered in onResume and unregistered in onPause.
	 */
	private ExhibitorUpdateReceiver updateReceiver = null;
	/**
	 * Set by onCreateOptionsMenu. setSearchVisible and setFilterMenuVisible dereference it, so
	 * they depend on the options menu having been created.
	 */
	private Menu menu;
	private MenuItem searchItem = null;
	/**
	 * Passed with every search-filter run that refreshExhibitors starts.
	 */
	Filter.FilterListener filterListener = null;
	private ToggleButton tabAll;
	private ToggleButton tabSelected;
	private ToggleButton tabVisited;
	private ToggleButton tabMyNotes;
	private ImageView adBanner;
	/**
	 * Loaded in onActivityCreated; the selected, check and arrow icons get the branding tint again
	 * on every resume.
	 */
	private Drawable unselectedIcon;
	private Drawable selectedIcon;
	private Drawable visitedIcon;
	private Drawable checkIcon;
	private Drawable arrowIcon;
	/**
	 * Recreated on each resume and handed to the filter panel content.
	 */
	GestureDetectorCompat gestureDetector = null;
	int filterMode = 0; //0 = all, 1 = selected only, 2 = visited only, 3 = notes only
	/**
	 * Read by ExhibitorComparator at compare time; set by the two sort menu items.
	 */
	private boolean sortByName = true;
	/**
	 * When true, the next refresh that finds rows builds a new ExhibitorAdapter instead of
	 * updating the current one, carrying over its selected exhibitor ID, and then clears the flag.
	 */
	boolean adapterNeedsReset = false;
	/**
	 * Set by openFilterPanel and cleared by closeFilterPanel; updateFloorplanMenu and the fling
	 * handler read it.
	 */
	boolean filterPanelOpen = false;
	/**
	 * True when loadFilterItems produced at least one row; while false, setFilterMenuVisible hides
	 * the filter item whatever it is asked.
	 */
	private boolean hasFilters = false;
	private Button filterCloseButton;
	private Button filterClearButton;
	private Button snackbarButton;
	private FrameLayout filterTopBar;
	private FrameLayout filterClearContainer;
	private TextView snackbarLabel;
	private Tracker tracker;
	
	/**
	 * Cached on each row view under the R.id.viewHolder tag, so the view lookups and the one-time
	 * branding tint run only when a row view is first built.
	 */
	private static class ExhibitorViewHolder {
		ImageView toggleIcon;
		ImageView selectionArrow;
		TextView nameLabel;
		TextView detailsLabel;
		TextView featuredLabel;
	}
	
	/**
	 * Same caching for filter panel rows, holding the heading label and the checkable tag label.
	 */
	private static class FilterViewHolder {
		TextView headingLabel;
		CheckedTextView checkBox;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
		this.setHasOptionsMenu(true);	
		// One receiver object serves every resume and pause cycle.
		updateReceiver = new ExhibitorUpdateReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// With no container the fragment is not being placed in a layout, so a bare View is
		// returned and none of the view fields or listeners are set up.
		if(container == null) {
			v = new View(this.getActivity());
		}
		else  {
			v = inflater.inflate(R.layout.fragment_exhibitors, container, false);
			
			exhibitorList = (ListView) v.findViewById(R.id.exhibitorsListView);
			tabAll = (ToggleButton) v.findViewById(R.id.exhibitorsTabAllExhibitors);
			tabSelected = (ToggleButton) v.findViewById(R.id.exhibitorsTabSelected);
			tabVisited = (ToggleButton) v.findViewById(R.id.exhibitorsTabVisited);
			tabMyNotes = (ToggleButton) v.findViewById(R.id.exhibitorsTabMyNotes);
			adBanner = (ImageView)v.findViewById(R.id.adbanner);
			noItemsLabel = (TextView) v.findViewById(R.id.exhibitorsNoItems);
			filterPanel = (LinearLayout) v.findViewById(R.id.filterPanel);
			filterPanelContent = (FilterPanelContainer) v.findViewById(R.id.filterPanelContent);
			filterList = (ListView) v.findViewById(R.id.filterListView);
			filterCloseButton = (Button) v.findViewById(R.id.filterCloseButton);
			filterClearButton = (Button) v.findViewById(R.id.filterClearButton);
			backdrop = v.findViewById(R.id.backdrop);
			filterTopBar = (FrameLayout) v.findViewById(R.id.filterTopBar);
			filterClearContainer = (FrameLayout) v.findViewById(R.id.filterClearButtonContainer);
			snackbar = (LinearLayout) v.findViewById(R.id.snackbar);
			// The label and button are looked up inside the snackbar view, not the whole layout.
			snackbarLabel = (TextView) snackbar.findViewById(R.id.label);
			snackbarButton = (Button) snackbar.findViewById(R.id.button);
			
			// Each tab gets its own listener object built with this fragment.
			tabAll.setOnClickListener(new ExhibitorFilterListener0(ExhibitorsFragment.this));
			tabSelected.setOnClickListener(new ExhibitorFilterListener1(ExhibitorsFragment.this));
			tabVisited.setOnClickListener(new ExhibitorFilterListener2(ExhibitorsFragment.this));
			tabMyNotes.setOnClickListener(new ExhibitorFilterListener3(ExhibitorsFragment.this));
			
			// Clearing the transformation method shows the tab labels as written, without a
			// transformation such as upper-casing.
			tabAll.setTransformationMethod(null);
			tabSelected.setTransformationMethod(null);
			tabVisited.setTransformationMethod(null);
			tabMyNotes.setTransformationMethod(null);
			
			filterCloseButton.setOnClickListener(new RetryClickListener2(this));
			filterClearButton.setOnClickListener(new ClearSelectionClickListener(this));
			
			// The filter panel's top bar and clear-button strip take the event's branding colour.
			filterTopBar.setBackgroundColor(this.getAppManager().getSelectedEvent().getBrandingColor());
			filterClearContainer.setBackgroundColor(this.getAppManager().getSelectedEvent().getBrandingColor());
			
			// The panel, the filter rows and the backdrop each get a separate listener class built
			// with this fragment.
			filterPanel.setOnTouchListener(new MapTouchListener(this));
			filterList.setOnItemClickListener(new ItemSelectionListener(this));
			backdrop.setOnClickListener(new ReloadClickListener(this));
			
			// Label and button text are set once here; the button's click listener is attached
			// each time showSnackbar runs.
			snackbarLabel.setText(R.string.FilterPanelSnackbarLabel);
			snackbarButton.setText(R.string.SnackbarButtonReset);
			snackbarButton.setVisibility(View.VISIBLE);
			
			// One completion listener, reused by every search-filter call in refreshExhibitors.
			filterListener = new FilterCompleteListener(this);
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// onResume and logInterestChange check tracker for null before use.
		tracker = GoogleAnalytics.getInstance(this.getActivity()).getDefaultTracker();
		// Icons are loaded once while the activity exists; onResume applies the branding tint, and
		// ExhibitorAdapter hands these same drawable objects to every row.
		this.unselectedIcon = ContextCompat.getDrawable(this.getActivity(), R.drawable.exhibitor_unselected_selector);
		this.selectedIcon = ContextCompat.getDrawable(this.getActivity(), R.drawable.exhibitor_selected_selector);
		this.visitedIcon = ContextCompat.getDrawable(this.getActivity(), R.drawable.exhibitor_visited_selector);
		this.checkIcon = ContextCompat.getDrawable(this.getActivity(), R.drawable.check_simple);
		this.arrowIcon = ContextCompat.getDrawable(this.getActivity(), R.drawable.ic_arrow_right);
		
		((BaseActivity) getActivity()).loadAdBanner(adBanner);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration must stay paired with the unregister in onPause, since unregistering a
		// receiver that is not registered throws.
		this.getActivity().registerReceiver(this.updateReceiver, new IntentFilter("RD_Palermo_ExhibitorsUpdated"));
		// A fresh detector per resume, given to the filter panel content so its flings reach
		// SwipeGestureListener.
		this.gestureDetector = new GestureDetectorCompat(this.getActivity(), new SwipeGestureListener());
		this.filterPanelContent.setGestureDetector(gestureDetector);

		// Event fields go into the parameters only when an event is selected. The timed event
		// started here is ended by endTimedEvent in onPause.
		Map<String, String> parameters = new HashMap<String, String>();
		if(this.getAppManager().getSelectedEvent() != null) {
			parameters.put("eventID", String.valueOf(this.getAppManager().getSelectedEvent().getId()));
			parameters.put("eventName", this.getAppManager().getSelectedEvent().getTitle());
		}
		FlurryAgent.logEvent("Exhibitors", parameters, true);
		
		// Sends a screen view with custom dimensions 1 to 3 set to the event ID, organizer ID and
		// package name.
		if(tracker != null && this.getAppManager().getSelectedEvent() != null) {
			tracker.set("&cd", "Exhibitors");
			tracker.set(Fields.customDimension(1), String.valueOf(this.getAppManager().getSelectedEvent().getId()));
			tracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(this.getAppManager().getSelectedEvent().getOrganizerId())));
			tracker.set(Fields.customDimension(3), this.getAppManager().getPackageName());
			tracker.send(MapBuilder.createAppView().build());
		}
		
		// The branding tint is reapplied on each resume with the selected event's colour.
		this.selectedIcon.setColorFilter(this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
		this.checkIcon.setColorFilter(this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
		this.arrowIcon.setColorFilter(this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
		
		// Order matters: loadFilterItems creates filterAdapter on first run, and refreshExhibitors
		// returns at once while that adapter is null.
		this.loadFilterItems();
		this.refreshExhibitors();
	}
	
	@Override
	public void onPause() {
		// Unregistered before super.onPause, matching the register in onResume.
		this.getActivity().unregisterReceiver(this.updateReceiver);
		FlurryAgent.endTimedEvent("Exhibitors");
		super.onPause();
	}
	
	/**
	 * Rebuilds the exhibitor list from the database. It groups the checked tags by tag group and
	 * adds the combined tag conditions to four base queries. Those queries are all active
	 * exhibitors of the event, interest level 1, interest level 2, and non-empty notes. It runs
	 * the one for filterMode, sorts the result, hands it to the adapter or shows the empty label,
	 * toggles the snackbar and finally updates the menu.
	 */
	@SuppressWarnings("ConstantConditions")
	final void refreshExhibitors() {
		// Does nothing while the fragment is detached.
		if(this.getActivity() == null) return;
		ExhibitorDao dao = this.getAppManager().getDaoSession().getExhibitorDao();
		ArrayList<WhereCondition> whereConditions = new ArrayList<>();
		// Without the filter adapter there is no tag selection to read, so the refresh is skipped
		// and only logged.
		if(this.filterAdapter == null) {
			Log.e("ExhibitorsFragment", "FilterPanelAdapter was null");
			return;
		}

		// The snackbar animates only on a change: it is shown when tags are checked while it is
		// gone, and hidden when none are checked while it is visible.
		if(this.filterAdapter.selectedItems.size() > 0) {
			if(this.snackbar.getVisibility() == View.GONE)
				this.showSnackbar();
		}
		else {
			if(this.snackbar.getVisibility() == View.VISIBLE)
				this.hideSnackbar();
		}
		
		// Groups checked tag IDs by their group ID. Checking tags 10 and 11 of group 1 and tag 20
		// of group 2 gives {1: [10, 11], 2: [20]}.
		Set<Map.Entry<Long, ExhibitorItem>> set = this.filterAdapter.selectedItems.entrySet();
		HashMap<Long, List<Long>> selectedTags = new HashMap<>();
		for(Map.Entry<Long, ExhibitorItem> entry : set) {
			Long tagID = entry.getKey();
			Long groupID = entry.getValue().getGroupId();
			if(selectedTags.containsKey(groupID)) {
				List<Long> tagList = selectedTags.get(groupID);
				tagList.add(tagID);
			}
			else {
				List<Long> tagList = new ArrayList<>();
				tagList.add(tagID);
				selectedTags.put(groupID, tagList);
			}
		}
		
		Set<Map.Entry<Long, List<Long>>> tagGroups = selectedTags.entrySet();
		// All four base queries share the event and active conditions. Only one is run, but all
		// four receive the same tag conditions below.
		QueryBuilder<Exhibitor2> allExhibitorsQuery = dao.queryBuilder().where(ExhibitorDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), ExhibitorDao.Properties.IsActive.eq(true));
		QueryBuilder<Exhibitor2> selectedExhibitorsQuery = dao.queryBuilder().where(ExhibitorDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), ExhibitorDao.Properties.InterestLevel.eq(1), ExhibitorDao.Properties.IsActive.eq(true));
		QueryBuilder<Exhibitor2> visitedExhibitorsQuery = dao.queryBuilder().where(ExhibitorDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), ExhibitorDao.Properties.InterestLevel.eq(2), ExhibitorDao.Properties.IsActive.eq(true));
		QueryBuilder<Exhibitor2> myNotesExhibitorsQuery = dao.queryBuilder().where(ExhibitorDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), ExhibitorDao.Properties.IsActive.eq(true), ExhibitorDao.Properties.Notes.isNotNull(), ExhibitorDao.Properties.Notes.notEq(""));
		// HashMap order decides the order of the group conditions; since they are combined with
		// AND, that order does not change the result.
		for(Map.Entry<Long, List<Long>> group : tagGroups) {
			ArrayList<WhereCondition> groupWhereConditions = new ArrayList<>();
			//add the tags
			if(group.getValue() != null) {
				List<Long> tags = group.getValue();
				for (Long tag : tags) {
					// Each tag becomes a raw SQL subquery on EXHIBITOR_TAG that matches exhibitors
					// linked to that tag; the Long tag ID is concatenated into the SQL text.
					WhereCondition tempCondition = new WhereCondition.StringCondition(ExhibitorDao.Properties.Id.columnName + " IN (SELECT " + ExhibitorTagDao.Properties.ExhibitorId.columnName + " FROM EXHIBITOR_TAG WHERE " + ExhibitorTagDao.Properties.TagId.columnName + " = " + tag + ")");
					groupWhereConditions.add(tempCondition);
				}
			}
			
			//now we have a list consisting of the WhereConditions corresponding to each tag in the group
			//these are ORed together -- "Find exhibitors where tagID == x or tagID == y or tagID == z, ..."
			if(groupWhereConditions.size() == 1) {
				// greenDAO's or() takes two conditions plus varargs, so a single condition is used
				// as is, two go straight in, and three or more pass the first two plus the rest as
				// an array.
				whereConditions.add(groupWhereConditions.get(0));
			}
			else if(groupWhereConditions.size() == 2) {
				whereConditions.add(allExhibitorsQuery.or(groupWhereConditions.get(0), groupWhereConditions.get(1)));
			}
			else if(groupWhereConditions.size() >= 3) {
				// Copy, then drop the first two elements; for [a, b, c, d] the call becomes or(a,
				// b, c, d).
				ArrayList<WhereCondition> theRest = (ArrayList<WhereCondition>) groupWhereConditions.clone();
				theRest.remove(0);
				theRest.remove(0);
				whereConditions.add(allExhibitorsQuery.or(groupWhereConditions.get(0), groupWhereConditions.get(1), theRest.toArray(new WhereCondition[0])));
			}
		}
		
		//now we have a list consisting of the OR conditions for each tag group
		//these are ANDed together -- "Find exhibitors where (tag group 1 == x or tag group 1 == y or tag group 1 == z) and (tag group 2 == x ...) ..."
		if (whereConditions.size() == 1) {
			// where() on an existing builder adds to its conditions, so the event and active
			// filters stay. With the example above, the query becomes event AND active AND (tag 10
			// OR tag 11) AND tag 20. With no checked tags neither branch runs and the base queries
			// stay unchanged.
			allExhibitorsQuery.where(whereConditions.get(0));
			selectedExhibitorsQuery.where(whereConditions.get(0));
			visitedExhibitorsQuery.where(whereConditions.get(0));
			myNotesExhibitorsQuery.where(whereConditions.get(0));
		} else if (whereConditions.size() >= 2) {
			// where() likewise takes one condition plus varargs, so the first group condition is
			// split from the rest.
			ArrayList<WhereCondition> theRest = (ArrayList<WhereCondition>) whereConditions.clone();
			theRest.remove(0);
			allExhibitorsQuery.where(whereConditions.get(0), theRest.toArray(new WhereCondition[0]));
			selectedExhibitorsQuery.where(whereConditions.get(0), theRest.toArray(new WhereCondition[0]));
			visitedExhibitorsQuery.where(whereConditions.get(0), theRest.toArray(new WhereCondition[0]));
			myNotesExhibitorsQuery.where(whereConditions.get(0), theRest.toArray(new WhereCondition[0]));
		}
		
		// Each branch clears and refills the same exhibitors list, then selectTab redraws the tabs
		// and writes the mode back. Any mode other than 1 to 3 uses the all-exhibitors query and
		// sets filterMode to 0.
		if(this.filterMode == 1) {
			this.exhibitors.clear();
			List<Exhibitor2> list = selectedExhibitorsQuery.list();
			this.exhibitors.addAll(list);
			this.selectTab(1);
		}
		else if(this.filterMode == 2) {
			this.exhibitors.clear();
			List<Exhibitor2> list = visitedExhibitorsQuery.list();
			this.exhibitors.addAll(list);
			this.selectTab(2);
		}
		else if(this.filterMode == 3) {
			this.exhibitors.clear();
			List<Exhibitor2> list = myNotesExhibitorsQuery.list();
			this.exhibitors.addAll(list);
			this.selectTab(3);
		}
		else {
			this.exhibitors.clear();
			List<Exhibitor2> list = allExhibitorsQuery.list();
			this.exhibitors.addAll(list);
			this.selectTab(0);
		}
		
		// The comparator reads sortByName at sort time, so a sort menu choice takes effect here.
		Collections.sort(this.exhibitors, new ExhibitorComparator());
		
		// Only a non-empty result reaches the adapter. An empty one hides the list and shows the
		// empty label for the current mode.
		if(this.exhibitors.size() > 0) {
			if(this.exhibitorAdapter == null || this.adapterNeedsReset) {
				// The exhibitor marked with the tablet selection arrow is carried over to the new
				// adapter; -1 means none.
				long selectedID = (this.exhibitorAdapter != null ? this.exhibitorAdapter.selectedExhibitorId : -1);
				this.exhibitorAdapter = new ExhibitorAdapter(this.getActivity(), R.layout.listitem_exhibitors, this.exhibitors);
				this.exhibitorAdapter.selectedExhibitorId = selectedID;
				this.exhibitorAdapter.updateFeaturedTags();
				this.exhibitorList.setAdapter(this.exhibitorAdapter);
				adapterNeedsReset = false;
				// A new adapter shows every result, so an expanded search applies its current
				// query again.
				if(this.searchItem != null && MenuItemCompat.isActionViewExpanded(this.searchItem)) {
					SearchView searchView = (SearchView) MenuItemCompat.getActionView(this.searchItem);
					if(this.exhibitorAdapter != null && this.exhibitorAdapter.getFilter() != null)
						this.exhibitorAdapter.getFilter().filter(searchView.getQuery(), this.filterListener);
				}
			}
			else {
				// The search filter reads allExhibitors, so it gets a fresh copy of the new
				// result; an expanded search then filters that copy again.
				this.exhibitorAdapter.allExhibitors = (ArrayList<Exhibitor2>) this.exhibitors.clone();
				if(this.searchItem != null && MenuItemCompat.isActionViewExpanded(this.searchItem)) {
					SearchView searchView = (SearchView) MenuItemCompat.getActionView(this.searchItem);
					this.exhibitorAdapter.getFilter().filter(searchView.getQuery(), this.filterListener);
				}
				// Featured labels are recomputed for the new result before the list redraws.
				this.exhibitorAdapter.updateFeaturedTags();
				this.exhibitorAdapter.notifyDataSetChanged();
			}
			
			// A new item click listener is set on every refresh that finds rows.
			this.exhibitorList.setOnItemClickListener(new ItemClickListener(this));
			this.noItemsLabel.setVisibility(View.GONE);
			this.exhibitorList.setVisibility(View.VISIBLE);
		}
		else {
			// The empty label text follows the mode: all, selected, visited or notes.
			switch(this.filterMode) {
				case 0: {
					this.noItemsLabel.setText(this.getString(R.string.ExhibitorsNoItemsAll));
					break;
				}
				case 1: {
					this.noItemsLabel.setText(this.getString(R.string.ExhibitorsNoItemsSelected));
					break;
				}
				case 2: {
					this.noItemsLabel.setText(this.getString(R.string.ExhibitorsNoItemsVisited));
					break;
				}
				case 3: {
					this.noItemsLabel.setText(this.getString(R.string.ExhibitorsNoItemsNotes));
					break;
				}
				default: {
					break;
				}
			}
			this.exhibitorList.setVisibility(View.GONE);
			this.noItemsLabel.setVisibility(View.VISIBLE);
		}
		
		// Runs last because the floorplan item depends on the list just loaded and on filterMode.
		this.updateFloorplanMenu();
	}
	
	/**
	 * Builds the filter panel rows for the event's exhibitor tag groups, in group SortOrder. Tags
	 * are sorted with NameComparator and kept only if at least one active exhibitor carries them.
	 * A group left with no tags gets no heading. Each tag row takes its checked state from
	 * filterAdapter.selectedItems, so reloading keeps the user's choices.
	 */
	private void loadFilterItems() {
		if(getActivity() != null) {
			// Cleared in place because FilterAdapter works on this same list.
			this.filterItems.clear();
			
			List<TagGroup> tagGroups = this.getAppManager().getDaoSession().getTagGroupDao().queryBuilder().where(TagGroupDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), TagGroupDao.Properties.ItemType.eq("exhibitor")).orderAsc(TagGroupDao.Properties.SortOrder).list();
			for (TagGroup group : tagGroups) {
				List<Tag> tags = this.getAppManager().getDaoSession().getTagDao().queryBuilder().where(TagDao.Properties.GroupId.eq(group.getId())).list();
				
				//sort the tags within each group
				Collections.sort(tags, new NameComparator(this));
				
				// A group with no tags at all is skipped before the per-tag queries.
				if (tags.isEmpty())
					continue;
				
				//create a list of tags with no exhibitors so we don't display them
				List<Tag> t_remove = new ArrayList<>();
				for (Tag tag : tags) {
					// Two queries per tag: its exhibitor links, then a count of the active
					// exhibitors among the linked IDs. A tag whose linked exhibitors are all
					// inactive, or that has no links, is removed.
					List<ExhibitorSession> tempList = this.getAppManager().getDaoSession().getExhibitorTagDao().queryBuilder().where(ExhibitorTagDao.Properties.TagId.eq(tag.getId())).list();
					HashSet<Long> tmpSet = new HashSet<>();
					for (ExhibitorSession et : tempList) {
						tmpSet.add(et.getExhibitorId());
					}

					QueryBuilder<Exhibitor2> checkQuery = this.getAppManager().getDaoSession().getExhibitorDao().queryBuilder().where(ExhibitorDao.Properties.Id.in(tmpSet), ExhibitorDao.Properties.IsActive.eq(true));
					long thecount = checkQuery.count();
					if (thecount == 0) {
						t_remove.add(tag);
					}
				}
				tags.removeAll(t_remove);
				
				//if the tags list isn't empty, which it won't be if there are exhibitors,
				//then add the group title and the tags
				if (!tags.isEmpty()) {
					//Put the group name in a tag item with no ID, which won't be clickable
					this.filterItems.add(new ExhibitorItem(group.getName(), "heading", null, null));
					
					for(Tag tag : tags) {
						// Tag rows carry the tag ID and group ID. refreshExhibitors uses the group
						// ID to decide which tags are ORed together.
						this.filterItems.add(new ExhibitorItem(tag.getName(), "item", tag.getId(), tag.getGroupId(), this.filterAdapter != null && this.filterAdapter.selectedItems.containsKey(tag.getId())));
					}
				}
			}
			
			// The adapter is built over filterItems only once; later loads refill that list and
			// just notify it.
			if(this.filterAdapter == null) {
				filterAdapter = new FilterAdapter(this.getActivity(), R.layout.listitem_filter, filterItems);
				this.filterList.setAdapter(filterAdapter);
			}
			else {
				this.filterAdapter.notifyDataSetChanged();
			}
			
			// Drives whether the filter menu item may be shown.
			this.hasFilters = !this.filterItems.isEmpty();
			this.updateFloorplanMenu();
		}
	}
	
	/**
	 * Redraws the four tabs for a mode. The chosen tab is checked, tinted with the branding colour
	 * and shown in bold white; the others are unchecked, untinted and use the unselected colour.
	 * Any value other than 1, 2 or 3 draws the All tab. The value is then stored in filterMode.
	 */
	private void selectTab(int tabID) {
		if(this.getActivity() == null) return;
		// Colour for the text of every tab that is not chosen.
		int unselected = ContextCompat.getColor(this.getActivity(), R.color.TabUnselected);
		
		switch(tabID) {
			case 1: { //Selected
				this.tabAll.setChecked(false);
				this.tabSelected.setChecked(true);
				this.tabVisited.setChecked(false);
				this.tabMyNotes.setChecked(false);
				this.tabAll.getBackground().setColorFilter(null);
				this.tabSelected.getBackground().setColorFilter(this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
				this.tabVisited.getBackground().setColorFilter(null);
				this.tabMyNotes.getBackground().setColorFilter(null);
				this.tabAll.setTextColor(unselected);
				this.tabAll.setTypeface(null, Typeface.NORMAL);
				this.tabSelected.setTextColor(Color.WHITE);
				this.tabSelected.setTypeface(null, Typeface.BOLD);
				this.tabVisited.setTextColor(unselected);
				this.tabVisited.setTypeface(null, Typeface.NORMAL);
				this.tabMyNotes.setTextColor(unselected);
				this.tabMyNotes.setTypeface(null, Typeface.NORMAL);
				break;
			}
			case 2: { //Visited
				this.tabAll.setChecked(false);
				this.tabSelected.setChecked(false);
				this.tabVisited.setChecked(true);
				this.tabMyNotes.setChecked(false);
				this.tabAll.getBackground().setColorFilter(null);
				this.tabSelected.getBackground().setColorFilter(null);
				this.tabVisited.getBackground().setColorFilter(this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
				this.tabMyNotes.getBackground().setColorFilter(null);
				this.tabAll.setTextColor(unselected);
				this.tabAll.setTypeface(null, Typeface.NORMAL);
				this.tabSelected.setTextColor(unselected);
				this.tabSelected.setTypeface(null, Typeface.NORMAL);
				this.tabVisited.setTextColor(Color.WHITE);
				this.tabVisited.setTypeface(null, Typeface.BOLD);
				this.tabMyNotes.setTextColor(unselected);
				this.tabMyNotes.setTypeface(null, Typeface.NORMAL);
				break;
			}
			case 3: { //My Notes
				this.tabAll.setChecked(false);
				this.tabSelected.setChecked(false);
				this.tabVisited.setChecked(false);
				this.tabMyNotes.setChecked(true);
				this.tabAll.getBackground().setColorFilter(null);
				this.tabSelected.getBackground().setColorFilter(null);
				this.tabVisited.getBackground().setColorFilter(null);
				this.tabMyNotes.getBackground().setColorFilter(this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
				this.tabAll.setTextColor(unselected);
				this.tabAll.setTypeface(null, Typeface.NORMAL);
				this.tabSelected.setTextColor(unselected);
				this.tabSelected.setTypeface(null, Typeface.NORMAL);
				this.tabVisited.setTextColor(unselected);
				this.tabVisited.setTypeface(null, Typeface.NORMAL);
				this.tabMyNotes.setTextColor(Color.WHITE);
				this.tabMyNotes.setTypeface(null, Typeface.BOLD);
				break;
			}
			default: { //All Exhibitors
				this.tabAll.setChecked(true);
				this.tabSelected.setChecked(false);
				this.tabVisited.setChecked(false);
				this.tabMyNotes.setChecked(false);
				this.tabAll.getBackground().setColorFilter(this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
				this.tabSelected.getBackground().setColorFilter(null);
				this.tabVisited.getBackground().setColorFilter(null);
				this.tabMyNotes.getBackground().setColorFilter(null);
				this.tabAll.setTextColor(Color.WHITE);
				this.tabAll.setTypeface(null, Typeface.BOLD);
				this.tabSelected.setTextColor(unselected);
				this.tabSelected.setTypeface(null, Typeface.NORMAL);
				this.tabVisited.setTextColor(unselected);
				this.tabVisited.setTypeface(null, Typeface.NORMAL);
				this.tabMyNotes.setTextColor(unselected);
				this.tabMyNotes.setTypeface(null, Typeface.NORMAL);
			}
		}
		
		// Storing the mode here keeps filterMode in step with the tab that was just drawn whenever
		// refreshExhibitors redraws the tabs.
		this.filterMode = tabID;
	}
	
	/**
	 * On phones, starts ExhibitorDetailActivity with the ID in the "ExhibitorID" extra. On
	 * tablets, an existing ExhibitorDetailFragment found by tag is given the new ID and
	 * repopulated. Otherwise a new one, with the ID in its arguments, replaces the content of
	 * R.id.detailFragmentStub.
	 */
	void openExhibitorDetail(long id) {
		if(!this.getAppManager().isTablet()) {
			Intent intent = new Intent(this.getActivity(), ExhibitorDetailActivity.class);
			intent.putExtra("ExhibitorID", id);
			this.startActivity(intent);
		}
		else {
			ExhibitorDetailFragment detailFragment = (ExhibitorDetailFragment)this.getActivity().getSupportFragmentManager().findFragmentByTag("ExhibitorDetailFragment");
			if(detailFragment == null) {
				detailFragment = new ExhibitorDetailFragment();
				Bundle args = new Bundle();
		        args.putLong("ExhibitorID", id);
		        detailFragment.setArguments(args);
		        this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailFragmentStub, detailFragment, "ExhibitorDetailFragment").commit();
			}
			else {
				detailFragment.setExhibitorId(id);
				detailFragment.populateView();
			}
		}
	}
	
	/**
	 * Reports an interest change to Flurry and, when a tracker and event exist, to Google
	 * Analytics, then stores the new level through the app manager. The analytics event value is
	 * the level itself. Custom metric 1 is 1 for level 1, -1 for level 0 and 0 for any other
	 * level, such as 2.
	 */
	final void logInterestChange(Long exhibitorId, String exhibitorName, Integer interestLevel) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("eventID", String.valueOf(this.getAppManager().getSelectedEvent().getId()));
		parameters.put("eventName", this.getAppManager().getSelectedEvent().getTitle());
		parameters.put("itemID", String.valueOf(exhibitorId));
		parameters.put("itemName", exhibitorName);
		parameters.put("newInterest", String.valueOf(interestLevel));
		FlurryAgent.logEvent("Set Interest Level", parameters);
		if(tracker != null && this.getAppManager().getSelectedEvent() != null) {
			tracker.set(Fields.customDimension(1), String.valueOf(this.getAppManager().getSelectedEvent().getId()));
			tracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(this.getAppManager().getSelectedEvent().getOrganizerId())));
			tracker.set(Fields.customDimension(3), this.getAppManager().getPackageName());
			
			if(interestLevel == 1) {
				//SELECTED
				tracker.send(MapBuilder.createEvent("agenda", "interest", "exhibitor|" + exhibitorId, (long)interestLevel).set(Fields.customMetric(1), String.valueOf(1)).build());
			}
			else if(interestLevel == 0) {
				//UNSELECTED
				tracker.send(MapBuilder.createEvent("agenda", "interest", "exhibitor|" + exhibitorId, (long)interestLevel).set(Fields.customMetric(1), String.valueOf(-1)).build());
			}
			else {
				//VISITED
				tracker.send(MapBuilder.createEvent("agenda", "interest", "exhibitor|" + exhibitorId, (long)interestLevel).set(Fields.customMetric(1), String.valueOf(0)).build());
			}
			
		}
		// The level is stored after logging, and it is stored even when there is no tracker.
		this.getAppManager().updateExhibitorInterest(exhibitorId, this.getAppManager().getSelectedEvent().getId(), interestLevel);
	}
	
	/**
	 * Expands the search action view once the menu exists; before onCreateOptionsMenu it does
	 * nothing.
	 */
	@Override
	public void refresh() {
		if(ExhibitorsFragment.this.searchItem != null) {
			MenuItemCompat.expandActionView(ExhibitorsFragment.this.searchItem);
		}
	}
	
	
	/**
	 * Slides the panel in from the right while fading the backdrop in, both over 200 ms. The panel
	 * is first placed 256 dp to the right, for example 512 px at density 2, and the animator
	 * brings it to 0. Search is hidden while the panel is open, which needs the menu to exist.
	 */
	private void openFilterPanel() {
		if(this.getActivity() == null) return;
		float distance = CommonTools.dipToPixels(this.getActivity(), 256);
		this.filterPanel.setVisibility(View.VISIBLE);
		this.backdrop.setVisibility(View.VISIBLE);
		// Redraws the rows so their check marks match the current selection.
		if(this.filterAdapter != null) this.filterAdapter.notifyDataSetChanged();
		this.filterPanelOpen = true;
		this.setSearchVisible(false);
		this.filterPanel.setTranslationX(distance);
		
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.filterPanel, View.TRANSLATION_X, distance, 0);
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this.backdrop, View.ALPHA, 0, 0.5625f);
		translationAnimator.setInterpolator(new DecelerateInterpolator());
		translationAnimator.setDuration(200);
		fadeAnimator.setDuration(200);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationAnimator, fadeAnimator);
		animatorSet.start();
	}
	
	/**
	 * Reverses openFilterPanel: the panel slides 256 dp back out on an accelerating curve while
	 * the backdrop fades from 0.5625 to 0, again over 200 ms. The slide's animation callbacks go
	 * to ClearAnimationListener.
	 */
	final void closeFilterPanel() {
		if(this.getActivity() == null) return;
		float distance = CommonTools.dipToPixels(this.getActivity(), 256);
		this.filterPanelOpen = false;
		
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.filterPanel, View.TRANSLATION_X, 0, distance);
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this.backdrop, View.ALPHA, 0.5625f, 0);
		translationAnimator.setInterpolator(new AccelerateInterpolator());
		translationAnimator.setDuration(200);
		translationAnimator.addListener(new ClearAnimationListener(this));
		fadeAnimator.setDuration(200);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationAnimator, fadeAnimator);
		animatorSet.start();
		
		// The refresh runs at once, not when the animation ends, so the checked tags apply as the
		// panel starts closing. filterPanelOpen is already false, so updateFloorplanMenu can show
		// search again when no tags are checked.
		this.refreshExhibitors();
	}
	
	/**
	 * Raises the snackbar by half its 48 dp height while fading it in over 200 ms. At density 2,
	 * 48 dp is 96 px, so the animators move it from 48 px below its place to 0. The reset button's
	 * listener is attached each time the snackbar is shown.
	 */
	private void showSnackbar() {
		if(this.getActivity() == null) return;
		float height = CommonTools.dipToPixels(this.getActivity(), 48);
		this.snackbarButton.setOnClickListener(new ClearChoicesClickListener(this));
		
		this.snackbar.setVisibility(View.VISIBLE);
		this.snackbar.setTranslationY(height);
		
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.snackbar, View.TRANSLATION_Y, height / 2, 0);
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this.snackbar, View.ALPHA, 0, 1);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationAnimator, fadeAnimator);
		animatorSet.setDuration(200);
		animatorSet.start();
	}
	
	/**
	 * Reverse of showSnackbar: drops it by half its height and fades it out over 200 ms. The set's
	 * callbacks go to FadeOutAnimationListener.
	 */
	private void hideSnackbar() {
		if(this.getActivity() == null) return;
		float height = CommonTools.dipToPixels(this.getActivity(), 48);
		
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.snackbar, View.TRANSLATION_Y, 0, height / 2);
		ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this.snackbar, View.ALPHA, 1, 0);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationAnimator, fadeAnimator);
		animatorSet.setDuration(200);
		animatorSet.addListener(new FadeOutAnimationListener(this));
		animatorSet.start();
	}
	
	/**
	 * Shows and enables, or hides and disables, the search item; menu must already have been set
	 * by onCreateOptionsMenu.
	 */
	private void setSearchVisible(boolean flag) {
		this.menu.findItem(R.id.search).setEnabled(flag);
		this.menu.findItem(R.id.search).setVisible(flag);
	}
	
	/**
	 * The filter item is shown only when it is asked for and loadFilterItems found at least one
	 * row; every other case hides and disables it.
	 */
	final void setFilterMenuVisible(boolean flag) {
		if(flag && this.hasFilters) {
			this.menu.findItem(R.id.filter).setEnabled(true);
			this.menu.findItem(R.id.filter).setVisible(true);
		}
		else {
			this.menu.findItem(R.id.filter).setEnabled(false);
			this.menu.findItem(R.id.filter).setVisible(false);
		}
	}
	
	/**
	 * Opens a map of the listed exhibitors. With more than one valid map ID, FloorplanActivity
	 * gets the IDs, the tab mode and the listed exhibitor IDs. With exactly one, the listed
	 * exhibitors' booths become a query string on that map's URL, shown in WebViewActivity. No
	 * valid ID, or no matching floorplan, ends in an error toast.
	 */
	private void openFloorplan() {
		if(this.getActivity() == null) return;
		String[] mapIds = this.getMapIds();
		// getMapIds returns null for an empty list and an empty array when no ID has a valid
		// floorplan; both end here.
		if(mapIds == null || mapIds.length == 0) {
			Log.e("ExhibitorsFragment", "mapIds was null or empty");
			Toast.makeText(this.getActivity(), R.string.ErrorFailedToLoadExhibitorMap, Toast.LENGTH_SHORT).show();
			return;
		}

		if(mapIds.length > 1) {
			//Open the floorplan activity with all listed exhibitor IDs
			try {
				int size = this.exhibitors.size();
				long[] exhibitorIds = new long[size];
				// Exhibitor IDs follow the current sorted list order.
				for(int i = 0; i < size; i++) exhibitorIds[i] = this.exhibitors.get(i).getId();
				Log.d("ExhibitorsFragment", "Exhibitor ID array length: " + exhibitorIds.length);
				Intent intent = new Intent(this.getActivity(), FloorplanActivity.class);
				intent.putExtra("FloorplanType", "Exhibitors");
				intent.putExtra("MapFilter", this.filterMode);
				intent.putExtra("MapIds", mapIds);
				intent.putExtra("ExhibitorID", exhibitorIds);
				startActivity(intent);
			}
			catch(Exception ex) {
				Log.e("ExhibitorsFragment", "Exception caught while attempting to open map: " + ex.getMessage());
				Toast.makeText(this.getActivity(), R.string.ErrorFailedToLoadExhibitorMap, Toast.LENGTH_SHORT).show();
			}
		}
		else if(mapIds.length == 1) {
			String dynamicMapId = "";
			try {
				dynamicMapId = mapIds[0];
			}
			catch(Exception ex) {
				Log.e("ExhibitorsFragment", "Unable to retrieve map ID");
				Toast.makeText(this.getActivity(), R.string.ErrorFailedToLoadExhibitorMap, Toast.LENGTH_SHORT).show();
				return;
			}
			//Open the web view activity with the dynamic map for this ID
			
			//First, collect the booth IDs of the listed exhibitors
			List<ExhibitorContact> allContacts = new ArrayList<>();
			// One booth query per listed exhibitor; unlike getMapIds, it does not filter booths by
			// event.
			for(Exhibitor2 ex : this.exhibitors) {
				allContacts.addAll(this.getAppManager().getDaoSession().getExhibitorBoothDao().queryBuilder().where(ExhibitorBoothDao.Properties.ExhibitorId.eq(ex.getId())).list());
			}
			
			HashSet<String> boothIds = new HashSet<>();
			for(ExhibitorContact c : allContacts) {
				// A booth's identifier is used as the booth ID. The set removes booths shared
				// by several listed exhibitors.
				boothIds.add(c.getIdentifier());
			}
			
			//prepare the comma-delimited string before checking to see if map is valid
			StringBuilder boothIdsBuilder = new StringBuilder();
			// Joins the set with commas; booths {"A1", "B2"} give "A1,B2," before the trailing
			// comma is cut. Set order is not defined, so booth order can vary. With no booths the
			// string stays empty and nothing is cut.
			for(String s : boothIds) {
				boothIdsBuilder.append(s).append(",");
			}
			
			String boothIdList = boothIdsBuilder.toString();
			if(boothIdList.endsWith(","))
				boothIdList = boothIdList.substring(0, boothIdList.length() - 1);
	
			
			//Check to see if map is valid
			Floorplan fp = this.getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(true), FloorplanDao.Properties.MapId.eq(dynamicMapId), FloorplanDao.Properties.Type.eq("Dynamic")).unique();
	
			// unique() gives null when no active dynamic exhibitors floorplan of the event has
			// this map ID, which leads to the error toast.
			if(fp != null) {
				String title = fp.getName();
				// The floorplan's URL is the map URL, and its trailing number is stripped from
				// it. The map ID and booth list are then appended, giving for example ".../map/" +
				// "7?booths=A1,B2".
				String url = fp.getUrl().replaceAll("[0-9]+$", "");
				url += (dynamicMapId + "?booths=" + boothIdList); 
				Intent intent = new Intent(this.getActivity(), WebViewActivity.class);
				intent.putExtra("URL", url);
				intent.putExtra("Title", title);
				this.startActivity(intent);
			}
			else {
				Log.e("ExhibitorsFragment", "Couldn't find map ID " + dynamicMapId);
				Toast.makeText(this.getActivity(), R.string.ErrorFailedToLoadExhibitorMap, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Finds the valid map IDs of the listed exhibitors' booths. Each booth gives its own map ID,
	 * or the default ID when its ID is empty or "null". Only IDs of an active dynamic exhibitors
	 * floorplan of the event are kept. The collected comma string is split, blank or "null" parts
	 * again become the default, and each distinct ID is checked once more. Returns null only for
	 * an empty list; otherwise the array can still be empty.
	 */
	@Nullable
	private String[] getMapIds() {
		String[] mapIds = null;
		if(this.exhibitors != null && !this.exhibitors.isEmpty()) {
			//for each of the items currently on the list,
			//check the booth assignment
			String allMapIDs = "";
			String defaultMapID = this.getDefaultMapId();
			if(exhibitors.size() > 0) {
				for(Exhibitor2 ex : exhibitors) {
					// Unlike updateFloorplanMenu and openFloorplan, booths are also filtered by
					// the selected event here.
					List<ExhibitorContact> assignedBooths = this.getAppManager().getDaoSession().getExhibitorBoothDao().queryBuilder().where(ExhibitorBoothDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), ExhibitorBoothDao.Properties.ExhibitorId.eq(ex.getId())).list();
					// The multi-booth and single-booth branches apply the same check; the first
					// loops over every booth.
					if(assignedBooths != null && assignedBooths.size() > 1) {
						//add the booth's map ID, or the default one, for each booth with a valid floorplan
						for(ExhibitorContact b : assignedBooths) {
							String boothEmail = (TextUtils.isEmpty(b.getMapId()) || b.getMapId().equals("null") ? defaultMapID : b.getMapId());
							Floorplan fp = this.getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(true), FloorplanDao.Properties.MapId.eq(boothEmail), FloorplanDao.Properties.Type.eq("Dynamic")).unique();
							if(fp != null) allMapIDs += (boothEmail + ",");
						}
					}
					else if(assignedBooths != null && assignedBooths.size() == 1) {
						ExhibitorContact b = assignedBooths.get(0);
						String boothEmail = (TextUtils.isEmpty(b.getMapId()) || b.getMapId().equals("null") ? defaultMapID : b.getMapId());
						Floorplan fp = this.getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(true), FloorplanDao.Properties.MapId.eq(boothEmail), FloorplanDao.Properties.Type.eq("Dynamic")).unique();
						if(fp != null) allMapIDs += (boothEmail + ",");
					}
					else {
						// An exhibitor with no booths adds "null," only while nothing has been
						// collected yet, so the default map is tried later; once any ID is
						// collected, booth-less exhibitors add nothing.
						if (allMapIDs.equals(""))
							allMapIDs = allMapIDs + "null,";
					}
				}
			}
			
			//get a distinct array of the map IDs that match a valid dynamic floorplan
			String[] mapIDcomp = allMapIDs.split(",");
			// For booth map IDs "3", "" and "3" with default "5", allMapIDs is "3,5,3,". split
			// drops the trailing empty string, giving ["3", "5", "3"], so the set is {3, 5} and
			// two IDs come back. If nothing was collected, "" splits to [""], which maps to the
			// default ID.
			Set<String> mapIDs = new HashSet<>();
			for(String m : mapIDcomp) {
				String mapId = (TextUtils.isEmpty(m) || m.equals("null") ? this.getDefaultMapId() : m);
				if(mapIDs.contains(mapId)) continue; 
				Floorplan fp = this.getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(true), FloorplanDao.Properties.MapId.eq(mapId), FloorplanDao.Properties.Type.eq("Dynamic")).unique();
				if(fp != null) mapIDs.add(mapId);
			}
			
			// The array takes the set's iteration order, which is not defined.
			mapIds = new String[mapIDs.size()];
			int k = 0;
			for (String mapID : mapIDs) {
				mapIds[k] = mapID;
				k++;
			}
		}
		
		return mapIds;
	}
	
	/**
	 * Called by getMapIds once per list and again for each blank or "null" part of the split map
	 * ID string.
	 */
	@Nullable
	private String getDefaultMapId() {
		String defaultMapId = null;
		try {
			// Keeps the trailing number of the event's default map, so ".../maps/3" becomes "3". Any
			// failure, including a missing default map, leaves the result null.
			defaultMapId = this.getAppManager().getSelectedEvent().getDefaultMap().replaceAll(".*[^0-9]", "");
		}
		catch(Exception ex) {
			Log.e("ExhibitorsFragment", "Unable to fetch default map ID: " + ex.getMessage());
			if(ex.getMessage() == null) ex.printStackTrace();
		}
		
		return defaultMapId;
	}
	
	/**
	 * Sets the floorplan, search and filter menu items from current state. The floorplan item
	 * shows only on the Selected or Visited tab, with a non-empty list, at least one active
	 * dynamic exhibitors floorplan and at least one valid listed booth. Returns at once until the
	 * menu exists and the fragment is attached.
	 */
	private void updateFloorplanMenu() {
		if(this.menu == null || this.getActivity() == null) return;
		// Counts the event's active dynamic floorplans for the exhibitors area; zero hides the
		// floorplan item.
		long numberOfMaps = this.getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(true), FloorplanDao.Properties.Type.eq("Dynamic")).count();
		//check to see if the selection has any valid dynamic floorplan IDs
		List<ExhibitorContact> allContacts = new ArrayList<>();
		for(Exhibitor2 ex : this.exhibitors) {
			allContacts.addAll(this.getAppManager().getDaoSession().getExhibitorBoothDao().queryBuilder().where(ExhibitorBoothDao.Properties.ExhibitorId.eq(ex.getId())).list());
		}

		boolean validIds = false;
		// A booth with no map ID counts as valid without a query, since getMapIds would send it to
		// the default map. One passing booth is enough. With no booths at all, validIds stays
		// false.
		for(ExhibitorContact b : allContacts) {
			if(!TextUtils.isEmpty(b.getMapId()) && !b.getMapId().equals("null")) {
				//check to see if name corresponds to a valid map ID
				Floorplan fp = this.getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()), FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(true), FloorplanDao.Properties.MapId.eq(b.getMapId()), FloorplanDao.Properties.Type.eq("Dynamic")).unique();
				if(fp != null)
					validIds = true;
			}
			else validIds = true;
		}
		
		if(numberOfMaps > 0 && this.filterMode == 1 && this.exhibitors.size() > 0 && validIds) {
			this.menu.findItem(R.id.floorplan).setEnabled(true);
			this.menu.findItem(R.id.floorplan).setVisible(true);
			this.menu.findItem(R.id.floorplan).setTitle(R.string.MenuItemFloorplanSelected);
			// On tablets the floorplan item stays in the overflow; on phones it goes in the action
			// bar if there is room.
			if(this.getAppManager().isTablet())
				MenuItemCompat.setShowAsAction(this.menu.findItem(R.id.floorplan), MenuItem.SHOW_AS_ACTION_NEVER);
			else
				MenuItemCompat.setShowAsAction(this.menu.findItem(R.id.floorplan), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		else if(numberOfMaps > 0 && this.filterMode == 2 && this.exhibitors.size() > 0 && validIds) {
			this.menu.findItem(R.id.floorplan).setEnabled(true);
			this.menu.findItem(R.id.floorplan).setVisible(true);
			this.menu.findItem(R.id.floorplan).setTitle(R.string.MenuItemFloorplanVisited);
			if(this.getAppManager().isTablet())
				MenuItemCompat.setShowAsAction(this.menu.findItem(R.id.floorplan), MenuItem.SHOW_AS_ACTION_NEVER);
			else
				MenuItemCompat.setShowAsAction(this.menu.findItem(R.id.floorplan), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		else {
			this.menu.findItem(R.id.floorplan).setEnabled(false);
			this.menu.findItem(R.id.floorplan).setVisible(false);
		}
		
		// While the panel is open or any tag is checked, search is hidden and the filter item may
		// show. Otherwise search is shown, and the filter item is hidden only while the search
		// view is expanded.
		if(this.filterPanelOpen || (this.filterAdapter != null && this.filterAdapter.selectedItems.size() > 0)) {
			this.setSearchVisible(false);
			this.setFilterMenuVisible(true);
		}
		else {
			this.setSearchVisible(true);
			if(this.searchItem != null && MenuItemCompat.isActionViewExpanded(this.searchItem)) this.setFilterMenuVisible(false);
			else this.setFilterMenuVisible(true);
		}
	}
	
	/**
	 * Inflates the menu and connects the search view's query and expand listeners. A failure
	 * during search setup is only logged. menu is still stored afterwards, so the other items keep
	 * working, and updateFloorplanMenu gives them their first state.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.exhibitors, menu);
		try {
			this.searchItem = menu.findItem(R.id.search);
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(this.searchItem);
			if(searchView != null) {
				searchView.setQueryHint(this.getString(R.string.MenuItemSearch));
				searchView.setOnQueryTextListener(new SearchQueryListener2(this));
			}
			MenuItemCompat.setOnActionExpandListener(this.searchItem, new SearchExpandListener(this));
		}
		catch(Exception ex) {
			Log.e("ExhibitorsFragment", "Unable to set up search view: " + ex.getMessage());
			if(ex.getMessage() == null) ex.printStackTrace();
		}
		
		this.menu = menu;
		this.updateFloorplanMenu();
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * The sort items set sortByName and run the query again, which sorts the result, and report
	 * the item as handled. Floorplan and filter items run their action and are then also passed to
	 * the superclass, whose result is returned, as for any other item.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if(item.getItemId() == R.id.sortByName) {
			this.sortByName = true;
			this.refreshExhibitors();
		}
		else if(item.getItemId() == R.id.sortByBooth) {
			this.sortByName = false;
			this.refreshExhibitors();
		}
		else {
			if(item.getItemId() == R.id.floorplan) {
				this.openFloorplan();
			}
			else if(item.getItemId() == R.id.filter) {
				// The filter item toggles the panel.
				if(this.filterPanelOpen) this.closeFilterPanel();
				else this.openFilterPanel();
			}
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
    }
	
	public class ExhibitorUpdateReceiver extends BroadcastReceiver {
		
		/**
		 * Handles the update broadcast registered in onResume. It ignores it when the fragment is
		 * detached, when no event is selected, or when the "EventID" extra (0 if missing) is not
		 * the selected event. Only a "Success" extra of true triggers a refresh.
		 */
		@SuppressWarnings("ConstantConditions")
		@Override
		public void onReceive(Context context, final Intent intent) {
			if(ExhibitorsFragment.this.getActivity() == null || ExhibitorsFragment.this.getAppManager().getSelectedEvent() == null) return;
			long eventID = intent.getLongExtra("EventID", 0);
			if(eventID != getAppManager().getSelectedEvent().getId()) {
				return;
			}
			// The attachment check is repeated before refreshing.
			if(ExhibitorsFragment.this.getActivity() == null) return;
			boolean success = intent.getBooleanExtra("Success", false);
			if(success) ExhibitorsFragment.this.refreshExhibitors();
		}
	}
	
	/**
	 * Adapter for exhibitor rows. allExhibitors is the separate copy that the search filter reads,
	 * while the displayed items are what publishResults replaces. featuredTags maps an exhibitor
	 * ID to its featured tag name, and selectedExhibitorId marks the row that shows the tablet
	 * arrow.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	class ExhibitorAdapter extends ArrayAdapter<Exhibitor2> {
		public ArrayList<Exhibitor2> allExhibitors;
		public ArrayList<Exhibitor2> filteredExhibitors;
		public HashMap<Long, String> featuredTags;
		// -1 means no row shows the selection arrow.
		public long selectedExhibitorId = -1L;
		final ExhibitorsFragment fragment = ExhibitorsFragment.this;
		private final int layoutResId;
		private LayoutInflater inflater;
		
		public ExhibitorAdapter(Context context, int layoutResourceId, ArrayList<Exhibitor2> items) {
			super(context, layoutResourceId, items);
			this.layoutResId = layoutResourceId;
			// A copy, so the search source does not change when the displayed items are cleared
			// and refilled.
			this.allExhibitors = (ArrayList<Exhibitor2>) items.clone();
			// Built here; getFilter rebuilds it if it is ever null.
			this.filter = new ExhibitorFilter();
			this.featuredTags = new HashMap<>();
			this.inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		// Builds or reuses a row. A detached fragment, or a failing item lookup, yields a bare
		// empty View instead of a row; lookup failures are also logged to Crashlytics.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if(ExhibitorsFragment.this.getActivity() == null) {
				v = new View(ExhibitorsFragment.this.getAppManager().getApplicationContext());
				return v;
			}
			
			Exhibitor2 item;
			try {
				item = this.getItem(position);
			}
			catch(NullPointerException ex) {
				Log.e("ExhibitorsFrag$Adpt", "List item was null (position: " + position + ")");
				Crashlytics.log(Log.ERROR, "ExhibitorsFrag$Adpt", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
				return (ExhibitorsFragment.this.getActivity() != null ? new View(ExhibitorsFragment.this.getActivity()) : new View(ExhibitorsFragment.this.getAppManager().getApplicationContext()));
			}
			catch(IndexOutOfBoundsException ex) {
				Log.e("ExhibitorsFrag$Adpt", "Index out of bounds: " + ex.getMessage());
				Crashlytics.log(Log.ERROR, "ExhibitorsFrag$Adpt", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + this.allExhibitors.size() + ")");
				return (ExhibitorsFragment.this.getActivity() != null ? new View(ExhibitorsFragment.this.getActivity()) : new View(ExhibitorsFragment.this.getAppManager().getApplicationContext()));
			}
			catch(Exception ex) {
				Log.e("ExhibitorsFrag$Adpt", "Unknown exception: " + ex.getMessage());
				if(ex.getMessage() == null) ex.printStackTrace();
				Crashlytics.log(Log.ERROR, "ExhibitorsFrag$Adpt", "Unrecognized exception when attempting to load list item from backing array: " + ex.getMessage());
				return (ExhibitorsFragment.this.getActivity() != null ? new View(ExhibitorsFragment.this.getActivity()) : new View(ExhibitorsFragment.this.getAppManager().getApplicationContext()));
			}
			
			
			FrameLayout layout;
			// New rows wrap the inflated layout in a FrameLayout; recycled rows are cast back to
			// FrameLayout, so convertView has to be a row this method made.
			if(convertView == null) {
				layout = new FrameLayout(this.getContext());
				v = layout;
				this.inflater.inflate(this.layoutResId, layout, true);
			}
			else {
				layout = (FrameLayout) convertView;
				v = layout;
			}
			
			ImageView toggleIcon;
			TextView nameLabel;
			TextView detailsLabel;
			TextView featuredLabel;
			ImageView selectionArrow;
			// A recycled row already holds its views in the holder; a new row looks them up once
			// and gets the branding tint and arrow icon only then.
			if(layout.getTag(R.id.viewHolder) != null) {
				ExhibitorViewHolder holder = (ExhibitorViewHolder)layout.getTag(R.id.viewHolder);
				toggleIcon = holder.toggleIcon;
				nameLabel = holder.nameLabel;
				detailsLabel = holder.detailsLabel;
				featuredLabel = holder.featuredLabel;
				selectionArrow = holder.selectionArrow;
			}
			else {
				toggleIcon = (ImageView) layout.findViewById(R.id.exhibitorToggle);
				nameLabel = (TextView) layout.findViewById(R.id.exhibitorName);
				detailsLabel = (TextView) layout.findViewById(R.id.exhibitorDetails);
				featuredLabel = (TextView) layout.findViewById(R.id.featured);
				featuredLabel.getBackground().setColorFilter(ExhibitorsFragment.this.getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
				featuredLabel.setTextColor(ExhibitorsFragment.this.getAppManager().getSelectedEvent().getBrandingColor());
				selectionArrow = (ImageView) layout.findViewById(R.id.selectionArrow);
				selectionArrow.setImageDrawable(ExhibitorsFragment.this.arrowIcon);
				ExhibitorViewHolder holder = new ExhibitorViewHolder();
				holder.toggleIcon = toggleIcon;
				holder.nameLabel = nameLabel;
				holder.detailsLabel = detailsLabel;
				holder.featuredLabel = featuredLabel;
				holder.selectionArrow = selectionArrow;
				layout.setTag(R.id.viewHolder, holder);
			}
			
			final String itemName = item.getName();

			// Interest level 1 shows the selected icon, 2 the visited icon, any other value the
			// unselected icon.
			switch(item.getInterestLevel()) {
				case 1: {
					toggleIcon.setImageDrawable(ExhibitorsFragment.this.selectedIcon);
					break;
				}
				case 2: {
					toggleIcon.setImageDrawable(ExhibitorsFragment.this.visitedIcon);
					break;
				}
				default: {
					toggleIcon.setImageDrawable(ExhibitorsFragment.this.unselectedIcon);
				}
			}
			
			// The exhibitor ID and current interest level are stored on the icon as keyed tags,
			// beside a listener built with this adapter and the exhibitor's name.
			toggleIcon.setTag(R.id.exhibitorListItemExhibitorId, item.getId());
			toggleIcon.setTag(R.id.exhibitorListItemInterestLevel, item.getInterestLevel());
			toggleIcon.setOnClickListener(new InterestImageClickListener(this, itemName));
			
			//just render the model into the layout now
			nameLabel.setText(item.getName());
			// A booth such as "B12" replaces "[booth]" in the ExhibitorBooth string. An empty
			// booth or the text "null" makes the label INVISIBLE, which keeps its space in the
			// row.
			if(!TextUtils.isEmpty(item.getBooth()) && !item.getBooth().equals("null")) {
				detailsLabel.setText(ExhibitorsFragment.this.getString(R.string.ExhibitorBooth).replace("[booth]", item.getBooth()));
				detailsLabel.setVisibility(View.VISIBLE);
			}
			else {
				detailsLabel.setVisibility(View.INVISIBLE);
			}
			// Only tablets touch the arrow; it shows on the row whose ID equals
			// selectedExhibitorId.
			if(ExhibitorsFragment.this.getAppManager().isTablet()) {
				if(item.getId() == this.selectedExhibitorId) selectionArrow.setVisibility(View.VISIBLE);
				else selectionArrow.setVisibility(View.GONE);
			}
			
			// A featured tag name takes precedence over the exhibitor's own featured flag, which
			// shows a fixed label instead.
			if(this.featuredTags.containsKey(item.getId())) {
				featuredLabel.setVisibility(View.VISIBLE);
				featuredLabel.setText(this.featuredTags.get(item.getId()));
			}
			else if(item.getIsFeatured() != null && item.getIsFeatured()) {
				featuredLabel.setVisibility(View.VISIBLE);
				featuredLabel.setText(R.string.ExhibitorOldFeaturedLabel);
			}
			else featuredLabel.setVisibility(View.GONE);
			
			// The unkeyed view tag holds the exhibitor ID, separate from the keyed view holder.
			layout.setTag(item.getId());
			
			return v;
		}
		
		// Rebuilds featuredTags from allExhibitors. For each exhibitor it reads its tag links,
		// loads each tag and its group, and records the first tag whose group role is "featured",
		// then moves on. Exhibitors without such a tag get no entry. It makes one link query per
		// exhibitor plus loads per tag and group, on the calling thread.
		public void updateFeaturedTags() {
			if(this.allExhibitors != null) {
				this.featuredTags.clear();
                TagDao tagDao = getAppManager().getDaoSession().getTagDao();
				List<ExhibitorSession> products;
				for(Exhibitor2 exhibitor : this.allExhibitors) {
					products = getAppManager().getDaoSession().getExhibitorTagDao().queryBuilder().where(ExhibitorTagDao.Properties.ExhibitorId.eq(exhibitor.getId())).list();
					for(ExhibitorSession product : products) {
						Tag tag = (Tag) tagDao.load(product.getTagId());
						if(tag != null) {
							try {
								TagGroup group = getAppManager().getDaoSession().getTagGroupDao().load(tag.getGroupId());
								if(group != null && group.getRole() != null && group.getRole().equals("featured")) {
									this.featuredTags.put(exhibitor.getId(), tag.getName());
									break;
								}
							}
							catch(Exception ex) {
								// A failure on one tag is logged and the loop goes on with the
								// next tag.
								Log.w("ExhibitorsFrag$Adpt", "Unable to check tag featured status: " + ex.getMessage());
								if(ex.getMessage() == null) ex.printStackTrace();
							}
						}
					}
				}
			}
		}

		private Filter filter;
		
		// Creates the filter on demand if the field is null.
		@Override
		public Filter getFilter() {
			if(this.filter == null) {
				this.filter = new ExhibitorFilter();
			}
			return this.filter;
		}
		
		private class ExhibitorFilter extends Filter {
			/**
			 * Filter runs this off the main thread. A copy of allExhibitors is taken under this
			 * filter's lock, then each name is tested; for the query "Tech", "BioTech Labs"
			 * matches. An empty query returns allExhibitors itself with its size.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Matching is a case-folded substring test on each exhibitor's name, not a
				// prefix match, despite the variable name.
				String prefixString = constraint.toString().toLowerCase(Locale.getDefault());
				FilterResults filterResults = new FilterResults();
				int i, count;
				if(!TextUtils.isEmpty(prefixString)) {
					ArrayList<Exhibitor2> matchValues = new ArrayList<>();
					ArrayList<Exhibitor2> masterValues = new ArrayList<>();
					synchronized(this) { masterValues.addAll(ExhibitorAdapter.this.allExhibitors); }
					count = masterValues.size(); for(i = 0; i < count; i++) {
						if(masterValues.get(i).getName().toLowerCase(Locale.getDefault()).contains(prefixString)) {
							matchValues.add(masterValues.get(i));
						}
					}
					filterResults.count = matchValues.size();
					filterResults.values = matchValues;
				}
				else {
					synchronized(this) {
						filterResults.values = ExhibitorAdapter.this.allExhibitors;
						filterResults.count = ExhibitorAdapter.this.allExhibitors.size();
					}
				}
				return filterResults;
			}
			/**
			 * Runs on the main thread. It stores the results in filteredExhibitors, replaces the
			 * adapter's items with them one by one, and invalidates the list so it redraws.
			 */
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				int i, count;
				ExhibitorAdapter.this.filteredExhibitors = (ArrayList<Exhibitor2>)results.values;
				ExhibitorAdapter.this.notifyDataSetChanged();
				ExhibitorAdapter.this.clear();
				count = ExhibitorAdapter.this.filteredExhibitors.size(); for(i = 0; i < count; i++) ExhibitorAdapter.this.add(ExhibitorAdapter.this.filteredExhibitors.get(i));
				ExhibitorAdapter.this.notifyDataSetInvalidated();
			}
		}
	}
	
	/**
	 * Adapter for filter panel rows. selectedItems maps a checked tag's ID to its row item, whose
	 * group ID refreshExhibitors reads. It is built once and not reset when the rows reload.
	 * allItems is a copy of the rows taken at construction.
	 */
	class FilterAdapter extends ArrayAdapter<ExhibitorItem> {
		public ArrayList<ExhibitorItem> allItems;
		public HashMap<Long, ExhibitorItem> selectedItems;
		private int layoutResId;
		private LayoutInflater inflater;
		
		public FilterAdapter(Context context, int layoutResourceId, ArrayList<ExhibitorItem> items) {
			super(context, layoutResourceId, items);
			this.allItems = (ArrayList<ExhibitorItem>) items.clone();
			this.selectedItems = new HashMap<>();
			this.layoutResId = layoutResourceId;
			this.inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Only rows of type "item" are enabled, so headings cannot be clicked; a failed lookup
		 * counts as disabled.
		 */
		@Override
		public boolean isEnabled(int position) {
			boolean enabled = false;
			try {
				enabled = this.getItem(position).getType().equals("item");
			}
			catch(Exception ex) {
				Log.e("ExhbtrsFrag$FiltAdpt", "Exception caught while attempting to retrieve list item: " + ex.getMessage());
				if(ex.getMessage() == null) ex.printStackTrace();
			}
			return enabled;
		}
		
		/**
		 * A heading row shows a plain label, and a tag row shows a CheckedTextView; the other view
		 * is hidden. Rows are wrapped in a CheckableFrameLayout, and lookup failures give a bare
		 * View as in ExhibitorAdapter.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ExhibitorItem item; try {
				item = this.getItem(position);
			}
			catch(NullPointerException ex) {
				Log.e("ExhbtrsFrag$FiltAdpt", "List item was null (position: " + position + ")");
				Crashlytics.log(Log.ERROR, "ExhbtrsFrag$FiltAdpt", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
				return (ExhibitorsFragment.this.getActivity() != null ? new View(ExhibitorsFragment.this.getActivity()) : new View(ExhibitorsFragment.this.getAppManager().getApplicationContext()));
			}
			catch(IndexOutOfBoundsException ex) {
				Log.e("ExhbtrsFrag$FiltAdpt", "Index out of bounds: " + ex.getMessage());
				Crashlytics.log(Log.ERROR, "ExhbtrsFrag$FiltAdpt", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + this.allItems.size() + ")");
				return (ExhibitorsFragment.this.getActivity() != null ? new View(ExhibitorsFragment.this.getActivity()) : new View(ExhibitorsFragment.this.getAppManager().getApplicationContext()));
			}
			catch(Exception ex) {
				Log.e("ExhbtrsFrag$FiltAdpt", "Unknown exception: " + ex.getMessage());
				if(ex.getMessage() == null) ex.printStackTrace();
				Crashlytics.log(Log.ERROR, "ExhbtrsFrag$FiltAdpt", "Unrecognized exception when attempting to load list item from backing array: " + ex.getMessage());
				return (ExhibitorsFragment.this.getActivity() != null ? new View(ExhibitorsFragment.this.getActivity()) : new View(ExhibitorsFragment.this.getAppManager().getApplicationContext()));
			}
			
			CheckableFrameLayout layout;
			if(convertView == null) {
				layout = new CheckableFrameLayout(this.getContext());
				v = layout;
				this.inflater.inflate(this.layoutResId, layout, true);
			}
			else {
				layout = (CheckableFrameLayout) convertView;
				v = layout;
			}
			
			TextView headingLabel;
			CheckedTextView checkedTextView;
			// A recycled row reuses its cached heading and check views; a new row looks them up
			// once and stores them in a holder.
			if(layout.getTag(R.id.viewHolder) != null) {
				FilterViewHolder holder = (FilterViewHolder)layout.getTag(R.id.viewHolder);
				headingLabel = holder.headingLabel;
				checkedTextView = holder.checkBox;
			}
			else {
				headingLabel = (TextView) layout.findViewById(R.id.headingLabel);
				checkedTextView = (CheckedTextView) layout.findViewById(R.id.checkedTextView);
				FilterViewHolder holder = new FilterViewHolder();
				holder.headingLabel = headingLabel;
				holder.checkBox = checkedTextView;
				layout.setTag(R.id.viewHolder, holder);
			}
			
			if(item.getType() != null) {
				if(item.getType().equals("heading")) {
					headingLabel.setVisibility(View.VISIBLE);
					checkedTextView.setVisibility(View.GONE);
					headingLabel.setText(item.getTitle());
				}
				else if(item.getType().equals("item")) {
					headingLabel.setVisibility(View.GONE);
					checkedTextView.setVisibility(View.VISIBLE);
					checkedTextView.setText(item.getTitle());
				}
			}
			
			return v;
		}
	}

	/**
	 * Sorts by name or by booth, following the fragment's sortByName field at the moment of each
	 * comparison.
	 */
	class ExhibitorComparator implements Comparator<Exhibitor2> {
		@Override
		public int compare(Exhibitor2 exhibitor1, Exhibitor2 exhibitor2)
		{
			return compareExhibitors(exhibitor1, exhibitor2);
		}

		/**
		 * By name, both names are trimmed and compared ignoring case, so " acme" sorts before
		 * "Beta". By booth, the number check comes first, before any booth text.
		 */
		public int compareExhibitors(Exhibitor2 exhibitor1, Exhibitor2 exhibitor2)
		{
			// Sorting by booth compares booth numbers when both exist. Otherwise exhibitors
			// without a real booth (empty or "null") go after those with one. Two booth-less
			// exhibitors are ordered by name, with a null name first. Any other unmatched case
			// returns 1.
			if (sortByName)
				return exhibitor1.getName().trim().compareToIgnoreCase(exhibitor2.getName().trim());
			else if (exhibitor1.getBoothNumber() != null && exhibitor2.getBoothNumber() != null)
			{
				// Booth numbers 5 and 12 compare as 5 before 12.
				return exhibitor1.getBoothNumber().compareTo(exhibitor2.getBoothNumber());
			}
			else if ((TextUtils.isEmpty(exhibitor1.getBooth()) || exhibitor1.getBooth().equals("null")) && !TextUtils.isEmpty(exhibitor2.getBooth()) && !exhibitor2.getBooth().equals("null"))
			{
				return 1;
			}
			else if ((TextUtils.isEmpty(exhibitor2.getBooth()) || exhibitor2.getBooth().equals("null")) && (!TextUtils.isEmpty(exhibitor1.getBooth()) && !exhibitor1.getBooth().equals("null"))) {
				return -1;
			}
			else if ((TextUtils.isEmpty(exhibitor1.getBooth()) || exhibitor1.getBooth().equals("null")) && (TextUtils.isEmpty(exhibitor2.getBooth()) || exhibitor2.getBooth().equals("null")))
			{
				// Two exhibitors without booths are ordered by their trimmed names, ignoring case.
				if (exhibitor1.getName() != null && exhibitor2.getName() != null)
					return exhibitor1.getName().trim().compareToIgnoreCase(exhibitor2.getName().trim());
				else if (exhibitor1.getName() == null)
					return exhibitor2.getName() != null ? -1 : 0;
			}
			else
				return exhibitor1.getBooth().compareToIgnoreCase(exhibitor2.getBooth());

			// Reached only when both booths are missing, the first name is set and the second is
			// null.
			return 1;
		}

	}
	
	/**
	 * Callbacks for the gesture detector that onResume installs on the filter panel content.
	 */
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Every down event is reported as handled.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vDistance, float hDistance)
		{
			// A mostly horizontal fling to the right closes the open filter panel
			if(vDistance > 0 && vDistance > Math.abs(hDistance))
			{
				if(ExhibitorsFragment.this.filterPanelOpen) ExhibitorsFragment.this.closeFilterPanel();
			}
			// Any fling is reported as handled, whether or not the panel closed.
			return true;
		}
	}

}
