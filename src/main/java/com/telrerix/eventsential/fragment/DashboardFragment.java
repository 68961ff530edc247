/*
 * Builds a scrolling dashboard for the selected event from stored dashboard items, grouping them
 * by group number into one horizontal pager per group. Timeline items are turned into post
 * objects, and poster profiles not yet stored locally are handed to the account manager. onResume
 * registers for event-update broadcasts and starts a timer that advances every pager every 8000
 * ms; onPause undoes both. The first resume loads everything, and later resumes reload only when
 * the messaging credential state changes, otherwise they just redraw the existing adapters. A
 * manual refresh from the menu marks an update as pending, so the matching broadcast either
 * reloads the dashboard or shows an error.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Room;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.Venue;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dashboard.DashboardPagerAdapter;
import com.telrerix.eventsential.model.Order;
import com.telrerix.eventsential.model.SearchCriteria;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.GroupPagerView;
import com.telrerix.eventsential.dao.DashboardItemDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dao.TimelinePostDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

	private ImageView adBanner;
    private LinearLayout container;
	/**
	 * Dashboard rows of the selected event from the last load, in ascending sort order.
	 */
	private List<Room> items = null;
	/**
	 * pagers, adapters and groupedItems are keyed by the same group number and are filled together
	 * when a group's first item arrives, so a group that has a list also has an adapter.
	 */
	private SparseArray<GroupPagerView> pagers = new SparseArray<GroupPagerView>();
	private SparseArray<DashboardPagerAdapter> adapters = new SparseArray<DashboardPagerAdapter>();
	private SparseArray<ArrayList<Room>> groupedItems = new SparseArray<ArrayList<Room>>();
	/**
	 * Posts built from timeline items that were not yet stored locally; they are sent to the
	 * account manager after a load.
	 */
	private List<Order> timelinePosts = new ArrayList<Order>();
	/**
	 * Profiles seen in timeline items, keyed by user id; cleared on each load and trimmed to those
	 * missing from the local database.
	 */
	private HashMap<String, Session> profiles = new HashMap<String, Session>();
	private EventUpdateReceiver updateReceiver = new EventUpdateReceiver();
	/**
	 * Package-visible so the refresh runnable can repost itself on it.
	 */
	Handler handler = new Handler();
	private Runnable refreshRunnable;
	/**
	 * True until the first resume loads the dashboard; it is set back to true whenever the
	 * activity is recreated.
	 */
	private boolean needsLoad = true;
	private Tracker analyticsTracker;
	/**
	 * Set only by requestUpdate; the receiver ignores broadcasts while it is false.
	 */
	private boolean updatePending = false;
	/**
	 * Last seen credential state; a change forces a full reload in onResume.
	 */
	private boolean messagingEnabled = false;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
	
		View v = null;
		// Without a parent, a bare View is returned and the container and banner fields are not
		// looked up.
		if (container == null) {
			v= new View(getActivity());
		} else {
			v = inflater.inflate(R.layout.fragment_dashboard, container, false);
			this.container = (LinearLayout) v.findViewById(R.id.dashboardContainer);
			adBanner = (ImageView)v.findViewById(R.id.adbanner); 
		}
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    analyticsTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();	  
	    ((BaseActivity)getActivity()).loadAdBanner(adBanner);
	    // Created here, before onResume posts it; the runnable keeps this fragment so it can call
	    // advancePagers.
	    refreshRunnable = new DashboardRefreshRunnable(this);
	    needsLoad = true;
	}

    @Override
    public void onResume() {
        super.onResume();

        getActivity().registerReceiver(updateReceiver, new IntentFilter("RD_Palermo_EventDetailsUpdated"));
        // The first advance happens 8000 ms after resume, and the runnable then reposts itself.
        handler.postDelayed(refreshRunnable, 8000);

        Map<String, String> flurryEventParameters = new HashMap<String, String>();
        // Event parameters are added only when an event is selected; the timed event started here
        // is ended in onPause.
        if (getAppManager().getSelectedEvent() != null) {
            flurryEventParameters.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
            flurryEventParameters.put("eventName", getAppManager().getSelectedEvent().getTitle());
        }
        FlurryAgent.logEvent("Dashboard", flurryEventParameters, true);

        if (analyticsTracker != null) {

            // A screen view is sent only when an event is selected, carrying the event id,
            // organizer id and package name as custom dimensions 1 to 3.
            if (getAppManager().getSelectedEvent() != null) {
                analyticsTracker.set("&cd", "Dashboard");
                analyticsTracker.set(Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
                analyticsTracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
                analyticsTracker.set(Fields.customDimension(3), getAppManager().getPackageName());
                analyticsTracker.send(MapBuilder.createAppView().build());
            }
        }

	    boolean messagingUpdated = false;
        
	    // Compared with the last seen state: signing in between two resumes flips false to true
	    // and forces a reload, so the Conversations item can appear.
	    boolean isEnabled = AccountManager.getInstance().hasCredentials(getActivity());
	    if (isEnabled != messagingEnabled) {
	    	messagingEnabled = isEnabled;
	    	messagingUpdated = true;
	    }
		
	    if (!needsLoad) {
	    	 if (messagingUpdated) {
	             loadDashboard();
	         } else {
				// With no state change, adapters are only told to redraw their current items.
				for (int i = 0; i < adapters.size(); i ++) {
					DashboardPagerAdapter adapter = adapters.valueAt(i);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
	         }
	    } else {
	    	loadDashboard();
	    	needsLoad = false;
	    }
    }
    
    @Override
    public void onPause() {
    	getActivity().unregisterReceiver(updateReceiver);
    	
    	// Stops the auto-advance; onResume starts it again.
    	handler.removeCallbacks(refreshRunnable);
    	FlurryAgent.endTimedEvent("Dashboard");   

    	super.onPause();
    }
    
    public class EventUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {	
			// Acts only when the fragment is attached, an event is selected, the broadcast's
			// EventID (default 0) matches that event, and a refresh was requested.
			if (getActivity() != null && getAppManager().getSelectedEvent() != null) {
				if (intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId()) {	
					if (getActivity() != null) {
						if (updatePending) {
							if (intent.getBooleanExtra("Success", false)) {
								loadDashboard();
							} else {
							//else error toast
								Toast.makeText(getActivity(), R.string.ErrorFailedToUpdate, Toast.LENGTH_SHORT).show();
							}
							// Cleared on success or failure, so later broadcasts for the same
							// event are ignored until the next refresh.
							updatePending = false;
						}
					}
				}
			}
		}
	}

    private void loadDashboard() {
    	
        if (getActivity() != null) {
			Event3 selectedEvent = getAppManager().getSelectedEvent();
			if (selectedEvent == null) {
				return;
			}

			// All views and group maps are cleared before rebuilding, so repeated loads do not
			// duplicate pagers.
			container.removeAllViews();
			pagers.clear();
			adapters.clear();
			groupedItems.clear();
			profiles.clear();

			// List order sets both the order of the pagers and the order of pages within each
			// group.
			items = getAppManager().getDaoSession().getDashboardItemDao().queryBuilder()
					.where(DashboardItemDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId())).
					orderAsc(DashboardItemDao.Properties.SortOrder).
					list();

			for (Room i : items) {
				addItem(i);
			}

			// Runs only when at least one new timeline post has been collected.
			if (!timelinePosts.isEmpty()) {
				//Update lookup of profile info for dashboard content.
				SearchCriteria search = new SearchCriteria();
				search.setOrders(timelinePosts);

				// Profiles already stored locally, matched by user id, are dropped, so only unseen
				// ones go along with the posts.
				if (!profiles.isEmpty()) {
					List<Session> existingProfiles = getAppManager().getDaoSession().getSocialProfileDao().queryBuilder().where(
							SocialProfileDao.Properties.UserId.in(profiles.keySet())).list();
					for (Session s : existingProfiles) {
						profiles.remove(s.getUserId());
					}

					if (!profiles.isEmpty()) {
						search.setProfiles(profiles.values());
						Log.v("DashboardFragment", "Inserted " + profiles.size() + " social profiles from dashboard data not found in the local database.");
					}
				}

				AccountManager.getInstance().applyPostSet(getActivity(), null, search, false);
			}
		}
    }
    
    /**
     * Filters one dashboard item, converts timeline items into posts, then appends the item to its
     * group's pager, creating that pager for the group's first item. Returns silently for null
     * input, a detached fragment, no selected event, filtered-out items, parse failures or a null
     * group number.
     */
    private void addItem(Room i) {
		if (i == null || getActivity() == null) {
			return;
		}

        Event3 selectedEvent = getAppManager().getSelectedEvent();

        if (selectedEvent == null) {
            Log.e("DashboardFragment", "Selected event is null, aborting");
            return;
        }

		// The conversations item is shown only when messaging is enabled and the user takes part
		// socially in this event.
		if (i.getId().equals("dashboard://org.eventsential.Conversations")) {
			if (!messagingEnabled || !AccountManager.getInstance().isSocialParticipating(selectedEvent.getId())) {
				return;
			}
		}

		if (i.getId().equals("dashboard://org.eventsential.LatestTweet") && (TextUtils.isEmpty(selectedEvent.getTwitterTimelineType()))) {
			return;
		}

		// Timeline items carry JSON with a post, its poster, comments and likers; a missing post,
		// comments array or likers array throws, and the catch below drops the item.
		if (i.getId().contains(".timeline.")) {
			try {
				JSONObject json = new JSONObject(i.getContentJson());
				JSONObject postJson = json.optJSONObject("post");
				JSONObject posterJson = postJson.optJSONObject("poster");
				JSONArray commentArray = postJson.getJSONArray("comments");
				JSONArray likesArray = postJson.getJSONArray("likers");
				String userID = CommonTools.getOptionalString(posterJson, "userID");
				HashMap<String, Session> posterProfiles = new HashMap<String, Session>();

                if (messagingEnabled && AccountManager.getInstance().isUserMuted(userID)) {
                    //Do not add to dashboard if user is muted.
                    return;
                }

				String id = CommonTools.getOptionalString(postJson, "id");
				// A post already stored under this id is not rebuilt, but the item is still added
				// to its group below.
				Event existing = getAppManager().getDaoSession().getTimelinePostDao().queryBuilder().where(TimelinePostDao.Properties.Id.eq(id)).unique();

				if (existing == null) {
					Event post = new Event(
							id,
							Long.valueOf(postJson.optLong("eventID")),
							CommonTools.getOptionalString(posterJson, "userID"),
							CommonTools.getOptionalString(postJson, "content"),
							CommonTools.getOptionalString(postJson, "photoURL"),
							null, null, null,
							CommonTools.parseDate(CommonTools.getOptionalString(postJson, "postedOn")),
							Long.valueOf(postJson.optLong("timestamp")),
							CommonTools.parseDate(CommonTools.getOptionalString(postJson, "latestContentOn")),
							Integer.valueOf(postJson.optInt("commentsCount")),
							Integer.valueOf(postJson.optInt("likesCount")),
							Boolean.valueOf(postJson.optBoolean("likedByUser")),
							Boolean.valueOf(postJson.optBoolean("isRemoved")),
							Boolean.valueOf(false));

					Order o = new Order(post, new ArrayList<Venue>(), new ArrayList<Track>(), 0);

					Session profile = CommonTools.parseProfile(posterJson);
					// Profiles are keyed by user id; the poster goes in first, and later comment
					// posters or likers with the same id do not replace it.
					posterProfiles.put(CommonTools.getOptionalString(posterJson, "userID"), profile);

					if (commentArray != null) {
						List<Venue> comments = new ArrayList<Venue>();

						for (int j = 0; j < commentArray.length(); j++) {
							JSONObject commentJson = commentArray.optJSONObject(j);
							if (commentJson != null) {
								// A comment without postedOn gets the current time.
								comments.add(new Venue(CommonTools.getOptionalString(commentJson, "id"),
										CommonTools.getOptionalString(commentJson, "postID"),
										CommonTools.getOptionalString(commentJson, "posterID"),
										CommonTools.getOptionalString(commentJson, "content"),
										CommonTools.parseDate(CommonTools.getOptionalString(commentJson, "postedOn"), new Date()),
										Boolean.valueOf(commentJson.optBoolean("isRemoved")), Boolean.valueOf(false)));

								JSONObject commentPoster = commentJson.optJSONObject("poster");
								if (commentPoster != null) {
									String commentUserID = CommonTools.getOptionalString(commentPoster, "userID");
									if (!TextUtils.isEmpty(commentUserID)) {
										if (!posterProfiles.containsKey(commentUserID)) {
											posterProfiles.put(commentUserID, CommonTools.parseProfile(commentPoster));
										}
									}
								}
							}
						}

						o.getComments().addAll(comments);
					}

					if (likesArray != null) {
						List<Track> likes = new ArrayList<Track>();

						for (int j = 0; j < likesArray.length(); j++) {
							JSONObject likeJson = likesArray.optJSONObject(j);
							if (likeJson != null) {
								String liker = CommonTools.getOptionalString(likeJson, "userID");

								// Each like refers to the post through o.getPost().getId().
								likes.add(new Track(null, o.getPost().getId(), liker));

								// An empty liker id still produces a like but adds no profile.
								if (!TextUtils.isEmpty(liker)) {
									if (!posterProfiles.containsKey(liker)) {
										posterProfiles.put(liker, CommonTools.parseProfile(likeJson));
									}
								}
							}
						}

						o.getLikes().addAll(likes);
					}

					// Merged into the shared map only after the whole post has parsed, so a
					// failure partway leaves no partial profiles.
					profiles.putAll(posterProfiles);
					timelinePosts.add(o);
				}
			} catch (Exception e) {
				Log.e("DashboardFragment", "Unable to parse timeline item for dashboard: " + e.getMessage());
				return;
			}
		}
		
		// Items without a group number are logged and dropped, even when a timeline post was
		// already recorded for them above.
		Integer i_groupNumber = i.getGroupNumber();
		if (i_groupNumber == null) {
			Log.e("DashboardFragment", "Invalid groupNumber for id: " + i.getId());
			return;
		}
		
		// Later items of a known group are appended; for example, items with groups 1, 2, 1 give
		// two pagers, the first holding two pages.
		ArrayList<Room> temp_arrayList = groupedItems.get(i_groupNumber);
		if(temp_arrayList != null)
		{
			DashboardPagerAdapter adapt = adapters.get(i_groupNumber);
			temp_arrayList.add(i);
			adapt.notifyDataSetChanged();
		}
		else
		{
			GroupPagerView pager = new GroupPagerView(getActivity());
			pagers.put(i_groupNumber, pager);
			container.addView(pager);
			temp_arrayList = new ArrayList<Room>();
			temp_arrayList.add(i);
			// The adapter shares temp_arrayList, so items appended later show up after
			// notifyDataSetChanged.
			DashboardPagerAdapter adapter = new DashboardPagerAdapter(getActivity(), temp_arrayList, container.getWidth());
			pager.setAdapter(adapter);
			adapters.put(i_groupNumber, adapter);
			groupedItems.put(i_groupNumber, temp_arrayList);
		}
	} 

	/**
	 * Called by the refresh runnable. Each pager that has more than one page, is not touched and
	 * has scroll state 0 moves one page forward, wrapping to the first page: with 3 pages, page 2
	 * goes to 0 and page 1 goes to 2.
	 */
	final void advancePagers() {
		for (int i = 0; i < pagers.size(); i++) {
			GroupPagerView pager = pagers.valueAt(i);

			if (!pager.touched && pager.scrollState == 0 && pager.getAdapter() != null && pager.getAdapter().getCount() > 1) {
				int currentPage = pager.getCurrentItem();
				
				if (currentPage >= pager.getAdapter().getCount() -1) {
					pager.setCurrentItem(0, true);  
				} else {
					currentPage++;
					pager.setCurrentItem(currentPage, true);
				}
			}
		}
	}

    /**
     * Marks the update as pending before starting the refresh, so the receiver acts on the
     * broadcast it leads to; the event's stored version and catch-up values are passed through.
     */
    private void requestUpdate() {
        if (getActivity() != null) {
        	Event3 event = getAppManager().getSelectedEvent();

			if (event != null) {
				updatePending = true;
				Toast.makeText(getActivity(), R.string.UpdateStarted, Toast.LENGTH_SHORT).show();
				getAppManager().refreshEventDetails(event.getId(), event.getIsPreview(), event.getPreviewCode(),
                        event.getLastVersion(), false, false, event.getCatchUpFrom().intValue(), event.getCaughtUpThrough());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard, menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {	
    	boolean result  = false;
    	// The refresh item triggers requestUpdate; any other item goes to the superclass.
    	if (item.getItemId() == R.id.refresh) { 
    		requestUpdate();
    		result = true;
    	} else {
    		result = super.onOptionsItemSelected(item);
    	}
    	return result;
    }

}
