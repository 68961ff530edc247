/*
 * Shows one organization's events as a list of cards and routes a tapped card to the loader, main,
 * or detail screen. onCreate loads the tenant named by the intent, styles the header and picks a
 * one- or two-column layout. Each onResume reloads the shared events list from the local database
 * through enableBeaconScanning, which EventUpdateReceiver also calls after a successful update
 * broadcast for this tenant. The EventsAdapter and EventViewHolder inner classes read that list
 * and the tabletLayout flag directly, and the view holders' listeners call back into openEvent and
 * deleteEventData.
 */
package com.telrerix.eventsential.activity;

import android.animation.LayoutTransition;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.makeramen.roundedimageview.RoundedImageView;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Schedule;
import com.telrerix.eventsential.Tenant;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dao.AlertDao;
import com.telrerix.eventsential.dao.AppointmentDao;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.dao.ExhibitorDao;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SocialExternalIdentityDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dao.TimelineCommentDao;
import com.telrerix.eventsential.dao.TimelineLikeDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.dao.TimelineSnapshotCommentDao;
import com.telrerix.eventsential.dao.TimelineSnapshotDao;
import com.telrerix.eventsential.dao.TimelineSnapshotLikeDao;
import com.telrerix.eventsential.dao.TimelineSnapshotPostDao;
import com.telrerix.eventsential.util.AnimatedLayoutTransition;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;
import com.telrerix.eventsential.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class EventsActivity extends BaseActivity {

    // UI references
    private RelativeLayout containerLayout;
    private RecyclerView eventsList;
    private ImageView noItemsIcon;
    private TextView noItemsText;
    private ImageView searchButton;
    private ImageView backButton;
    private RoundedImageView orgLogo;
    private AvatarLayout userPhoto;
    private TextView loginButton;

    private Tracker analyticsTracker;

    /**
     * One adapter instance is kept for the activity's lifetime, so later queries only need to
     * refill the events list and call notifyDataSetChanged.
     */
    private EventsAdapter adapter = new EventsAdapter();
    /**
     * Stays null until the first query and is then cleared and refilled in place, because the
     * adapter, openEvent and the view holders all read this same list object.
     */
    private ArrayList<Event3> events = null;
    private EventUpdateReceiver updateReceiver = null;

    /**
     * Left package-visible and boxed because the receiver compares its long value against each
     * broadcast.
     */
    Long tenantId = null;
    private String orgName = null;
    /**
     * When set, the screen queries ended events, shows the back button instead of search, and
     * leaves out the past-events link card; nothing in this class sets it to true.
     */
    protected boolean pastMode = false;
    private Tenant organization = null;
    private boolean tabletLayout = false;
    /**
     * Set only when the starting intent has the FromOrgsList extra, and it gates the browse
     * analytics event sent in onResume.
     */
    private boolean fromOrgsList = false;

    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        containerLayout = (RelativeLayout) findViewById(R.id.container);
        eventsList = (RecyclerView) findViewById(R.id.events);
        searchButton = (ImageView) findViewById(R.id.search);
        backButton = (ImageView) findViewById(R.id.back);
        orgLogo = (RoundedImageView) findViewById(R.id.orgLogo);
        noItemsIcon = (ImageView) findViewById(R.id.noItemsIcon);
        userPhoto = (AvatarLayout) findViewById(R.id.userPhoto);
        noItemsText = (TextView) findViewById(R.id.noItemsText);
        loginButton = (TextView) findViewById(R.id.login);

        //Obtain who we're representing
        Intent intent = this.getIntent();
        // A missing extra gives 0, and the load below then returns null, which sends the activity
        // down the finish path.
        tenantId = intent.getLongExtra("TenantID", 0L);
        organization = getSessionId().getDaoSession().getTenantDao().load(tenantId);
        // Returning right after finish is required, since every later step dereferences
        // organization.
        if (organization == null) {
            //Application state lost
            this.finish();
            return;
        }
        orgName = organization.getName();

        applyStatusBarColor(0);

        //Set the title color
        int bgColor = organization.getBrandingColor();
        containerLayout.setBackgroundColor(bgColor);

        //Set the title image
        if (TextUtils.isEmpty(organization.getIconUrl()) || organization.getIconUrl().equals("null")) {
            orgLogo.setImageResource(R.drawable.org_icon_placeholder);
        } else {
            orgLogo.setOval(true);
            orgLogo.setBackgroundColor(Color.WHITE);

            // The size query parameters are appended with the right separator: a URL without a
            // query string gets "?width=S&height=S", and one that already has "?" gets
            // "&width=S&height=S".
            final StringBuilder imageUrl = new StringBuilder(organization.getIconUrl());
            if (imageUrl.indexOf("?") == -1) {
                imageUrl.append("?");
            } else {
                imageUrl.append("&");
            }
            // getDimension returns pixels for the current density, so the server is asked for an
            // image at exactly the on-screen pixel size, truncated to an int.
            int size = (int) getResources().getDimension(R.dimen.event_search_userorg_logo_size);
            imageUrl.append("width=").append(size).append("&height=").append(size);
            PicassoProvider.getPicasso(getApplicationContext()).load(imageUrl.toString()).into(orgLogo);
        }

        //Set up the button listeners
        if (pastMode) {
            searchButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new BackClickListener(this));
        } else {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(new OpenSearchClickListener(this));
            backButton.setVisibility(View.GONE);
        }

        // Only created here; it is registered in onResume and unregistered in onPause, so
        // broadcasts are handled only while the screen is in the foreground.
        updateReceiver = new EventUpdateReceiver();

        //Set animations
        LayoutTransition transitioner = new AnimatedLayoutTransition(this);
        // Views appearing in the container wait 500 ms before their animation starts.
        transitioner.setStartDelay(LayoutTransition.APPEARING, 500);
        containerLayout.setLayoutTransition(transitioner);

        // Calculate the screen size.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Pixels divided by density give dp; for example 800x1280 px at density 2.0 is 400x640 dp,
        // so the smaller side is 400 and the single-column layout is chosen.
        float heightDp = outMetrics.heightPixels / density;
        float widthDp = outMetrics.widthPixels / density;
        // Using the smaller side keeps the choice the same in portrait and landscape. The flag is
        // kept in a field because the adapter reads it again for every bound card.
        tabletLayout = Math.min(widthDp, heightDp) >= 550;

        if (tabletLayout) {
            //Show two columns of cards
            StaggeredGridLayoutManager lm =
                    new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            eventsList.setLayoutManager(lm);
        } else {
            //Show one column of cards
            eventsList.setLayoutManager(new LinearLayoutManager(this));
        }

        // The RecyclerView's own size does not depend on the adapter contents, so item changes
        // skip a full relayout of the list.
        eventsList.setHasFixedSize(true);
        eventsList.setAdapter(adapter);
        eventsList.setItemAnimator(new DefaultItemAnimator());

        //Set up the login/user photo buttons
        loginButton.setOnClickListener(new OpenSalesPitchClickListener(this));
        userPhoto.setOnClickListener(new OpenProfileClickListener(this));

        analyticsTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
        if (getIntent().hasExtra("FromOrgsList")) {
            fromOrgsList = true;
        }

        // A null completeness flag is treated the same as false, so a tenant saved without the
        // flag still triggers the refresh.
        if ((organization.getIsComplete() == null) || (!organization.getIsComplete())) {
            //Base organization wasn't fully loaded; fetch the full events list
            Log.v("EventsActivity", "Organization events list not complete, fetching full list");
            getSessionId().refreshTenantEvents(tenantId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(updateReceiver, new IntentFilter("RD_Palermo_EventsUpdated"));
        // Clearing the selected event here means returning from an event leaves no event selected
        // while this list is showing.
        getSessionId().setSelectedEvent((Event3) null);

        PreferenceStore.setLastViewedTenant(this, tenantId);
        PreferenceStore.setLastViewedTenantName(this, orgName);
        // Stores 0 as the last viewed event, since the user is now at the organization level.
        PreferenceStore.setLastViewedEvent(this, 0L);

        UserProfile user = AccountManager.getInstance().getProfile(this);
        if (user != null) {
            userPhoto.setAvatarUrlOrName(user.getPictureUrl(), user.getGivenName(), user.getFamilyName());
            userPhoto.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        } else {
            userPhoto.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("organizationID", String.valueOf(tenantId));
        params.put("name", orgName);
        FlurryAgent.logEvent("View Organization Events", params);

        if ((fromOrgsList) && (analyticsTracker != null) && (orgName != null)) {
            // The session's package name is set as custom dimension 3 on the tracker before the
            // event is sent, so it applies to this hit.
            analyticsTracker.set(Fields.customDimension(3), getSessionId().getPackageName());
            MapBuilder hb = MapBuilder.createEvent("organization", "browse",
                    orgName, null);
            Map<String, String> map = hb.build();
            analyticsTracker.send(map);
        }

        // Runs on every resume so the cards pick up changes made on other screens, such as an
        // event deleted or selected elsewhere.
        enableBeaconScanning();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(updateReceiver);
        super.onPause();
    }

    private void enableBeaconScanning() {
        // The tenant is reloaded rather than taken from the field because this also runs from the
        // receiver after the database may have changed.
        organization = getSessionId().getDaoSession().getTenantDao().load(tenantId);
        if (organization == null) {
            Log.e("EventsActivity", "Tenant " + tenantId + " was null; aborting");
            finish();
            return;
        }
        // Writes the just-loaded tenant back without modifying it.
        getSessionId().getDaoSession().getTenantDao().update(organization);

        boolean selectedOnly = false;
        // Trial (preview) tenants show only events the user has selected. Other tenants also show
        // active ones.
        if (organization.getIsPreview()) {
            selectedOnly = true;
        }

        DaoSession ds = getSessionId().getDaoSession();
        EventDao dao = ds.getEventDao();
        QueryBuilder<Event3> qb;
        Calendar cc = Calendar.getInstance();
        // The cutoff is the current time minus one day, so an event whose END_DATE is 20 hours ago
        // still counts as upcoming, and one that ended 30 hours ago counts as past.
        cc.add(Calendar.DAY_OF_YEAR, -1);
        Date today = cc.getTime();

        if (pastMode) {
            // Past events are sorted newest first by start and end date, with name ascending as
            // the tiebreaker.
            String sql = selectedOnly ? "TENANT_ID = ? AND END_DATE < ? AND IS_SELECTED = 1"
                    : "TENANT_ID = ? AND END_DATE < ? AND (IS_ACTIVE = 1 OR IS_SELECTED = 1)";
            WhereCondition whereCondition =
                    new WhereCondition.StringCondition(sql, tenantId, today.getTime());
            qb = dao.queryBuilder().where(whereCondition).orderDesc(EventDao.Properties.StartDate,
                    EventDao.Properties.EndDate).orderAsc(EventDao.Properties.Name);
        } else {
            // Upcoming events are sorted ascending by start date, end date and then name, so the
            // soonest event is at position 0 and becomes the full-width card on tablets.
            String sql = selectedOnly ? "TENANT_ID = ? AND END_DATE >= ? AND IS_SELECTED = 1"
                    : "TENANT_ID = ? AND END_DATE >= ? AND (IS_ACTIVE = 1 OR IS_SELECTED = 1)";
            WhereCondition whereCondition =
                    new WhereCondition.StringCondition(sql, tenantId, today.getTime());
            qb = dao.queryBuilder().where(whereCondition).orderAsc(EventDao.Properties.StartDate,
                    EventDao.Properties.EndDate, EventDao.Properties.Name);
        }

        // The list is refilled in place instead of being replaced, so the adapter keeps holding
        // the same object.
        if (events == null) {
            events = new ArrayList<Event3>(qb.list());
        } else {
            events.clear();
            events.addAll(qb.list());
        }

        //Trim the events list to only the listed ones
        ArrayList<Event3> toRemove = new ArrayList<Event3>();
        // An event is dropped when the tenant it names as organizer is not active; the removals
        // are collected first because removing inside the for-each loop would throw
        // ConcurrentModificationException.
        for (Event3 event: events) {
            if (!getSessionId().getDaoSession().getTenantDao().load(event.getOrganizerId()).getIsActive()) {
                toRemove.add(event);
            }
        }
        events.removeAll(toRemove);

        // In upcoming mode, if any ended events exist, a pseudo-event with id -5112 is appended as
        // the last card to link to them.
        if (!pastMode) {
            //Do we have old events?
            WhereCondition whereCondition = new WhereCondition.StringCondition(
                "TENANT_ID = ? AND END_DATE <= ? AND (IS_ACTIVE = 1 OR IS_SELECTED = 1)", tenantId,
                today.getTime());
            long count = dao.queryBuilder().where(whereCondition).count();
            if (count > 0) {
                // When there are past events but no upcoming ones, the no-items notice is shown,
                // and the check below keeps it visible because the only card is the link card.
                if (events.size() == 0) {
                    noItemsIcon.setVisibility(View.VISIBLE);
                    noItemsText.setVisibility(View.VISIBLE);
                }
                events.add(new Event3(-5112L)); //insert the past events link
            }
        }

        if (events.size() > 0) {
            // The notice is hidden when there is more than one card or the only card is a real
            // event; for example, a list holding just the -5112 link card keeps the notice shown.
            if ((events.size() > 1) || (!events.get(0).getId().equals(-5112L))) {
                //Don't show per event no item notice if we have any cards to draw
                noItemsIcon.setVisibility(View.GONE);
                noItemsText.setVisibility(View.GONE);
            }
        } else {
            //Show no-items notice if there are no events
            noItemsIcon.setVisibility(View.VISIBLE);
            noItemsText.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    // External functions
    final void openEvent(Long eventId, Boolean appAvailable, Boolean requiredVersionMatch,
                         ImageView logoImage) {
        if ((appAvailable != null) && appAvailable) {
            //Get our event
            Event3 selectedEvent = null;
            for (Event3 e : events) {
                if (e.getId().equals(eventId)) {
                    selectedEvent = e;
                    break;
                }
            }
            if (selectedEvent == null) {
                Log.e("EventsActivity", "Event couldn't be found in the list");
                return;
            }

            NavMenuItemDao navDao = getSessionId().getDaoSession().getNavMenuItemDao();

            long menuItemsCount =
                    navDao.queryBuilder().where(NavMenuItemDao.Properties.EventId.eq(selectedEvent.getId())).count();
            // Zero nav menu items for the event is treated as never loaded, so the loader runs
            // first instead of opening MainActivity.
            boolean firstLoad = menuItemsCount == 0;
            if (firstLoad) {
                Intent intent = new Intent(EventsActivity.this, EventLoaderActivity.class);
                intent.putExtra("EventID", eventId);
                // Only an explicit false forces the schema update flag; null leaves the loader in
                // its normal mode.
                if ((requiredVersionMatch != null) && (!requiredVersionMatch)) {
                    intent.putExtra("SchemaChangeForceUpdate", true);
                }
                startActivity(intent);
            } else {
                getSessionId().setSelectedEvent(selectedEvent);

                Map<String, String> params = new HashMap<String, String>();
                params.put("eventID", String.valueOf(eventId));
                FlurryAgent.logEvent("Enter Event", params);

                Intent intent = new Intent(EventsActivity.this, MainActivity.class);
                intent.putExtra("EventID", eventId);
                startActivity(intent);
            }
        } else {
            if ((requiredVersionMatch != null) && (requiredVersionMatch)) {
                Intent intent = new Intent(EventsActivity.this, EventLoaderActivity.class);
                intent.putExtra("EventID", eventId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(EventsActivity.this, EventDetailActivity.class);
                intent.putExtra("EventID", eventId);
                // On Lollipop and later, the card logo becomes a shared element named "logo" for
                // the transition into the detail screen; without a logo view the plain start is
                // used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && logoImage != null) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                            EventsActivity.this, logoImage, "logo");
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Removes all locally stored content for one event, including sessions, appointments,
     * exhibitors, alerts, social data, timeline posts and agenda snapshots with their children. It
     * then resets the event's sync fields and clears its selected flag, so the event row remains
     * as an unselected list entry.
     */
    void deleteEventData(Long eventId) {
        DaoSession ds = getSessionId().getDaoSession();

        //sessions
        ds.getSessionDao().queryBuilder().where(SessionDao.Properties.EventId.eq(eventId)).buildDelete().executeDeleteWithoutDetachingEntities();

        //appointments
        ds.getAppointmentDao().queryBuilder().where(AppointmentDao.Properties.EventId.eq(eventId)).buildDelete().executeDeleteWithoutDetachingEntities();

        //exhibitors
        ds.getExhibitorDao().queryBuilder().where(ExhibitorDao.Properties.EventId.eq(eventId)).buildDelete().executeDeleteWithoutDetachingEntities();

        //alerts
        ds.getAlertDao().queryBuilder().where(AlertDao.Properties.EventId.eq(eventId)).buildDelete().executeDeleteWithoutDetachingEntities();

        //social profiles
        ds.getSocialProfileDao().queryBuilder().where(SocialProfileDao.Properties.EventId.eq(eventId)).buildDelete().executeDeleteWithoutDetachingEntities();

        //social external identities
        ds.getSocialExternalIdentityDao().queryBuilder()
                .where(SocialExternalIdentityDao.Properties.EventId.eq(eventId)).buildDelete().executeDeleteWithoutDetachingEntities();

        //timeline
        //(track down posts and record their IDs for later Like / Comment deletion)
        List<Event> posts = ds.getTimelinePostDao().queryBuilder()
                .where(TimelinePostDao.Properties.EventId.eq(eventId)).list();
        // Each post's getId() value is collected as its key for matching comments and likes. The
        // posts must be read before they are deleted so the keys are still available.
        Set postIds = new HashSet();
        for (Event e : posts) {
            postIds.add(e.getId());
        }
        ds.getTimelinePostDao().deleteInTx(posts);

        //(delete comments)
        List comments = ds.getTimelineCommentDao().queryBuilder()
                .where(TimelineCommentDao.Properties.TimelinePostId.in(postIds)).list();
        // Comments and likes are matched by the collected post ids rather than by event id, so
        // they are fetched by post id and then deleted in a transaction.
        ds.getTimelineCommentDao().deleteInTx(comments);

        //(delete likes)
        List likes = ds.getTimelineLikeDao().queryBuilder()
                .where(TimelineLikeDao.Properties.TimelinePostId.in(postIds)).list();
        ds.getTimelineLikeDao().deleteInTx(likes);

        //agenda snapshots
        //(track down snapshots and record their IDs for later Like / Post / Comment deletion)
        List<Schedule> snapshots = ds.getTimelineSnapshotDao().queryBuilder()
                .where(TimelineSnapshotDao.Properties.EventId.eq(eventId)).list();
        // Snapshot ids are gathered before the snapshots are deleted, because the snapshot posts,
        // comments and likes below can only be found through them.
        Set snapshotIds = new HashSet();
        for (Schedule s : snapshots) {
            snapshotIds.add(s.getId());
        }
        ds.getTimelineSnapshotDao().deleteInTx(snapshots);

        //(delete related posts)
        ds.getTimelineSnapshotPostDao().queryBuilder()
                .where(TimelineSnapshotPostDao.Properties.SnapshotId.in(snapshotIds)).
                buildDelete().executeDeleteWithoutDetachingEntities();

        //(delete related comments)
        ds.getTimelineSnapshotCommentDao().queryBuilder()
                .where(TimelineSnapshotCommentDao.Properties.SnapshotId.in(snapshotIds)).
                buildDelete().executeDeleteWithoutDetachingEntities();

        //(delete related likes)
        ds.getTimelineSnapshotLikeDao().queryBuilder()
                .where(TimelineSnapshotLikeDao.Properties.SnapshotId.in(snapshotIds)).
                buildDelete().executeDeleteWithoutDetachingEntities();

        //Clear stored data from the event
        EventDao eventDao = ds.getEventDao();
        Event3 event = eventDao.load(eventId);
        event.setLastVersion(null);
        event.setIsSelected(false);
        // The catch-up position restarts at 1 and the other cursors are nulled, so the next load
        // of this event syncs from the beginning.
        event.setCatchUpFrom(1);
        event.setCaughtUpThrough(null);
        event.setLastSocialTimelineDiscontinuity((Long) null);
        event.setSocialTimelineCursor((Long) null);
        eventDao.update(event);

        PreferenceStore.setLastViewedFragment(this, event.getId(), null);
        // Clears the greenDAO identity caches so entities still held in memory from the bulk
        // deletes are not returned by later loads.
        getSessionId().getDaoSession().clearAllIdentityScopes();
        // The event card is rebound so its status icon reflects the cleared selection.
        adapter.notifyDataSetChanged();
    }

    // Inner classes
    public class EventUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long tenantId = intent.getLongExtra("EventID", 0L);
            // The id is read from the EventID extra and compared with the tenant id; a missing
            // extra gives 0, which is ignored unless the tenant id is also 0.
            if (tenantId != EventsActivity.this.tenantId.longValue()) return; //ignore wrong tenant
            if (intent.getBooleanExtra("Success", false))
                enableBeaconScanning();
        }
    }

    /**
     * Uses a single view type and binds each card from the activity's events list by position.
     */
    private class EventsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public EventViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listitem_events, parent, false);
            return new EventViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindViewHolder((EventViewHolder) viewHolder, position);
        }

        public void bindViewHolder(EventViewHolder eventViewHolder, int position) {
            // On tablets the span is set on every bind, not only for position 0, because recycled
            // views keep their layout params, and a reused full-span view would otherwise stay
            // full width.
            if (tabletLayout && (position == 0)) {
                //Expand first card to fill the entire list
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager
                        .LayoutParams) eventViewHolder.itemView.getLayoutParams();
                params.setFullSpan(true);
            } else if (tabletLayout) {
                //Contract all other cards to fit inside the grid
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager
                        .LayoutParams) eventViewHolder.itemView.getLayoutParams();
                params.setFullSpan(false);
            }

            eventViewHolder.bindEvent(events.get(position));
        }

        @Override
        public long getItemId(int position) {
            return events.get(position).getId();
        }

        @Override
        public int getItemCount() {
            return events.size();
        }
    }

    /**
     * Holds one card's views and the event it currently shows; the click listeners created here
     * read the event field later, so it must be updated on every bind.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        ImageView logoView;
        private TextView captionView;
        private ImageView statusView;
        Event3 event;
        final EventsActivity activity = EventsActivity.this;

        public EventViewHolder(View v) {
            super(v);

            card = (CardView) v.findViewById(R.id.card);
            logoView = (ImageView) v.findViewById(R.id.logo);
            captionView = (TextView) v.findViewById(R.id.caption);
            statusView = (ImageView) v.findViewById(R.id.status);

            // The click listener is attached once per view holder and receives the holder itself,
            // so it sees whichever event was most recently bound.
            card.setOnClickListener(new EventItemClickListener(this, EventsActivity.this));
        }

        public void bindEvent(Event3 event) {
            this.event = event;

            // The -5112 pseudo-event gets a plain card with the past-events caption and no logo or
            // status icon.
            if (event.getId() == -5112L) {
                //Insert a pseudo-event card linking to the main past events screen
                logoView.setVisibility(View.GONE);
                captionView.setBackground(new ColorDrawable(ContextCompat.getColor(EventsActivity
                        .this, R.color.MaterialCardColor)));
                captionView.setText(R.string.EventListPastEvents);
                captionView.setTextColor(ContextCompat.getColor(EventsActivity.this,
                        R.color.MaterialPrimaryTextColor));
                statusView.setVisibility(View.GONE);
            } else {
                //Real event card handling
                logoView.setVisibility(View.VISIBLE);

                //Load the event logo
                if (TextUtils.isEmpty(event.getLogoUrl()) || event.getLogoUrl().equals("null")) {
                    logoView.setImageResource(R.drawable.event_card_placeholder);
                } else {
                    PicassoProvider.getPicasso(getApplicationContext())
                            .load(event.getLogoUrl()).into(logoView);
                }

                //Set the caption background color
                int bgColor = event.getBrandingColor();
                captionView.setBackground(new ColorDrawable(bgColor));

                //Determine and display event date
                String dateDescription = CommonTools.formatEventDate(event,
                        getAdapterPosition() == 0 ? 3 : 1);
                StringBuilder caption = new StringBuilder();
                // The title and date are joined with a <br> tag and rendered through
                // Html.fromHtml, so they show on two lines.
                caption.append(event.getTitle()).append("<br>").append(dateDescription);
                captionView.setText(Html.fromHtml(caption.toString()));
                captionView.setTextColor(ContextCompat.getColor(EventsActivity.this,
                        R.color.MaterialPrimaryTextColorInverse));

                //Set the status indicator visibility and icon
                if (event.getIsSelected() != null && event.getIsSelected()) {
                    statusView.setImageResource(R.drawable.event_icon_selected_eventlist);
                    statusView.setVisibility(View.VISIBLE);

                    // A new popup menu is built on each bind of a selected event, so its listener
                    // points at the holder that currently shows this event.
                    PopupMenu popup = new PopupMenu(EventsActivity.this, statusView);
                    popup.inflate(R.menu.events_context);
                    popup.setOnMenuItemClickListener(new PopupMenuItemClickListener(this));

                    statusView.setOnClickListener(new ShowMenuClickListener(this, popup));
                } else if (event.getIsSelectedInApi() != null && event.getIsSelectedInApi()) {
                    statusView.setImageResource(R.drawable.event_icon_download_eventlist);
                    statusView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(event.getAuthentication()) || event.getAuthentication()
                        .equals("null")) {
                    statusView.setVisibility(View.GONE);
                } else {
                    statusView.setImageResource(R.drawable.event_icon_protected_eventlist);
                    statusView.setVisibility(View.VISIBLE);
                }
            }

            //Tag the status view with the event id
            statusView.setTag(R.id.eventListItemId, event.getId());
        }
    }
}
