/*
 * Shows an event's schedule as one list of active sessions and, when no tag filter is set and the
 * notes tab is not shown, the user's appointments, sorted by start time and drawn by
 * ScheduleAdapter. onResume registers the refresh receiver, tints icons with the event's branding
 * colour, builds the tag filter panel through buildFilterItems and then calls reloadItems; that
 * order matters because reloadItems does nothing but log while filterAdapter is still null.
 * reloadItems turns the tags selected in FilterAdapter.interestById into SQL conditions, ORed
 * within a tag group and ANDed across groups, and picks the tab's query. After every reload,
 * nowPosition marks the first upcoming item, which drives the row's up-next marker and the
 * jump-to-now buttons. Options menu visibility is derived from the panel state, selected tags and
 * search expansion.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.telrerix.eventsential.Appointment;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.SessionTagLink;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TagGroup;
import com.telrerix.eventsential.activity.AppointmentDetailActivity;
import com.telrerix.eventsential.activity.AppointmentEditActivity;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.activity.SessionDetailActivity;
import com.telrerix.eventsential.dao.AppointmentDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SessionTagDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.dao.TagGroupDao;
import com.telrerix.eventsential.model.ExhibitorItem;
import com.telrerix.eventsential.util.CheckableFrameLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.FilterPanelContainer;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Schedule screen with three tabs (0 = My Schedule, 1 = All Sessions, 2 = My Notes), a slide-in
 * tag filter panel, a search box and jump-to-now buttons. Sessions and appointments (Appointment
 * rows) share one list, sorted by start time.
 */
public class ScheduleFragment extends BaseFragment {
    ListView scheduleListView = null;
    TextView noItemsText;
    LinearLayout filterPanel;
    ListView filterListView;
    /**
     * Created by the first reloadItems that finds items, and created again whenever reloadPending
     * is set; otherwise the same adapter is refreshed in place.
     */
    ScheduleAdapter scheduleAdapter = null;
    /**
     * Created once by buildFilterItems and reused afterwards; its interestById map of selected
     * tags feeds the query conditions, the snackbar, the options menu and the checked flags of
     * rebuilt filter items.
     */
    FilterAdapter filterAdapter = null;
    /**
     * Created once and then cleared and refilled on each reload instead of being replaced.
     * ArrayAdapter keeps the list it is constructed with, so this same list is the live contents
     * of scheduleAdapter, and search results published by ScheduleFilter rewrite it as well.
     */
    private ArrayList<Object> scheduleItems = null;
    /**
     * Cleared and refilled in place by buildFilterItems; the same list was handed to
     * FilterAdapter, so notifyDataSetChanged is enough to show a rebuilt panel.
     */
    private ArrayList<ExhibitorItem> filterItems = new ArrayList<>();
    /**
     * Loaded in onActivityCreated. All of them except unselectedIcon get the highlight colour as a
     * colour filter in each onResume.
     */
    Drawable unselectedIcon;
    Drawable selectedIcon;
    private Drawable checkIcon;
    private Drawable arrowIcon;
    private Drawable skipUpIcon;
    private Drawable skipDownIcon;
    private Drawable comingUpIcon;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so refresh
     * broadcasts only reach a resumed fragment.
     */
    private ScheduleReceiver receiver = null;
    /**
     * Set in onCreateOptionsMenu. setSearchEnabled and setFilterEnabled read it with no null
     * check, so they may only run after the menu exists; updateOptionsMenu checks for null first.
     */
    private Menu optionsMenu = null;
    private MenuItem searchItem = null;
    /**
     * Passed with every search re-filter that reloadItems starts, so the completion callback is
     * the same for reloads and typed queries.
     */
    Filter.FilterListener filterListener = null;
    /**
     * Rebuilt on every resume and handed to the filter panel content view, which feeds it the
     * touches that GestureListener turns into a close on a rightward fling.
     */
    GestureDetectorCompat gestureDetector = null;
    private ToggleButton tabMySchedule;
    private ToggleButton tabAllSessions;
    private ToggleButton tabMyNotes;
    private ImageView adBanner;
    private ImageView jumpToNowTopButton;
    private ImageView jumpToNowBottomButton;
    private TextView jumpToNowTopText;
    private TextView jumpToNowBottomText;
    private FrameLayout jumpToNowTop;
    private FrameLayout jumpToNowBottom;
    private View jumpToNowTopButtonBackground;
    private View jumpToNowBottomButtonBackground;
    private FilterPanelContainer filterPanelContent;
    private Button filterCloseButton;
    private Button filterClearButton;
    View backdrop;
    private FrameLayout filterTopBar;
    private FrameLayout filterClearContainer;
    LinearLayout snackbar;
    private TextView snackbarLabel;
    private Button snackbarButton;
    /**
     * Index into scheduleItems of the first item that starts after the current time, or -1 when
     * nothing is upcoming. getView compares it with row positions to draw the up-next marker.
     */
    int nowPosition = -1;
    private Tracker tracker;
    /**
     * When true, the next reloadItems builds a new ScheduleAdapter instead of refreshing the old
     * one; reloadItems sets it back to false after the rebuild.
     */
    boolean reloadPending = false;
    /**
     * Read by updateOptionsMenu, onOptionsItemSelected and the fling handler. Both panel methods
     * set it before doing anything else.
     */
    boolean filterPanelOpen = false;
    /**
     * Computed at the end of reloadItems from nowPosition and the visible rows, then applied by
     * updateJumpButtons; the two flags are never both true after a reload.
     */
    boolean showTopJump = true;
    boolean showBottomJump = true;
    /**
     * While true, updateJumpButtons leaves both buttons exactly as they are.
     */
    private boolean jumpAnimationsLocked = false;
    /**
     * Short time style in the device locale; reloadItems switches it to the event's time zone when
     * one is set. It labels the jump buttons and the up-next row.
     */
    private DateFormat timeFormat;
    /**
     * Set by buildFilterItems; setFilterEnabled keeps the filter action hidden while it is false,
     * whatever it is asked to do.
     */
    private boolean hasFilterItems = false;
    /**
     * -1 means no tab has been chosen yet, which lets the first reloadItems pick My Schedule or
     * All Sessions by whether any session is marked; afterwards it holds 0, 1 or 2 as set by
     * selectTab.
     */
    private int selectedTab = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        //Notify the controlling activity that we need an options menu
        setHasOptionsMenu(true);

        //Instantiate the broadcast receiver for background refresh events
        receiver = new ScheduleReceiver();

        // The zone is applied later in reloadItems because the selected event's time zone is read
        // there on every reload.
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    }//end onCreate method


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Create a holder view so that we can return something non-null
        View root;

        // Without a container an empty placeholder View is returned and none of the widget fields
        // is bound.
        if(container == null) {
            root = new View(getActivity());
        } else {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            root = inflater.inflate(R.layout.fragment_schedule, container, false);

            scheduleListView = root.findViewById(R.id.scheduleListView);
            tabMySchedule = root.findViewById(R.id.scheduleTabButtonMySchedule);
            tabAllSessions = root.findViewById(R.id.scheduleTabButtonAllSessions);
            tabMyNotes = root.findViewById(R.id.scheduleTabButtonMyNotes);
            noItemsText = root.findViewById(R.id.scheduleNoItems);
            filterPanel = root.findViewById(R.id.filterPanel);
            filterPanelContent = root.findViewById(R.id.filterPanelContent);
            filterListView = root.findViewById(R.id.filterListView);
            filterCloseButton = root.findViewById(R.id.filterCloseButton);
            filterClearButton = root.findViewById(R.id.filterClearButton);
            backdrop = root.findViewById(R.id.backdrop);
            filterTopBar = root.findViewById(R.id.filterTopBar);
            filterClearContainer = root.findViewById(R.id.filterClearButtonContainer);
            jumpToNowTop = root.findViewById(R.id.jumpToNowTop);
            jumpToNowTopText = root.findViewById(R.id.jumpToNowTopText);
            jumpToNowTopButton = root.findViewById(R.id.jumpToNowTopButton);
            jumpToNowTopButtonBackground = root.findViewById(R.id.jumpToNowTopButtonBackground);
            jumpToNowBottom = root.findViewById(R.id.jumpToNowBottom);
            jumpToNowBottomText = root.findViewById(R.id.jumpToNowBottomText);
            jumpToNowBottomButton = root.findViewById(R.id.jumpToNowBottomButton);
            jumpToNowBottomButtonBackground = root.findViewById(R.id.jumpToNowBottomButtonBackground);
            adBanner = root.findViewById(R.id.adbanner);
            snackbar = root.findViewById(R.id.snackbar);
            // The label and button are looked up inside the snackbar view, since they use the
            // generic ids label and button.
            snackbarLabel = snackbar.findViewById(R.id.label);
            snackbarButton = snackbar.findViewById(R.id.button);

            // Each listener is given this fragment so it can call back into it.
            tabMySchedule.setOnClickListener(new TabZeroToggleListener(this));
            tabAllSessions.setOnClickListener(new TabOneToggleListener(this));
            tabMyNotes.setOnClickListener(new TabTwoToggleListener(this));

            //Disable the all-caps
            tabMySchedule.setTransformationMethod(null);
            tabAllSessions.setTransformationMethod(null);
            tabMyNotes.setTransformationMethod(null);

            scheduleListView.setOnItemClickListener(new ScheduleItemClickListener(this));
            scheduleListView.setOnScrollListener(new ScheduleScrollListener(this));
            filterCloseButton.setOnClickListener(new RetryClickListener3(this));
            filterClearButton.setOnClickListener(new ClearChoicesClickListener2(this));
            // The filter header and the clear-button bar take the event's branding colour once,
            // when the view is built.
            filterTopBar.setBackgroundColor(getAppManager().getSelectedEvent().getBrandingColor());
            filterClearContainer.setBackgroundColor(getAppManager().getSelectedEvent().getBrandingColor());
            filterPanel.setOnTouchListener(new TouchForwardListener(this));
            filterListView.setOnItemClickListener(new MultiSelectItemClickListener(this));
            backdrop.setOnClickListener(new RefreshClickListener(this));

            // The snackbar text and its reset button are fixed here; showSnackbar only adds the
            // click listener and plays the animation.
            snackbarLabel.setText(R.string.FilterPanelSnackbarLabel);
            snackbarButton.setText(R.string.SnackbarButtonReset);
            snackbarButton.setVisibility(View.VISIBLE);

            // Created once per view and reused by every search re-filter started in reloadItems.
            filterListener = new FilterCompleteListener2(this);

            jumpToNowTop.setOnClickListener(new ScrollToTopClickListener(this));
            jumpToNowBottom.setOnClickListener(new ScrollToSelectedClickListener(this));
        }//end if/else

        return root;
    }//end onCreateView method


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Create or reference the analytics tracker
        tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();

        // The icons are loaded once the activity exists; onResume later applies the highlight
        // colour to most of them.
        unselectedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.schedule_unselected);
        selectedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.schedule_selected);
        checkIcon = ContextCompat.getDrawable(getActivity(), R.drawable.check_simple);
        arrowIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_right);
        skipUpIcon = ContextCompat.getDrawable(getActivity(), R.drawable.skip_up);
        skipDownIcon = ContextCompat.getDrawable(getActivity(), R.drawable.skip_down);
        comingUpIcon = ContextCompat.getDrawable(getActivity(), R.drawable.schedule_comingup_arrow);

        //Populate the ad banner
        ((BaseActivity)getActivity()).loadAdBanner(adBanner);
    }//end onActivityCreated method

    @Override
    public void onResume() {
        HashMap<String,String> customParams;
        int highlightColor;
        super.onResume();

        // This registration is paired with the unregister call in onPause; the broadcast only
        // leads to a reload when ScheduleReceiver matches the event id and success flag.
        getActivity().registerReceiver(this.receiver, new IntentFilter("RD_Palermo_ScheduleUpdated"));

        // A new detector is made on each resume and passed to the panel content so flings on the
        // panel can close it.
        gestureDetector = new GestureDetectorCompat(getActivity(), new GestureListener());
        filterPanelContent.setGestureDetector(gestureDetector);

        //Flurry analytics tracking
        customParams = new HashMap<>();
        if(getAppManager().getSelectedEvent() != null) {
            customParams.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
            customParams.put("eventName", getAppManager().getSelectedEvent().getTitle());
        }
        // Passing true makes this a timed event, which onPause ends with endTimedEvent.
        FlurryAgent.logEvent("Schedule", customParams, true);

        //Google analytics tracking
        if(tracker != null && getAppManager().getSelectedEvent() != null) {
            // The &cd field sets the screen name sent with the app-view hit; custom dimensions 1
            // to 3 carry event id, organizer id and package name.
            tracker.set("&cd", "Schedule");
            tracker.set(Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            tracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
            tracker.set(Fields.customDimension(3), getAppManager().getPackageName());
            tracker.send(MapBuilder.createAppView().build());
        }

        // The default highlight is ESBlue, replaced by the event's branding colour when the event
        // defines one.
        highlightColor = ContextCompat.getColor(getActivity(), R.color.ESBlue);
        if(getAppManager().getSelectedEvent() != null && getAppManager().getSelectedEvent().getBrandingColor() != null) {
            highlightColor = getAppManager().getSelectedEvent().getBrandingColor();
        }
        // SRC_ATOP paints the colour only where the drawable already has pixels, so each icon
        // keeps its shape and takes on the highlight colour.
        selectedIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        checkIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        arrowIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        skipUpIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        skipDownIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        comingUpIcon.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        jumpToNowTopText.getBackground().setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        jumpToNowBottomText.getBackground().setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        jumpToNowTopButtonBackground.getBackground().setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        jumpToNowBottomButtonBackground.getBackground().setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
        // The jump buttons get their icons only after tinting, so they show the highlight colour.
        jumpToNowTopButton.setImageDrawable(skipUpIcon);
        jumpToNowBottomButton.setImageDrawable(skipDownIcon);

        // Must run before reloadItems, which needs filterAdapter, and buildFilterItems creates it
        // on first use.
        buildFilterItems();

        reloadItems();
    }//end onResume method

    @Override
    public void onPause() {
        // Matches the registration in onResume; a broadcast that arrives while paused causes no
        // reload.
        getActivity().unregisterReceiver(this.receiver);

        //Flurry analytics tracking
        FlurryAgent.endTimedEvent("Schedule");

        // Analytics end before super.onPause runs.
        super.onPause();
    }//end onPause method

    /**
     * Rebuilds the visible list from the database: applies the tag filter, runs the query for the
     * current tab, adds appointments when allowed, sorts, updates or recreates the adapter,
     * reapplies any open search, then recomputes nowPosition, the jump buttons and the menu. It is
     * called from onResume, closeFilterPanel and ScheduleReceiver.
     */
    @SuppressWarnings("unchecked")
    public void reloadItems() {
        QueryBuilder<Appointment> appointmentQuery;
        List<Appointment> appointments;
        QueryBuilder<Session2> myScheduleQuery;
        List<Session2> myScheduledSessions;
        QueryBuilder<Session2> sessionsQuery;
        List<Session2> allSessions;
        QueryBuilder<Session2> notesQuery;
        List<Session2> notesSessions;
        SessionDao sessionDao;
        AppointmentDao attendeeDao;
        List<WhereCondition> whereConditions;
        Session2 session;
        Appointment appointment;
        Set<Map.Entry<Long, ExhibitorItem>> savedTags;
        Set<Map.Entry<Long, List<Long>>> orderedIds;
        Map<Long, List<Long>> idGroups;
        List<Long> idList;
        List<WhereCondition> orConditions;
        Long tagId;
        Long groupId;
        int firstVisible;
        int lastVisible;
        SearchView searchView;

        // Nothing happens while the fragment is detached, because the method needs the activity
        // for resources and views.
        if(getActivity() != null) {

            // Keeps jump-button and up-next labels in the event's own time zone.
            if (this.getAppManager().getSelectedEvent() != null && this.getAppManager().getSelectedEvent().getTimeZone() != null) {
                timeFormat.setTimeZone(getAppManager().getSelectedEvent().getTimeZone());
            }

            sessionDao = this.getAppManager().getDaoSession().getSessionDao();
            attendeeDao = this.getAppManager().getDaoSession().getAppointmentDao();
            whereConditions = new ArrayList<>();

            // Until buildFilterItems has created the filter adapter, this method only logs and
            // leaves the list, tabs and buttons untouched.
            if(filterAdapter == null) {
                Log.e("ScheduleFragment", "FilterPanelAdapter was null");
            } else {

                // The snackbar shows whenever at least one tag is selected; the visibility checks
                // keep a repeat reload from restarting its animation.
                if(filterAdapter.interestById.size() > 0) {
                    if(snackbar.getVisibility() == View.GONE) {
                        showSnackbar();
                    }
                } else {
                    if(snackbar.getVisibility() == View.VISIBLE) {
                        hideSnackbar();
                    }
                }
                savedTags = filterAdapter.interestById.entrySet();

                //Group the selected tag ids by their tag group
                idGroups = new HashMap<>();
                // Buckets the selected tag ids by tag group. Example: tags 5 and 7 in group 2 and
                // tag 9 in group 4 give {2: [5, 7], 4: [9]}.
                for(Map.Entry<Long,ExhibitorItem> entry : savedTags) {
                    tagId = entry.getKey();
                    groupId = entry.getValue().getGroupId();
                    if(idGroups.containsKey(groupId)) {
                        idList = idGroups.get(groupId);
                        idList.add(tagId);
                    } else {
                        idList = new ArrayList<>();
                        idList.add(tagId);
                        idGroups.put(groupId, idList);
                    }
                }

                orderedIds = idGroups.entrySet();
                // My Schedule means active sessions of this event whose interest level is 1.
                myScheduleQuery = sessionDao.queryBuilder().where(
                        SessionDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                        SessionDao.Properties.InterestLevel.eq(1),
                        SessionDao.Properties.IsActive.eq(true));
                sessionsQuery = sessionDao.queryBuilder().where(
                        SessionDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                        SessionDao.Properties.IsActive.eq(true));
                // My Notes keeps active sessions whose notes are neither null nor an empty string.
                notesQuery = sessionDao.queryBuilder().where(
                        SessionDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                        SessionDao.Properties.IsActive.eq(true),
                        SessionDao.Properties.Notes.isNotNull(),
                        SessionDao.Properties.Notes.notEq(""));
                // Appointments are filtered only by event and active flag; tag conditions are
                // never added to this query.
                appointmentQuery = attendeeDao.queryBuilder().where(
                        AppointmentDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                        AppointmentDao.Properties.IsActive.eq(true));

                // Each group becomes one condition that ORs its tag subqueries; the groups are
                // ANDed when added through where below. With {2: [5, 7], 4: [9]} a session must
                // carry tag 5 or 7, and also tag 9.
                for(Map.Entry<Long,List<Long>> entry : orderedIds) {
                    orConditions = new ArrayList<>();
                    idList = entry.getValue();
                    if(idList != null) {
                        for(Long id : idList) {
                            // Each condition is raw SQL that keeps a session if its id appears in
                            // SESSION_TAG next to the given tag id; the id is a Long, so the
                            // concatenation only inserts digits.
                            orConditions.add(new WhereCondition.StringCondition(
                                    SessionDao.Properties.Id.columnName + " IN (SELECT " + SessionTagDao.Properties.SessionId.columnName + " FROM SESSION_TAG WHERE " + SessionTagDao.Properties.TagId.columnName + " = " + id + ")"));
                        }
                    }
                    // greenDAO's or() takes at least two conditions, so one condition is used
                    // directly, two are passed as a pair, and three or more pass the rest as
                    // varargs. A group with no ids contributes nothing.
                    if(orConditions.size() == 1) {
                        whereConditions.add(orConditions.get(0));
                    } else if(orConditions.size() == 2) {
                        // The combined condition is built through sessionsQuery but is added to
                        // all three session queries below.
                        whereConditions.add(sessionsQuery.or(orConditions.get(0), orConditions.get(1)));
                    } else if(orConditions.size() >= 3) {
                        whereConditions.add(sessionsQuery.or(
                                orConditions.get(0),
                                orConditions.get(1),
                                orConditions.subList(2, orConditions.size()).toArray(new WhereCondition[0])));
                    }
                }

                //Add the new conditions to each primary query
                if(whereConditions.size() == 1) {
                    // Conditions passed to where() are ANDed with the event and active-flag
                    // conditions already on each query.
                    myScheduleQuery.where(whereConditions.get(0));
                    sessionsQuery.where(whereConditions.get(0));
                    notesQuery.where(whereConditions.get(0));
                } else if(whereConditions.size() >= 2) {
                    // where() takes one condition plus varargs, so the first is passed alone and
                    // the rest as an array.
                    myScheduleQuery.where(
                            whereConditions.get(0),
                            whereConditions.subList(1, whereConditions.size()).toArray(new WhereCondition[0]));
                    sessionsQuery.where(
                            whereConditions.get(0),
                            whereConditions.subList(1, whereConditions.size()).toArray(new WhereCondition[0]));
                    notesQuery.where(
                            whereConditions.get(0),
                            whereConditions.subList(1, whereConditions.size()).toArray(new WhereCondition[0]));
                }

                if(selectedTab == -1) {

                    //No tab selected yet.  Check if we have any sessions that the user is interested in -- if so, default to the My Schedule tab -- if not, default to the All Sessions tab
                    if(myScheduleQuery.count() > 0) {
                        // count() runs as a separate query before list(), only to decide which tab
                        // to default to.
                        myScheduledSessions = myScheduleQuery.list();
                        // The existing list is refilled instead of replaced, so the adapter that
                        // holds it sees the new contents.
                        if(scheduleItems == null) {
                            scheduleItems = new ArrayList<>(myScheduledSessions);
                        } else {
                            scheduleItems.clear();
                            scheduleItems.addAll(myScheduledSessions);
                        }
                        // selectTab updates the tab buttons and stores the index in selectedTab,
                        // which the no-items message below reads.
                        selectTab(0);
                    } else {
                        allSessions = sessionsQuery.list();
                        if(scheduleItems == null) {
                            scheduleItems = new ArrayList<>(allSessions);
                        } else {
                            scheduleItems.clear();
                            scheduleItems.addAll(allSessions);
                        }
                        selectTab(1);
                    }
                } else if(selectedTab == 0) {

                    // Any tab value other than 0 or 2 falls through to the All Sessions branch
                    // below.
                    myScheduledSessions = myScheduleQuery.list();
                    if(scheduleItems == null) {
                        scheduleItems = new ArrayList<>(myScheduledSessions);
                    } else {
                        scheduleItems.clear();
                        scheduleItems.addAll(myScheduledSessions);
                    }
                    selectTab(0);
                } else if(selectedTab == 2) {

                    notesSessions = notesQuery.list();
                    if(scheduleItems == null) {
                        scheduleItems = new ArrayList<>(notesSessions);
                    } else {
                        scheduleItems.clear();
                        scheduleItems.addAll(notesSessions);
                    }
                    selectTab(2);
                } else {

                    //Fetch the results
                    allSessions = sessionsQuery.list();
                    if(scheduleItems == null) {
                        scheduleItems = new ArrayList<>(allSessions);
                    } else {
                        scheduleItems.clear();
                        scheduleItems.addAll(allSessions);
                    }

                    selectTab(1);
                }//end if/else - selectedTab

                // Appointments carry no tags, so they are left out whenever a tag filter is set,
                // and the notes tab shows sessions only. They are appended unsorted and placed by
                // the sort that follows.
                if(filterAdapter.interestById.size() == 0 && selectedTab != 2) {

                    //Appointments are included when no tags are filtered and the notes view isn't shown
                    appointments = appointmentQuery.list();
                    scheduleItems.addAll(appointments);
                }//end if

                //Sort the items by start date
                Collections.sort(scheduleItems, new ItemComparator());

                //Display the information
                if(scheduleItems.size() > 0) {
                    // A new adapter is built on the first load or when reloadPending is set;
                    // otherwise the existing one is refreshed below.
                    if(this.scheduleAdapter == null || this.reloadPending) {

                        // The previous selection is carried into the new adapter so the tablet
                        // selection arrow stays on the same item.
                        long selectedId = -1;
                        if(this.scheduleAdapter != null) {
                            selectedId = this.scheduleAdapter.selectedId;
                        }

                        // The adapter is built over scheduleItems itself, and its constructor also
                        // keeps a copy as the full set for searching.
                        this.scheduleAdapter = new ScheduleAdapter(this.getActivity(), R.layout.listitem_schedule, this.scheduleItems);
                        this.scheduleAdapter.selectedId = selectedId;
                        // Featured tag labels are looked up from the adapter's copied items, so
                        // they must be rebuilt after each reload.
                        this.scheduleAdapter.initializeFeaturedTagIds();
                        this.scheduleListView.setAdapter(this.scheduleAdapter);
                        this.reloadPending = false;

                        //Reapply the search parameters if the view is open
                        if(this.searchItem != null && MenuItemCompat.isActionViewExpanded(this.searchItem)) {

                            //Set the query on the underlying search view
                            searchView = (SearchView)MenuItemCompat.getActionView(this.searchItem);
                            // An open search view is applied again so the new adapter shows only
                            // matching items.
                            if(scheduleAdapter != null && scheduleAdapter.getFilter() != null) {
                                scheduleAdapter.getFilter().filter(searchView.getQuery(), this.filterListener);
                            }
                        }
                    } else {

                        //Refresh the adapter's full item set from the reloaded list
                        this.scheduleAdapter.items = (ArrayList<Object>)this.scheduleItems.clone();

                        //Reapply the search filter if the view is open
                        if(this.searchItem != null && MenuItemCompat.isActionViewExpanded(this.searchItem)) {

                            //Reapply the existing results
                            searchView = (SearchView)MenuItemCompat.getActionView(this.searchItem);
                            // The items copy of a reused adapter was refreshed above, so the
                            // search runs over the reloaded scheduleItems.
                            this.scheduleAdapter.getFilter().filter(searchView.getQuery(), this.filterListener);
                        }//end if

                        //Reload the featured tags and refresh the list
                        this.scheduleAdapter.initializeFeaturedTagIds();
                        // Redraws rows with the refreshed data, featured labels and any changed
                        // nowPosition.
                        this.scheduleAdapter.notifyDataSetChanged();
                    }//end if/else

                    //Display the list
                    this.noItemsText.setVisibility(View.GONE);
                    // The empty message and the list are swapped so exactly one of them is shown.
                    this.scheduleListView.setVisibility(View.VISIBLE);
                } else {

                    //No items, set the no items text
                    switch(this.selectedTab) {
                        // selectTab ran above with the activity present, so selectedTab is 0, 1 or
                        // 2 here and one message is always set.
                        case 0: this.noItemsText.setText(this.getString(R.string.ScheduleNoItemsPersonal)); break;
                        case 1: this.noItemsText.setText(this.getString(R.string.ScheduleNoItemsAll)); break;
                        case 2: this.noItemsText.setText(this.getString(R.string.ScheduleNoItemsNotes)); break;
                    }

                    //Display the message
                    this.scheduleListView.setVisibility(View.GONE);
                    this.noItemsText.setVisibility(View.VISIBLE);
                }//end if/else

                //Reset the now-position
                this.nowPosition = -1;

                //Retrieve the first item which starts in the future
                if(this.scheduleItems != null && this.scheduleItems.size() > 0) {
                    // Because the list is sorted by start time, the first item that starts
                    // strictly after now is the earliest upcoming one. Example: starts at 9:00,
                    // 11:00 and 14:00 with the clock at 10:30 give nowPosition 1; an item already
                    // under way does not count.
                    Date now = new Date();
                    for(Object item : this.scheduleItems) {
                        session = null;
                        appointment = null;
                        Date itemDate = null;
                        if(item instanceof Session2) {
                            session = (Session2)item;
                            itemDate = session.getStartTime();
                        } else if(item instanceof Appointment) {
                            appointment = (Appointment)item;
                            itemDate = appointment.getStartTime();
                        }//end if/else

                        if(itemDate != null && itemDate.after(now)) {
                            // indexOf returns the first element equal to this item, which is the
                            // item just found when no earlier element equals it.
                            this.nowPosition = this.scheduleItems.indexOf(item);
                            break;
                        }//end if
                    }//end for
                }//end if

                //Check whether a jump-to-now button is needed
                firstVisible = this.scheduleListView.getFirstVisiblePosition();
                lastVisible = this.scheduleListView.getLastVisiblePosition();
                // Example: with rows 3 to 8 on screen, nowPosition 12 shows only the bottom
                // button, 1 shows only the top button, and 5 or -1 shows neither.
                if(this.nowPosition == -1) {
                    //Nothing upcoming
                    this.showTopJump = false;
                    this.showBottomJump = false;
                } else if(this.nowPosition >= firstVisible && this.nowPosition <= lastVisible){
                    //Upcoming item is visible
                    this.showTopJump = false;
                    this.showBottomJump = false;
                } else if(this.nowPosition > lastVisible) {
                    //Upcoming item is below the visible rect
                    this.showTopJump = false;
                    this.showBottomJump = true;
                } else if(this.nowPosition < firstVisible) {
                    //Upcoming item is above the visible rect
                    this.showTopJump = true;
                    this.showBottomJump = false;
                }//end if/else

                // The buttons animate only when their visibility actually changes, so repeated
                // reloads do not replay the animation.
                this.updateJumpButtons();
                // Brings the search and filter actions in line with the tag selection and panel
                // state that this reload observed.
                this.updateOptionsMenu();
            }//end if/else - no filter panel adapter
        }//end if
    }//end reloadItems method

    /**
     * Rebuilds the filter panel contents as a heading followed by its tags for each session tag
     * group of the event, in the group SortOrder. Tags with no active linked session are dropped,
     * and a group whose tags are all dropped gets no heading. Checked flags come from the current
     * selection so they survive a rebuild.
     */
    private void buildFilterItems() {
        List<Tag> tags;
        List<Tag> unassociatedTags;
        List<SessionTagLink> speakerTagLinks;
        Set<Long> speakerIds;

        if(getActivity() != null) {
            // Cleared in place because FilterAdapter shows this same list.
            filterItems.clear();

            // Only groups whose item type is "session" are offered.
            for(TagGroup group : this.getAppManager().getDaoSession().getTagGroupDao().queryBuilder().where(
                    TagGroupDao.Properties.EventId.eq(this.getAppManager().getSelectedEvent().getId()),
                    TagGroupDao.Properties.ItemType.eq("session")).orderAsc(TagGroupDao.Properties.SortOrder).list()) {

                tags = this.getAppManager().getDaoSession().getTagDao().queryBuilder().where(TagDao.Properties.GroupId.eq(group.getId())).list();
                // Tags within a group are ordered by SessionNameComparator before filtering.
                Collections.sort(tags, new SessionNameComparator(this));

                if(tags.isEmpty() == false) {

                    //Remove any tags without linked sessions before we add the group to the list
                    unassociatedTags = new ArrayList<>();
                    for(Tag tag : tags) {
                        // Collects the ids of sessions linked to this tag through the session-tag
                        // table.
                        speakerTagLinks = this.getAppManager().getDaoSession().getSessionTagDao().queryBuilder().where(
                                SessionTagDao.Properties.TagId.eq(tag.getId())).list();
                        speakerIds = new HashSet<>();
                        for(SessionTagLink link : speakerTagLinks) {
                            // The ids collected are link.getSessionId() values, and they are then
                            // matched against session ids below.
                            speakerIds.add(link.getSessionId());
                        }

                        // A tag is kept only if at least one linked session is active, so choosing
                        // it cannot empty the list through inactive sessions alone.
                        if(this.getAppManager().getDaoSession().getSessionDao().queryBuilder().where(
                                SessionDao.Properties.Id.in(speakerIds),
                                SessionDao.Properties.IsActive.eq(true)).count() == 0) {
                            unassociatedTags.add(tag);
                        }
                    }//end for

                    //Don't add the tag group description if there are no available options
                    tags.removeAll(unassociatedTags);
                    // After removal, an empty group is skipped entirely, heading included.
                    if(tags.isEmpty() == false) {

                        //Add the group name as a heading preceding this set of tags
                        this.filterItems.add(new ExhibitorItem(group.getName(), "heading", null, null));

                        for(Tag tag : tags) {
                            // The last argument keeps the tag checked when interestById already
                            // holds it; on the first build there is no adapter yet, so every tag
                            // starts unchecked.
                            this.filterItems.add(
                                    new ExhibitorItem(
                                    tag.getName(),
                                    "item",
                                    tag.getId(),
                                    tag.getGroupId(),
                                    this.filterAdapter != null && this.filterAdapter.interestById.containsKey(tag.getId())));
                        }//end for
                    }//end if
                }//end if
            }//end for

            // The adapter is created once over filterItems; later rebuilds only need a
            // data-changed notification.
            if(this.filterAdapter == null) {
                this.filterAdapter = new FilterAdapter(getActivity(), R.layout.listitem_filter, this.filterItems);
                this.filterListView.setAdapter(this.filterAdapter);
            } else {
                this.filterAdapter.notifyDataSetChanged();
            }
            // Decides whether the filter action can ever be shown; see setFilterEnabled.
            this.hasFilterItems = filterItems.isEmpty() == false;

            this.updateOptionsMenu();
        }//end if
    }//end buildFilterItems method

    /**
     * Applies showTopJump and showBottomJump to the two buttons. A button going from GONE to shown
     * slides in from the right while fading in; a shown button that is no longer wanted is hidden
     * at once without animation. A button in the INVISIBLE state is left alone.
     */
    final void updateJumpButtons() {
        int oldVisibility;
        float distance;
        ObjectAnimator slideAnimator;
        ObjectAnimator fadeAnimator;
        AnimatorSet animationSet;
        if(!this.jumpAnimationsLocked) {

            //Top jump
            oldVisibility = this.jumpToNowTop.getVisibility();
            if(this.showTopJump && oldVisibility == View.GONE) {

                // The label shows the current time in the event's zone, refreshed only when the
                // button appears.
                this.jumpToNowTopText.setText(timeFormat.format(new Date()));

                //Animate the button into view
                this.jumpToNowTop.setVisibility(View.VISIBLE);
                // The button starts 80 dp to the right and fully transparent, then moves and fades
                // to its place over 500 ms.
                distance = CommonTools.dipToPixels(getActivity(), 80);
                slideAnimator = ObjectAnimator.ofFloat(this.jumpToNowTop, View.TRANSLATION_X, distance, 0);
                fadeAnimator = ObjectAnimator.ofFloat(this.jumpToNowTop, View.ALPHA, 0.0f, 1.0f);
                animationSet = new AnimatorSet();
                animationSet.playTogether(slideAnimator, fadeAnimator);
                animationSet.setDuration(500);
                animationSet.start();
            } else if(!this.showTopJump && oldVisibility == View.VISIBLE) {
                this.jumpToNowTop.setVisibility(View.GONE);
            }//end if/else

            //Bottom jump
            oldVisibility = this.jumpToNowBottom.getVisibility();
            if(this.showBottomJump && oldVisibility == View.GONE) {

                // Same treatment as the top button, for the item below the visible rows.
                this.jumpToNowBottomText.setText(timeFormat.format(new Date()));

                //Animate the button into view
                this.jumpToNowBottom.setVisibility(View.VISIBLE);
                distance = CommonTools.dipToPixels(getActivity(), 80);
                slideAnimator = ObjectAnimator.ofFloat(this.jumpToNowBottom, View.TRANSLATION_X, distance, 0);
                fadeAnimator = ObjectAnimator.ofFloat(this.jumpToNowBottom, View.ALPHA, 0.0f, 1.0f);
                animationSet = new AnimatorSet();
                animationSet.playTogether(slideAnimator, fadeAnimator);
                animationSet.setDuration(500);
                animationSet.start();
            } else if(!this.showBottomJump && oldVisibility == View.VISIBLE) {
                this.jumpToNowBottom.setVisibility(View.GONE);
            }//end if/else
        }//end if
    }//end updateJumpButtons method

    /**
     * Checks one tab toggle and unchecks the other two, tints the chosen tab's background with the
     * branding colour, and gives it white bold text while the others get the unselected colour in
     * normal weight. An index other than 0, 1 or 2 leaves the buttons as they are but is still
     * stored in selectedTab. Nothing changes while detached.
     */
    void selectTab(int index) {
        final int inactiveColor;
        if(getActivity() != null) {

            inactiveColor = ContextCompat.getColor(getActivity(), R.color.TabUnselected);
            switch(index) {

                case 0:

                    //My Schedule
                    this.tabMySchedule.setChecked(true);
                    this.tabAllSessions.setChecked(false);
                    this.tabMyNotes.setChecked(false);

                    this.tabMySchedule.getBackground().setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
                    // Passing null clears the branding tint left over from an earlier selection.
                    this.tabAllSessions.getBackground().setColorFilter(null);
                    this.tabMyNotes.getBackground().setColorFilter(null);

                    this.tabMySchedule.setTextColor(Color.WHITE);
                    this.tabMySchedule.setTypeface(null, Typeface.BOLD);
                    this.tabAllSessions.setTextColor(inactiveColor);
                    this.tabAllSessions.setTypeface(null, Typeface.NORMAL);
                    this.tabMyNotes.setTextColor(inactiveColor);
                    this.tabMyNotes.setTypeface(null, Typeface.NORMAL);

                    break;

                case 1:

                    //All Sessions
                    this.tabMySchedule.setChecked(false);
                    this.tabAllSessions.setChecked(true);
                    this.tabMyNotes.setChecked(false);

                    this.tabMySchedule.getBackground().setColorFilter(null);
                    this.tabAllSessions.getBackground().setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
                    this.tabMyNotes.getBackground().setColorFilter(null);

                    this.tabMySchedule.setTextColor(inactiveColor);
                    this.tabMySchedule.setTypeface(null, Typeface.NORMAL);
                    this.tabAllSessions.setTextColor(Color.WHITE);
                    this.tabAllSessions.setTypeface(null, Typeface.BOLD);
                    this.tabMyNotes.setTextColor(inactiveColor);
                    this.tabMyNotes.setTypeface(null, Typeface.NORMAL);

                    break;

                case 2:

                    //My Notes
                    this.tabMyNotes.setChecked(true);
                    this.tabMySchedule.setChecked(false);
                    this.tabAllSessions.setChecked(false);

                    this.tabMySchedule.getBackground().setColorFilter(null);
                    this.tabAllSessions.getBackground().setColorFilter(null);
                    this.tabMyNotes.getBackground().setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);

                    this.tabMyNotes.setTextColor(Color.WHITE);
                    this.tabMyNotes.setTypeface(null, Typeface.BOLD);
                    this.tabMySchedule.setTextColor(inactiveColor);
                    this.tabMySchedule.setTypeface(null, Typeface.NORMAL);
                    this.tabAllSessions.setTextColor(inactiveColor);
                    this.tabAllSessions.setTypeface(null, Typeface.NORMAL);

                    break;
            }//end switch

            // Stored last, and only when attached, so reloadItems and the empty-list message read
            // the tab that was actually drawn.
            this.selectedTab = index;
        }//end if
    }//end selectTab method

    /**
     * On a phone this starts SessionDetailActivity with the id in the SessionID extra. On a tablet
     * it reuses the fragment tagged SessionDetailFragment, pointing it at the new id and
     * rebinding, or creates one with the id in its arguments and puts it in the detail stub.
     */
    void openSessionDetail(long selectedId) {
        Intent intent;
        SessionDetailFragment fragment;
        Bundle arguments;
        if(!this.getAppManager().isTablet()) {

            //Phone
            intent = new Intent(this.getActivity(), SessionDetailActivity.class);
            intent.putExtra("SessionID", selectedId);
            startActivity(intent);
        } else {
            //Tablet

            fragment = (SessionDetailFragment)getActivity().getSupportFragmentManager().findFragmentByTag("SessionDetailFragment");
            if(fragment == null) {
                fragment = new SessionDetailFragment();
                arguments = new Bundle();
                arguments.putLong("SessionID", selectedId);
                fragment.setArguments(arguments);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detailFragmentStub, fragment, "SessionDetailFragment")
                        .commit();
            } else {
                // The id must be set before bindSession so the reused fragment loads the new
                // session.
                fragment.setSessionId(selectedId);
                fragment.bindSession();
            }//end if/else
        }//end if
    }//end openSessionDetail method

    /**
     * Same phone and tablet handling as openSessionDetail, using the AppointmentID key and the
     * fragment tagged AppointmentDetailFragment.
     */
    void openAppointmentDetail(long id) {
        Intent intent;
        AppointmentDetailFragment fragment;
        Bundle arguments;

        if(!this.getAppManager().isTablet()) {

            //Phone
            intent = new Intent(this.getActivity(), AppointmentDetailActivity.class);
            intent.putExtra("AppointmentID", id);
            startActivity(intent);
        } else {
            //Tablet

            fragment = (AppointmentDetailFragment)getActivity().getSupportFragmentManager().findFragmentByTag("AppointmentDetailFragment");
            if(fragment == null) {
                fragment = new AppointmentDetailFragment();
                arguments = new Bundle();
                arguments.putLong("AppointmentID", id);
                fragment.setArguments(arguments);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.detailFragmentStub, fragment, "AppointmentDetailFragment")
                        .commit();
            } else {
                // The id is set before loadAppointment so the reused fragment loads the new
                // appointment.
                fragment.setAppointmentId(id);
                fragment.loadAppointment();
            }//end if/else
        }//end if/else
    }//end openAppointmentDetail method


    /**
     * Logs the interest change to Flurry and Google Analytics, then stores it through the app
     * manager. The list is not reloaded here.
     */
    final void setInterestLevel(Long sessionId, String sessionName, Integer interestLevel) {
        Map<String,String> customParams;
        customParams = new HashMap<>();
        customParams.put("eventID", String.valueOf(this.getAppManager().getSelectedEvent().getId()));
        customParams.put("eventName", this.getAppManager().getSelectedEvent().getTitle());
        customParams.put("itemID", String.valueOf(sessionId));
        customParams.put("itemName", sessionName);
        customParams.put("newInterest", String.valueOf(interestLevel));
        FlurryAgent.logEvent("Set Interest Level", customParams);

        if(tracker != null && getAppManager().getSelectedEvent() != null) {
            tracker.set(Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            tracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
            tracker.set(Fields.customDimension(3), getAppManager().getPackageName());

            // Custom metric 1 is +1 when interest becomes 1 and -1 when it becomes 0; other levels
            // leave it unset by this call.
            if(interestLevel == 1) {
                tracker.set(Fields.customMetric(1), String.valueOf(1));
            } else if(interestLevel == 0) {
                tracker.set(Fields.customMetric(1), String.valueOf(-1));
            }


            // The event label combines the fixed prefix session| with the session id, and the
            // event value is the new interest level.
            tracker.send(MapBuilder.createEvent("agenda", "interest", "session|" + sessionId, Long.valueOf(interestLevel)).build());

        }

        // The stored value is written after both analytics calls have run.
        this.getAppManager().updateSessionInterest(sessionId, this.getAppManager().getSelectedEvent().getId(), interestLevel);
    }//end setInterestLevel method

    /**
     * Refreshing this screen opens the search action view, and does nothing until the options menu
     * has been created.
     */
    @Override
    public void refresh() {
        if(this.searchItem != null) {
            MenuItemCompat.expandActionView(this.searchItem);
        }
    }//end refresh method

    /**
     * Shows the panel and backdrop, slides the panel in from 256 dp to the right with deceleration
     * while the backdrop fades to 0.5625 alpha, both over 200 ms. Search is hidden while the panel
     * is open.
     */
    private void openFilterPanel() {
        float distance;
        ObjectAnimator slideAnimator;
        ObjectAnimator fadeAnimator;
        AnimatorSet animationSet;
        if(getActivity() != null) {

            distance = CommonTools.dipToPixels(getActivity(), 256);

            this.filterPanel.setVisibility(View.VISIBLE);
            this.backdrop.setVisibility(View.VISIBLE);
            // Redraws the rows so their checked state reflects the current selection.
            if(this.filterAdapter != null) {
                this.filterAdapter.notifyDataSetChanged();
            }

            // Set before the menu change so later updateOptionsMenu calls keep search hidden.
            this.filterPanelOpen = true;
            this.setSearchEnabled(false);

            // Places the panel off-screen at the animation's start value before the animation
            // begins.
            this.filterPanel.setTranslationX(distance);
            slideAnimator = ObjectAnimator.ofFloat(this.filterPanel, View.TRANSLATION_X, distance, 0);
            fadeAnimator = ObjectAnimator.ofFloat(this.backdrop, View.ALPHA, 0.0f, 0.5625f);
            slideAnimator.setInterpolator(new DecelerateInterpolator());
            slideAnimator.setDuration(200);
            fadeAnimator.setDuration(200);
            animationSet = new AnimatorSet();
            animationSet.playTogether(slideAnimator, fadeAnimator);
            animationSet.start();
        }//end if
    }//end openFilterPanel method

    /**
     * Reverses openFilterPanel over 200 ms with acceleration, with HidePanelsAnimatorListener
     * attached to the slide, and reloads the list straight away instead of waiting for the
     * animation.
     */
    final void closeFilterPanel() {
        float distance;
        ObjectAnimator slideAnimator;
        ObjectAnimator fadeAnimator;
        AnimatorSet animationSet;
        if(getActivity() != null) {

            distance = CommonTools.dipToPixels(getActivity(), 256);

            // Cleared before reloadItems, whose updateOptionsMenu call reads this flag to decide
            // whether search may come back.
            this.filterPanelOpen = false;

            slideAnimator = ObjectAnimator.ofFloat(this.filterPanel, View.TRANSLATION_X, 0, distance);
            fadeAnimator = ObjectAnimator.ofFloat(this.backdrop, View.ALPHA, 0.5625f, 0.0f);
            slideAnimator.setInterpolator(new AccelerateInterpolator());
            slideAnimator.setDuration(200);
            slideAnimator.addListener(new HidePanelsAnimatorListener(this));
            fadeAnimator.setDuration(200);
            animationSet = new AnimatorSet();
            animationSet.playTogether(slideAnimator, fadeAnimator);
            animationSet.start();

            // Applies the tag choices made in the panel as the panel closes.
            this.reloadItems();
        }//end if
    }//end closeFilterPanel method

    /**
     * Makes the snackbar visible and attaches its reset button listener each time it is shown,
     * then slides it up from half of 48 dp while fading in over 200 ms.
     */
    private void showSnackbar() {
        float distance;
        ObjectAnimator slideAnimator;
        ObjectAnimator fadeAnimator;
        AnimatorSet animatorSet;
        if(getActivity() != null) {
            distance = CommonTools.dipToPixels(getActivity(), 48);

            this.snackbarButton.setOnClickListener(new ClearSelectionClickListener2(this));
            this.snackbar.setVisibility(View.VISIBLE);
            this.snackbar.setTranslationY(distance);
            slideAnimator = ObjectAnimator.ofFloat(this.snackbar, View.TRANSLATION_Y, distance / 2, 0);
            fadeAnimator = ObjectAnimator.ofFloat(this.snackbar, View.ALPHA, 0.0f, 1.0f);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(slideAnimator, fadeAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        }//end if
    }//end showSnackbar method

    /**
     * Slides the snackbar down by half of 48 dp while fading it out over 200 ms;
     * HideViewAnimatorListener runs when the animation ends.
     */
    private void hideSnackbar() {
        float distance;
        ObjectAnimator slideAnimator;
        ObjectAnimator fadeAnimator;
        AnimatorSet animatorSet;
        if(getActivity() != null) {
            distance = CommonTools.dipToPixels(getActivity(), 48);

            slideAnimator = ObjectAnimator.ofFloat(this.snackbar, View.TRANSLATION_Y, 0, distance / 2);
            fadeAnimator = ObjectAnimator.ofFloat(this.snackbar, View.ALPHA, 1.0f, 0.0f);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(slideAnimator, fadeAnimator);
            animatorSet.setDuration(200);
            animatorSet.addListener(new HideViewAnimatorListener(this));
            animatorSet.start();
        }
    }//end hideSnackbar method

    /**
     * Enables and shows the search action together, or disables and hides it together.
     */
    private void setSearchEnabled(boolean enabled) {
        this.optionsMenu.findItem(R.id.search).setEnabled(enabled);
        this.optionsMenu.findItem(R.id.search).setVisible(enabled);
    }//end setSearchEnabled method

    /**
     * The filter action is shown only when requested and the event has at least one filter tag.
     * Example: an event with no usable session tags keeps it hidden even when true is passed.
     */
    void setFilterEnabled(boolean enabled) {
        if(enabled && this.hasFilterItems) {
            this.optionsMenu.findItem(R.id.filter).setEnabled(true);
            this.optionsMenu.findItem(R.id.filter).setVisible(true);
        } else {
            this.optionsMenu.findItem(R.id.filter).setEnabled(false);
            this.optionsMenu.findItem(R.id.filter).setVisible(false);
        }//end if/else
    }//end setFilterEnabled method

    /**
     * With the panel open or any tag selected, search is hidden and filter is offered. Otherwise
     * search is offered, and filter is hidden only while the search view is expanded, so the two
     * never appear together in that state.
     */
    private void updateOptionsMenu() {
        if(this.optionsMenu != null && getActivity() != null) {
            if(this.filterPanelOpen || (this.filterAdapter != null && this.filterAdapter.interestById.size() > 0)) {
                this.setSearchEnabled(false);
                this.setFilterEnabled(true);
            } else {
                this.setSearchEnabled(true);
                if(this.searchItem != null && MenuItemCompat.isActionViewExpanded(this.searchItem)) {
                    this.setFilterEnabled(false);
                } else {
                    this.setFilterEnabled(true);
                }
            }//end if/else
        }//end if
    }//end updateOptionsMenu method


    /**
     * Inflates the schedule menu, wires the search view, stores the menu, and only then runs
     * updateOptionsMenu, which needs optionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchView searchView;

        //Inflate the menu, adding items to the action bar
        inflater.inflate(R.menu.schedule, menu);

        //Store references to the menu
        try {
            // Kept so reloadItems, refresh and updateOptionsMenu can check whether search is
            // expanded and read its query.
            this.searchItem = menu.findItem(R.id.search);
            searchView = (SearchView)MenuItemCompat.getActionView(this.searchItem);
            if(searchView != null) {
                searchView.setQueryHint(this.getString(R.string.MenuItemSearch));
                searchView.setOnQueryTextListener(new SearchQueryListener3(this));
            }

            MenuItemCompat.setOnActionExpandListener(searchItem, new SearchActionExpandListener(this));
        } catch(Exception e) {
            // A failure while wiring search is logged without stopping menu creation, so the menu
            // is still stored below.
            android.util.Log.e("ScheduleFragment", "Unable to set up search view: " + e.getMessage());

            if(e.getMessage() == null) {
                e.printStackTrace();
            }//end if
        }//end try/catch

        // Stored even if search setup failed, because the other menu methods read it.
        this.optionsMenu = menu;

        //Update the visibility of the action items
        this.updateOptionsMenu();

        //Finally, super
        super.onCreateOptionsMenu(menu, inflater);
    }//end onCreateOptionsMenu method


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add action opens the appointment editor with no extras.
        if(item.getItemId() == R.id.add) {

            //package the data
            Intent intent = new Intent(this.getActivity(), AppointmentEditActivity.class);
            startActivity(intent);
        } else if(item.getItemId() == R.id.filter) {

            // The filter action toggles the panel, and closing it also reloads the list.
            if(this.filterPanelOpen) {
                this.closeFilterPanel();
            } else {
                this.openFilterPanel();
            }//end if/else
        }//end if/else

        // The result from super is returned in every case, including the two actions handled here.
        return super.onOptionsItemSelected(item);
    }//end onOptionsItemSelected method

    /**
     * Caches one row's child views in the row's viewHolder tag so getView avoids repeated lookups
     * when a row is reused.
     */
    private static class SessionViewHolder {
        ImageView toggle;
        TextView nameView;
        TextView dateView;
        TextView locationView;
        TextView featuredView;
        TextView upNextTimeView;
        TextView upNextLabelView;
        View upNextBar;
        View upNextDot;
        ImageView triangle;
        ImageView arrow;
        RelativeLayout upNextLayout;
        RelativeLayout contentLayout;
    }//end SessionViewHolder class


    /**
     * List adapter for the mixed list of sessions and appointments. The items field is a copy of
     * the backing list taken at construction and on reload, which search filtering uses as its
     * full set.
     */
    class ScheduleAdapter extends ArrayAdapter<Object> {
        /**
         * Refers to the enclosing fragment through this alias.
         */
        final ScheduleFragment scheduleFragment = ScheduleFragment.this;
        /**
         * Maps a session id to the name of the first of its tags whose group role is "featured";
         * filled by initializeFeaturedTagIds and shown as the row's featured label.
         */
        public HashMap<Long,String> featuredTags;
        /**
         * Used only on tablets: the row whose id matches and whose kind matches
         * selectedIsAppointment gets the selection arrow.
         */
        public long selectedId = -1;
        public boolean selectedIsAppointment = false;
        /**
         * Shared by every getView call and cleared at the start of each, so row text never carries
         * over between rows.
         */
        public StringBuilder textBuilder;
        public DateFormat dateFormat;
        public DateFormat timeFormat;
        public DateFormat dayFormat;
        /**
         * The full item set that searches run against, a copy taken at construction and replaced
         * by reloadItems on refresh; the adapter's own contents may be a filtered subset.
         */
        public ArrayList<Object> items;
        /**
         * The latest results published by ScheduleFilter.
         */
        public ArrayList<Object> filteredItems;
        private Filter filter;
        private final int layoutRes;
        private LayoutInflater inflater;

        /**
         * The superclass keeps the given list as the displayed contents, while items gets a
         * separate copy; the three formats are set to the event's time zone.
         */
        public ScheduleAdapter(Context context, int resource, ArrayList<Object> items) {
            super(context, resource, items);

            this.layoutRes = resource;
            this.items = (ArrayList<Object>)items.clone();
            this.filter = new ScheduleFilter();
            this.featuredTags = new HashMap<>();

            this.inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.textBuilder = new StringBuilder();
            this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            // E formats the abbreviated weekday name in the default locale.
            this.dayFormat = new SimpleDateFormat("E");

            this.dateFormat.setTimeZone(getAppManager().getSelectedEvent().getTimeZone());
            this.timeFormat.setTimeZone(getAppManager().getSelectedEvent().getTimeZone());
            this.dayFormat.setTimeZone(getAppManager().getSelectedEvent().getTimeZone());
        }//end constructor

        /**
         * Binds a session or appointment to a row: interest toggle, name, date and time range,
         * location, up-next marker, tablet selection arrow and featured label, then tags the row
         * with the item id and kind. A failure reading the item yields an empty placeholder View
         * instead of an exception.
         */
        public View getView(int position, View convertView, final ViewGroup parent) {
            Session2 session;
            Appointment appointment;
            Object item;
            FrameLayout itemView;
            SessionViewHolder holder;
            ImageView toggle;
            TextView nameView;
            TextView dateView;
            TextView locationView;
            TextView featuredView;
            ImageView arrow;
            TextView upNextTimeView;
            TextView upNextLabelView;
            View upNextBar;
            View upNextDot;
            ImageView triangle;
            RelativeLayout upNextLayout;
            RelativeLayout contentLayout;
            String sessionTitle;
            View errorView;

            //Reinitialize the text builder
            this.textBuilder.setLength(0);

            // Only getItem sits inside the try; a row holding something other than a Session2 or
            // Appointment passes with both locals null and is bound with only the view setup.
            try {
                //Retrieve the relevant backing data
                session = null;
                appointment = null;
                item = this.getItem(position);
                if(item instanceof Session2) {
                    session = (Session2)item;
                } else if(item instanceof Appointment) {
                    appointment = (Appointment)item;
                }//end if/else
            } catch (NullPointerException e) {
                android.util.Log.e("SchedFrag$Adap", "List item was null (position: " + position + ")");
                Crashlytics.log(Log.ERROR, "SchedFrag$Adap", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
                if(ScheduleFragment.this.getActivity() != null) {
                    errorView = new View(ScheduleFragment.this.getActivity());
                } else {
                    errorView = new View(ScheduleFragment.this.getAppManager().getApplicationContext());
                }//end if/else
                // The placeholder is a plain View not tied to the recycled row, built from the
                // activity or, when detached, the application context.
                return errorView;
            } catch (IndexOutOfBoundsException e) {
                android.util.Log.e("SchedFrag$Adap", "Index out of bounds: " + e.getMessage());
                // The size logged is the adapter's full items copy, which can differ from the
                // displayed contents while a search is active.
                Crashlytics.log(Log.ERROR, "SchedFrag$Adap", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + this.items.size() + ")");
                if(ScheduleFragment.this.getActivity() != null) {
                    errorView = new View(ScheduleFragment.this.getActivity());
                } else {
                    errorView = new View(ScheduleFragment.this.getAppManager().getApplicationContext());
                }//end if/else
                return errorView;
            } catch (Exception e) {
                android.util.Log.e("SchedFrag$Adap", "Unknown exception: " + e.getMessage());

                if (e.getMessage() == null) {
                    e.printStackTrace();
                }//end if

                Crashlytics.log(Log.ERROR, "SchedFrag$Adap", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
                if(ScheduleFragment.this.getActivity() != null) {
                    errorView = new View(ScheduleFragment.this.getActivity());
                } else {
                    errorView = new View(ScheduleFragment.this.getAppManager().getApplicationContext());
                }//end if/else
                return errorView;
            }//end try/catch

            // Rows are FrameLayout wrappers with the layout inflated inside them, so the wrapper
            // is the view that carries the holder and id tags.
            if (convertView == null) {

                //Make the view
                itemView = new FrameLayout(this.getContext());
                convertView = itemView;
                this.inflater.inflate(this.layoutRes, itemView, true);
            } else {
                itemView = (FrameLayout)convertView;
            }

            //Retrieve references to view elements for rapid access
            if (itemView.getTag(R.id.viewHolder) != null) {
                holder = (SessionViewHolder) itemView.getTag(R.id.viewHolder);
                toggle = holder.toggle;
                nameView = holder.nameView;
                dateView = holder.dateView;
                locationView = holder.locationView;
                featuredView = holder.featuredView;
                arrow = holder.arrow;
                upNextTimeView = holder.upNextTimeView;
                upNextLabelView = holder.upNextLabelView;
                upNextBar = holder.upNextBar;
                upNextDot = holder.upNextDot;
                triangle = holder.triangle;
                upNextLayout = holder.upNextLayout;
                contentLayout = holder.contentLayout;
            } else {

                //Reference each view element so that we don't have to traverse the tree for every bind operation
                toggle = (ImageView) itemView.findViewById(R.id.sessionToggle);
                nameView = (TextView) itemView.findViewById(R.id.sessionName);
                dateView = (TextView) itemView.findViewById(R.id.sessionDate);
                locationView = (TextView) itemView.findViewById(R.id.sessionLocation);
                featuredView = (TextView) itemView.findViewById(R.id.featured);
                // Branding tint and colour for the featured label, the arrow icon and the up-next
                // triangle are applied once, when the row is first built.
                featuredView.getBackground().setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
                featuredView.setTextColor(getAppManager().getSelectedEvent().getBrandingColor());
                arrow = (ImageView) itemView.findViewById(R.id.selectionArrow);
                arrow.setImageDrawable(arrowIcon);
                upNextTimeView = (TextView) itemView.findViewById(R.id.upNextTime);
                upNextLabelView = (TextView) itemView.findViewById(R.id.upNextLabel);
                upNextBar = itemView.findViewById(R.id.upNextBar);
                upNextDot = itemView.findViewById(R.id.upNextDot);
                triangle = (ImageView) itemView.findViewById(R.id.upNextTriangle);
                triangle.setImageDrawable(comingUpIcon);
                upNextLayout = (RelativeLayout) itemView.findViewById(R.id.upNext);
                contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);

                //Cache the reference views
                holder = new SessionViewHolder();
                holder.toggle = toggle;
                holder.nameView = nameView;
                holder.dateView = dateView;
                holder.locationView = locationView;
                holder.featuredView = featuredView;
                holder.arrow = arrow;
                holder.upNextTimeView = upNextTimeView;
                holder.upNextLabelView = upNextLabelView;
                holder.upNextBar = upNextBar;
                holder.upNextDot = upNextDot;
                holder.triangle = triangle;
                holder.upNextLayout = upNextLayout;
                holder.contentLayout = contentLayout;
                 itemView.setTag(R.id.viewHolder, holder);
            }//end if/else

            // A session shows the selected icon when its interest level is 1. The toggle is tagged
            // with the session id and current level and gets a new listener carrying the title.
            if(session != null) {
                sessionTitle = session.getName();

                //Show/hide the toggle image
                if(session.getInterestLevel() == 1) {
                    toggle.setImageDrawable(selectedIcon);
                } else {
                    toggle.setImageDrawable(unselectedIcon);
                }//end if/else
                toggle.setTag(R.id.scheduleListItemId, session.getId());
                toggle.setTag(R.id.scheduleListItemIsSelected, session.getInterestLevel());
                toggle.setOnClickListener(new SessionSelectClickListener(this, sessionTitle));
                toggle.setVisibility(View.VISIBLE);
            } else if(appointment != null) {
                // INVISIBLE keeps the toggle's space, so appointment names line up with session
                // names, and removing the listener stops a recycled toggle from acting on the
                // previous session.
                toggle.setVisibility(View.INVISIBLE);
                toggle.setOnClickListener(null);
            }//end if/else

            // The date line is weekday, short date and start time, then an en dash and the end
            // time; the dash is written as an HTML entity and turned into the character by
            // Html.fromHtml.
            if(session != null) {
                nameView.setText(session.getName());

                //Build the day, date and time range text
                textBuilder.append(dayFormat.format(session.getStartTime()));
                textBuilder.append(" ");
                textBuilder.append(dateFormat.format(session.getStartTime()));
                textBuilder.append(" ");
                textBuilder.append(timeFormat.format(session.getStartTime()));
                textBuilder.append(" &ndash; ");
                textBuilder.append(timeFormat.format(session.getEndTime()));
                dateView.setText(Html.fromHtml(textBuilder.toString()));

                    // The location is hidden when it is empty or the literal text "null".
                    if (TextUtils.isEmpty(session.getLocation()) == false && session.getLocation().equals("null") == false) {
                        locationView.setText(session.getLocation());
                        locationView.setVisibility(View.VISIBLE);
                    } else {
                        locationView.setVisibility(View.GONE);
                    }//end if/else
            } else if(appointment != null) {

                nameView.setText(appointment.getName());

                //Build the day, date and time range text
                textBuilder.append(dayFormat.format(appointment.getStartTime()));
                textBuilder.append(" ");
                textBuilder.append(dateFormat.format(appointment.getStartTime()));
                textBuilder.append(" ");
                textBuilder.append(timeFormat.format(appointment.getStartTime()));
                textBuilder.append(" &ndash; ");
                textBuilder.append(timeFormat.format(appointment.getEndTime()));
                dateView.setText(Html.fromHtml(textBuilder.toString()));

                    if (TextUtils.isEmpty(appointment.getLocation()) == false && appointment.getLocation().equals("null") == false) {
                        locationView.setText(appointment.getLocation());
                        locationView.setVisibility(View.VISIBLE);
                    } else {
                        locationView.setVisibility(View.GONE);
                    }//end if/else
            }//end if/else

            //Style the view (coming up status)
            if (ScheduleFragment.this.nowPosition == position) {
                if (getAppManager().getSelectedEvent() != null) {
                    int textColor = getAppManager().getSelectedEvent().getBrandingColor();
                    upNextTimeView.setTextColor(textColor);
                    upNextLabelView.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                    upNextBar.setBackgroundColor(textColor);
                    upNextDot.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                }//end if

                // Shows the current time in the fragment's event-zone format.
                upNextTimeView.setText(ScheduleFragment.this.timeFormat.format(new Date()));
                upNextLayout.setVisibility(View.VISIBLE);
            } else {
                upNextLayout.setVisibility(View.GONE);
            }//end if/else

            //Show the selection arrow if this is the currently selected item
            if (getAppManager().isTablet()) {
                if ((session != null && session.getId() == this.selectedId && !this.selectedIsAppointment) ||
                        (appointment != null && appointment.getId() == this.selectedId && this.selectedIsAppointment)) {
                    arrow.setVisibility(View.VISIBLE);
                } else {
                    arrow.setVisibility(View.GONE);
                }//end if/else
            }//end if

            //Show a featured area note, if applicable
            if (session != null) {
                if (this.featuredTags.containsKey(session.getId())) {
                    featuredView.setVisibility(View.VISIBLE);
                    featuredView.setText(this.featuredTags.get(session.getId()));
                } else {
                    featuredView.setVisibility(View.GONE);
                }//end if/else
            } else {
                featuredView.setVisibility(View.GONE);
            }//end if/else

            //Attach the relevant IDs to the FrameLayout container for both click handlers and displaying the detail view
            if (session != null) {
                itemView.setTag(R.id.scheduleListItemId, session.getId());
                itemView.setTag(R.id.scheduleListItemIsAppointment, false);
            } else if (appointment != null) {
                itemView.setTag(R.id.scheduleListItemId, appointment.getId());
                itemView.setTag(R.id.scheduleListItemIsAppointment, true);
            }//end if/else

            return itemView;
        }//end getView method

        /**
         * Rebuilds featuredTags from the full items set. For each session it walks its tag links,
         * loads each tag and records the first one whose group role is "featured". Appointments
         * are skipped, and the map is cleared first so entries for removed sessions disappear.
         */
        public void initializeFeaturedTagIds() {
            Session2 exhibitor;
            TagDao tagDao;
            List<SessionTagLink> tagLinks;
            TagGroup tagGroup;
            Tag tag;

            if(this.items != null) {
                this.featuredTags.clear();

                tagDao = getAppManager().getDaoSession().getTagDao();

                for(Object o : this.items) {
                    if(o instanceof Session2) {
                        exhibitor = (Session2)o;
                        tagLinks = exhibitor.getAttendees();
                        for(SessionTagLink link : tagLinks) {
                            // A link whose tag no longer exists loads as null and is skipped.
                            tag = (Tag)tagDao.load(link.getTagId());
                            if(tag != null) {
                                try {
                                    tagGroup = tag.getGroup();
                                    if (tagGroup != null && tagGroup.getRole() != null && tagGroup.getRole().equals("featured")) {
                                        this.featuredTags.put(exhibitor.getId(), tag.getName());
                                        // Stops at the first featured tag, so a session with
                                        // several shows only the first in link order.
                                        break;
                                    }
                                } catch(Exception e) {
                                    android.util.Log.w("SchedFrag$Adap", "Unable to check tag featured status: " + e.getMessage());

                                    if(e.getMessage() == null) {
                                        e.printStackTrace();
                                    }//end if
                                }//end try/catch
                            }//end if
                        }//end for
                    }//end if
                }//end for
            }//end if
        }//end initializeFeaturedTagIds method

        @Override
        public Filter getFilter() {
            // The constructor already creates the filter; this only recreates it if it was
            // cleared.
            if(this.filter == null) {
                this.filter = new ScheduleFilter();
            }//end if

            return this.filter;
        }//end getFilter method

        /**
         * Matches items against the search text by their toString value and replaces the adapter's
         * contents with the matches; an empty query restores the full items set.
         */
        private class ScheduleFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results;
                int originalCount;
                int i;
                Object exhibitor;
                ArrayList<Object> nameResults;

                // Only the query is lowercased; each item's toString() is compared as it is
                // returned.
                constraint = constraint.toString().toLowerCase();
                results = new FilterResults();
                if (TextUtils.isEmpty(constraint) == false) {
                    nameResults = new ArrayList<>();

                    List<Object> all = new ArrayList<>();
                    // Copies items under a lock on this filter, so the matching loop works on a
                    // snapshot.
                    synchronized (this) {
                        all.addAll(items);
                    }
                    originalCount = all.size();

                    for (i = 0; i < originalCount; i++) {
                        exhibitor = all.get(i);
                        if (exhibitor.toString().contains(constraint)) {
                            nameResults.add(exhibitor);
                        }//end if
                    }//end for

                    results.count = nameResults.size();
                    results.values = nameResults;
                } else {
                    // add all objects
                    synchronized (this) {
                        // An empty query hands back the items list itself, not a copy.
                        results.values = items;
                        results.count = items.size();
                    }
                }//end if/else

                return results;
            }//end performFiltering method

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                //Update the list of search results this view dictates
                filteredItems = (ArrayList<Object>)results.values;

                //Clear the existing search results
                notifyDataSetChanged();
                // Clears the displayed contents, not items, because items is a separate copy kept
                // as the full set.
                ScheduleAdapter.this.clear();

                //Add the new search results to the list
                final int count = filteredItems.size();
                for (int i = 0; i < count; i++) {
                    ScheduleAdapter.this.add(filteredItems.get(i));
                }//end for

                // Invalidation makes the list view rebuild its rows from the new contents.
                ScheduleAdapter.this.notifyDataSetInvalidated();
            }//end publishResults method
        }//end ScheduleFilter class
    }//end ScheduleAdapter class


    /**
     * Caches the heading label and checkbox of a filter row in its viewHolder tag.
     */
    private static class FilterViewHolder {
        TextView label;
        CheckedTextView checkBox;
    }//end FilterViewHolder class


    //Adapter for the ListView in the filter panel
    class FilterAdapter extends ArrayAdapter<ExhibitorItem> {
        /**
         * Selected tags keyed by tag id, each with its filter item, whose group id is used to
         * group conditions in reloadItems.
         */
        public HashMap<Long,ExhibitorItem> interestById;
        /**
         * A copy of the categories taken at construction; here it only supplies the size in the
         * out-of-range log message.
         */
        public ArrayList<ExhibitorItem> items;
        private LayoutInflater inflater;
        private int itemLayoutRes;

        public FilterAdapter(Context context, int resource, ArrayList<ExhibitorItem> categories) {
            super(context, resource, categories);
            this.items = (ArrayList<ExhibitorItem>)categories.clone();
            this.interestById = new HashMap<>();
            this.itemLayoutRes = resource;
            this.inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }//end constructor method

        /**
         * Only rows of type "item" can be clicked; headings, rows with another type and rows that
         * fail to load are disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            ExhibitorItem item = null;
            boolean selectable = false;

            try {
                item = this.getItem(position);
                selectable = item.getType().equals("item");
            } catch(Exception e) {
                Log.e("SchedFrag$FiltAdap", "Exception caught while attempting to retrieve list item: " + e.getMessage());

                if(e.getMessage() == null) {
                    e.printStackTrace();
                }//end if
            }//end try/catch

            return selectable;
        }//end isEnabled method

        /**
         * Builds a CheckableFrameLayout row and shows either the heading label or the checkbox
         * text, depending on the item type. A failure reading the item yields an empty placeholder
         * View.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ExhibitorItem item = null;
            CheckableFrameLayout itemView = null;
            TextView label = null;
            CheckedTextView cb = null;
            FilterViewHolder holder = null;

            try {
                //Instantiate a view for this item in the list
                item = this.getItem(position);
            } catch(NullPointerException e) {
                android.util.Log.e("SchedFrag$FiltAdap", "List item was null (position: " + position + ")");
                Crashlytics.log(Log.ERROR, "SchedFrag$FiltAdap", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
                if(ScheduleFragment.this.getActivity() != null) {
                    view = new View(ScheduleFragment.this.getActivity());
                } else {
                    view = new View(ScheduleFragment.this.getAppManager().getApplicationContext());
                }//end if/else
                return view;
            } catch(IndexOutOfBoundsException e) {
                android.util.Log.e("SchedFrag$FiltAdap", "Index out of bounds: " + e.getMessage());
                Crashlytics.log(Log.ERROR, "SchedFrag$FiltAdap", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + this.items.size() + ")");
                if(ScheduleFragment.this.getActivity() != null) {
                    view = new View(ScheduleFragment.this.getActivity());
                } else {
                    view = new View(ScheduleFragment.this.getAppManager().getApplicationContext());
                }//end if/else
                return view;
            } catch(Exception e) {
                android.util.Log.e("SchedFrag$FiltAdap", "Unknown exception: " + e.getMessage());

                if(e.getMessage() == null) {
                    e.printStackTrace();
                }//end if

                Crashlytics.log(Log.ERROR, "SchedFrag$FiltAdap", "Unrecognized exception when attempting to load list item from backing array: " + e.getMessage());
                if(ScheduleFragment.this.getActivity() != null) {
                    view = new View(ScheduleFragment.this.getActivity());
                } else {
                    view = new View(ScheduleFragment.this.getAppManager().getApplicationContext());
                }//end if/else
                return view;
            }//end try/catch

            // The row wrapper is a CheckableFrameLayout, so recycled views are cast back to that
            // type.
            if(convertView == null) {
                itemView = new CheckableFrameLayout(this.getContext());
                view = itemView;
                this.inflater.inflate(this.itemLayoutRes, itemView, true);
            } else {
                itemView = (CheckableFrameLayout)convertView;
                view = itemView;
            }//end if/else

            if(itemView.getTag(R.id.viewHolder) != null) {
                holder = (FilterViewHolder)itemView.getTag(R.id.viewHolder);
                label = holder.label;
                cb = holder.checkBox;
            } else {
                label = (TextView)itemView.findViewById(R.id.headingLabel);
                cb = (CheckedTextView) itemView.findViewById(R.id.checkedTextView);

                holder = new FilterViewHolder();
                holder.label = label;
                holder.checkBox = cb;
                itemView.setTag(R.id.viewHolder, holder);
            }//end if/else

            // A row with a null type or an unknown type keeps whichever label and checkbox state
            // the recycled view already had.
            if(item.getType() != null) {
                if(item.getType().equals("heading")) {
                    label.setVisibility(View.VISIBLE);
                    cb.setVisibility(View.GONE);
                    label.setText(item.getTitle());
                } else if(item.getType().equals("item")) {
                    label.setVisibility(View.GONE);
                    cb.setVisibility(View.VISIBLE);
                    cb.setText(item.getTitle());
                }//end if/else
            }//end if

            return view;
        }//end getView method
    }//end FilterAdapter class


    //Subclass for detecting services receiver broadcasts
    public class ScheduleReceiver extends BroadcastReceiver {

        /**
         * Reloads only when the broadcast's EventID matches the selected event, the Success extra
         * is true, and the fragment is attached. A missing EventID reads as 0.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(getAppManager().getSelectedEvent() != null && intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId()) {
                if (getActivity() != null && intent.getBooleanExtra("Success", false)) {
                    reloadItems();
                }//end if
            }//end if
        }//end onReceive method

    }//end ScheduleReceiver class


    /*
     * Utility class for sorting items in the list
     */
    private class ItemComparator implements Comparator<Object> {

        /**
         * Orders by start time, then by trimmed name ignoring case. A null start time or name
         * throws, and an object that is neither a Session2 nor an Appointment also throws.
         */
        public int compare(Object objectA, Object objectB) {
            // Each object's start time and name are read according to its type before comparing.
            Date startA = null;
            Date startB = null;
            String nameA = null;
            String nameB = null;

            if(objectA instanceof Session2) {
                startA = ((Session2)objectA).getStartTime();
                nameA = ((Session2) objectA).getName().trim().toLowerCase();
            } else if(objectA instanceof Appointment) {
                startA = ((Appointment)objectA).getStartTime();
                nameA = ((Appointment)objectA).getName().trim().toLowerCase();
            }//end if/else

            if(objectB instanceof Session2) {
                startB = ((Session2) objectB).getStartTime();
                nameB = ((Session2)objectB).getName().trim().toLowerCase();
            } else if(objectB instanceof Appointment) {
                startB = ((Appointment)objectB).getStartTime();
                nameB = ((Appointment)objectB).getName().trim().toLowerCase();
            }//end if/else

            // Earlier start comes first; with equal starts the names decide, so "Keynote" and
            // "breakfast" at the same time compare as "keynote" and "breakfast", and breakfast
            // sorts first.
            if(startA.equals(startB) == false) {
                return startA.compareTo(startB);
            } else {
                return nameA.compareToIgnoreCase(nameB);
            }
        }//end compare method

    }//end ItemComparator class


    /*
     * Gesture listener that closes the filter panel on a rightward fling
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown is what lets GestureDetector go on to report the fling for
         * this gesture.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }//end onDown method

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            // Only a fling that moves right and is faster horizontally than vertically closes the
            // panel. Example: velocityX 1200 with velocityY -300 closes it, while velocityX 400
            // with velocityY 900 does not.
            if(velocityX > 0 && velocityX > Math.abs(velocityY)) {
                if (filterPanelOpen) {
                    closeFilterPanel();
                }//end if
            }//end if

            // The fling is reported as handled whether or not the panel closed.
            return true;
        }//end onFling method

    }//end GestureListener class

}//end ScheduleFragment class
