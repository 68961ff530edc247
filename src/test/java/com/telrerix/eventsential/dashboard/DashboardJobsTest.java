/*
 * Drives the dashboard and Twitter screens of MainActivity under Robolectric, against event 101
 * served by TestBackend. setUp puts the backend online and signs any user out. downloadEvent101
 * then fetches the event, waits for its details and dashboard items to be stored, and marks it
 * selected. Tests open MainActivity at a drawer href and read the fragment in fragmentStub and the
 * card pagers inside it. They click cards and menu items and check the intents that follow. Looper
 * time is advanced by hand with ShadowLooper, which is how auto-advance and asynchronous loads are
 * made to happen in a test.
 */
package com.telrerix.eventsential.dashboard;

import static com.telrerix.eventsential.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Room;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.activity.ConversationsActivity;
import com.telrerix.eventsential.activity.LeaderboardActivity;
import com.telrerix.eventsential.activity.MainActivity;
import com.telrerix.eventsential.activity.TimelinePostDetailActivity;
import com.telrerix.eventsential.activity.WebViewActivity;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.DashboardItemDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.util.GroupPagerView;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;

/** The dashboard and Twitter, each on event 101 of the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    /**
     * The application under test; a test writes rows through its DAO session before opening a
     * screen and expects that screen to show them.
     */
    private ApplicationManager app;
    private DaoSession db;

    @Before
    public void setUp() {
        TestBackend.online();
        app = (ApplicationManager) RuntimeEnvironment.getApplication();
        db = app.getDaoSession();
        // The account manager outlives Robolectric's per-test application: start signed out.
        AccountManager.getInstance().clearUserData(app, "test start");
    }


    /**
     * Counts every broadcast with this action sent so far, so callers take a count before a step
     * and then wait for it to rise. The list is copied first so that counting reads a snapshot.
     */
    private static int broadcasts(String action) {
        int n = 0;
        for (Intent intent : new java.util.ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (action.equals(intent.getAction())) n++;
        }
        return n;
    }

    /** Downloads event 101 from the backend replacement the way the event loader does, and marks it entered. */
    public static Event3 downloadEvent101(ApplicationManager app) throws Exception {
        DaoSession db = app.getDaoSession();
        app.refreshUpcomingEvents();
        // refreshUpcomingEvents completes asynchronously, so await polls until the row for event
        // 101 exists.
        await(() -> db.getEventDao().load(101L) != null);
        Event3 event = db.getEventDao().load(101L);
        // The count taken before the refresh makes the wait below pass only on a new EventLoaded
        // broadcast, not one left over from an earlier download.
        int loaded = broadcasts("RD_Palermo_EventLoaded");
        app.refreshEventDetails(101L, event.getIsPreview(), event.getPreviewCode(), null, true, true, 1, null);
        // Both conditions are required: a new load broadcast and at least one stored dashboard
        // item for event 101.
        await(() -> broadcasts("RD_Palermo_EventLoaded") > loaded && !db.getDashboardItemDao().queryBuilder()
                .where(DashboardItemDao.Properties.EventId.eq(101L)).list().isEmpty());
        // Runs main-thread work posted by the load before the event is touched again.
        ShadowLooper.idleMainLooper();
        // Re-reads the row the load rewrote, so the update below writes the downloaded details
        // back rather than the stale copy loaded earlier.
        event.refresh();
        event.setIsSelected(true);
        db.getEventDao().update(event);
        return event;
    }

    /** The main screen of event 101 opened at the given drawer item, as the event loader and the drawer open it. */
    private ActivityController<MainActivity> start(String href) {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("EventID", 101L);
        intent.putExtra("SelectedItem", href);
        // setup takes the activity through creation to resumed, and idling the looper then runs
        // the work the screen posted, such as showing the selected fragment.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private MainActivity open(String href) {
        return start(href).get();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentStub);
    }

    /**
     * The dashboard fragment's container holds one GroupPagerView per card group, so its child
     * count is the number of groups.
     */
    private static ViewGroup pagers(MainActivity main) {
        return (ViewGroup) shown(main).getView().findViewById(R.id.dashboardContainer);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null if none matches.
     */
    private static View find(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the card (the nearest clickable view) that shows the text. */
    private static void clickCard(View root, String text) {
        View v = find(root, text);
        // Fails with the searched text as the message when no view shows it.
        assertNotNull(text, v);
        // Climbs from the text view to the nearest ancestor with a click listener, which is the
        // card that handles the tap.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static Tweet tweet(long id, String text, String screenName) {
        // Every tweet gets the same creation time and user; only id, text and screen name vary
        // between calls.
        return new Tweet(id, "Mon Jun 01 10:00:00 +0000 2026", text, new User(7, "Northwind", screenName), 0, null);
    }

    // The card pagers, one per group, auto-advance, refresh from the menu.
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void dashboardShowsTheEventsCardPagersAdvancesThemAndRefreshes() throws Exception {
        downloadEvent101(app);
        // On the user's agenda: a session running now and one tomorrow.
        Session2 now = db.getSessionDao().load(10102L);
        // A start ten minutes ago and an end ten minutes ahead make this session the one running
        // now.
        now.setStartTime(new Date(System.currentTimeMillis() - 600_000));
        now.setEndTime(new Date(System.currentTimeMillis() + 600_000));
        // Interest level 1 is what puts these sessions on the user's agenda for the agenda card.
        now.setInterestLevel(1);
        db.getSessionDao().update(now);
        Session2 next = db.getSessionDao().load(10103L);
        next.setInterestLevel(1);
        db.getSessionDao().update(next);
        MainActivity main = open("screen://dashboard");

        ViewGroup container = pagers(main);
        // Group 1: agenda and the promoted post; group 2: the leaderboard (conversations need a signed-in user).
        assertEquals(2, container.getChildCount());
        GroupPagerView first = (GroupPagerView) container.getChildAt(0);
        // The first group shows two cards, the agenda and the promoted post, and the second shows
        // only the leaderboard.
        assertEquals(2, first.getAdapter().getCount());
        assertEquals(1, ((GroupPagerView) container.getChildAt(1)).getAdapter().getCount());
        String text = StartAppTest.shownText(main);
        assertTrue(text, text.contains("Meet Cloudwell at A12") && text.contains("Live demo at 11:00"));
        assertTrue(text, text.contains("Opening Keynote"));
        assertTrue(text, text.contains("Offline-first Mobile Apps") && text.contains("Panel: Running Services at Scale"));

        // Eight seconds of looper time is enough for one auto-advance step, moving the first pager
        // from page 0 to page 1.
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, first.getCurrentItem());

        clickCard(container, "Meet Cloudwell at A12");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The sponsor card opens the web view activity on a URL ending in that file path.
        assertTrue(web.getStringExtra("URL").endsWith("/files/sponsor-cloudwell.html"));
        clickCard(container, "Opening Keynote");
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(LeaderboardActivity.class.getName(), board.getComponent().getClassName());
        // The keynote card opens the leaderboard for a session, which the ContentType extra tells
        // the leaderboard.
        assertEquals("Session", board.getStringExtra("ContentType"));

        // Refresh: the cards are read again once the server's answer is stored.
        db.getDashboardItemDao().queryBuilder().where(DashboardItemDao.Properties.Id.eq("dashboard://org.eventsential.PromotedPosts"))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        int updated = broadcasts("RD_Palermo_EventDetailsUpdated");
        // clickMenuItem returns true only when the activity handled the refresh item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.refresh));
        assertEquals(main.getString(R.string.UpdateStarted), ShadowToast.getTextOfLatestToast());
        // The refresh completes asynchronously, so the test waits for a new EventDetailsUpdated
        // broadcast before reading the pagers again.
        await(() -> broadcasts("RD_Palermo_EventDetailsUpdated") > updated);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((GroupPagerView) pagers(main).getChildAt(0)).getAdapter().getCount());
        assertTrue(StartAppTest.shownText(main).contains("Meet Cloudwell at A12"));
    }

    // A signed-in participant also gets the conversations card, which opens the conversations.
    @Test
    public void aSignedInParticipantGetsTheConversationsCard() throws Exception {
        // A successful sign-in with the sample account makes the conversations card appear in the
        // second group.
        assertTrue(AccountManager.getInstance().login(app, "alex.morgan@example.org", "sample-pass-1", null).success);
        downloadEvent101(app);
        MainActivity main = open("screen://dashboard");

        GroupPagerView second = (GroupPagerView) pagers(main).getChildAt(1);
        // The second group now has two cards: the leaderboard and the conversations card.
        assertEquals(2, second.getAdapter().getCount());
        second.findViewById(R.id.conversationsContainer).performClick();
        assertEquals(ConversationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // The timeline-post card stores its post (and poster) and opens the post's detail.
    @Test
    public void aTimelinePostCardStoresItsPostAndOpensItsDetail() throws Exception {
        downloadEvent101(app);
        // A dashboard item for the latest timeline post whose JSON carries the post, its poster
        // and one liker; it adds a third card group to the two from the download.
        db.getDashboardItemDao().insert(new Room(101L, "dashboard://org.eventsential.timeline.latest", 5, 3,
                "{\"post\":{\"id\":\"post-9\",\"eventID\":101,\"content\":\"Hello from Hall A\",\"postedOn\":\"2026-01-02T03:04:05Z\","
                        + "\"poster\":{\"userID\":\"u-9\",\"givenName\":\"Jordan\",\"familyName\":\"Lee\"},"
                        + "\"comments\":[],\"likers\":[{\"userID\":\"u-10\",\"givenName\":\"Sam\",\"familyName\":\"Rivera\"}]}}"));
        MainActivity main = open("screen://dashboard");

        assertEquals(3, pagers(main).getChildCount());
        String text = StartAppTest.shownText(main);
        assertTrue(text, text.contains("Hello from Hall A") && text.contains("Jordan Lee"));
        // Storing the post happens asynchronously, so await polls until exactly one row with that
        // id exists.
        await(() -> db.getTimelinePostDao().queryBuilder().where(TimelinePostDao.Properties.Id.eq("post-9")).count() == 1);
        // The poster and the liker are each stored as a social profile, hence two rows for the two
        // user ids.
        assertEquals(2, db.getSocialProfileDao().queryBuilder().where(SocialProfileDao.Properties.UserId.in("u-9", "u-10")).count());

        clickCard(pagers(main), "Hello from Hall A");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TimelinePostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("post-9", detail.getStringExtra("PostID"));
    }

    /** The frames that end a smooth scroll (Robolectric draws none itself), a second later. */
    private static void settle(GroupPagerView pager) {
        // Advances one second and then calls computeScroll twice by hand, the frames that finish
        // the smooth scroll so the next advance starts from a settled pager.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
    }

    // Rule: auto-advance leaves a pager alone while a finger holds it, wraps from the last page to the first, and
    // goes on when the user comes back to the screen.
    @Test
    public void autoAdvanceSkipsAHeldPagerWrapsAndGoesOnAfterThePause() throws Exception {
        downloadEvent101(app);
        ActivityController<MainActivity> screen = start("screen://dashboard");
        GroupPagerView first = (GroupPagerView) pagers(screen.get()).getChildAt(0);

        // A finger down on the pager holds it, and eight seconds then pass without any advance.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, first.getCurrentItem());

        // Releasing the finger lets auto-advance resume: page 1 after eight seconds.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, first.getCurrentItem());
        settle(first);
        // The settle above already advanced one second, so seven more make eight, and the pager
        // wraps from its last page (1) back to page 0.
        ShadowLooper.idleMainLooper(7, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, first.getCurrentItem());
        settle(first);

        // After the screen is paused and resumed, auto-advance starts again and the pager reaches
        // page 1 eight seconds later.
        screen.pause().resume();
        ShadowLooper.idleMainLooper(8, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, first.getCurrentItem());
    }

    // The dashboard's latest tweet is the newest tweet of the event's search.
    @Test
    public void theLatestTweetCardShowsTheNewestTweetOfTheEventsSearch() throws Exception {
        downloadEvent101(app);
        // Tweets 1 and 2 carry the hashtag in different letter case and tweet 3 has none, so the
        // newest match, tweet 2, is the one the card shows.
        TwitterCore.getInstance().addTweets(Arrays.asList(tweet(1, "Doors open #NWTS", "northwind"),
                tweet(2, "Keynote starts now #nwts", "northwind"), tweet(3, "Unrelated news", "northwind")));
        // The empty JSON payload is enough for the latest-tweet card; the tweet itself comes from
        // TwitterCore.
        db.getDashboardItemDao().insert(new Room(101L, "dashboard://org.eventsential.LatestTweet", 5, 3, "{}"));
        MainActivity main = open("screen://dashboard");

        String text = StartAppTest.shownText(main);
        assertTrue(text, text.contains("Keynote starts now #nwts"));
        assertFalse(text, text.contains("Doors open") || text.contains("Unrelated news"));
    }

    // The Twitter screen lists the event's search, refreshes on a pull, and composes with the hashtag.
    @Test
    public void twitterScreenListsTheEventsSearchRefreshesAndComposesWithTheHashtag() throws Exception {
        downloadEvent101(app);
        TwitterCore.getInstance().addTweets(Arrays.asList(tweet(1, "Doors open #NWTS", "northwind"), tweet(2, "Lunch menu", "northwind")));
        MainActivity main = open("screen://twitter");
        View screen = shown(main).getView();

        ListView list = (ListView) screen.findViewById(R.id.twitterListView);
        // Only the tweet with the hashtag matches the event's search, so the list has one row.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(StartAppTest.shownText(main).contains("Doors open #NWTS"));

        TwitterCore.getInstance().addTweets(Arrays.asList(tweet(3, "Panel moved to Hall B #NWTS", "northwind")));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.listViewRefresh);
        swipe.setRefreshing(true);
        // Robolectric cannot perform the pull gesture, so the test reads the layout's private
        // listener and calls onRefresh directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Right after onRefresh returns, the spinner is already off and the new matching tweet is
        // listed.
        assertFalse(swipe.isRefreshing());
        assertEquals(2, list.getAdapter().getCount());

        screen.findViewById(R.id.fabCompose).performClick();
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, compose.getAction());
        // The compose intent is a view intent whose text parameter is the hashtag followed by a
        // space, ready for the user to add a message.
        assertEquals("#NWTS ", compose.getData().getQueryParameter("text"));
    }

    // Rule: without a timeline setting the Twitter screen shows the event's Twitter page instead.
    @Test
    public void withoutATimelineTheTwitterScreenShowsTheEventsTwitterPage() throws Exception {
        Event3 event = downloadEvent101(app);
        // With no timeline type set and a content URL given, the screen shows that page in a web
        // view.
        event.setTwitterTimelineType(null);
        event.setTwitterContentUrl("https://twitter.example/northwind");
        db.getEventDao().update(event);
        MainActivity main = open("screen://twitter");
        View screen = shown(main).getView();

        WebView page = (WebView) screen.findViewById(R.id.twitterWebView);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The tweet list's refresh layout is hidden while the web view is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.listViewRefresh).getVisibility());
        assertEquals("https://twitter.example/northwind", shadowOf(page).getLastLoadedUrl());
    }
}
