/*
 * Shows the active handouts of one session, whose id arrives as the EventItemID argument, in a
 * list ordered by name. The query and a new adapter run on every resume. Each row carries its
 * handout's file URL as its plain tag for the HandoutClickListener attached once the activity
 * exists. Row binding recovers from a bad position by returning an empty View and logging to
 * Crashlytics.
 */
package com.telrerix.eventsential.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrerix.eventsential.Handout;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.dao.HandoutDao;

import java.util.ArrayList;

public class ResourcesFragment extends BaseFragment {

	private Long eventItemId;
	private ListView resourcesList;
	private ImageView adBanner;
	private ResourceAdapter adapter = null;
	private ArrayList<Handout> resources = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		if (arguments != null) {
			// Bundle.getLong gives 0 when the key is missing, so only a null arguments bundle
			// leaves eventItemId null.
			eventItemId = arguments.getLong("EventItemID");
		}

		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		// Without a container, a bare View is returned and resourcesList stays null.
		if (container == null) {
			v = new View(getActivity());
		} else {
			v = inflater.inflate(R.layout.fragment_resources, container, false);
			resourcesList = (ListView) v
					.findViewById(R.id.resourcesListView);
			adBanner = (ImageView) v.findViewById(R.id.adbanner);
		}
		return v;
	};

	private com.google.analytics.tracking.android.Tracker tracker;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		// Relies on onCreateView having inflated the layout, so resourcesList is set before the
		// listener is attached.
		resourcesList.setOnItemClickListener(new HandoutClickListener(this));
		((BaseActivity) getActivity()).loadAdBanner(adBanner);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloading here picks up handouts that changed while the fragment was paused.
		loadResources();
	}

	private void loadResources() {
		// Skipped when the fragment is detached, because the adapter needs the activity as its
		// context.
		if (getActivity() != null) {
			HandoutDao handoutDAO = getAppManager().getDaoSession().getHandoutDao();
			// Filters by session id and the active flag and sorts by name ascending; a fresh
			// adapter replaces the old one each time.
			resources = new ArrayList<Handout>(handoutDAO
					.queryBuilder()
					.where(HandoutDao.Properties.SessionId.eq(eventItemId),
							HandoutDao.Properties.IsActive.eq(true))
					.orderAsc(HandoutDao.Properties.Name).list());
			adapter = new ResourceAdapter(getActivity(), R.layout.listitem_resource, resources);
			resourcesList.setAdapter(adapter);
		}
	}

	/**
	 * Caches the two text views of a row, so findViewById runs only on the first bind of each row.
	 */
	private static class ResourceViewHolder {
		TextView titleView;
		TextView descriptionView;
	}

	private class ResourceAdapter extends ArrayAdapter<Handout> {
		private final int layoutResId;
		private LayoutInflater inflater;
		private Context context;

		public ResourceAdapter(Context context, int layoutResourceId,
				ArrayList<Handout> resources) {
			super(context, layoutResourceId, resources);
			this.context = context;
			this.layoutResId = layoutResourceId;
			this.inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Handout handout = null;
			RelativeLayout row = null;
			TextView title = null;
			TextView description = null;

			// If getItem fails, for example asking for position 5 in a list of size 5, an empty
			// View is returned and the position is logged to Crashlytics instead of breaking the
			// list.
			try {
				handout = getItem(position);
			} catch (NullPointerException e) {
				Log.e("ResourcesFrag$Adpt", "List item was null (position: " + position + ")");
				com.crashlytics.android.Crashlytics.log(Log.ERROR, "ResourcesFrag$Adpt", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
				// Falls back to the application context when the fragment has no activity.
				return getActivity() != null ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
			} catch (IndexOutOfBoundsException e) {
				Log.e("ResourcesFrag$Adpt", "Index out of bounds: " + e.getMessage());
				com.crashlytics.android.Crashlytics.log(Log.ERROR, "ResourcesFrag$Adpt", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + getCount() + ")");
				return getActivity() != null ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
			} catch (Exception e) {
				Log.e("ResourcesFrag$Adpt", "Unknown exception: " + e.getMessage());
				// The stack trace is printed only when there is no message, since the log line
				// alone would then say null.
				if (e.getMessage() == null) {
					e.printStackTrace();
				}
				com.crashlytics.android.Crashlytics.log(Log.ERROR, "ResourcesFrag$Adpt", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
				return getActivity() != null ? new View(getActivity()) : new View(getAppManager().getApplicationContext());
			}

			// New rows wrap the inflated layout in a RelativeLayout; recycled rows are expected to
			// be that wrapper.
			if (convertView == null) {
				RelativeLayout v = new RelativeLayout(getContext());
				row = v;
				inflater.inflate(layoutResId, v, true);

			} else {
				row = (RelativeLayout) convertView;
			}

			
			// The holder lives under its own key, so it does not collide with the plain tag that
			// holds the file URL.
			if (row.getTag(R.id.viewHolder) != null) {
				ResourceViewHolder holder = (ResourceViewHolder) row.getTag(R.id.viewHolder);
				title = holder.titleView;
				description = holder.descriptionView;
			} else {
				title = (TextView) row.findViewById(R.id.title);
				description = (TextView) row
						.findViewById(R.id.description);
				ResourceViewHolder holder = new ResourceViewHolder();
				holder.titleView = title;
				holder.descriptionView = description;

				row.setTag(R.id.viewHolder, holder);
			}

			title.setText(handout.getName());

			// The description is hidden when empty or the literal text null, and shown again
			// explicitly because a recycled row may still have it hidden.
			if (TextUtils.isEmpty(handout.getAboutContent()) || handout.getAboutContent().equals("null")) {
				description.setVisibility(View.GONE);
			} else {
				description.setText(handout.getAboutContent());
				description.setVisibility(View.VISIBLE);
			}

			// The plain tag is rewritten on every bind, so a recycled row points at its current
			// handout's file.
			row.setTag(handout.getFileUrl());

			return row;
		}

	}

}
