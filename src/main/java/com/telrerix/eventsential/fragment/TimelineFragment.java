/*
 * Shows an event's social timeline as a scrolling list of posts, each with its like count, comment
 * count and up to two comments, read from a local "snapshot" copy kept in separate database
 * tables. onResume shows the stored snapshot, or calls createSnapshot to copy the newest cached
 * posts with their comments and likes into snapshot tables, and loadSnapshot turns those rows into
 * timelineItems for TimelineAdapter. FetchPostsTask calls the web service on a background thread;
 * back on the UI thread it rebuilds the snapshot, appends an earlier page through
 * appendEarlierActivity, or shows the new-activity banner. insertNewActivity merges newer cached
 * posts into the existing snapshot. Likes and unlikes change the in-memory row, the snapshot rows
 * and the cached rows first, and only then start the service call. timelineItems,
 * socialProfilesById, hasMoreItems, nextPageCursor and pageSize are shared by all of these paths.
 */
package com.telrerix.eventsential.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Event2;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.Feedback;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Schedule;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.Speaker;
import com.telrerix.eventsential.Sponsor;
import com.telrerix.eventsential.Track;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.Venue;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.activity.AccountSalesPitchActivity;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.activity.ExhibitorDetailActivity;
import com.telrerix.eventsential.activity.PhotoViewerActivity;
import com.telrerix.eventsential.activity.ReportContentActivity;
import com.telrerix.eventsential.activity.SessionDetailActivity;
import com.telrerix.eventsential.activity.SocialProfileActivity;
import com.telrerix.eventsential.activity.SpeakerDetailActivity;
import com.telrerix.eventsential.activity.TimelineCommentComposeActivity;
import com.telrerix.eventsential.activity.TimelinePostDetailActivity;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dao.TimelineCommentDao;
import com.telrerix.eventsential.dao.TimelineLikeDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.dao.TimelineSnapshotCommentDao;
import com.telrerix.eventsential.dao.TimelineSnapshotDao;
import com.telrerix.eventsential.dao.TimelineSnapshotLikeDao;
import com.telrerix.eventsential.dao.TimelineSnapshotPostDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.Details;
import com.telrerix.eventsential.model.Order;
import com.telrerix.eventsential.model.Questionnaire;
import com.telrerix.eventsential.model.SearchCriteria;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * Most paths here need a selected event from getAppManager(). onActivityCreated, onResume,
 * getSnapshot, deleteSnapshots and the snapshot builders call getSelectedEvent() and use the
 * result without a null check, so this fragment should only be shown once an event is selected.
 */
public class TimelineFragment extends BaseFragment {

    /**
     * Argument key read in onCreate. A positive value limits every post query to posts tagged with
     * that event item and selects the snapshot row stored for that item. When it is missing or 0,
     * the whole event's timeline is shown and the snapshot with a null or 0 event item is used.
     */
    public static final String ARG_EVENT_ITEM_ID = "EventItemID";
    /** Keys used in arguments and intent extras. */
    static final String ARG_POST_ID = "PostID";
    /**
     * Key for a user ID. openSocialProfile uses it as an intent extra and as a fragment argument,
     * and openReportContent uses it for the reported author.
     */
    static final String ARG_USER_ID = "UserID";
    /**
     * Extra key read by PhotoViewerActivity's intent; openPhotoViewer sets it to the full image
     * URL, without the size query that getView adds for the thumbnail.
     */
    static final String ARG_IMAGE_URL = "URL";
    static final String ARG_CONTENT_TYPE = "ContentType";
    static final String ARG_CONTENT_ID = "id";
    static final String ARG_CONTENT_TITLE = "Name";
    /**
     * Extra key holding the message that openSalesPitch passes to AccountSalesPitchActivity.
     */
    static final String ARG_LOGIN_MSG = "LoginMessage";

    /** IDs for special values used by the adapter. */
    private static final String ID_LOAD_MORE = "__ID_LOAD_MORE";
    /**
     * Both sentinel IDs are set as the post ID of a placeholder Event2 that loadSnapshot adds to
     * timelineItems. The adapter's isEnabled makes such rows unclickable. getView draws a
     * load-more row as a bare progress bar and an old-content row as a banner, with no post card
     * in either case.
     */
    private static final String ID_OLD_CONTENT_INDICATOR = "__ID_OLD_CONTENT";

    /**
     * Set in onActivityCreated; onResume checks it for null before setting screen fields and
     * sending the app-view hit.
     */
    private com.google.analytics.tracking.android.Tracker analyticsTracker;

    /** Constants used by the fragment: **/
    /** The broadcast action to initiate a refresh of the timeline. */
    public static final String REFRESH_ACTION = "RD_Palermo_Timeline";
    private static final String LOG_TAG = "TimelineFrag";


    /**
     * Registered in onResume and unregistered in onPause for REFRESH_ACTION, so it only runs while
     * the fragment is resumed. It never reloads data. It only shows the new-activity banner when
     * the broadcast is for the selected event and the stored snapshot is flagged as outdated.
     */
    public class TimelineUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getAppManager().getSelectedEvent() == null) return;
            // The EventID extra defaults to 0 when it is absent, so a broadcast without it is
            // ignored unless the selected event's ID is 0.
            if (intent.getLongExtra("EventID", 0L) == getAppManager().getSelectedEvent().getId()) {
                if (getActivity() == null) return;
                // hasNewActivity reads the isOutdated flag from the stored snapshot, so the banner
                // appears only after some other path, such as applyNewActivityFlag(true), has
                // saved that flag.
                if (hasNewActivity()) {
                    showNewActivityButton();
                }
            }
        }
    }

    /** Views & adapter. **/
    private TimelineAdapter adapter = null;
    /**
     * Backing list given to TimelineAdapter. loadSnapshot clears and refills this same object
     * rather than replacing it, so the adapter never needs a new list. Besides real posts it can
     * hold one old-content marker row and one trailing load-more row, and FetchPostsTask removes
     * that trailing row when paging ends.
     */
    ArrayList<Questionnaire> timelineItems = new ArrayList<>();
    /**
     * Profiles keyed by user ID, rebuilt by loadSnapshot for the author of each visible post and
     * the authors of its up to two shown comments. getView hides a card or a comment whose author
     * has no entry here, so a profile missing from the local table hides that content.
     */
    ConcurrentHashMap<String, Session> socialProfilesById = new ConcurrentHashMap<>();
    private ListView listView;
    /**
     * Its background is tinted with the event's brand color in onResume.
     * newActivityButtonContainer is the view that slides in and out and receives the click.
     */
    private TextView newActivityButton;

    /** Broadcast receiver used to initiate refresh. **/
    private TimelineUpdateReceiver updateReceiver = null;

    /** Resources/elements used by the adapter when displaying views. **/
    private int authorPhotoSize;
    private int authorInitialsTextSize;
    private Drawable likeIcon;
    /**
     * likeIconSelected is the same drawable made independent with mutate() in onActivityCreated,
     * so it can carry a white filter while likeIcon carries the theme color.
     */
    private Drawable likeIconSelected;
    private Drawable actionBackgroundOff;
    private Drawable actionBackgroundOn;
    private Drawable commentIcon;
    private int commentPhotoSize;
    /**
     * The four sizes are read from dimension resources in pixels, truncated to int, both in
     * onActivityCreated and again on each onResume, and getView passes them to
     * AvatarLayout.setAvatarUrlAndName.
     */
    private int commentInitialsTextSize;

    /** Banner, refresh and compose views, and theme color. **/
    private ImageView adBanner;
    /**
     * Package-level so code outside this file in the package can reach it. fetchTimeline callers
     * turn the spinner on, and loadSnapshot and FetchPostsTask.onPostExecute turn it off.
     */
    SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton composeButton;
    private int themeColor;

    /** Account & authentication info. **/
    boolean isLoggedIn = false;
    /**
     * Filled in onResume from the account details while logged in. getView compares it with post
     * and comment author IDs to hide the report flag on the user's own content.
     */
    private String currentUserId;

    /** Refresh handling. **/
    private Runnable refreshRunnable;
    /**
     * 1000 × 60 × 1 = 60,000 ms, which is one minute.
     */
    private final long refreshIntervalMs = 1000L * 60L * 1L;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. refreshRunnable is posted to it in onResume and removed in onPause.
     */
    final Handler handler = new Handler();
    /**
     * Tracks whether the banner is shown or sliding in. showNewActivityButton and
     * hideNewActivityButton each return early when this already matches, so every animation runs
     * only on a real change of state.
     */
    private boolean newActivityVisible = false;
    FrameLayout newActivityButtonContainer;
    /**
     * Cleared whenever createSnapshot builds a new snapshot.
     */
    boolean reloadPending = false;

    /** Header/footer/pager. **/
    boolean hasMoreItems = true;
    /** Prevent an infinite series of snapshot retries. */
    private boolean snapshotRetried = false;
    /**
     * Cursor from the last LOAD_MORE response (SearchCriteria.getQuery()). The next LOAD_MORE
     * fetch sends it, an empty cursor in a response sets it to null, and createSnapshot resets it
     * to null with each new snapshot.
     */
    private String nextPageCursor;

    /** Timeline properties. **/
    private int pageSize = 40;
    /**
     * Null or 0 means the whole event; any positive value turns on the event-item filter in
     * createSnapshot, insertNewActivity, appendEarlierActivity, getSnapshot and deleteSnapshots
     * alike.
     */
    Long eventItemId = 0L;

    /** Async tasks. **/
    private ApprovalCheckTask approvalTask;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public TimelineFragment() {

    }

    /**
     * Reads the event-item filter and creates the receiver once per fragment instance.
     * Registration waits for onResume so that broadcasts arrive only between onResume and onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            eventItemId = args.getLong(ARG_EVENT_ITEM_ID);
        }

        setHasOptionsMenu(true);
        updateReceiver = new TimelineUpdateReceiver();
    }

    /**
     * With a null container a bare View is returned and none of the view fields are assigned.
     * onActivityCreated and onResume then use swipeRefresh, composeButton, adBanner and
     * newActivityButton directly, so they depend on the inflated branch having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView;

        if(container == null) {
            contentView = new View(getActivity());
        }else {
            contentView = inflater.inflate(R.layout.fragment_timeline, container, false);

            listView = (ListView)contentView.findViewById(R.id.listView);
            swipeRefresh = (SwipeRefreshLayout)contentView.findViewById(R.id.refresh);

            composeButton = (FloatingActionButton)contentView.findViewById(R.id.fabCompose);
            adBanner = (ImageView)contentView.findViewById(R.id.adbanner);

            newActivityButtonContainer = (FrameLayout)contentView.findViewById(R.id.newActivityButtonContainer);
            newActivityButton = (TextView)contentView.findViewById(R.id.newActivityButton);


            listView.setOnItemClickListener(new PostItemClickListener(this));
            listView.setOnScrollListener(new LoadMoreScrollListener(this));
            swipeRefresh.setOnRefreshListener(new RefreshListener(this));
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        analyticsTracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();

        likeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_like);
        // Drawables loaded from the same resource share state, so a color filter on one would show
        // on the other. newDrawable().mutate() gives likeIconSelected its own state, which lets
        // onResume tint it white while likeIcon keeps the theme color.
        likeIconSelected = likeIcon.getConstantState().newDrawable().mutate();
        actionBackgroundOff = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_action_background_off);
        actionBackgroundOn = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_action_background_on);
        commentIcon = ContextCompat.getDrawable(getActivity(), R.drawable.timeline_comment);

        // These sizes are read again in onResume, so a resource change seen on resume, such as
        // after a configuration change, updates the avatar sizes.
        authorPhotoSize = (int)getResources().getDimension(R.dimen.timeline_post_author_photo_size);
        authorInitialsTextSize = (int)getResources().getDimension(R.dimen.timeline_post_author_initials_text_size);
        commentPhotoSize = (int)getResources().getDimension(R.dimen.timeline_post_comment_photo_size);
        commentInitialsTextSize = (int)getResources().getDimension(R.dimen.timeline_post_comment_initials_text_size);

        // Created here but only posted in onResume, so the periodic task never runs before the
        // activity exists.
        refreshRunnable = new PeriodicRefreshTask(this);

        // The default page size of 40 is replaced when the event defines its own. The page size
        // limits how many posts createSnapshot and appendEarlierActivity take from the cache. It
        // is also the threshold in insertNewActivity above which the snapshot is rebuilt, and
        // three times it caps the snapshot's post count.
        if (getAppManager().getSelectedEvent().getSocialTimelinePageSize() != null) {
            pageSize = getAppManager().getSelectedEvent().getSocialTimelinePageSize();
        }

        ((BaseActivity)getActivity()).loadAdBanner(adBanner);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause. Each resume registers the same receiver object
        // once, and each pause removes it.
        getActivity().registerReceiver(updateReceiver, new IntentFilter(REFRESH_ACTION));

        // Login state is checked again on every resume, so signing in on another screen changes
        // the compose listener, the like and comment listeners, and the flag visibility as soon as
        // the user returns.
        isLoggedIn = AccountManager.getInstance().hasCredentials(getActivity());
        if (isLoggedIn) {
            Details details = AccountManager.getInstance().getAccountInfo(getActivity());
            if (details != null) {
                currentUserId = details.getUserId();
            }
        }

        authorPhotoSize = (int)getResources().getDimension(R.dimen.timeline_post_author_photo_size);
        authorInitialsTextSize = (int)getResources().getDimension(R.dimen.timeline_post_author_initials_text_size);
        commentPhotoSize = (int)getResources().getDimension(R.dimen.timeline_post_comment_photo_size);
        commentInitialsTextSize = (int)getResources().getDimension(R.dimen.timeline_post_comment_initials_text_size);

        themeColor = getAppManager().getSelectedEvent().getBrandingColor();
        swipeRefresh.setColorSchemeColors(themeColor);


        // SRC_ATOP keeps each drawable's alpha shape and fills it with the color. Every resume
        // reapplies the current event's brand color, so switching events recolors the icons.
        likeIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        likeIconSelected.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        commentIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        actionBackgroundOff.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        actionBackgroundOn.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        newActivityButton.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

        // The compose listener depends on login state: logged-in users get
        // PostComposeClickListener, everyone else gets TimelinePostButtonListener.
        composeButton.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        if (isLoggedIn) {
            composeButton.setOnClickListener(new PostComposeClickListener(this));
        } else {
            composeButton.setOnClickListener(new TimelinePostButtonListener(this));
        }


        // Starts a timed "Timeline" event with the event's ID and title when an event is selected.
        // onPause ends it with the same name.
        Map<String, String> params = new HashMap<>();
        if(getAppManager().getSelectedEvent()!=null) {
            params.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
            params.put("eventName", getAppManager().getSelectedEvent().getTitle());
        }
        FlurryAgent.logEvent("Timeline", params, true);

        // Sets the screen name and three custom dimensions (event ID, organizer ID, package name)
        // on the tracker before sending an app-view hit, so the hit carries them.
        if (analyticsTracker != null && getAppManager().getSelectedEvent() != null) {

            analyticsTracker.set("&cd", "Timeline");
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());

            analyticsTracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().build());
        }

        // An existing snapshot is shown straight from the database with no network call. Only when
        // there is none does createSnapshot run, and it fetches from the web itself if the local
        // cache has no posts for this timeline.
        Schedule snapshot = getSnapshot();
        if (snapshot == null) {
            createSnapshot(false);
        } else {
            loadSnapshot(snapshot);
        }
        // post rather than run, so the periodic task runs on a later pass of the main loop after
        // onResume returns. onPause removes it again.
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the matching registerReceiver in onResume.
        getActivity().unregisterReceiver(updateReceiver);
        handler.removeCallbacks(refreshRunnable);
        FlurryAgent.endTimedEvent("Timeline");
        super.onPause();
    }

    /**
     * Insert or load newly-available data based on recent post activity.
     */
    final void insertNewActivity() {
        // Merges posts newer than the snapshot's newest timestamp into the current snapshot.
        // Finding none clears the outdated flag and hides the banner. Finding more than pageSize
        // rebuilds the snapshot. Otherwise the new posts, their comments and their likes are
        // copied into the snapshot tables, old posts are trimmed, the timestamps move forward, the
        // list reloads and scrolls to the top.
        if (getActivity() == null) return;

        Schedule snapshot = getSnapshot();
        if (snapshot == null) {
            Log.e(LOG_TAG, "Unable to load snapshot in order to insert new activity: creating new snapshot.");
            createSnapshot(false);
        } else {
            // Without an event or its social-timeline cursor, merging is given up and the snapshot
            // is rebuilt from the cache.
            Event3 event = getAppManager().getSelectedEvent();
            if (event == null || event.getSocialTimelineCursor() == null) {
                Log.e(LOG_TAG, "Unable to load event cursor. creating new snapshot.");
                createSnapshot(false);
            } else {
                DaoSession dao = getAppManager().getDaoSession();
                TimelinePostDao postDao = dao.getTimelinePostDao();
                TimelineCommentDao commentDao = dao.getTimelineCommentDao();
                TimelineLikeDao likeDao = dao.getTimelineLikeDao();

                TimelineSnapshotPostDao snapshotPostDao = dao.getTimelineSnapshotPostDao();
                TimelineSnapshotCommentDao snapshotCommentDao = dao.getTimelineSnapshotCommentDao();
                TimelineSnapshotLikeDao snapshotLikeDao = dao.getTimelineSnapshotLikeDao();
                TimelineSnapshotDao snapshotDao = dao.getTimelineSnapshotDao();

                // The snapshot is rebuilt when it has no newest timestamp, or when the event's
                // last discontinuity is at or after that timestamp. For example, a discontinuity
                // of 5000 with a snapshot newest of 4000 means the snapshot predates the break. A
                // filtered timeline (eventItemId > 0) refetches from the web with the spinner
                // shown; the whole-event timeline rebuilds from the cache.
                if (snapshot.getMostRecentActivityTimestamp() == null || (event.getLastSocialTimelineDiscontinuity() != null && event.getLastSocialTimelineDiscontinuity().longValue() >= snapshot.getMostRecentActivityTimestamp().longValue())) {
                    // New posts were created or the timeline was fully refreshed. Delete the
                    // existing snapshot, then create a new one.
                    if (eventItemId != null && eventItemId > 0L) {
                        swipeRefresh.setRefreshing(true);
                        fetchTimeline(RefreshType.FULL_REFRESH);
                        return;
                    } else {
                        createSnapshot(false);
                        return;
                    }
                }

                Long fromTimestamp = snapshot.getMostRecentActivityTimestamp();
                // Selects this event's cached posts that are not removed and are strictly newer
                // than the snapshot's newest timestamp, so a post already merged at that exact
                // timestamp is not picked up again.
                QueryBuilder<Event> qb = postDao.queryBuilder().where(
                        TimelinePostDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                        new WhereCondition[]{TimelinePostDao.Properties.IsRemoved.notEq(true),
                                TimelinePostDao.Properties.Timestamp.gt(fromTimestamp)}
                );
                // The same event-item filter as createSnapshot, so a filtered timeline only merges
                // posts tagged with its item.
                if (eventItemId != null && eventItemId > 0L) {
                    qb.where(TimelinePostDao.Properties.EventItemId.isNotNull(),
                            new WhereCondition[]{TimelinePostDao.Properties.EventItemId.eq(eventItemId)});
                }

                // Newest first, so newPosts.get(0) below gives the timestamp that becomes the
                // snapshot's new newest.
                qb.orderDesc(TimelinePostDao.Properties.Timestamp);
                List<Event> newPosts = qb.list();
                if (newPosts.isEmpty()) {
                    // Expected to find new posts. Log error and return early.
                    Log.e(LOG_TAG, "Expected new timeline activity, but couldn't find any.");
                    // Clears the stored outdated flag and hides the banner if it is showing, so
                    // the same empty result does not bring the banner back.
                    applyNewActivityFlag(false);
                } else if (newPosts.size() > pageSize) {
                    // Create a new snapshot.
                    createSnapshot(false);
                } else {
                    // Save new items to snapshot tables.
                    Set<String> postIds = new HashSet<String>();
                    // Only the IDs of the new posts are collected, so the comment and like queries
                    // below fetch interactions for just these posts and not for the whole
                    // snapshot.
                    for (Event post : newPosts) {
                        postIds.add(post.getId());
                    }
                    List<Venue> newComments = commentDao.queryBuilder().where(
                            TimelineCommentDao.Properties.TimelinePostId.in(postIds)
                    ).list();
                    List<Track> newLikes = likeDao.queryBuilder().where(
                            TimelineLikeDao.Properties.TimelinePostId.in(postIds)
                    ).list();

                    // Each list is turned into snapshot rows for this snapshot's ID by the
                    // CommonTools helpers; all three are built before any insert.
                    List<Event2> newSnapshotPosts = CommonTools.convertRecords(snapshot.getId(), newPosts);
                    List<Sponsor> newSnapshotComments = CommonTools.convertEntries(snapshot.getId(), newComments);
                    List<Feedback> newSnapshotLikes = CommonTools.convertLinks(snapshot.getId(), newLikes);

                    // insertOrReplace overwrites rows that already exist instead of inserting
                    // duplicates, so re-merging a post, or a comment or like seen before, updates
                    // the stored copy.
                    snapshotPostDao.insertOrReplaceInTx(newSnapshotPosts);
                    snapshotCommentDao.insertOrReplaceInTx(newSnapshotComments);
                    snapshotLikeDao.insertOrReplaceInTx(newSnapshotLikes);

                    // Delete older items that are outside the page size.
                    List<Event2> snapshotPosts = snapshotPostDao
                            .queryBuilder().where(TimelineSnapshotPostDao.Properties.SnapshotId.eq(snapshot.getId()))
                            .orderDesc(TimelineSnapshotPostDao.Properties.Timestamp)
                            .list();
                    // Caps the snapshot at three pages. For example, with pageSize 40 and 130
                    // snapshot posts sorted newest first, subList(120, 130) picks the 10 oldest,
                    // and their posts, comments and likes are deleted for this snapshot only.
                    if (snapshotPosts.size() > pageSize * 3) {
                        List<Event2> postsToDelete = snapshotPosts.subList(pageSize * 3, snapshotPosts.size());
                        Set<String> idsToDelete = new HashSet<String>();
                        for (Event2 postToDelete : postsToDelete) {
                            idsToDelete.add(postToDelete.getPostId());
                        }
                        // Each delete is limited to this snapshot's ID, so copies of the same
                        // posts in other snapshots are kept. The deletes run in SQL without
                        // detaching entities already held in greenDAO's identity scope.
                        snapshotPostDao.queryBuilder().where(TimelineSnapshotPostDao.Properties.SnapshotId.eq(snapshot.getId()),
                                new WhereCondition[]{TimelineSnapshotPostDao.Properties.PostId.in(idsToDelete)})
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                        snapshotCommentDao.queryBuilder().where(TimelineSnapshotCommentDao.Properties.SnapshotId.eq(snapshot.getId()),
                                new WhereCondition[]{TimelineSnapshotCommentDao.Properties.SnapshotPostId.in(idsToDelete)})
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                        snapshotLikeDao.queryBuilder().where(TimelineSnapshotLikeDao.Properties.SnapshotId.eq(snapshot.getId()),
                                new WhereCondition[]{TimelineSnapshotLikeDao.Properties.SnapshotPostId.in(idsToDelete)})
                                .buildDelete().executeDeleteWithoutDetachingEntities();
                    }

                    // The previous newest timestamp becomes the old-content marker, so
                    // loadSnapshot can put the divider between posts merged now and posts seen
                    // before. The newest timestamp then moves to newPosts[0], and the outdated
                    // flag is cleared in the same update.
                    snapshot.setOldContentMarkerTimestamp(snapshot.getMostRecentActivityTimestamp());
                    snapshot.setMostRecentActivityTimestamp(newPosts.get(0).getTimestamp());
                    snapshot.setIsOutdated(false);
                    snapshotDao.update(snapshot);

                    loadSnapshot(snapshot);

                    // Scrolls to the top, where the merged posts now sit, and retracts the banner
                    // because its activity has now been shown.
                    listView.setSelection(0);
                    if (newActivityVisible) {
                        hideNewActivityButton();
                    }

                }
            }
        }
    }

    /**
     * Load additional records at the end of the timeline based on prior activity.
     */
    private void appendEarlierActivity(Collection<Order> orders) {
        // Adds one page of earlier posts, named by the service response in orders, to the current
        // snapshot and reloads the list. Fewer orders than pageSize ends paging. If every post
        // found is hidden, the next page is requested at once. Without a snapshot, a new one is
        // built instead and the orders are dropped.
        if (getActivity() == null) return;

        // A one-element array used as a mutable flag. It starts as true, so an empty cachedPosts
        // list counts as visible and does not set off the extra fetch below.
        final boolean[] oldContentVisible = new boolean[1];
        oldContentVisible[0] = true;
        Schedule snapshot = getSnapshot();
        if (snapshot == null) {
            Log.e(LOG_TAG, "Unable to load snapshot in order to append earlier activity: creating new snapshot.");
            createSnapshot(false);
        } else {
            // A short page means the service has nothing older. For example, pageSize 40 with 25
            // orders sets hasMoreItems to false, so loadSnapshot adds no load-more row.
            if (orders.size() < pageSize) {
                hasMoreItems = false;
            }

            Set<String> postIds = new HashSet<String>();
            for (Order order : orders) {
                postIds.add(order.getPost().getId());
            }

            DaoSession dao = getAppManager().getDaoSession();
            TimelinePostDao postDao = dao.getTimelinePostDao();
            TimelineCommentDao commentDao = dao.getTimelineCommentDao();
            TimelineLikeDao likeDao = dao.getTimelineLikeDao();

            TimelineSnapshotPostDao snapshotPostDao = dao.getTimelineSnapshotPostDao();
            TimelineSnapshotCommentDao snapshotCommentDao = dao.getTimelineSnapshotCommentDao();
            TimelineSnapshotLikeDao snapshotLikeDao = dao.getTimelineSnapshotLikeDao();
            TimelineSnapshotDao snapshotDao = dao.getTimelineSnapshotDao();

            // Only posts already in the local cache are used. Returned IDs missing from the cache
            // are skipped, and at most pageSize are taken, newest first.
            QueryBuilder<Event> qb = postDao.queryBuilder().where(
                    TimelinePostDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                    new WhereCondition[]{TimelinePostDao.Properties.Id.in(postIds)}
            ).orderDesc(TimelinePostDao.Properties.Timestamp).limit(pageSize);
            if (eventItemId != null && eventItemId > 0L) {
                qb.where(TimelinePostDao.Properties.EventItemId.isNotNull(),
                        new WhereCondition[]{TimelinePostDao.Properties.EventItemId.eq(eventItemId)});
            }

            List<Event> cachedPosts = qb.list();
            // The list is sorted newest first, so its last element is the oldest. That timestamp
            // becomes the snapshot's oldestPostTimestamp, which fetchTimeline(LOAD_MORE) sends as
            // the olderThan anchor of the next page.
            if (!cachedPosts.isEmpty()) {
                snapshot.setOldestPostTimestamp(cachedPosts.get(cachedPosts.size() - 1).getTimestamp());
                snapshotDao.update(snapshot);
            }

            // Look for at least one post that is neither from a muted user nor removed.
            for (Event post : cachedPosts) {
                // Stops at the first post whose author is not muted and that is not removed. If
                // every post is hidden, the flag ends false. For example, posts from muted users A
                // and B only leave it false, and the next page is fetched below.
                oldContentVisible[0] = !AccountManager.getInstance().isUserMuted(post.getUserId()) && (post.getIsRemoved() == null || !post.getIsRemoved());
                if (oldContentVisible[0]) {
                    break;
                }
            }

            Set<String> newPostIds = new HashSet<String>();
            for (Event post : cachedPosts) {
                newPostIds.add(post.getId());
            }
            List<Venue> cachedComments = commentDao.queryBuilder().where(
                    TimelineCommentDao.Properties.TimelinePostId.in(newPostIds)
            ).list();
            List<Track> cachedLikes = likeDao.queryBuilder().where(
                    TimelineLikeDao.Properties.TimelinePostId.in(newPostIds)
            ).list();
            List<Event2> newSnapshotPosts = CommonTools.convertRecords(snapshot.getId(), cachedPosts);
            List<Sponsor> newSnapshotComments = CommonTools.convertEntries(snapshot.getId(), cachedComments);
            List<Feedback> newSnapshotLikes = CommonTools.convertLinks(snapshot.getId(), cachedLikes);
            // Plain inserts, unlike the insertOrReplace used by insertNewActivity.
            snapshotPostDao.insertInTx(newSnapshotPosts);
            snapshotCommentDao.insertInTx(newSnapshotComments);
            snapshotLikeDao.insertInTx(newSnapshotLikes);

            // Nothing cached for the returned IDs stops paging. A page that is entirely hidden
            // asks for the next page right away, using the oldestPostTimestamp just stored and the
            // current nextPageCursor.
            if (cachedPosts.isEmpty()) {
                Log.e(LOG_TAG, "Expected earlier timeline activity, but couldn't find any.");
                hasMoreItems = false;
            } else if (!cachedPosts.isEmpty() && !oldContentVisible[0]) {
                Log.d(LOG_TAG, "Earlier timeline activity was received, but all of it is either from muted users or has been moderated.");
                fetchTimeline(RefreshType.LOAD_MORE);
            }


            // The snapshot is read again from the database, so the reload sees the
            // oldestPostTimestamp saved above.
            loadSnapshot(getSnapshot());
        }
    }

    /**
     * Insert a post recently composed by the user into the applicable snapshots.
     * @param postId The new post's ID.
     */
    private void insertNewPost(String postId) {
        // Handles a post the user just wrote, whose ID comes back through onActivityResult. The
        // post is added to every snapshot of the selected event that should show it. A null or
        // empty ID throws IllegalArgumentException instead of returning quietly. Without a current
        // snapshot a new one is built, and it picks the post up from the cache.
        if (getActivity() == null) return;

        if (TextUtils.isEmpty(postId)) {
            throw new IllegalArgumentException("NewPostId is required.");
        }

        List<Schedule> snapshots;

        Schedule snapshot = getSnapshot();
        if (snapshot == null) {
            Log.e(LOG_TAG, "Unable to load snapshot in order to insert newly-composed post: creating new snapshot.");
            createSnapshot(false);
        } else {

            boolean containsInsertedPost = false;
            try {
                DaoSession dao = getAppManager().getDaoSession();
                TimelinePostDao postDao = dao.getTimelinePostDao();

                // unique() returns null when no row matches, and throws DaoException when more
                // than one does; that exception falls through to the broad catch below, which only
                // logs it.
                Event post = postDao.queryBuilder().where(TimelinePostDao.Properties.Id.eq(postId)).unique();
                if (post == null) {
                    Log.e(LOG_TAG, "Expected newly-composed post with ID " + postId + ", but couldn't find it.");
                } else {
                    TimelineSnapshotDao snapshotDao = dao.getTimelineSnapshotDao();
                    QueryBuilder<Schedule> qb = snapshotDao.queryBuilder()
                            .where(TimelineSnapshotDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()));
                    // A tagged post goes into whole-event snapshots (event item null or 0) and
                    // into the snapshot for its own item. For example, a post tagged with item 12
                    // is copied into snapshots whose item is null, 0 or 12. An untagged post only
                    // goes into whole-event snapshots.
                    if (post.getEventItemId() != null && post.getEventItemId() > 0L) {
                        qb.whereOr(TimelineSnapshotDao.Properties.EventItemId.isNull(),
                                TimelineSnapshotDao.Properties.EventItemId.eq(0L),
                                new WhereCondition[]{TimelineSnapshotDao.Properties.EventItemId.eq(post.getEventItemId())});
                    } else {
                        qb.whereOr(TimelineSnapshotDao.Properties.EventItemId.isNull(),
                                TimelineSnapshotDao.Properties.EventItemId.eq(0L), new WhereCondition[0]);
                    }
                    snapshots = qb.list();
                    if (!snapshots.isEmpty()) {
                        List<Event2> newSnapshotPosts = new ArrayList<Event2>();
                        for (Schedule theSnapshot : snapshots)  {
                            newSnapshotPosts.add(CommonTools.convertRecord(theSnapshot.getId(), post));

                            // Only the snapshot shown by this fragment decides whether the list
                            // reloads. Other matching snapshots are updated in the database only
                            // and show the post once they are loaded.
                            if (theSnapshot.getId().equals(snapshot.getId())) {
                                containsInsertedPost = true;
                            }
                        }

                        TimelineSnapshotPostDao snapshotPostDao = dao.getTimelineSnapshotPostDao();
                        snapshotPostDao.insertInTx(newSnapshotPosts);
                        if (containsInsertedPost) {
                            loadSnapshot(getSnapshot());
                        }
                    } else {
                        Log.w(LOG_TAG, "Tried to insert newly-composed post but no applicable snapshots were found.");
                    }
                }
            } catch (Exception ex) {
                // Any failure here, including database errors, is only logged. No snapshot is
                // rebuilt and the list is not reloaded.
                Log.e(LOG_TAG, "Unable to load newly-composed post with ID " + postId);
            }
        }
    }

    /**
     * Get the most recent set of data excerpts, along with like/comment details, and save it locally.
     */
    private void createSnapshot(boolean retrieveFromWebIfNull) {
        // Replaces this timeline's snapshot with a new one built from the newest pageSize cached
        // posts that are not removed. When the flag is false, used by local callers, cached posts
        // at or before the event's last discontinuity cause a full web refresh instead. When it is
        // true, as in FetchPostsTask, that check is skipped. If the cache is empty, one web fetch
        // is tried first.
        if (getActivity() == null) return;

        try {
            // Old snapshots and all their rows are deleted first. On the web-fetch branches below
            // no snapshot exists until the fetch finishes and calls createSnapshot(true), so
            // getSnapshot returns null in the meantime.
            deleteSnapshots();

            DaoSession dao = getAppManager().getDaoSession();
            TimelinePostDao postDao = dao.getTimelinePostDao();
            TimelineCommentDao commentDao = dao.getTimelineCommentDao();
            TimelineLikeDao likeDao = dao.getTimelineLikeDao();

            TimelineSnapshotPostDao snapshotPostDao = dao.getTimelineSnapshotPostDao();
            TimelineSnapshotCommentDao snapshotCommentDao = dao.getTimelineSnapshotCommentDao();
            TimelineSnapshotLikeDao snapshotLikeDao = dao.getTimelineSnapshotLikeDao();

            QueryBuilder<Event> qb = postDao.queryBuilder().where(
                    TimelinePostDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                    new WhereCondition[]{TimelinePostDao.Properties.IsRemoved.notEq(true)}
            );
            if (eventItemId != null && eventItemId > 0L) {
                qb.where(TimelinePostDao.Properties.EventItemId.isNotNull(),
                        new WhereCondition[]{TimelinePostDao.Properties.EventItemId.eq(eventItemId)});
            }

            qb.orderDesc(TimelinePostDao.Properties.Timestamp);
            qb.limit(pageSize);
            List<Event> posts = qb.list();

            boolean requiresFullRefresh = false;


            if (!retrieveFromWebIfNull) {
                // Cached posts at or before the event's parent ID are outdated. If any are found,
                // drop them and request a full refresh instead of building a snapshot.
                Long originalSocialEventSort = getAppManager().getSelectedEvent().getLastSocialTimelineDiscontinuity();
                // Worked case: a discontinuity of 5000 and cached timestamps 7000, 5000 and 3000.
                // The posts at 5000 and 3000 are dropped, requiresFullRefresh becomes true, and no
                // snapshot is built until the web fetch returns. A discontinuity of null or 0
                // skips the check.
                if (originalSocialEventSort != null && originalSocialEventSort > 0L) {
                    List<Event> postsToRemove = new ArrayList<>();
                    for (Event dbPost : posts) {
                        long pdbostSort = dbPost.getTimestamp();
                        if (pdbostSort <= originalSocialEventSort) {
                            postsToRemove.add(dbPost);
                        }
                    }
                    if (postsToRemove.size() > 0) {
                        posts.removeAll(postsToRemove);
                        requiresFullRefresh = true;
                    }

                }
            }

            // The branch order matters. A needed full refresh comes first, then the one-time fetch
            // for an empty cache, and only then is a snapshot built, which may be empty.
            if (requiresFullRefresh) {
                swipeRefresh.setRefreshing(true);
                fetchTimeline(RefreshType.FULL_REFRESH);
            } else if (posts.isEmpty() && !snapshotRetried) {
                // No posts in database. Try fetching from web.
                snapshotRetried = true;
                // snapshotRetried is set only here and is never cleared in this class, so the
                // empty-cache web fetch happens at most once per fragment instance. After that an
                // empty cache produces an empty snapshot.
                swipeRefresh.setRefreshing(true);
                fetchTimeline(RefreshType.FULL_REFRESH);
            } else {
                // The first argument is null so the database assigns the ID. The constructor gets
                // the event, the item filter, the newest and oldest post timestamps (both null for
                // an empty list), a null, and false.
                Schedule snapshot = new Schedule(null,
                        getAppManager().getSelectedEvent().getId(),
                        eventItemId,
                        posts.isEmpty() ? null : posts.get(0).getTimestamp(),
                        posts.isEmpty() ? null : posts.get(posts.size() - 1).getTimestamp(),
                        null,
                        false);
                TimelineSnapshotDao snapshotDao = dao.getTimelineSnapshotDao();
                // The rows built below use snapshot.getId(), so the insert, which assigns the ID,
                // must come first.
                snapshotDao.insert(snapshot);

                Set<String> postIds = new HashSet<>();
                for (Event post : posts) {
                    postIds.add(post.getId());
                }

                List<Venue> comments = commentDao.queryBuilder().where(
                        TimelineCommentDao.Properties.TimelinePostId.in(postIds)
                ).list();
                List<Track> likes = likeDao.queryBuilder().where(
                        TimelineLikeDao.Properties.TimelinePostId.in(postIds)
                ).list();

                List<Event2> newSnapshotPosts = CommonTools.convertRecords(snapshot.getId(), posts);
                List<Sponsor> newSnapshotComments = CommonTools.convertEntries(snapshot.getId(), comments);
                List<Feedback> newSnapshotLikes = CommonTools.convertLinks(snapshot.getId(), likes);
                snapshotPostDao.insertInTx(newSnapshotPosts);
                snapshotCommentDao.insertInTx(newSnapshotComments);
                snapshotLikeDao.insertInTx(newSnapshotLikes);
                // A new snapshot starts paging over: more items are assumed, the cursor is
                // dropped, and any banner is hidden because its activity is now in the snapshot.
                hasMoreItems = true;
                reloadPending = false;
                nextPageCursor = null;
                if (newActivityVisible) {
                    hideNewActivityButton();
                }
                loadSnapshot(snapshot);
            }
        } catch (Exception ex) {
            // Any failure during the build is logged and shown as a short toast; the snapshots
            // deleted at the start stay deleted.
            Log.e(LOG_TAG, "Failed to create snapshot: " + ex.getMessage());
            ex.printStackTrace();
            Toast.makeText(getActivity(), R.string.ErrorFailedToLoadTimeline, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Load data into the core post data and assign it to the adapter.
     * @param snapshot The snapshot data to display.
     */
    private void loadSnapshot(Schedule snapshot) {
        // Reads a snapshot back into timelineItems. All of its posts are counted for the
        // hasMoreItems check, but only visible posts (not removed, author not muted) become rows,
        // each carrying its visible comments, and the authors' profiles are loaded into
        // socialProfilesById. A null snapshot starts createSnapshot(false) instead.
        if (snapshot == null) {
            Log.e(LOG_TAG, "Cannot load snapshot: the provided snapshot was null.");
            createSnapshot(false);
        } else {
            try {
                DaoSession dao = getAppManager().getDaoSession();
                SocialProfileDao socialProfileDao = dao.getSocialProfileDao();

                // Cleared before the rows are built, so profiles from a previous load do not
                // linger in the map.
                socialProfilesById.clear();
                List<Session> remoteProfiles;

                TimelineSnapshotPostDao snapshotPostDao = dao.getTimelineSnapshotPostDao();
                TimelineSnapshotCommentDao snapshotCommentDao = dao.getTimelineSnapshotCommentDao();

                QueryBuilder<Event2> qb = snapshotPostDao.queryBuilder();
                qb.where(TimelineSnapshotPostDao.Properties.SnapshotId.eq(snapshot.getId()));
                qb.orderDesc(TimelineSnapshotPostDao.Properties.Timestamp);
                List<Event2> snapshotPosts = qb.list();

                // deletedPosts is filled with this snapshot's posts that are not removed and whose
                // author is not in the muted user list, newest first. Only these become list rows.
                QueryBuilder<Event2> deletedQb = snapshotPostDao.queryBuilder();
                deletedQb.where(TimelineSnapshotPostDao.Properties.SnapshotId.eq(snapshot.getId()),
                        new WhereCondition[]{TimelineSnapshotPostDao.Properties.IsRemoved.notEq(true),
                                TimelineSnapshotPostDao.Properties.UserId.notIn(AccountManager.getInstance().getMutedUserIds())});
                deletedQb.orderDesc(TimelineSnapshotPostDao.Properties.Timestamp);
                List<Event2> deletedPosts = deletedQb.list();

                List<Questionnaire> items = new ArrayList<>();
                for (Event2 post : deletedPosts) {
                    Questionnaire timelineItem = new Questionnaire(snapshot.getId(), post);

                    QueryBuilder<Sponsor> commentQb = snapshotCommentDao.queryBuilder();
                    commentQb.where(TimelineSnapshotCommentDao.Properties.SnapshotId.eq(snapshot.getId()),
                            new WhereCondition[]{TimelineSnapshotCommentDao.Properties.SnapshotPostId.eq(post.getPostId()),
                                    TimelineSnapshotCommentDao.Properties.IsRemoved.notEq(true),
                                    TimelineSnapshotCommentDao.Properties.UserId.notIn(AccountManager.getInstance().getMutedUserIds())});
                    // Newest comments first. The score keeps the full count of visible comments,
                    // and the item keeps at most the two newest. For example, 5 visible comments
                    // give a score of 5, the two newest are shown, and the comment total reads 5.
                    commentQb.orderDesc(TimelineSnapshotCommentDao.Properties.PostedOn);
                    List<Sponsor> removedComments = commentQb.list();
                    timelineItem.setScore(removedComments.size());

                    if (removedComments.size() <= 2) {
                        timelineItem.setQuestions(removedComments);
                    } else {
                        // A new ArrayList is made from the subList, so the item holds its own list
                        // instead of a view into the full query result.
                        timelineItem.setQuestions(new ArrayList<>(removedComments.subList(0, 2)));
                    }

                    // One profile query per visible post, covering its author and the authors of
                    // its shown comments. The map is keyed by user ID, so a user who appears under
                    // several posts is simply stored again.
                    Set<String> userIds = new HashSet<>();
                    userIds.add(post.getUserId());
                    for (Sponsor comment : timelineItem.getQuestions()) {
                        userIds.add(comment.getUserId());
                    }
                    remoteProfiles = socialProfileDao.queryBuilder().where(
                                    SocialProfileDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                                    new WhereCondition[]{SocialProfileDao.Properties.UserId.in(userIds)}
                            ).list();
                    for (Session profile : remoteProfiles) {
                        socialProfilesById.put(profile.getUserId(), profile);
                    }
                    items.add(timelineItem);
                }

                timelineItems.clear();
                timelineItems.addAll(items);

                // Inserts the old-content divider before the first post at or before the marker.
                // For example, a marker of 5000 with timestamps 9000, 7000, 5000 and 2000 stops at
                // index 2, and since 0 < 2 < 3 the divider goes between 7000 and 5000. If the
                // first post is already old, or only the last one is, no divider is added.
                if (snapshot.getOldContentMarkerTimestamp() != null && snapshot.getOldContentMarkerTimestamp() > 0L) {
                    //Timestamps are in reverse order, with newest posts on the top

                    int oldContentIndicatorIndex = 0;
                    for (Questionnaire timelineItem : timelineItems) {
                        Long itemTimestamp = timelineItem.getSurvey().getTimestamp();
                        if (itemTimestamp != null && itemTimestamp <= snapshot.getOldContentMarkerTimestamp()) {
                            break;
                        }
                        oldContentIndicatorIndex++;
                    }
                    if (oldContentIndicatorIndex > 0 && oldContentIndicatorIndex < timelineItems.size() - 1) {
                        timelineItems.add(oldContentIndicatorIndex, new Questionnaire(null,
                                new Event2(null, ID_OLD_CONTENT_INDICATOR, null, null, null, null, null, null, null, null, null, null, null, null, null, null)));
                    }
                }

                // No posts at all ends paging. Posts that exist but are all hidden keep paging on.
                // In every other case the value set by the paging code is kept.
                if (snapshotPosts.isEmpty()) {
                    hasMoreItems = false;
                } else if (!snapshotPosts.isEmpty() && deletedPosts.isEmpty()) {
                    hasMoreItems = true;
                }

                // The load-more row is always last. Removing the final item when paging ends, as
                // FetchPostsTask does, depends on that.
                if (hasMoreItems) {
                    timelineItems.add(new Questionnaire(null,
                            new Event2(null, ID_LOAD_MORE, null, null, null, null, null, null, null, null, null, null, null, null, null, null)));
                }

                // The adapter is created once over timelineItems. Later loads only notify it,
                // because the list was changed in place.
                if (adapter == null) {
                    adapter = new TimelineAdapter(getActivity(), R.layout.listitem_timeline_post, timelineItems);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                swipeRefresh.setRefreshing(false);

                // The banner is checked again after every load, so an outdated flag stored on the
                // snapshot shows up even when no broadcast arrived.
                if (!newActivityVisible) {
                    if (hasNewActivity()) {
                        showNewActivityButton();
                    }
                }

                // A load-more row counts as an item, so this toast only appears when paging is
                // over and no post or divider row remains.
                if (timelineItems.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.TimelineNoItems, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Failures are only logged. timelineItems may already have been cleared and partly
                // rebuilt by then, while the adapter has not been notified.
                Log.e(LOG_TAG, "Failed to load snapshot: " + ex.getMessage());
            }
        }
    }

    /**
     * Built once on the first getSnapshot call and then reused. It captures the selected event ID
     * and eventItemId as they were at that moment, so a later change to either does not change
     * which snapshot it finds.
     */
    private Query<Schedule> snapshotQuery = null;
    /**
     * Returns the single snapshot row for this timeline, or null when there is none or the lookup
     * fails. forCurrentThread() gives a Query instance for the calling thread, so the cached query
     * can be used from any thread. More than one matching row makes unique() throw DaoException;
     * all of them are then deleted, so the caller rebuilds.
     */
    private Schedule getSnapshot() {
        if (snapshotQuery == null) {
            DaoSession dao = getAppManager().getDaoSession();
            TimelineSnapshotDao snapshotDao = dao.getTimelineSnapshotDao();

            QueryBuilder<Schedule> qb = snapshotDao.queryBuilder()
                    .where(TimelineSnapshotDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()));
            // Same filter as deleteSnapshots and insertNewPost: a positive item selects that
            // item's snapshot, anything else selects the whole-event snapshot whose item is null
            // or 0.
            if (eventItemId != null && eventItemId > 0L) {
                qb.where(TimelineSnapshotDao.Properties.EventItemId.isNotNull(),
                        new WhereCondition[]{TimelineSnapshotDao.Properties.EventItemId.eq(eventItemId)});
            } else {
                qb.whereOr(TimelineSnapshotDao.Properties.EventItemId.isNull(),
                        TimelineSnapshotDao.Properties.EventItemId.eq(0L), new WhereCondition[0]);
            }

            snapshotQuery = qb.build();
        }

        Schedule snapshot = null;
        try {
            snapshot = snapshotQuery.forCurrentThread().unique();
        } catch (DaoException ex) {
            ex.printStackTrace();
            Log.e(LOG_TAG, "Timeline snapshot was not unique! Deleting all snapshots for this timeline.");
            // Deleting every matching snapshot returns the table to the zero-or-one rows that
            // unique() expects; null is still returned on this call.
            deleteSnapshots();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Failed to load snapshot: " + ex.getMessage());
        }

        return snapshot;
    }

    /**
     * Delete all existing snapshots and their data.
     */
    private void deleteSnapshots() {
        // Selects snapshots with the same filter as getSnapshot, then removes their post, comment
        // and like rows by snapshot ID before removing the snapshot rows themselves. Snapshots for
        // other events or other items are kept.
        DaoSession dao = getAppManager().getDaoSession();

        List<Schedule> snapshots;
        QueryBuilder<Schedule> qb = dao.getTimelineSnapshotDao().queryBuilder()
                .where(TimelineSnapshotDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()));
        if (eventItemId != null && eventItemId > 0L) {
            qb.where(TimelineSnapshotDao.Properties.EventItemId.isNotNull(),
                    new WhereCondition[]{TimelineSnapshotDao.Properties.EventItemId.eq(eventItemId)});
        } else {
            qb.whereOr(TimelineSnapshotDao.Properties.EventItemId.isNull(),
                    TimelineSnapshotDao.Properties.EventItemId.eq(0L), new WhereCondition[0]);
        }

        snapshots = qb.list();

        Set<Long> snapshotIds = new HashSet<Long>();
        for (Schedule snapshot : snapshots) {
            snapshotIds.add(snapshot.getId());
        }

        dao.getTimelineSnapshotPostDao().queryBuilder().where(
                TimelineSnapshotPostDao.Properties.SnapshotId.in(snapshotIds)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.getTimelineSnapshotCommentDao().queryBuilder().where(
                TimelineSnapshotCommentDao.Properties.SnapshotId.in(snapshotIds)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.getTimelineSnapshotLikeDao().queryBuilder().where(
                TimelineSnapshotLikeDao.Properties.SnapshotId.in(snapshotIds)).buildDelete().executeDeleteWithoutDetachingEntities();

        // The snapshot rows go last, after their child rows, so no post, comment or like row is
        // left pointing at a deleted snapshot.
        dao.getTimelineSnapshotDao().deleteInTx(snapshots);
    }

    /**
     * Set the new-activity flag for the selected event.
     */
    private void applyNewActivityFlag(boolean isConfirmed) {
        // Saves the flag on the current snapshot, then brings the banner in line with it. true
        // shows the banner only if hasNewActivity reads the saved true back, so with no snapshot
        // nothing appears; false hides the banner if it is visible.
        Schedule snapshot = getSnapshot();
        if (snapshot != null) {
            snapshot.setIsOutdated(isConfirmed);
            DaoSession dao = getAppManager().getDaoSession();
            dao.getTimelineSnapshotDao().update(snapshot);
        }

        if (isConfirmed && hasNewActivity()) {
            showNewActivityButton();
        } else if (!isConfirmed && newActivityVisible) {
            hideNewActivityButton();
        }
    }

    /**
     * Check whether new activity is present.
     * @return A value indicating whether new activity has been flagged on the current snapshot.
     */
    private boolean hasNewActivity() {
        // A missing snapshot or a null flag counts as no new activity.
        boolean isConfirmed = false;

        Schedule snapshot = getSnapshot();
        if (snapshot != null && snapshot.getIsOutdated() != null && snapshot.getIsOutdated()) {
            isConfirmed = true;
        }

        return isConfirmed;
    }

    /**
     * Fetch post and interaction data from the web service.
     * @param refreshType The type of refresh to perform (full refresh, load more, new activity).
     */
    void fetchTimeline(RefreshType refreshType) {
        // Starts one FetchPostsTask per call on the thread-pool executor. Calls are not merged, so
        // overlapping requests run side by side. Without a selected event, or for LOAD_MORE
        // without a snapshot, nothing is started.
        final ApplicationManager manager = getAppManager();
        final Event3 event = manager.getSelectedEvent();
        if (event == null) return;

        FetchPostsTask task = null;
        if (refreshType == RefreshType.FULL_REFRESH) {
            // A full refresh sends the item filter but no anchor and no cursor, so the first page
            // is requested.
            task = new FetchPostsTask(manager.getApplicationContext(), event.getId(), eventItemId, null, refreshType, null);
        } else if (refreshType == RefreshType.LOAD_MORE) {
            Schedule snapshot = getSnapshot();
            if (snapshot == null) {
                Log.e(LOG_TAG, "Failed to load snapshot.");
                return;
            } else {
                // LOAD_MORE anchors on the oldest post timestamp that appendEarlierActivity or
                // createSnapshot stored, and sends the cursor from the last page.
                Long parentId = snapshot.getOldestPostTimestamp();
                task = new FetchPostsTask(manager.getApplicationContext(), event.getId(), eventItemId, parentId, refreshType, nextPageCursor);
            }
        } else if (refreshType == RefreshType.NEW_ACTIVITY) {
            // NEW_ACTIVITY sends no event-item filter and puts the event's social-timeline cursor
            // in the olderThan position.
            task = new FetchPostsTask(manager.getApplicationContext(), event.getId(), null, event.getSocialTimelineCursor(), refreshType, null);
        }

        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Open the post detail activity, or show the post in the detail pane.
     * @param postId The ID of the post to open.
     */
    void openPostDetail(String postId) {
        // On a phone (isTablet() false) a separate activity is started. Otherwise the detail
        // fragment replaces the content of detailFragmentStub.
        if (!getAppManager().isTablet()) {
            Intent intent = new Intent(getActivity(), TimelinePostDetailActivity.class);
            intent.putExtra(ARG_POST_ID, postId);
            startActivity(intent);
        } else {
            TimelinePostDetailFragment newFragment = new TimelinePostDetailFragment();
            Bundle args = new Bundle();
            args.putString(ARG_POST_ID, postId);
            newFragment.setArguments(args);

            // On tablets, detailFragmentStub must exist in the hosting activity's layout. replace
            // swaps out whatever detail fragment is shown there, and commit schedules the change
            // instead of running it at once.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.detailFragmentStub, newFragment, "TimelinePostDetailFragment")
                    .commit();
        }
    }

    /**
     * Open the social profile for the user.
     * @param userId The user's social profile ID.
     */
    final void openSocialProfile(String userId) {
        if (!getAppManager().isTablet()) {
            Intent intent = new Intent(getActivity(), SocialProfileActivity.class);
            intent.putExtra(ARG_USER_ID, userId);
            startActivity(intent);
        } else {
            // An existing profile fragment found by tag is updated and refreshed in place, so
            // opening several profiles one after another keeps a single fragment rather than
            // replacing it each time.
            SocialProfileFragment existing = (SocialProfileFragment)getActivity().getSupportFragmentManager()
                    .findFragmentByTag("SocialProfileFragment");
            if (existing == null) {
                SocialProfileFragment newFragment = new SocialProfileFragment();
                Bundle args = new Bundle();
                args.putString(ARG_USER_ID, userId);
                newFragment.setArguments(args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.detailFragmentStub, newFragment, "SocialProfileFragment")
                        .commit();
            } else {
                existing.setProfileIds(null, userId);
                existing.refreshProfile();
            }
        }
    }

    /**
     * Open the event item specified.
     * @param eventItemId The ID of the event item containing details to view.
     */
    void openEventItem(long eventItemId) {
        if (getActivity() == null) return;

        DaoSession dao = getAppManager().getDaoSession();
        // The ID is looked up in sessions, then exhibitors, then speakers, stopping at the first
        // match. An ID present in both the session and exhibitor tables therefore opens as a
        // session. An ID found in none of them is only logged.
        Session2 session = dao.getSessionDao().load(eventItemId);
        Exhibitor2 exhibitor = null;
        Speaker speaker = null;
        if (session == null) {
            exhibitor = dao.getExhibitorDao().load(eventItemId);
        }
        if (session == null && exhibitor == null) {
            speaker = dao.getSpeakerDao().load(eventItemId);
        }

        if (session == null && exhibitor == null && speaker == null) {
            Log.e(LOG_TAG, "Event item not found: " + eventItemId);
        } else {
            if (!getAppManager().isTablet()) {
                Intent intent;
                if (session != null) {
                    intent = new Intent(getActivity(), SessionDetailActivity.class);
                    // The phone and tablet paths use the same extra and argument keys
                    // ("SessionID", "ExhibitorID", "SpeakerID"), so the activities and fragments
                    // read the same key.
                    intent.putExtra("SessionID", eventItemId);
                } else if (exhibitor != null) {
                    intent = new Intent(getActivity(), ExhibitorDetailActivity.class);
                    intent.putExtra("ExhibitorID", eventItemId);
                } else {
                    intent = new Intent(getActivity(), SpeakerDetailActivity.class);
                    intent.putExtra("SpeakerID", eventItemId);
                }
                startActivity(intent);
            } else {
                if (session != null) {
                    SessionDetailFragment newFragment = new SessionDetailFragment();
                    Bundle args = new Bundle();
                    args.putLong("SessionID", eventItemId);
                    newFragment.setArguments(args);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.detailFragmentStub, newFragment, "SessionDetailFragment")
                            .commit();
                } else if (exhibitor != null) {
                    ExhibitorDetailFragment newFragment = new ExhibitorDetailFragment();
                    Bundle args = new Bundle();
                    args.putLong("ExhibitorID", eventItemId);
                    newFragment.setArguments(args);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.detailFragmentStub, newFragment, "ExhibitorDetailFragment")
                            .commit();
                } else {
                    SpeakerDetailFragment newFragment = new SpeakerDetailFragment();
                    Bundle args = new Bundle();
                    args.putLong("SpeakerID", eventItemId);
                    newFragment.setArguments(args);

                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.detailFragmentStub, newFragment, "SpeakerDetailFragment")
                            .commit();
                }
            }
        }
    }


    /**
     * Open the photo viewer with the specified image URL.
     * @param imageUrl The URL of the image to load.
     */
    final void openPhotoViewer(String imageUrl) {
        if (getActivity() == null) return;

        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        intent.putExtra(ARG_IMAGE_URL, imageUrl);
        startActivity(intent);
    }

    /**
     * Open the comment compose activity.
     */
    final void composeComment(String postId){
        // Users not approved for social features get the explanation dialog and no compose screen.
        // Approved users start the compose activity with request code 1009.
        if(!AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
            showUnapprovedDialog();
            return;
        }
        Intent intent = new Intent(getActivity(), TimelineCommentComposeActivity.class);
        intent.putExtra("PostID", postId);
        startActivityForResult(intent, 1009);
    }

    /**
     * Launch the sign-in screen with the message specified.
     */
    final void openSalesPitch(String message) {
        if (getActivity() == null) return;

        Intent intent = new Intent(getActivity(), AccountSalesPitchActivity.class);
        intent.putExtra(ARG_LOGIN_MSG, message);
        startActivity(intent);
    }

    /**
     * Show a dialog explaining that the current account is not approved to use social features.
     */
    final void showUnapprovedDialog() {
        // The dialog's yes button says OK and its no button offers a status check.
        // DialogDismissListener receives the choice, and startApprovalCheck is the method in this
        // class that runs that check.
        ConfirmDialogFragment dlgUnapproved = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.DialogUnapprovedTitle));
        args.putString("message", getString(R.string.DialogUnapprovedMessageTimeline));
        args.putString("yesButtonText", getString(android.R.string.ok));
        args.putString("noButtonText", getString(R.string.DialogUnapprovedCheckStatus));
        dlgUnapproved.setArguments(args);
        dlgUnapproved.setListener(new DialogDismissListener(this));
        dlgUnapproved.show(getFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * Check whether the user is authorized to participate in social features.
     */
    final void startApprovalCheck() {
        if (getActivity() == null) return;
        if (getAppManager().getSelectedEvent() == null) return;

        // At most one check runs at a time. A running task is left alone; a finished or
        // still-pending one is replaced by a new task.
        if (approvalTask == null || !approvalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            approvalTask = new ApprovalCheckTask(getActivity(), getAppManager().getSelectedEvent().getId());
            approvalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Like the post with the specified ID, and immediately apply the changes to the view model without
     * waiting for service confirmation.
     */
    final void likePost(String postId) {

        // Applies a like at once, before the service confirms it. The in-memory row, every
        // snapshot copy of the post, and the cached post and like rows are updated first. Then the
        // adapter is notified, REFRESH_ACTION is broadcast and LikePostTask starts. If a database
        // step throws, the method returns before notifying and no request is sent, while the
        // in-memory change already made stays.
        if (getActivity() == null) return;
        if (adapter == null) return;
        if (TextUtils.isEmpty(postId)) return;

        if(!AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
            showUnapprovedDialog();
            return;
        }

        DaoSession dao = getAppManager().getDaoSession();

        Schedule snapshot = getSnapshot();
        if (snapshot == null) {
            Log.e(LOG_TAG, "Failed to like post, unable to find snapshot");
        } else {
            try {
                for (Questionnaire item : this.timelineItems) {
                    // Sentinel rows carry their sentinel strings as post IDs, so they never match;
                    // only the first matching row is changed.
                    if (!item.getSurvey().getPostId().equals(postId)) continue;
                    Event2 post = item.getSurvey();
                    post.setLikedByUser(true);
                    // A null count is treated as 0, so it becomes 1. Otherwise it goes up by one,
                    // for example from 4 to 5.
                    if (post.getLikesCount() == null) {
                        post.setLikesCount(1);
                    } else {
                        post.setLikesCount(post.getLikesCount() + 1);
                    }
                    break;
                }

                TimelineSnapshotPostDao snapshotPostDao = dao.getTimelineSnapshotPostDao();
                List<Event2> posts = snapshotPostDao
                        .queryBuilder()
                        .where(TimelineSnapshotPostDao.Properties.PostId.eq(postId))
                        .list();
                // Despite its name this set collects snapshot IDs, one per snapshot holding the
                // post, and a like row is added for each of them below.
                Set<Long> timestamps = new HashSet<Long>();
                for (Event2 post : posts) {
                    timestamps.add(post.getSnapshotId());
                    post.setLikedByUser(true);
                    if (post.getLikesCount() == null) {
                        post.setLikesCount(1);
                    } else {
                        post.setLikesCount(post.getLikesCount() + 1);
                    }
                }
                // Every snapshot copy of the post gets the same change, so another snapshot for
                // this event, such as a filtered one, shows the like when it is loaded.
                snapshotPostDao.insertOrReplaceInTx(posts);

                TimelinePostDao postDao = dao.getTimelinePostDao();
                Event cachedPost = postDao.queryBuilder()
                        .where(TimelinePostDao.Properties.Id.eq(postId))
                        .unique();
                if (cachedPost != null) {
                    cachedPost.setLikedByUser(true);
                    if (cachedPost.getLikesCount() == null) {
                        cachedPost.setLikesCount(1);
                    } else {
                        cachedPost.setLikesCount(cachedPost.getLikesCount() + 1);
                    }

                    postDao.update(cachedPost);
                } else {
                    Log.e(LOG_TAG, "Could not find saved TimelinePost in order to like it");
                }

                if (getActivity() != null) {
                    Details accountInfo = AccountManager.getInstance().getAccountInfo(getActivity());
                    if (accountInfo != null) {
                        // The user's profile row supplies the ID stored on the new like rows.
                        // Without account info or a profile, no like rows are written, though the
                        // post counts above were already changed.
                        UserProfile userProfile = dao.getUserProfileDao().load(accountInfo.getUserId());
                        if (userProfile != null) {
                            List<Feedback> newLikes = new ArrayList<Feedback>();
                            for (Long timestamp : timestamps) {
                                newLikes.add(new Feedback(null, timestamp, postId, userProfile.getId()));
                            }

                            TimelineSnapshotLikeDao snapshotLikeDao = dao.getTimelineSnapshotLikeDao();
                            snapshotLikeDao.insertOrReplaceInTx(newLikes);

                            TimelineLikeDao likeDao = dao.getTimelineLikeDao();
                            // The cached like row is written alongside the snapshot rows, so a
                            // snapshot rebuilt from the cache keeps the like.
                            likeDao.insertOrReplace(new Track(null, postId, userProfile.getId()));
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Failed to update database records with like status: " + ex.getMessage());
                return;
            }

            adapter.notifyDataSetChanged();
            // Sends REFRESH_ACTION with the event ID, the action TimelineUpdateReceiver is
            // registered for.
            getAppManager().broadcastResult(REFRESH_ACTION, getAppManager().getSelectedEvent().getId(), true);

            startLikeTask(postId);
        }
    }

    /**
     * Start the async task to like the post with the specified ID
     */
    private void startLikeTask(String postId) {
        // Each like starts its own task, so a quick second like is still sent.
        new LikePostTask(getActivity(), postId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Unlike the post with the specified ID, and immediately apply the changes to the view model
     * without waiting for service confirmation.
     */
    final void unlikePost(String postId) {
        if (getActivity() == null) return;
        if (adapter == null) return;
        if (TextUtils.isEmpty(postId)) return;

        if(!AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
            showUnapprovedDialog();
            return;
        }

        DaoSession dao = getAppManager().getDaoSession();

        Schedule snapshot = getSnapshot();
        if (snapshot == null) {
            Log.e(LOG_TAG, "Failed to like post, unable to find snapshot");
        } else {
            try {
                for (Questionnaire item : this.timelineItems) {
                    if (!item.getSurvey().getPostId().equals(postId)) continue;
                    Event2 post = item.getSurvey();
                    post.setLikedByUser(false);
                    // The count never goes below 0. For example, a null count or 0 becomes 0, and
                    // 3 becomes 2.
                    if (post.getLikesCount() == null || post.getLikesCount() <= 0) {
                        post.setLikesCount(0);
                    } else {
                        post.setLikesCount(post.getLikesCount() - 1);
                    }
                    break;
                }

                TimelineSnapshotPostDao snapshotPostDao = dao.getTimelineSnapshotPostDao();
                List<Event2> posts = snapshotPostDao
                        .queryBuilder()
                        .where(TimelineSnapshotPostDao.Properties.PostId.eq(postId))
                        .list();
                Set<Long> eventIds = new HashSet<Long>();
                for (Event2 post : posts) {
                    eventIds.add(post.getSnapshotId());
                    post.setLikedByUser(false);
                    if (post.getLikesCount() == null || post.getLikesCount() <= 0) {
                        post.setLikesCount(0);
                    } else {
                        post.setLikesCount(post.getLikesCount() - 1);
                    }
                }
                snapshotPostDao.insertOrReplaceInTx(posts);

                TimelinePostDao postDao = dao.getTimelinePostDao();
                Event cachedPost = postDao.queryBuilder()
                        .where(TimelinePostDao.Properties.Id.eq(postId))
                        .unique();
                if (cachedPost != null) {
                    cachedPost.setLikedByUser(false);
                    if (cachedPost.getLikesCount() == null || cachedPost.getLikesCount() <= 0) {
                        cachedPost.setLikesCount(0);
                    } else {
                        cachedPost.setLikesCount(cachedPost.getLikesCount() - 1);
                    }

                    postDao.update(cachedPost);
                } else {
                    Log.e(LOG_TAG, "Could not find saved TimelinePost in order to unlike it");
                }

                if (getActivity() != null) {
                    Details accountInfo = AccountManager.getInstance().getAccountInfo(getActivity());
                    if (accountInfo != null) {
                        TimelineSnapshotLikeDao snapshotLikeDao = dao.getTimelineSnapshotLikeDao();
                        // Removes this user's like rows for the post from every snapshot at once,
                        // because the query filters only by post ID and user ID, not by snapshot.
                        snapshotLikeDao.deleteInTx(snapshotLikeDao
                                .queryBuilder()
                                .where(TimelineSnapshotLikeDao.Properties.SnapshotPostId.eq(postId),
                                        new WhereCondition[]{TimelineSnapshotLikeDao.Properties.UserId.eq(accountInfo.getUserId())})
                                .list());

                        TimelineLikeDao likeDao = dao.getTimelineLikeDao();
                        // Only the current user's cached like for the post is deleted.
                        Track cachedLike = likeDao.queryBuilder().where(TimelineLikeDao.Properties.TimelinePostId.eq(postId),
                                new WhereCondition[]{TimelineLikeDao.Properties.UserId.eq(accountInfo.getUserId())}).unique();
                        if (cachedLike != null) {
                            likeDao.delete(cachedLike);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Failed to update database records with like status: " + ex.getMessage());
                return;
            }

            adapter.notifyDataSetChanged();
            getAppManager().broadcastResult(REFRESH_ACTION, getAppManager().getSelectedEvent().getId(), true);

            startUnlikeTask(postId);
        }
    }

    /**
     * Initiate the async task to unlike the post with the specified ID.
     */
    private void startUnlikeTask(String postId) {
        // Starts a new task for each call, like startLikeTask, so a quick second toggle sends its
        // own request.
        new UnlikePostTask(getActivity(), postId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Open the content flagging activity.
     */
    final void openReportContent(String contentId, String contentType, String theUserId, String contentTitle) {
        // The four extras give ReportContentActivity the content ID, its type, its author and a
        // title. Comment flags and post flags both pass through here.
        if (getActivity() == null) return;

        Intent intent = new Intent(getActivity(), ReportContentActivity.class);
        intent.putExtra(ARG_CONTENT_ID, contentId);
        intent.putExtra(ARG_CONTENT_TYPE, contentType);
        intent.putExtra(ARG_USER_ID, theUserId);
        intent.putExtra(ARG_CONTENT_TITLE, contentTitle);
        startActivity(intent);
    }

    /**
     * Animate the button for showing new posts to the top of the feed.
     */
    private void showNewActivityButton() {
        if (getActivity() == null) return;
        if (newActivityVisible) return;

        final float hiddenTranslation = CommonTools.dipToPixels(getActivity(), 200) * -1;

        // The click listener is attached only while the banner is shown; hideNewActivityButton
        // sets it to null.
        newActivityButtonContainer.setOnClickListener(new RetryClickListener4(this));
        newActivityButtonContainer.setVisibility(View.VISIBLE);
        // The flag is set before the animation starts, so calls made while it runs return early
        // instead of starting a second one.
        newActivityVisible = true;
        newActivityButtonContainer.setTranslationY(hiddenTranslation);
        // Slides the container from its hidden offset (the value from CommonTools.dipToPixels for
        // 200, negated so it lies above its resting place) down to 0 over 500 ms with a fast-out,
        // slow-in curve.
        ObjectAnimator animator = ObjectAnimator.ofFloat(newActivityButtonContainer, View.TRANSLATION_Y,
                hiddenTranslation, 0);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setDuration(500L);
        animator.start();
    }

    /**
     * Animate the button for showing new posts away from the top of the feed.
     */
    private void hideNewActivityButton() {
        if (getActivity() == null) return;
        if (!newActivityVisible) return;

        final float hiddenTranslation = CommonTools.dipToPixels(getActivity(), 200) * -1;

        // Clearing the listener first stops a tap during the slide-out from acting on a banner
        // that is already being dismissed.
        newActivityButtonContainer.setOnClickListener(null);
        newActivityButtonContainer.setVisibility(View.VISIBLE);
        newActivityVisible = false;
        // Slides from 0 up to the hidden offset. The container stays VISIBLE while it moves, and
        // HideOnAnimationEndListener runs when the animation ends.
        newActivityButtonContainer.setTranslationY(hiddenTranslation);
        ObjectAnimator animator = ObjectAnimator.ofFloat(newActivityButtonContainer, View.TRANSLATION_Y,
                0, hiddenTranslation);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.setDuration(500L);
        animator.addListener(new HideOnAnimationEndListener(this));
        animator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results that carry data are handled, and only request code 1008 is acted
        // on: it hands the returned post ID to insertNewPost.
        if (resultCode == Activity.RESULT_OK) {
            if ((data != null)) {
                String thePostId;
                switch (requestCode) {
                    case 1008:
                        thePostId = data.getStringExtra("PostID");
                        insertNewPost(thePostId);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.timeline, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem selectedItem) {

        return super.onOptionsItemSelected(selectedItem);
    }

    /**
     * Holds the child views of one row so that recycled rows skip findViewById. It is stored on
     * the row's root under the R.id.viewHolder tag.
     */
    private static class ViewHolder {

        CardView card;
        LinearLayout cardContainer;
        LinearLayout likeButtonContainer;
        LinearLayout commentButtonContainer;

        AvatarLayout authorPhoto;
        AvatarLayout comment1Photo;
        AvatarLayout comment2Photo;

        TextView authorName;
        TextView timestamp;
        TextView taggedContent;
        TextView content;
        TextView likeLabel;
        TextView likeTotal;
        TextView commentLabel;
        TextView commentTotal;
        TextView comment1Content;
        TextView comment1Timestamp;
        TextView comment2Content;
        TextView comment2Timestamp;
        TextView oldContentIndicator;

        ImageView photoContent;
        ImageView likeButton;
        ImageView likeButtonBackground;
        ImageView commentButton;
        ImageView commentButtonBackground;
        ImageView flag;
        ImageView comment1Flag;
        ImageView comment2Flag;

        RelativeLayout comment1Layout;
        RelativeLayout comment2Layout;
        View interactionsTopDivider;
        View interactionsBottomDivider;

        ProgressBar progressBar;
    }

    /**
     * Draws timelineItems. Each row is a FrameLayout wrapping the inflated item layout and shows a
     * load-more progress bar, an old-content banner or a post card with up to two comments. At
     * bind time it reads the fragment's drawables, sizes, theme color, login state and
     * socialProfilesById, so a change to any of them shows after notifyDataSetChanged.
     */
    class TimelineAdapter extends ArrayAdapter<Questionnaire> {

        final TimelineFragment fragment = TimelineFragment.this;
        private Context context;
        private final int itemLayoutRes;
        public String selectedPostId = null;

        private LayoutInflater inflater;
        /**
         * Shared across rows and reset with setLength(0) before each comment. getView runs on the
         * UI thread only, so rows never build into it at the same time.
         */
        private StringBuilder htmlBuilder;

        public TimelineAdapter(Context context, int layoutResourceId, ArrayList<Questionnaire> items) {
            super(context, layoutResourceId, items);

            this.context = context;
            this.itemLayoutRes = layoutResourceId;
            inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            htmlBuilder = new StringBuilder();

        }

        /**
         * Only rows with a real post ID can be clicked. Items with a null wrapper, no post, an
         * empty ID or either sentinel ID are disabled.
         */
        @Override
        public boolean isEnabled(int position) {
            boolean isEnabled = false;

            Questionnaire container = getItem(position);
            if (container != null && container.getSurvey() != null) {
                String postId = container.getSurvey().getPostId();
                isEnabled = !TextUtils.isEmpty(postId) &&
                        !postId.equals(ID_LOAD_MORE) &&
                        !postId.equals(ID_OLD_CONTENT_INDICATOR);
            }

            return isEnabled;
        }

        @Override
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            // One timestamp per bind. It is the reference point for relative times and the upper
            // limit for post times ahead of the device clock.
            long now = new Date().getTime();

            Questionnaire timelineItem ;
            Event2 post ;
            List<Sponsor> comments ;

            // A failed item lookup is logged locally and to Crashlytics, and a plain empty View is
            // returned instead of crashing the list.
            try {
                timelineItem = getItem(position);
                post = timelineItem.getSurvey();
                comments = timelineItem.getQuestions();
            } catch (NullPointerException npe) {
                Log.e("TimelineFrag$Adapter", "List item was null (position: " + position + ")");
                com.crashlytics.android.Crashlytics.log(6, "TimelineFrag$Adapter", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");

                if (getActivity() != null) {
                    return new View(getActivity());
                } else {
                    return new View(getAppManager().getApplicationContext());
                }
            } catch (IndexOutOfBoundsException ioobe) {
                Log.e("TimelineFrag$Adapter", "Index out of bounds: " + ioobe.getMessage());
                com.crashlytics.android.Crashlytics.log(6, "TimelineFrag$Adapter", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + getCount() + ")");

                if (getActivity() != null) {
                    return new View(getActivity());
                } else {
                    return new View(getAppManager().getApplicationContext());
                }
            } catch (Exception ex) {
                Log.e("TimelineFrag$Adapter", "Unknown exception: " + ex.getMessage());
                if (ex.getMessage() == null) ex.printStackTrace();
                com.crashlytics.android.Crashlytics.log(6, "TimelineFrag$Adapter", "Unrecognized exception when attempting to load list item from backing array: " + ex.getMessage());

                if (getActivity() != null) {
                    return new View(getActivity());
                } else {
                    return new View(getAppManager().getApplicationContext());
                }
            }


            CardView card;
            LinearLayout cardContainer;

            AvatarLayout authorPhoto;
            TextView authorName;
            TextView timestamp;
            ImageView flag;

            TextView taggedContent;
            TextView content;
            ImageView photoContent;

            LinearLayout likeButtonContainer;
            ImageView likeButton;
            ImageView likeButtonBackground;
            TextView likeLabel;
            TextView likeTotal;

            LinearLayout commentButtonContainer;
            ImageView commentButton;
            ImageView commentButtonBackground;
            TextView commentLabel;
            TextView commentTotal;

            RelativeLayout comment1Layout;
            AvatarLayout comment1Photo;
            TextView comment1Content;
            TextView comment1Timestamp;
            ImageView comment1Flag;

            RelativeLayout comment2Layout;
            AvatarLayout comment2Photo;
            TextView comment2Content;
            TextView comment2Timestamp;
            ImageView comment2Flag;

            TextView oldContentIndicator;
            View interactionsTopDivider;
            View interactionsBottomDivider;
            ProgressBar progressBar;

            FrameLayout root;
            // A new row wraps the item layout in a FrameLayout (attachToRoot true), and a recycled
            // row is cast back to FrameLayout. The list therefore always expects FrameLayout rows
            // from this method.
            if (convertView == null) {
                root = new FrameLayout(getContext());
                inflater.inflate(itemLayoutRes, root, true);
            } else {
                root = (FrameLayout)convertView;
            }

            // A row that has a holder reuses its cached views. A new row looks up its views once
            // and stores them in a holder on the root.
            if (root.getTag(R.id.viewHolder) != null) {
                ViewHolder holder = (ViewHolder)root.getTag(R.id.viewHolder);

                card = holder.card;
                cardContainer = holder.cardContainer;

                authorPhoto = holder.authorPhoto;
                authorName = holder.authorName;
                timestamp = holder.timestamp;

                taggedContent = holder.taggedContent;
                content = holder.content;
                photoContent = holder.photoContent;
                flag = holder.flag;

                likeButtonContainer = holder.likeButtonContainer;
                likeButton = holder.likeButton;
                likeButtonBackground = holder.likeButtonBackground;
                commentButtonContainer = holder.commentButtonContainer;
                commentButton = holder.commentButton;
                commentButtonBackground = holder.commentButtonBackground;
                likeLabel = holder.likeLabel;
                likeTotal = holder.likeTotal;
                commentLabel = holder.commentLabel;
                commentTotal = holder.commentTotal;

                comment1Layout = holder.comment1Layout;
                comment2Layout = holder.comment2Layout;
                comment1Photo = holder.comment1Photo;
                comment1Content = holder.comment1Content;
                comment1Timestamp = holder.comment1Timestamp;
                comment1Flag = holder.comment1Flag;
                comment2Photo = holder.comment2Photo;
                comment2Content = holder.comment2Content;
                comment2Timestamp = holder.comment2Timestamp;
                comment2Flag = holder.comment2Flag;
                interactionsTopDivider = holder.interactionsTopDivider;
                interactionsBottomDivider = holder.interactionsBottomDivider;
                oldContentIndicator = holder.oldContentIndicator;
                progressBar = holder.progressBar;
            } else {
                card = (CardView)root.findViewById(R.id.card);
                cardContainer = (LinearLayout)root.findViewById(R.id.cardContainer);

                authorPhoto = (AvatarLayout)root.findViewById(R.id.authorPhoto);
                authorName = (TextView)root.findViewById(R.id.authorName);
                timestamp = (TextView)root.findViewById(R.id.timestamp);

                taggedContent = (TextView)root.findViewById(R.id.taggedContent);
                content = (TextView)root.findViewById(R.id.content);
                photoContent = (ImageView)root.findViewById(R.id.photoContent);
                flag = (ImageView)root.findViewById(R.id.flag);

                likeButtonContainer = (LinearLayout)root.findViewById(R.id.likeButtonContainer);
                likeButton = (ImageView)root.findViewById(R.id.likeButton);
                likeButtonBackground = (ImageView)root.findViewById(R.id.likeButtonBackground);
                commentButtonContainer = (LinearLayout)root.findViewById(R.id.commentButtonContainer);
                commentButton = (ImageView)root.findViewById(R.id.commentButton);
                commentButtonBackground = (ImageView)root.findViewById(R.id.commentButtonBackground);
                likeLabel = (TextView)root.findViewById(R.id.likeLabel);
                likeTotal = (TextView)root.findViewById(R.id.likeTotal);
                commentLabel = (TextView)root.findViewById(R.id.commentLabel);
                commentTotal = (TextView)root.findViewById(R.id.commentTotal);

                comment1Layout = (RelativeLayout)root.findViewById(R.id.comment1);
                comment2Layout = (RelativeLayout)root.findViewById(R.id.comment2);
                comment1Photo = (AvatarLayout)comment1Layout.findViewById(R.id.photo);
                comment1Content = (TextView)comment1Layout.findViewById(R.id.content);
                comment1Timestamp = (TextView)comment1Layout.findViewById(R.id.timestamp);
                comment1Flag = (ImageView) comment1Layout.findViewById(R.id.flag);
                comment2Photo = (AvatarLayout)comment2Layout.findViewById(R.id.photo);
                comment2Content = (TextView)comment2Layout.findViewById(R.id.content);
                comment2Timestamp = (TextView)comment2Layout.findViewById(R.id.timestamp);
                comment2Flag = (ImageView) comment2Layout.findViewById(R.id.flag);

                interactionsTopDivider = root.findViewById(R.id.interactionsTopDivider);
                interactionsBottomDivider = root.findViewById(R.id.interactionsBottomDivider);

                oldContentIndicator = (TextView)root.findViewById(R.id.oldContentIndicator);
                progressBar = (ProgressBar)root.findViewById(R.id.progress);


                ViewHolder holder = new ViewHolder();

                holder.card = card;
                holder.cardContainer = cardContainer;

                holder.authorPhoto = authorPhoto;
                holder.authorName = authorName;
                holder.timestamp = timestamp;

                holder.taggedContent = taggedContent;
                holder.content = content;
                holder.photoContent = photoContent;
                holder.flag = flag;

                holder.likeButtonContainer = likeButtonContainer;
                holder.likeButton = likeButton;
                holder.likeButtonBackground = likeButtonBackground;
                holder.commentButtonContainer = commentButtonContainer;
                holder.commentButton = commentButton;
                holder.commentButtonBackground = commentButtonBackground;
                holder.likeLabel = likeLabel;
                holder.likeTotal = likeTotal;
                holder.commentLabel = commentLabel;
                holder.commentTotal = commentTotal;

                holder.comment1Layout = comment1Layout;
                holder.comment2Layout = comment2Layout;
                holder.comment1Photo = comment1Photo;
                holder.comment1Content = comment1Content;
                holder.comment1Timestamp = comment1Timestamp;
                holder.comment1Flag = comment1Flag;
                holder.comment2Photo = comment2Photo;
                holder.comment2Content = comment2Content;
                holder.comment2Timestamp = comment2Timestamp;
                holder.comment2Flag = comment2Flag;
                holder.interactionsTopDivider = interactionsTopDivider;
                holder.interactionsBottomDivider = interactionsBottomDivider;
                holder.oldContentIndicator = oldContentIndicator;
                holder.progressBar = progressBar;

                root.setTag(R.id.viewHolder, holder);
            }

            // With a null post the row is returned as it is, showing whatever content it held
            // before.
            if (post != null) {
                String postId = post.getPostId();
                post.getSnapshotId();

                // For sentinel rows the card is hidden and only the progress bar or the
                // old-content banner is shown.
                if (postId.equals(ID_LOAD_MORE)) {
                    // Hide post details and show progress bar until content loads.
                    progressBar.setVisibility(View.VISIBLE);
                    card.setVisibility(View.GONE);
                } else if (postId.equals(ID_OLD_CONTENT_INDICATOR)) {
                    // Show indicator for old timeline content.
                    oldContentIndicator.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    card.setVisibility(View.GONE);
                } else {
                    // Hide progress bar and old-content indicator.
                    progressBar.setVisibility(View.GONE);
                    oldContentIndicator.setVisibility(View.GONE);

                    Session authorSocialProfile;
                    authorSocialProfile = socialProfilesById.get(post.getUserId());
                    // A post whose author profile is missing from socialProfilesById is hidden
                    // rather than drawn without a name or photo.
                    if (authorSocialProfile == null) {
                        Log.e("TimelineFrag$Adapter", "Missing social profile ID " + post.getUserId() + " for post " + postId);
                        card.setVisibility(View.GONE);
                    } else {
                        // Post is valid.
                        card.setVisibility(View.VISIBLE);
                        // The post ID is set as the row tag so the list's item click listener can
                        // find the post from the row.
                        root.setTag(R.id.postId, postId);

                        // Post details.
                        authorPhoto.setAvatarUrlAndName(authorSocialProfile.getPictureUrl(), authorSocialProfile.getGivenName(), authorSocialProfile.getFamilyName(), authorPhotoSize, authorInitialsTextSize, AccountManager.getInstance().isFavoriteProfile(authorSocialProfile.getUserId()));
                        authorPhoto.setTag(R.id.userId, authorSocialProfile.getUserId());
                        authorPhoto.setOnClickListener(new UserTagClickListener(this));
                        authorName.setText(authorSocialProfile.getGivenName() + " " + authorSocialProfile.getFamilyName());
                        authorName.setTag(R.id.userId, authorSocialProfile.getUserId());
                        authorName.setOnClickListener(new ProfileClickListener(this));
                        long postTime = post.getPostedOn().getTime();
                        // A post time ahead of the device clock is clamped to now, so it is
                        // formatted as if posted at that moment. The 1000 ms minimum resolution
                        // lets seconds be shown.
                        timestamp.setText(DateUtils.getRelativeTimeSpanString(postTime > now ? now : postTime, now, 1000, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE));

                        // An untagged post makes the tag label INVISIBLE rather than GONE, so the
                        // header keeps its height.
                        if(!TextUtils.isEmpty(post.getEventItemName())) {
                            taggedContent.setText(post.getEventItemName());
                            taggedContent.setTextColor(themeColor);
                            taggedContent.setTag(R.id.eventItemId, post.getEventItemId());
                            taggedContent.setOnClickListener(new EventItemClickListener(this));
                            taggedContent.setVisibility(View.VISIBLE);
                        } else {
                            taggedContent.setVisibility(View.INVISIBLE);
                        }

                        if (!TextUtils.isEmpty(post.getContent())) {
                            content.setText(post.getContent());
                            content.setVisibility(View.VISIBLE);
                        } else {
                            content.setVisibility(View.GONE);
                        }

                        // The image is requested at the list's width, or at
                        // CommonTools.dipToPixels(context, 320) before layout gives a width, with
                        // height set to half of that. For example, a width of 1080 adds
                        // "?maxWidth=1080&maxHeight=540" to the photo URL. The tap handler keeps
                        // the plain URL.
                        if (!TextUtils.isEmpty(post.getPhotoUrl())) {
                            int preferredWidth = parent.getWidth();
                            if (preferredWidth == 0) {
                                preferredWidth = (int)CommonTools.dipToPixels(context, 320);
                            }
                            int preferredHeight = preferredWidth / 2;

                            PicassoProvider.getPicasso(getActivity().getApplicationContext())
                                    .load(post.getPhotoUrl() + "?maxWidth=" + preferredWidth + "&maxHeight=" + preferredHeight)
                                    .error(R.drawable.image_loading_failed)
                                    .placeholder(R.drawable.photo_loading_placeholder)
                                    .into(photoContent);
                            photoContent.setTag(R.id.url, post.getPhotoUrl());
                            photoContent.setOnClickListener(new OpenUrlClickListener(this));
                            photoContent.setVisibility(View.VISIBLE);
                        } else {
                            photoContent.setVisibility(View.GONE);
                        }

                        // Moderation menu.
                        if (!isLoggedIn || TextUtils.isEmpty(currentUserId) || !authorSocialProfile.getUserId().equals(currentUserId)) {
                            // Reached when the user is not logged in, has no stored user ID, or is
                            // not the author. The flag then shows unless the post is marked
                            // removed; on the user's own posts it stays hidden.
                            if (post.getIsRemoved() == null || !post.getIsRemoved()) {
                                flag.setVisibility(View.VISIBLE);
                            } else {
                                // This may not happen, since removed posts aren't visible.
                                flag.setVisibility(View.GONE);
                            }
                        } else {
                            flag.setVisibility(View.GONE);
                        }

                        // The flag listener is attached whether or not the flag is visible, and it
                        // receives the post ID and the author's profile.
                        flag.setOnClickListener(new ShareClickListener(this, postId, authorSocialProfile));

                        // Like button.
                        if (isLoggedIn && AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
                            // In this branch the user is logged in and approved for the event. A
                            // post already liked gets the white icon, the filled background and
                            // PostDetailClickListener; any other post gets the outlined look and
                            // PostActionClickListener.
                            if (post.getLikedByUser() != null && post.getLikedByUser()) {
                                likeButton.setImageDrawable(likeIconSelected);
                                likeButtonBackground.setImageDrawable(actionBackgroundOn);
                                likeButtonContainer.setOnClickListener(new PostDetailClickListener(this));
                            } else {
                                likeButton.setImageDrawable(likeIcon);
                                likeButtonBackground.setImageDrawable(actionBackgroundOff);
                                likeButtonContainer.setOnClickListener(new PostActionClickListener(this));
                            }
                        } else {
                            // Logged-out or unapproved users always see the outlined icon, and
                            // taps go to LikeCommentClickListener.
                            likeButton.setImageDrawable(likeIcon);
                            likeButtonBackground.setImageDrawable(actionBackgroundOff);
                            likeButtonContainer.setOnClickListener(new LikeCommentClickListener(this));
                        }
                        likeLabel.setTextColor(themeColor);
                        likeTotal.setTextColor(themeColor);
                        likeButtonContainer.setTag(R.id.postId, postId);
                        // Fills the "[n]" placeholder of the shared total string with the like
                        // count.
                        likeTotal.setText(getString(R.string.TimelinePostInteractionTotal).replace(
                                "[n]", String.valueOf(post.getLikesCount())
                        ));

                        // Comment button.
                        if (isLoggedIn && AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
                            // Logged-in, approved users get a ContentActionClickListener that
                            // holds the post ID; everyone else gets LikeClickListener. The icon
                            // and background are the same in both cases.
                            commentButton.setImageDrawable(commentIcon);
                            commentButtonBackground.setImageDrawable(actionBackgroundOff);
                            commentButtonContainer.setOnClickListener(new ContentActionClickListener(this, postId));
                        } else {
                            commentButton.setImageDrawable(commentIcon);
                            commentButtonBackground.setImageDrawable(actionBackgroundOff);
                            commentButtonContainer.setOnClickListener(new LikeClickListener(this));
                        }
                        commentLabel.setTextColor(themeColor);
                        commentTotal.setTextColor(themeColor);
                        commentButtonContainer.setTag(R.id.postId, postId);
                        // The total shows the score, which is the full number of visible comments,
                        // not only the two shown below.
                        commentTotal.setText(getString(R.string.TimelinePostInteractionTotal).replace(
                                "[n]", comments != null ? String.valueOf(timelineItem.getScore()) : "0"
                        ));

                        // The first comment shows only when its author's profile is loaded.
                        // Otherwise only the comment layout is hidden, and the bottom divider
                        // keeps whatever visibility the recycled row had.
                        if (comments != null && comments.size() > 0) {
                            Sponsor comment1 = comments.get(0);
                            Session authorProfile1 = socialProfilesById.get(comment1.getUserId());
                            if (authorProfile1 == null) {
                                Log.e("TimelineFrag$Adapter", "Missing social profile ID " + comment1.getUserId() + " for comment ID " + comment1.getCommentId());
                                comment1Layout.setVisibility(View.GONE);
                            } else {
                                // Show first comment
                                comment1Layout.setVisibility(View.VISIBLE);
                                comment1Photo.setAvatarUrlAndName(authorProfile1.getPictureUrl(), authorProfile1.getGivenName(), authorProfile1.getFamilyName(), commentPhotoSize, commentInitialsTextSize, AccountManager.getInstance().isFavoriteProfile(authorProfile1.getUserId()));
                                comment1Photo.setTag(R.id.userId, authorProfile1.getUserId());
                                comment1Photo.setOnClickListener(new UserNameClickListener(this));
                                htmlBuilder.setLength(0);
                                // Names and comment text are HTML-escaped before the bold markup
                                // is added, so user text is shown literally rather than read as
                                // markup. String.valueOf turns a null part into the text "null".
                                htmlBuilder.append("<b>").append(TextUtils.htmlEncode(String.valueOf(authorProfile1.getGivenName()))).append(" ").append(TextUtils.htmlEncode(String.valueOf(authorProfile1.getFamilyName()))).append(":</b> ").append(TextUtils.htmlEncode(String.valueOf(comment1.getContent())));
                                comment1Content.setText(Html.fromHtml(htmlBuilder.toString()));
                                comment1Timestamp.setText(DateUtils.getRelativeTimeSpanString(comment1.getPostedOn().getTime(), now, 1000, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE));
                                comment1Layout.setTag(R.id.postId, postId);
                                comment1Layout.setOnClickListener(new PostOpenClickListener(this));

                                // Same flag rule as for the post: the flag shows on other users'
                                // comments, or whenever nobody is logged in, unless the comment is
                                // marked removed.
                                if (!isLoggedIn || TextUtils.isEmpty(currentUserId) || !comment1.getUserId().equals(currentUserId)) {
                                    if (comment1.getIsRemoved() == null || !comment1.getIsRemoved()) {
                                        comment1Flag.setVisibility(View.VISIBLE);
                                    } else {
                                        // This may not happen, since removed comments aren't visible.
                                        comment1Flag.setVisibility(View.GONE);
                                    }
                                } else {
                                    comment1Flag.setVisibility(View.GONE);
                                }

                                comment1Flag.setOnClickListener(new ReportCommentClickListener(this, comment1));

                                interactionsBottomDivider.setVisibility(View.VISIBLE);
                            }
                        } else {
                            comment1Layout.setVisibility(View.GONE);
                            interactionsBottomDivider.setVisibility(View.GONE);
                        }

                        // The second comment follows the same rules as the first. When it is
                        // missing, only its own layout is hidden, because the bottom divider is
                        // controlled by the first comment.
                        if (comments != null && comments.size() > 1) {
                            Sponsor comment2 = comments.get(1);
                            Session authorProfile2 = socialProfilesById.get(comment2.getUserId());
                            if (authorProfile2 == null) {
                                Log.e("TimelineFrag$Adapter", "Missing social profile ID " + comment2.getUserId() + " for comment ID " + comment2.getCommentId());
                                comment2Layout.setVisibility(View.GONE);
                            } else {
                                // Show second comment
                                comment2Layout.setVisibility(View.VISIBLE);
                                comment2Photo.setAvatarUrlAndName(authorProfile2.getPictureUrl(), authorProfile2.getGivenName(), authorProfile2.getFamilyName(), commentPhotoSize, commentInitialsTextSize, AccountManager.getInstance().isFavoriteProfile(authorProfile2.getUserId()));
                                comment2Photo.setTag(R.id.userId, authorProfile2.getUserId());
                                comment2Photo.setOnClickListener(new AuthorClickListener(this));
                                htmlBuilder.setLength(0);
                                htmlBuilder.append("<b>").append(TextUtils.htmlEncode(String.valueOf(authorProfile2.getGivenName()))).append(" ").append(TextUtils.htmlEncode(String.valueOf(authorProfile2.getFamilyName()))).append(":</b> ").append(TextUtils.htmlEncode(String.valueOf(comment2.getContent())));
                                comment2Content.setText(Html.fromHtml(htmlBuilder.toString()));
                                comment2Timestamp.setText(DateUtils.getRelativeTimeSpanString(comment2.getPostedOn().getTime(), now, 1000, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NUMERIC_DATE));
                                comment2Layout.setTag(R.id.postId, postId);
                                comment2Layout.setOnClickListener(new PostLinkClickListener(this));

                                if (!isLoggedIn || TextUtils.isEmpty(currentUserId) || !comment2.getUserId().equals(currentUserId)) {
                                    if (comment2.getIsRemoved() == null || !comment2.getIsRemoved()) {
                                        comment2Flag.setVisibility(View.VISIBLE);
                                    } else {
                                        // This may not happen, since removed comments aren't visible.
                                        comment2Flag.setVisibility(View.GONE);
                                    }
                                } else {
                                    comment2Flag.setVisibility(View.GONE);
                                }

                                comment2Flag.setOnClickListener(new ReportPostClickListener(this, comment2));

                                interactionsBottomDivider.setVisibility(View.VISIBLE);
                            }
                        } else {
                            comment2Layout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            return root;
        }
    }

    /**
     * Each type turns on exactly one of the three flags that FetchPostsTask passes to
     * pullTimeline, and each is handled differently in onPostExecute.
     */
    enum RefreshType {
        NEW_ACTIVITY,
        LOAD_MORE,
        FULL_REFRESH
    }

    /**
     * Calls the timeline service in doInBackground, off the UI thread. onPostExecute runs on the
     * UI thread and changes the fragment's fields and snapshot directly. The task holds the
     * fragment through its enclosing-instance reference.
     */
    private class FetchPostsTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private Long eventId;
        private Long eventItemId;
        private Long olderThan;
        private RefreshType type;
        private String pageCursor;

        public FetchPostsTask(@NonNull Context context, @NonNull Long eventId, @Nullable Long eventItemId, @Nullable Long olderThan, @NonNull RefreshType type, @Nullable String pageCursor) {
            this.context = context;
            this.eventId = eventId;
            this.eventItemId = eventItemId;
            this.olderThan = olderThan;
            this.type = type;
            this.pageCursor = pageCursor;

        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            ApiResponse2 response;

            if (!getAppManager().isNetworkAvailable()) {
                // When offline, a failure response with status -999 is made without a network
                // call. ApprovalCheckTask shows that same code as its no-connection message.
                response = new ApiResponse2(false, -999);
            } else {
                response = AccountManager.getInstance().pullTimeline(
                        context,
                        eventId,
                        eventItemId,
                        olderThan,
                        type == RefreshType.LOAD_MORE,
                        pageCursor,
                        type == RefreshType.FULL_REFRESH,
                        type == RefreshType.NEW_ACTIVITY
                );
            }

            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            super.onPostExecute(result);

            try {
                swipeRefresh.setRefreshing(false);
                // On failure only the spinner stops. The snapshot, paging state and list are left
                // unchanged.
                if (result == null || !result.success) {
                    Log.e(LOG_TAG, "FetchTimelinePostsTask failed");
                    return;
                }

                SearchCriteria criteria;
                try {
                    // A body that is not a SearchCriteria ends handling quietly, after the spinner
                    // has already stopped.
                    criteria = (SearchCriteria)result.body;
                } catch (Exception ex) {
                    return;
                }
                // A positive sort order makes the page size be read again from the selected event.
                if(criteria.getSortOrder() != null && criteria.getSortOrder() > 0){
                    pageSize = getAppManager().getSelectedEvent().getSocialTimelinePageSize();
                }

                // If the adapter array is empty, simply recreate the snapshot.
                if (timelineItems.isEmpty() || type == RefreshType.FULL_REFRESH) {
                    // A full refresh, or a list with no items at all, rebuilds the snapshot with
                    // the discontinuity check skipped, so the posts just fetched are kept.
                    createSnapshot(true);
                } else if (type == RefreshType.LOAD_MORE) {
                    // The cursor is replaced on every LOAD_MORE response; an empty cursor sets it
                    // to null.
                    nextPageCursor = null;
                    if (!TextUtils.isEmpty(criteria.getQuery())) {
                        nextPageCursor = criteria.getQuery();
                    }

                    if (criteria.getOrders() != null && !criteria.getOrders().isEmpty()) {
                        appendEarlierActivity(criteria.getOrders());
                    } else {
                        // A page with no orders ends paging and removes the trailing load-more
                        // row, if it is still last, so the progress bar disappears at once without
                        // a full reload.
                        hasMoreItems = false;
                        if (timelineItems != null && !timelineItems.isEmpty()) {
                            if (timelineItems.get(timelineItems.size() - 1).getSurvey().getPostId().equals(ID_LOAD_MORE)) {
                                timelineItems.remove(timelineItems.size() - 1);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (type == RefreshType.NEW_ACTIVITY) {
                    // NEW_ACTIVITY responses only check the stored outdated flag and show the
                    // banner. No posts are merged here.
                    if (hasNewActivity()) {
                        showNewActivityButton();
                    }
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Exception caught in FetchTimelinePostsTask.onPostExecute(): " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * An async task that initiates the like-post service operation.
     */
    private class LikePostTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private String postId;

        public LikePostTask(Context context, String theEntryId) {
            this.context = context;
            this.postId = theEntryId;

        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return performLike(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            handleLikeResult(result);
        }

        /**
         * When offline, -999 is returned without a network call. Otherwise the like request is
         * sent for the post ID captured when the task was created.
         */
        protected ApiResponse2 performLike(Void... params) {
            if (getAppManager().isNetworkAvailable()) {
                AccountManager accountManager = AccountManager.getInstance();
                return accountManager.likeTimelinePost(context, postId);
            } else {
                return new ApiResponse2(false, -999);
            }
        }

        /**
         * A failure is only logged. The local like already applied by likePost is not reverted
         * here.
         */
        protected void handleLikeResult(ApiResponse2 result) {
            super.onPostExecute(result);

            if (result != null && result.success) {
                // Do nothing.
            } else {
                Log.e(LOG_TAG, "LikePostTask failed");
            }
        }
    }

    /**
     * An async task that initiates the unlike-post service operation.
     */
    private class UnlikePostTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private String postId;

        public UnlikePostTask(Context context, String theEntryId) {
            this.context = context;
            this.postId = theEntryId;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return performUnlike(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            handleUnlikeResult(result);
        }

        /**
         * Mirrors performLike: -999 when offline, otherwise an unlike request for the captured
         * post ID.
         */
        protected ApiResponse2 performUnlike(Void... params) {
            if (getAppManager().isNetworkAvailable()) {
                AccountManager accountManager = AccountManager.getInstance();
                return accountManager.unlikeTimelinePost(context, postId);
            } else {
                return new ApiResponse2(false, -999);
            }
        }

        /**
         * A failure is only logged. The local unlike already applied by unlikePost is not reverted
         * here.
         */
        protected void handleUnlikeResult(ApiResponse2 result) {
            super.onPostExecute(result);

            if (result != null && result.success) {
                // Do nothing.
            } else {
                Log.e(LOG_TAG, "UnlikePostTask failed");
            }
        }
    }

    /**
     * An async task that checks the user's approval status via service operation.
     */
    private class ApprovalCheckTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private Long eventId;

        public ApprovalCheckTask(Context context, Long eventId) {
            this.context = context;
            this.eventId = eventId;
        }

        /**
         * Shows a loading dialog under the "LoadingDialogFragment" tag. handleApprovalResult finds
         * it by that exact tag to dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LoadingDialogFragment loadingDialog= LoadingDialogFragment.newInstance(getString(R.string.DialogMessageCheckingApprovalStatus));
            loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return checkApproval(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            handleApprovalResult(result);
        }

        /**
         * The participation status is pulled from the service here. handleApprovalResult then
         * reads isSocialParticipating, after the pull has finished.
         */
        protected ApiResponse2 checkApproval(Void... params) {
            ApiResponse2 result;
            if (!getAppManager().isNetworkAvailable()) {
                result = new ApiResponse2(false, -999);
            } else {
                result = AccountManager.getInstance().pullSocialParticipation(context, eventId);
            }
            return result;
        }

        /**
         * dismissAllowingStateLoss dismisses the dialog even if the activity's state has already
         * been saved, when a plain dismiss would throw.
         */
        protected void handleApprovalResult(ApiResponse2 result) {
            super.onPostExecute(result);

            LoadingDialogFragment loadingDialog = (LoadingDialogFragment)getFragmentManager()
                    .findFragmentByTag("LoadingDialogFragment");
            if (loadingDialog != null) loadingDialog.dismissAllowingStateLoss();

            if (result != null && result.success) {
                if (AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
                    Toast.makeText(context, R.string.ApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.NotYetApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                }
            } else if (result != null) {
                String errorMessage;
                // Maps local status codes to messages: -999 means no connection, -998 an invalid
                // session, -996 no internet permission. Any other failure code gets the
                // service-unavailable message.
                switch (result.statusCode) {
                    case -999:
                        errorMessage = getString(R.string.ErrorNoConnection);
                        break;
                    case -998:
                        errorMessage = getString(R.string.ErrorInvalidSession);
                        break;
                    case -996:
                        errorMessage = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    default:
                        errorMessage = getString(R.string.ErrorServiceUnavailable);
                        break;
                }

                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                // A null result gets the same service-unavailable message as an unknown status
                // code.
                Toast.makeText(context, R.string.ErrorServiceUnavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
