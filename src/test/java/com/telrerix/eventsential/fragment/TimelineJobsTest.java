/*
 * Robolectric tests that drive the social timeline screens against TestBackend and check both the
 * app's local DAO rows and the server's copy. Before each test, setUp puts the backend online and
 * clears the shared AccountManager's user data, so each test starts signed out. Tests seed posts
 * as SAM (through AccountManager, then signing SAM out, or straight through NetworkDelegate2 so
 * the signed-in user stays), enter event 101 as another account, and then build screens with
 * Robolectric and press their views. Asynchronous results are polled with await, and serverLikes
 * and serverPost read the server back. The feedScreen field carries the last opened feed between
 * openFeed calls within one test.
 */
package com.telrerix.eventsential.fragment;

import static com.telrerix.eventsential.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.activity.MainActivity;
import com.telrerix.eventsential.activity.PhotoViewerActivity;
import com.telrerix.eventsential.activity.PromotedPostDetailActivity;
import com.telrerix.eventsential.activity.ReportContentActivity;
import com.telrerix.eventsential.activity.SessionPickerActivity;
import com.telrerix.eventsential.activity.SocialLikesActivity;
import com.telrerix.eventsential.activity.SocialProfileActivity;
import com.telrerix.eventsential.activity.TimelineActivity;
import com.telrerix.eventsential.activity.TimelineCommentComposeActivity;
import com.telrerix.eventsential.activity.TimelinePostComposeActivity;
import com.telrerix.eventsential.activity.TimelinePostDetailActivity;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.model.Order;
import com.telrerix.eventsential.model.SearchCriteria;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/** The social timeline's jobs, each from its screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {

    /**
     * The two test accounts; each is always signed in with its own password literal, ALEX with the
     * first and SAM with the second.
     */
    private static final String ALEX = "alex.morgan@example.org";
    private static final String SAM = "sam.rivera@harbortrade.example";

    /**
     * Both come from process-wide objects, so state left by one test would reach the next without
     * the clearing in setUp.
     */
    private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.getInstance();

    @Before
    public void setUp() {
        // The backend is set online before the account data is cleared, so every test begins
        // reachable and signed out.
        TestBackend.online();
        accounts.clearUserData(app, "test start");
    }

    // ---- shared helpers ----


    /** Signs in (unless email is null), downloads event 101, selects it and pulls the user's social participation in it. */
    private Event3 enter101(String email, String password) throws Exception {
        // A null email skips both the login here and the participation pull below, so the event is
        // entered signed out.
        if (email != null) assertTrue(accounts.login(app, email, password, null).success);
        app.refreshUpcomingEvents();
        // refreshUpcomingEvents finishes asynchronously; the wait guarantees the load on the next
        // line returns a row, not null.
        await(() -> app.getDaoSession().getEventDao().load(101L) != null);
        Event3 event = app.getDaoSession().getEventDao().load(101L);
        // The stored event's own preview and version fields are passed back, so the details
        // download is relative to the copy just saved.
        app.refreshEventDetails(101L, event.getIsPreview(), event.getPreviewCode(), event.getLastVersion(),
                true, true, event.getCatchUpFrom(), event.getCaughtUpThrough());
        await(TestBackend::eventLoaded);
        // refresh() re-reads the entity after the details download, so the event handed to
        // setSelectedEvent carries the updated fields.
        event.refresh();
        app.setSelectedEvent(event);
        // The participation pull needs a signed-in user, which is why it shares the null check
        // with the login.
        if (email != null) assertTrue(accounts.pullSocialParticipation(app, 101L).success);
        return event;
    }

    /** Posts to event 101 as Sam (optionally tagged to a session), then signs Sam out. */
    private String postAsSam(String text, Long sessionId) {
        // The random UUID below is the post's id, chosen by the client, so the caller can find the
        // post later by it.
        assertTrue(accounts.login(app, SAM, "sample-pass-2", null).success);
        String id = UUID.randomUUID().toString();
        assertTrue(accounts.postToTimeline(app, 101L, id, text, null, sessionId).success);
        // Signing SAM out here leaves the app free for enter101 to sign in the other account; a
        // null sessionId leaves the post untagged.
        accounts.clearUserData(app, "sam done");
        return id;
    }

    /** Posts to event 101 as Sam straight through NetworkDelegate2, leaving the app's signed-in user as it is. */
    private String postAsSamElsewhere(String text) throws Exception {
        NetworkDelegate2 net = NetworkDelegate2.getInstance();
        // The access token is read from the login body's token.access_token; AccountManager is
        // never touched, so the feed test can post this way while ALEX's feed stays open.
        String token = new JSONObject((String) net.login(app, SAM, "sample-pass-2", null).body)
                .getJSONObject("token").getString("access_token");
        String id = UUID.randomUUID().toString();
        assertTrue(net.createTimelinePost(app, token, id, 101L, text, null, null).success);
        return id;
    }

    private static String userId() {
        // Returns the id of whichever account is signed in at the call; the likes tests call it
        // while ALEX is signed in, so it is ALEX's id.
        return AccountManager.getInstance().getAccountInfo(RuntimeEnvironment.getApplication()).getUserId();
    }

    /** The server's like count of a post, read by Sam straight through NetworkDelegate2, leaving the app's data as it is. */
    private int serverLikes(String postId) throws Exception {
        NetworkDelegate2 net = NetworkDelegate2.getInstance();
        String token = new JSONObject((String) net.login(app, SAM, "sample-pass-2", null).body)
                .getJSONObject("token").getString("access_token");
        // Reads one timeline page with no paging arguments, so a post beyond that page is not
        // found.
        SearchCriteria page = (SearchCriteria) net.getTimeline(app, token, 101L, null, null, false, null).body;
        for (Order order : page.getOrders()) {
            if (postId.equals(order.getPost().getId())) {
                return order.getPost().getLikesCount();
            }
        }
        // -1 means the post is not on the page; await conditions compare against 0 or 1, so they
        // keep polling instead of passing.
        return -1;
    }

    /** The server's copy of a post, read back through the app's own pull. */
    private Event serverPost(String postId) {
        // Clearing every local post first means the load below returns only what this pull brought
        // back, or null if the server did not return it.
        app.getDaoSession().getTimelinePostDao().deleteAll();
        // Tests also call this just before opening the detail screen, which then reads the freshly
        // pulled copy.
        assertTrue(accounts.pullTimeline(app, 101L, 0L, null, false, null, true, false).success);
        return app.getDaoSession().getTimelinePostDao().load(postId);
    }

    /** The feed screen opened last; opening the feed again leaves it first, as a user does. */
    private org.robolectric.android.controller.ActivityController<TimelineActivity> feedScreen;

    private TimelineFragment openFeed(long eventItemId) throws Exception {
        // EventItemID 0 opens the whole event's feed; a session id opens that session's feed.
        Intent intent = new Intent(app, TimelineActivity.class).putExtra("EventItemID", eventItemId);
        if (feedScreen != null) {
            // When a test opens the feed twice, the earlier screen is taken through pause, stop
            // and destroy, so only one feed screen stays alive.
            feedScreen.pause().stop().destroy();
        }
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // before it is looked up by tag.
        feedScreen = Robolectric.buildActivity(TimelineActivity.class, intent).setup();
        FragmentActivity activity = feedScreen.get();
        TimelineFragment feed = (TimelineFragment) activity.getSupportFragmentManager().findFragmentByTag("TimelineFragment");
        // The wait needs at least one item, so each caller seeds a post that the feed will show.
        await(() -> !feed.timelineItems.isEmpty());
        return feed;
    }

    private static int indexOf(TimelineFragment feed, String postId) {
        for (int i = 0; i < feed.timelineItems.size(); i++) {
            // Compares the post id of each item's survey; 0 means the top of the feed and -1 means
            // absent, which tests assert for hidden posts.
            if (postId.equals(feed.timelineItems.get(i).getSurvey().getPostId())) return i;
        }
        return -1;
    }

    private static View row(TimelineFragment feed, String postId) {
        ListView list = (ListView) feed.getView().findViewById(R.id.listView);
        // The row view is built fresh from the adapter, so it reflects the item's current state
        // even after an earlier tap changed it.
        return list.getAdapter().getView(indexOf(feed, postId), null, list);
    }

    private Activity detail(String postId) throws Exception {
        Intent intent = new Intent(app, TimelinePostDetailActivity.class).putExtra("PostID", postId);
        Activity activity = Robolectric.buildActivity(TimelinePostDetailActivity.class, intent).setup().get();
        // Running queued main-thread work lets the screen fill its views before the caller reads
        // them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // ---- jobs ----

    /** Full refresh fills the feed; the poll raises the new-activity button, which merges the new post and drops one taken down by reports. */
    @After
    public void settle() throws Exception {
        // As a JUnit @After method this runs after every test, whether it passed or failed.
        TestBackend.settle();
    }

    @Test
    public void feedRefreshesAndThePollBringsNewPosts() throws Exception {
        // The first post exists before ALEX enters, so the initial full refresh brings it in.
        String first = postAsSam("Feed first " + UUID.randomUUID(), null);
        enter101(ALEX, "sample-pass-1");
        TimelineFragment feed = openFeed(0L);
        assertTrue(indexOf(feed, first) >= 0);
        assertNotNull(app.getDaoSession().getTimelinePostDao().load(first));

        // Three other attendees report the first post, and the server takes it down.
        NetworkDelegate2 net = NetworkDelegate2.getInstance();
        // Each reporter is a new account with a random email, so the three reports come from three
        // different users.
        for (int i = 0; i < 3; i++) {
            JSONObject reporter = new JSONObject((String) net.createAccount(app, "reporter-" + UUID.randomUUID() + "@example.org",
                    "secret-1", "Report", "Er", null).body);
            assertTrue(net.reportPost(app, reporter.getJSONObject("token").getString("access_token"), first, "Spam").success);
        }
        // Posting through NetworkDelegate2 keeps ALEX signed in and the feed screen open.
        String second = postAsSamElsewhere("Feed second " + UUID.randomUUID());
        // Calling run() directly triggers one poll at once.
        new PeriodicRefreshTask(feed).run();
        View button = feed.getView().findViewById(R.id.newActivityButtonContainer);
        await(() -> button.getVisibility() == View.VISIBLE);

        button.performClick();
        // After the merge the newest post sits at index 0, and the taken-down post is gone from
        // the list.
        assertEquals(0, indexOf(feed, second));
        assertEquals(-1, indexOf(feed, first));
    }

    /** A session's feed (EventItemID) holds only the posts tagged to that session. */
    @Test
    public void aSessionFeedShowsOnlyItsPosts() throws Exception {
        // Tagged to session 10101 and opened below with that same id as EventItemID; the untagged
        // post must not appear.
        String tagged = postAsSam("Keynote talk " + UUID.randomUUID(), 10101L);
        String other = postAsSam("Untagged " + UUID.randomUUID(), null);
        enter101(ALEX, "sample-pass-1");

        TimelineFragment feed = openFeed(10101L);

        assertTrue(indexOf(feed, tagged) >= 0);
        assertEquals(-1, indexOf(feed, other));
    }

    /** Like then unlike from the feed, stored locally and on the server. */
    @Test
    public void likeAndUnlikeFromTheFeed() throws Exception {
        String post = postAsSam("Like me " + UUID.randomUUID(), null);
        enter101(ALEX, "sample-pass-1");
        TimelineFragment feed = openFeed(0L);
        TimelinePostDao posts = app.getDaoSession().getTimelinePostDao();

        // Tapping the row's like container updates the local row at once; the server count is
        // checked separately by polling.
        row(feed, post).findViewById(R.id.likeButtonContainer).performClick();
        assertTrue(posts.load(post).getLikedByUser());
        // getIsRemoved may be null, so Boolean.TRUE.equals treats null the same as false.
        assertFalse(Boolean.TRUE.equals(posts.load(post).getIsRemoved()));
        // The post is new and only ALEX likes it, so the server count moves from 0 to exactly 1.
        await(() -> serverLikes(post) == 1);

        // A second tap on the row's like button takes the like back.
        row(feed, post).findViewById(R.id.likeButtonContainer).performClick();
        assertFalse(posts.load(post).getLikedByUser());
        await(() -> serverLikes(post) == 0);
    }

    /** The detail screen shows post and comments, likes it, and its liker row opens the liker's profile. */
    @Test
    public void postDetailShowsThePostLikesItAndOpensTheLikesList() throws Exception {
        String text = "Detail " + UUID.randomUUID();
        String post = postAsSam(text, null);
        enter101(ALEX, "sample-pass-1");
        // The comment is created before serverPost re-pulls the post, so the detail screen opened
        // next shows both the post and the comment.
        assertTrue(accounts.createTimelineComment(app, post, "Nice one").success);
        serverPost(post);
        Activity activity = detail(post);
        assertTrue(StartAppTest.shownText(activity).contains(text));
        assertTrue(StartAppTest.shownText(activity).contains("Nice one"));

        activity.findViewById(R.id.likeButtonContainer).performClick();
        assertTrue(app.getDaoSession().getTimelinePostDao().load(post).getLikedByUser());
        // Each poll re-pulls through serverPost, replacing the local copy with the server's.
        await(() -> serverPost(post).getLikesCount() == 1);

        // The detail is reopened so its liker strip is built from the re-pulled post, whose only
        // liker is ALEX.
        activity = detail(post);
        ViewGroup likers = (ViewGroup) activity.findViewById(R.id.likesPhotosContainer);
        await(() -> likers.getChildCount() == 1);
        likers.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialProfileActivity.class.getName(), next.getComponent().getClassName());
        // The profile opened is the liker's own, ALEX's id as read by userId().
        assertEquals(userId(), next.getStringExtra("UserID"));
    }

    /** On a tablet the feed opens the detail in MainActivity's side pane. */
    @Test
    @Config(qualifiers = "large-land")
    public void onATabletTheDetailOpensInTheSidePane() throws Exception {
        String post = postAsSam("Side pane " + UUID.randomUUID(), null);
        Event3 event = enter101(ALEX, "sample-pass-1");
        Intent intent = new Intent(app, MainActivity.class).putExtra("EventID", event.getId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TimelineFragment feed = new TimelineFragment();
        // commitNow attaches the fragment synchronously, so the wait below can read its items.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentStub, feed).commitNow();
        await(() -> indexOf(feed, post) >= 0);

        feed.openPostDetail(post);
        ShadowLooper.idleMainLooper();

        // No activity is started; instead the detail fragment fills detailFragmentStub.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.detailFragmentStub) instanceof TimelinePostDetailFragment);
    }

    /** A comment is sent from the compose screen; typed text asks before it is discarded. */
    @Test
    public void writeACommentAndConfirmDiscard() throws Exception {
        String post = postAsSam("Comment on me " + UUID.randomUUID(), null);
        enter101(ALEX, "sample-pass-1");
        Intent intent = new Intent(app, TimelineCommentComposeActivity.class).putExtra("PostID", post);
        TimelineCommentComposeActivity activity = Robolectric.buildActivity(TimelineCommentComposeActivity.class, intent).setup().get();
        EditText input = (EditText) activity.findViewById(R.id.content);

        input.setText("Draft");
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // With text typed, back does not finish the screen; it shows the YesNoDialogFragment
        // instead.
        assertFalse(activity.isFinishing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment"));

        // The draft is replaced while the dialog is still up, and posting from the menu then sends
        // the new text.
        input.setText("Great talk");
        shadowOf(activity).clickMenuItem(R.id.post);
        await(activity::isFinishing);
        // The cast unboxes the count so that assertEquals picks the numeric overload; the post is
        // new, so one comment means exactly this one.
        assertEquals(1, (int) serverPost(post).getCommentsCount());
    }

    /** A post with a tagged session from the picker and a gallery photo uploaded to the URL the server gives. */
    @Test
    public void writeAPostWithSessionAndPhoto() throws Exception {
        enter101(ALEX, "sample-pass-1");
        // Built with no extras; the event comes from the app's state set by enter101.
        TimelinePostComposeActivity activity = Robolectric.buildActivity(TimelinePostComposeActivity.class).setup().get();
        activity.findViewById(R.id.sessionRow).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SessionPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is fed back directly: session 10102 with its name, which the compose
        // screen must then show.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("SessionID", 10102L).putExtra("SessionName", "Offline-first Mobile Apps"));
        assertTrue(StartAppTest.shownText(activity).contains("Offline-first Mobile Apps"));

        Uri photo = Uri.parse("content://timeline.test/photo.png");
        // The provider gives the content: authority something to resolve to, and the registered
        // input stream supplies the bytes read for the photo.
        Robolectric.setupContentProvider(PhotoProvider.class, "timeline.test");
        shadowOf(app.getContentResolver()).registerInputStream(photo,
                new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        activity.findViewById(R.id.galleryRow).performClick();
        // The gallery row also starts an activity for a result, and its result data is the photo
        // URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(photo));
        ((EditText) activity.findViewById(R.id.content)).setText("From the mobile talk");
        shadowOf(activity).clickMenuItem(R.id.post);
        // Posting asks for confirmation, so the dialog's positive button must be pressed before
        // the screen finishes.
        confirm(activity);
        await(activity::isFinishing);

        // The compose screen returns the new post's id in its result intent under PostID.
        String postId = shadowOf(activity).getResultIntent().getStringExtra("PostID");
        Event stored = serverPost(postId);
        // Long.valueOf makes both sides Long objects, so they are compared by value.
        assertEquals(Long.valueOf(10102L), stored.getEventItemId());
        assertNotNull(stored.getPhotoUrl());
    }

    /** The gallery's content provider: a PNG photo. */
    public static class PhotoProvider extends ContentProvider {
        /**
         * onCreate returns true so the provider counts as started; getType reports image/png for
         * any URI, and the other methods return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Presses the positive button of the confirmation dialog on screen. */
    private static void confirm(FragmentActivity activity) {
        // Idling first lets the pending dialog fragment commit, so the tag lookup finds it.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs the work the positive click queued.
        ShadowLooper.idleMainLooper();
    }

    /** The photo viewer loads the URL it is given and closes from its button. */
    @Test
    public void photoViewerShowsAndCloses() {
        Intent intent = new Intent(app, PhotoViewerActivity.class).putExtra("URL", "http://127.0.0.1:1/none.png");
        PhotoViewerActivity activity = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        // With a URL given, the progress bar is shown while the photo loads; the close button
        // finishes the screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());

        // With no URL extra, the screen hides the progress bar and shows the unable-to-load-photo
        // toast instead.
        PhotoViewerActivity empty = Robolectric.buildActivity(PhotoViewerActivity.class).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.progressBar).getVisibility());
        assertEquals(app.getString(R.string.ErrorUnableToLoadPhoto), ShadowToast.getTextOfLatestToast());
    }

    /** Reporting a post from the detail flag, with muting its author. */
    @Test
    public void reportAPostAndMuteItsAuthor() throws Exception {
        String post = postAsSam("Spammy " + UUID.randomUUID(), null);
        enter101(ALEX, "sample-pass-1");
        // Re-pulls the post so the detail screen has the server's copy, including its author.
        serverPost(post);
        Activity detail = detail(post);
        detail.findViewById(R.id.flag).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportContentActivity.class.getName(), report.getComponent().getClassName());

        ReportContentActivity activity = Robolectric.buildActivity(ReportContentActivity.class, report).setup().get();
        // Not finishing means the report screen accepted the content type and id the detail screen
        // sent.
        assertFalse(activity.isFinishing());
        ((android.widget.RadioButton) activity.findViewById(R.id.reasonSpam)).setChecked(true);
        ((android.widget.CheckBox) activity.findViewById(R.id.muteUser)).setChecked(true);
        activity.findViewById(R.id.submit).performClick();
        await(activity::isFinishing);

        // The author's id is read from the local post row, so the check uses the id the app
        // stored.
        String samId = app.getDaoSession().getTimelinePostDao().load(post).getUserId();
        assertTrue(accounts.isUserMuted(samId));
        // Submitting also marks the local post as reported by the signed-in user.
        assertTrue(app.getDaoSession().getTimelinePostDao().load(post).getHasBeenReportedByUser());
    }

    /** A person's profile: name shown, favourite and mute from the menu, send a message.
     *  Favourites are keyed by email, so the person is one whose directory entry shows it (Alex at event 101). */
    @Test
    public void socialProfileActions() throws Exception {
        enter101(SAM, "sample-pass-2");
        // The directory download fills the local SocialProfile table; the query must match exactly
        // one row, or unique() fails.
        assertTrue(accounts.downloadSocialDirectory(app, 101L).success);
        String alexId = app.getDaoSession().getSocialProfileDao().queryBuilder()
                .where(com.telrerix.eventsential.dao.SocialProfileDao.Properties.EmailAddress.eq(ALEX)).unique().getUserId();
        Intent intent = new Intent(app, SocialProfileActivity.class).putExtra("UserID", alexId);
        SocialProfileActivity activity = Robolectric.buildActivity(SocialProfileActivity.class, intent).setup().get();
        // Polled because the profile fills in asynchronously.
        await(() -> StartAppTest.shownText(activity).contains("Alex"));

        shadowOf(activity).clickMenuItem(R.id.favorite);
        assertTrue(accounts.isFavoriteProfile(alexId));
        shadowOf(activity).clickMenuItem(R.id.mute);
        // Muting needs confirmation, while favouriting applies at once.
        confirm(activity);
        assertTrue(accounts.isUserMuted(alexId));
        // Once the mute is confirmed, the profile shows its muted card.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mutedCard).getVisibility());
    }

    /** The likes list shows each liker's name. */
    @Test
    public void likesListShowsTheLikers() throws Exception {
        String post = postAsSam("Liked " + UUID.randomUUID(), null);
        enter101(ALEX, "sample-pass-1");
        // The like is made through AccountManager, and the re-pull below fetches the updated
        // likers from the server.
        assertTrue(accounts.likeTimelinePost(app, post).success);
        serverPost(post);
        Intent intent = new Intent(app, SocialLikesActivity.class)
                .putStringArrayListExtra("UserID", new ArrayList<>(Collections.singletonList(userId())));
        SocialLikesActivity activity = Robolectric.buildActivity(SocialLikesActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(StartAppTest.shownText(activity).contains("Alex"));
    }

    /** A promoted post's detail shows its title and content. */
    @Test
    public void promotedPostDetailShowsItsContent() throws Exception {
        enter101(ALEX, "sample-pass-1");
        Intent intent = new Intent(app, PromotedPostDetailActivity.class)
                .putExtra("Title", "Meet Cloudwell at A12").putExtra("Content", "<b>Bring your hardest query.</b>");
        Activity activity = Robolectric.buildActivity(PromotedPostDetailActivity.class, intent).setup().get();
        String shown = StartAppTest.shownText(activity);
        // Title and content come only from the intent extras; the screen needs no lookup.
        assertTrue(shown.contains("Meet Cloudwell at A12"));
        assertTrue(shown.contains("Bring your hardest query."));
    }

    // ---- rules ----

    /** Paging: scrolling to the end loads the older page the server reports after the first. */
    @Test
    public void olderPostsLoadOnScroll() throws Exception {
        String oldest = postAsSam("Oldest " + UUID.randomUUID(), null);
        // Ten newer posts follow the oldest; the assertion below shows the first page leaves the
        // oldest out.
        for (int i = 0; i < 10; i++) postAsSam("Filler " + i, null);
        enter101(ALEX, "sample-pass-1");
        TimelineFragment feed = openFeed(0L);
        assertEquals(-1, indexOf(feed, oldest));

        // Scrolled to the end until the page is there, as a user scrolls again while a refresh still runs.
        await(() -> {
            // A visible count equal to the total count tells the listener the end is reached;
            // repeating it inside await retries while an earlier load may still run.
            new LoadMoreScrollListener(feed).onScroll(null, 0, feed.timelineItems.size(), feed.timelineItems.size());
            return indexOf(feed, oldest) >= 0;
        });

        // The next poll keeps the older page: the post still opens from the feed.
        new PeriodicRefreshTask(feed).run();
        // The poll's work is settled before the detail is opened, so the check sees the feed's
        // state after the poll.
        TestBackend.settle();
        assertTrue(StartAppTest.shownText(detail(oldest)).contains("Oldest "));
    }

    /** The gate: signed out, the compose button leads to sign-in. */
    @Test
    public void signedOutComposeLeadsToSignIn() throws Exception {
        // Seeds a post as SAM before entering event 101 signed out.
        postAsSam("Gate " + UUID.randomUUID(), null);
        enter101(null, null);
        Intent intent = new Intent(app, TimelineActivity.class);
        // Opened with no EventItemID extra; the compose button is pressed while no user is signed
        // in.
        FragmentActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        activity.findViewById(R.id.fabCompose).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The target is compared by class name, with LoginMessage naming the feature that asked
        // for sign-in.
        assertEquals("com.telrerix.eventsential.activity.AccountSalesPitchActivity", next.getComponent().getClassName());
        assertEquals("TimelinePost", next.getStringExtra("LoginMessage"));
    }

    /** Report content types: what the detail screen sends for a comment is a type the report screen takes. */
    @Test
    public void reportTypesFromDetailAreAccepted() throws Exception {
        String post = postAsSam("Comment report " + UUID.randomUUID(), null);
        enter101(ALEX, "sample-pass-1");
        assertTrue(accounts.createTimelineComment(app, post, "Mine").success);
        // ALEX signs out so SAM, the post's author, can flag ALEX's comment from the detail
        // screen.
        accounts.clearUserData(app, "switch");
        enter101(SAM, "sample-pass-2");
        serverPost(post);
        Activity detail = detail(post);
        ListView comments = (ListView) detail.findViewById(R.id.listView);
        // Header views come first in the list, so the position after them is the first comment,
        // ALEX's only one.
        View commentRow = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        commentRow.findViewById(R.id.flag).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        // Flagging a comment sends TimelineComment as the content type, which the report screen
        // then accepts without finishing.
        assertEquals("TimelineComment", report.getStringExtra("ContentType"));

        ReportContentActivity activity = Robolectric.buildActivity(ReportContentActivity.class, report).setup().get();
        assertFalse(activity.isFinishing());
    }

    /** Mute filtering: a muted author's posts leave the feed. */
    @Test
    public void mutedAuthorsPostsAreHidden() throws Exception {
        // A new author, whom no earlier test has muted.
        NetworkDelegate2 net = NetworkDelegate2.getInstance();
        // A new account each run, so no earlier test can have muted this author already.
        JSONObject author = new JSONObject((String) net.createAccount(app, "author-" + UUID.randomUUID() + "@example.org",
                "secret-1", "Muted", "Author", null).body);
        String post = UUID.randomUUID().toString();
        assertTrue(net.createTimelinePost(app, author.getJSONObject("token").getString("access_token"), post, 101L,
                "Muted " + post, null, null).success);
        enter101(ALEX, "sample-pass-1");
        String own = UUID.randomUUID().toString();
        // ALEX's own post keeps the feed non-empty once the author is muted, which the wait inside
        // openFeed needs.
        assertTrue(accounts.postToTimeline(app, 101L, own, "Not muted", null, null).success);
        TimelineFragment feed = openFeed(0L);
        await(() -> indexOf(feed, post) >= 0);

        // The author's id comes from the user.id field of the account-creation response.
        accounts.setUserMuted(author.getJSONObject("user").getString("id"), "Muted Author", true);
        // Reopening the feed destroys the earlier screen and builds a new list under the mute.
        TimelineFragment again = openFeed(0L);
        // Waiting for ALEX's own post shows the new feed has loaded before the muted post's
        // absence is checked.
        await(() -> indexOf(again, own) >= 0);
        assertEquals(-1, indexOf(again, post));
    }
}
