/*
 * Lists the active floorplans of the selected event in three areas, Sessions, Exhibitors and
 * Other, which loadFloorplans reads through the DAO session, filters, sorts and binds to a
 * ListView. That load runs once when the view is inflated and again on every resume while the list
 * exists. It keeps floorplanTitles in the same order as the adapter, so FloorplanListClickListener
 * can pick a title by row position. onResume also starts a timed Flurry event, which onPause ends,
 * and sends a Google Analytics app view. The options menu, when created, shows the floorplan item
 * only while a Sessions map exists.
 */
package com.telrerix.eventsential.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Floorplan;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.dao.FloorplanDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorplansFragment extends BaseFragment {

	private ListView floorplansList;
	private TextView noItemsView;
	private ImageView adBanner;
	private FloorplanAdapter adapter = null;
	/**
	 * Holds the display titles in adapter row order for FloorplanListClickListener; it is replaced
	 * only when a load finds at least one floorplan.
	 */
	ArrayList<String> floorplanTitles;
	private String selectedTitle = "";
	private Menu menu = null;
	/**
	 * While this is true, the next load builds a fresh adapter instead of refilling the current
	 * one, and it is reset after that.
	 */
	private boolean adapterStale = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// With no container, the fragment returns a bare View and leaves floorplansList null,
		// which makes onResume skip loading.
		if (container == null) {
			v = new View(getActivity());
		} else {
			tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
			v = inflater.inflate(R.layout.fragment_floorplans, container, false);
			floorplansList = (ListView) v
					.findViewById(R.id.floorplansListView);
			noItemsView = (TextView) v.findViewById(R.id.floorplansNoItems);
			adBanner = (ImageView) v.findViewById(R.id.adbanner);
			// This listener stays only while the list is empty; loadFloorplans swaps in
			// FloorplanListClickListener once any floorplan is found.
			floorplansList.setOnItemClickListener(new FloorplanItemClickListener(this));
			
			loadFloorplans();
		}
		return v;
	};

	private com.google.analytics.tracking.android.Tracker tracker;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		((BaseActivity) getActivity()).loadAdBanner(adBanner);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The Flurry parameters stay empty when no event is selected, but the event is still
		// logged.
		Map<String, String> parameters = new HashMap<String, String>();
		if (getAppManager().getSelectedEvent() != null) {
			parameters.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
			parameters.put("eventName", getAppManager().getSelectedEvent().getTitle());
		}
		// The true flag makes this a timed event, closed by endTimedEvent in onPause under the
		// same name.
		FlurryAgent.logEvent("Schedule", parameters, true);
		
		if (tracker != null && getAppManager().getSelectedEvent() != null) {
			// The screen name and custom dimensions 1 to 3 (event id, organizer id, package name)
			// are stored on the tracker, so later hits from it carry them too; then one app view
			// is sent.
			tracker.set("&cd", "Schedule");
			tracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
			tracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
			tracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());
			tracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
		}
		
		if (floorplansList != null) {
			// On first display this repeats the load done in onCreateView; later resumes pick up
			// changed rows.
			loadFloorplans();
		}
	}
	
	@Override
	public void onPause() {
		FlurryAgent.endTimedEvent("Schedule");
		
		super.onPause();
	}

	/**
	 * Maps a path or URL to a MIME type through the platform's extension table; the result may be
	 * null when the extension is unknown.
	 */
	static String getMimeType(String filePath) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			return mime.getMimeTypeFromExtension(extension);
		}
		return null;
	}
	
	/**
	 * Requires a selected event, an attached activity and an inflated view, since the event id
	 * feeds every query, the package manager comes from the activity, and floorplansList and
	 * noItemsView are used directly.
	 */
	private void loadFloorplans() {
		FloorplanDao localDao = getAppManager().getDaoSession().getFloorplanDao();

		ArrayList<Floorplan> floorplans = new ArrayList<Floorplan>();
		// The three area queries are simply concatenated; the sort below replaces the order they
		// produce.
		floorplans.addAll(localDao.queryBuilder().where(FloorplanDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
				FloorplanDao.Properties.Area.eq("Sessions"), FloorplanDao.Properties.IsActive.eq(true)).list());
		floorplans.addAll(localDao.queryBuilder().where(FloorplanDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
				FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(true)).list());
		floorplans.addAll(localDao.queryBuilder().where(FloorplanDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
				FloorplanDao.Properties.Area.eq("Other"), FloorplanDao.Properties.IsActive.eq(true)).list());

		boolean pdfSupported = false;

		// only the first local PDF decides whether PDFs can be opened
		for (Floorplan tmpFloorplan : floorplans) {
			if (tmpFloorplan.getType().equals("PDF") && tmpFloorplan.getLocalPath() != null
					&& tmpFloorplan.getLocalPath().length() > 0) {
				// The probe builds a view intent for the local file and asks which activities
				// accept it in the default category; a single match is enough to keep PDFs.
				File pdfFile = new File(tmpFloorplan.getLocalPath());
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(pdfFile),
						getMimeType(tmpFloorplan.getLocalPath()));
				PackageManager packageManager = getActivity()
						.getPackageManager();
				List<ResolveInfo> l = packageManager
						.queryIntentActivities(i,
								PackageManager.MATCH_DEFAULT_ONLY);

				if (l.size() > 0) {
					pdfSupported = true;
				}
				break;
			}
		}

		// remove any pdf's if the device is not able to open them
		if (!pdfSupported) {
			List<Floorplan> pdfFloorplans = new ArrayList<Floorplan>();
			for (Floorplan f : floorplans) {
				if (f.getType().equals("PDF")) {
					pdfFloorplans.add(f);
				}
			}
			floorplans.removeAll(pdfFloorplans);
		}
		
		// Areas compare without case, so the list comes out as Exhibitors, Other, Sessions rather
		// than in query order.
		Collections.sort(floorplans, new FloorplanComparator());

		if (floorplans.size() > 0) {
			floorplanTitles = new ArrayList<String>();
			for (Floorplan a : floorplans) {
				// A missing name, or the literal text null, becomes Map here, while the row itself
				// shows the type plus Map, for example PDF Map.
				if (a != null && a.getName() != null && !a.getName().equals("null")) {
					floorplanTitles.add(a.getName());
				} else {
					floorplanTitles.add("Map");
				}
			}

			// The adapter is reused only while it is not marked stale; it is given the new
			// floorplans list built above, so its rows keep matching floorplanTitles.
			if (adapter != null && !adapterStale) {
				adapter.clear();
				adapter.addAll(floorplans);
			} else {
				adapter = new FloorplanAdapter(getActivity(),
						R.layout.listitem_floorplan, floorplans);
				floorplansList.setAdapter(adapter);
				adapterStale = false;
			}
			// A fresh FloorplanListClickListener is installed on every non-empty load, replacing
			// the one set in onCreateView.
			floorplansList.setOnItemClickListener(new FloorplanListClickListener(this));

			// After each load, exactly one of the list and the empty-state text is visible.
			noItemsView.setVisibility(View.GONE);
			floorplansList.setVisibility(View.VISIBLE);
		} else {
			floorplansList.setVisibility(View.GONE);
			noItemsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows and enables the floorplan item only when the selected event has at least one active
	 * Sessions map, and hides it on a count of zero. It does nothing until onCreateOptionsMenu has
	 * stored the menu, and it expects the inflated menu to contain that item.
	 */
	private void updateMenuItem() {
		if (menu != null) {
			long sessionMaps = getAppManager()
					.getDaoSession()
					.getFloorplanDao()
					.queryBuilder()
					.where(FloorplanDao.Properties.EventId.eq(getAppManager()
							.getSelectedEvent().getId()), FloorplanDao.Properties.Area.eq("Sessions"), 
							FloorplanDao.Properties.IsActive.eq(true)).count();
			if (sessionMaps > 0) {
				menu.findItem(R.id.floorplan).setEnabled(true);
				menu.findItem(R.id.floorplan).setVisible(true);
			} else {
				menu.findItem(R.id.floorplan).setEnabled(false);
				menu.findItem(R.id.floorplan).setVisible(false);
			}
		}
	}

	/**
	 * Binds Floorplan rows and writes each row's path, URL and type as keyed tags, which the two
	 * click listeners read back.
	 */
	private class FloorplanAdapter extends ArrayAdapter<Floorplan> {
		private final int layoutResId;
		private LayoutInflater inflater;
		private Context context;

		public FloorplanAdapter(Context context, int layoutResourceId,
				ArrayList<Floorplan> resources) {
			super(context, layoutResourceId, resources);
			this.context = context;
			this.layoutResId = layoutResourceId;
			this.inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Floorplan floorplan = getItem(position);
			View row = null;

			// A null item yields an empty placeholder View with no tags, so a click on it reaches
			// the both-blank branch of FloorplanListClickListener.
			if (floorplan == null) {
				row = new View(context);
			} else {

				if (convertView == null) {
					// New rows wrap the inflated layout in a LinearLayout; a recycled convertView
					// is expected to be such a wrapper.
					LinearLayout v = new LinearLayout(getContext());
					row = v;
					inflater.inflate(layoutResId, v, true);

				} else {
					LinearLayout v = (LinearLayout) convertView;
					row = v;
				}

				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				TextView title = (TextView) row.findViewById(R.id.title);
				TextView type = (TextView) row
						.findViewById(R.id.floorplanType);

				if (floorplan.getName() != null) {
					title.setText(floorplan.getName());
					selectedTitle = floorplan.getName();
				} else {
					title.setText(floorplan.getType() + " Map");
				}
				type.setText(floorplan.getArea() + " / "
						+ floorplan.getType());
				// An unknown type clears the icon, so a recycled row does not keep the previous
				// row's image.
				if (floorplan.getType().equals("PDF")) {
					icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_file));
				} else if (floorplan.getType().equals("Image")) {
					icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_image));
				} else if (floorplan.getType().equals("Dynamic")) {
					icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.map_cloud));
				} else {
					icon.setImageDrawable(null);
				}

				// Tags are rewritten on every bind because rows are recycled; a stale tag would
				// open another row's map.
				row.setTag(R.id.floorplanListItemPath, floorplan.getLocalPath());
				row.setTag(R.id.floorplanListItemUrl, floorplan.getUrl());
				row.setTag(R.id.floorplanListItemType, floorplan.getType());
			}

			return row;
		}

	}

	/**
	 * Sorts by area, then by name with null treated as the text null, both ignoring case; equal
	 * area and name fall back to type, where Dynamic comes first and PDF precedes Image. For
	 * example, a PDF and an Image both named Hall A in one area sort with the PDF first.
	 */
	@SuppressWarnings("rawtypes")
	private class FloorplanComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			return compareFloorplans((Floorplan) object1, (Floorplan) object2);
		}

		public int compareFloorplans(Floorplan floorplan1, Floorplan floorplan2) {
			int returnValue = -1;

			// This equals is case-sensitive, so areas that differ only in case reach
			// compareToIgnoreCase, compare as 0 and skip the name check.
			if (!floorplan1.getArea().equals(floorplan2.getArea())) {
				returnValue = floorplan1.getArea().compareToIgnoreCase(
						floorplan2.getArea());
			} else if (!String.valueOf(floorplan1.getName()).equals(String.valueOf(floorplan2.getName()))) {
				returnValue = String.valueOf(floorplan1.getName()).compareToIgnoreCase(
						String.valueOf(floorplan2.getName()));
			} else if (floorplan1.getType().equals("Dynamic")) {
				returnValue = -1;
			} else if (floorplan2.getType().equals("Dynamic")) {
				returnValue = 1;
			} else if (floorplan1.getType().equals("PDF")
					&& floorplan2.getType().equals("Image")) {
				returnValue = -1;
			} else if (floorplan2.getType().equals("PDF")
					&& floorplan1.getType().equals("Image")) {
				returnValue = 1;
			} else {
				returnValue = 0;
			}

			return returnValue;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is kept so updateMenuItem can reach it; the framework calls this only while the
		// options-menu flag is set, which onCreate clears.
		inflater.inflate(R.menu.schedule, menu);
		this.menu = menu;
		updateMenuItem();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home is consumed here with no action, so it never reaches the superclass.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
