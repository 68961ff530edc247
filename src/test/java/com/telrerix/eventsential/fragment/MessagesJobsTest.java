/*
 * Robolectric tests that drive the app's screens for event 101: the attendee directory, the
 * conversation list, a message thread, a profile and its send form, the new-message notification,
 * the announcements and the system message. Each test creates server-side attendees through the
 * NetworkDelegate2 singleton and the app's own user through the AccountManager singleton. It then
 * enters the event through EventLoaderActivity and opens MainActivity or a detail activity with
 * extras. Results are checked through adapter rows, started intents, shadow notifications and the
 * local database. setUp must run first so the shared singletons forget the previous test, and
 * tearDown lets background work finish.
 */
package com.telrerix.eventsential.fragment;

import static com.telrerix.eventsential.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerix.eventsential.Alert;
import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.BeaconMessage;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Exhibitor3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.activity.AlertDetailActivity;
import com.telrerix.eventsential.activity.AppLoaderActivity;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.activity.ConversationDetailActivity;
import com.telrerix.eventsential.activity.ConversationsActivity;
import com.telrerix.eventsential.activity.EventLoaderActivity;
import com.telrerix.eventsential.activity.MainActivity;
import com.telrerix.eventsential.activity.NotificationHandlerActivity;
import com.telrerix.eventsential.activity.SocialProfileActivity;
import com.telrerix.eventsential.activity.SystemMessageActivity;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.MessageDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.model.Conversation;
import com.telrerix.eventsential.model.EventPage;
import com.telrerix.eventsential.model.Registration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The attendee directory and messages and the announcements and system message, each reached from the screens of an event entered through
 * EventLoaderActivity, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /**
     * Passed with the event id and the numbers 101 and 1 to refreshBeaconMessage in
     * fetchBeaconMessage. The announcement tests then wait for a row in the beacon message table.
     */
    private static final String BEACON_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /**
     * Read again in setUp for every test, since Robolectric gives each test its own application
     * instance.
     */
    private ApplicationManager app;
    private DaoSession db;
    /**
     * Both are process-wide singletons, so their state carries over between tests unless setUp
     * clears it.
     */
    private final AccountManager accounts = AccountManager.getInstance();
    private final NetworkDelegate2 api = NetworkDelegate2.getInstance();
    /** Unique per test, so that names and texts of earlier tests on the same server don't match. */
    private final String tag = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);

    @Before
    public void setUp() {
        // Puts the test backend online before any call in setUp or the test can reach it.
        TestBackend.online();
        app = (ApplicationManager) org.robolectric.RuntimeEnvironment.getApplication();
        db = app.getDaoSession();
        // Wipes the account data held by the singleton, so signIn or login in this test starts
        // without the previous test's user.
        accounts.clearUserData(app, "test start");
        // The singleton outlives the application of the previous test: drop its query on that database.
        ReflectionHelpers.setField(accounts, "socialParticipationQuery", null);
    }

    /** The app's poll timer would otherwise post to the main looper of the next test. */
    @After
    public void tearDown() throws Exception {
        TestBackend.settle();
    }

    // ---- helpers ----


    private boolean broadcast(String action) {
        // Iterates a copy of the shadow's broadcast list, so the loop works on a fixed snapshot
        // while await keeps polling it.
        for (Intent intent : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // All three must match. An intent without an EventID extra reads as 0 and never
            // matches, and one without a Success extra reads as false. So a failed sync broadcast
            // for event 101 does not count.
            if (action.equals(intent.getAction()) && intent.getLongExtra("EventID", 0) == 101L
                    && intent.getBooleanExtra("Success", false)) {
                return true;
            }
        }
        return false;
    }

    /** Another attendee of event 101, outside the app: {token, user id}; in the directory, takes messages. */
    private String[] attendee(String givenName, String familyName) throws Exception {
        // A random address gives a new account on every call. The reply body is a JSON string
        // holding a "token" object and a "user" object.
        JSONObject reply = new JSONObject((String) api.createAccount(app, UUID.randomUUID() + "@example.org",
                "secret-1", givenName, familyName, null).body);
        String token = reply.getJSONObject("token").getString("access_token");
        // Asserting success here makes the test fail at setup instead of later, when the directory
        // or a message send would miss this attendee.
        assertTrue(api.getSocialOptions(app, token, 101L).success);
        // Index 0 is the access token, which send and messagesOf use. Index 1 is the user id,
        // which tests compare with UserID extras and local rows.
        return new String[] {token, reply.getJSONObject("user").getString("id")};
    }

    /** The app's user: a new account, approved for event 101's social features. Returns its user id. */
    private String signIn() {
        // The address is built from tag, so the account is new on the shared server in each test.
        assertTrue(accounts.createAccount(app, tag + "@example.org", "secret-1", "Pat", "Tester", null).success);
        // Pulling participation for event 101 is what lets enterEvent101(true) later see
        // successful directory and message broadcasts.
        assertTrue(accounts.pullSocialParticipation(app, 101L).success);
        return accounts.getProfile(app).getId();
    }

    private void send(String[] from, String toId, String text) {
        // The third argument is a fresh random string per call, so sending the same text twice
        // still makes two separate messages.
        assertTrue(api.sendMessage(app, from[0], UUID.randomUUID().toString(), 101L, toId, text).success);
    }

    /** The texts of the messages the attendee holds with the other party in event 101. */
    private String messagesOf(String[] attendee, String otherId) {
        StringBuilder texts = new StringBuilder();
        // Asks the server, as the given attendee, for its messages with otherId in event 101, with
        // 0 as the last argument.
        EventPage page = (EventPage) api.getMessages(app, attendee[0], 101L, otherId, 0).body;
        // Every message of every returned conversation is added, one per line. Callers then test
        // with contains instead of relying on order.
        for (Registration conversation : page.getConversations()) {
            for (Exhibitor3 message : conversation.getMessages()) {
                texts.append(message.getContent()).append('\n');
            }
        }
        return texts.toString();
    }

    /** Enters event 101 as a user does (EventLoaderActivity) and waits for the sync's directory and messages. */
    private Intent enterEvent101(boolean social) throws Exception {
        // Event 101 must exist in the local database before EventLoaderActivity can load it, so
        // the test waits for the row.
        app.refreshUpcomingEvents();
        await(() -> db.getEventDao().load(101L) != null);
        Intent load = new Intent(app, EventLoaderActivity.class).putExtra("EventID", 101L);
        Activity loader = Robolectric.buildActivity(EventLoaderActivity.class, load).setup().get();
        View proceed = loader.findViewById(R.id.continueButton);
        // The continue button only counts once it becomes visible, which is when the test clicks
        // it. The next started activity must be MainActivity.
        await(() -> proceed.getVisibility() == View.VISIBLE);
        proceed.performClick();
        Intent main = StartAppTest.nextStarted(loader);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Only an approved user gets successful directory and message syncs. Tests that log in the
        // unapproved sample account pass false, because these broadcasts would never match for
        // them.
        if (social) {
            await(() -> broadcast("RD_Palermo_Directory") && broadcast("RD_Palermo_Messages"));
        }
        // Returns the intent rather than an activity, so each caller can build MainActivity with
        // its own SelectedItem or other extras.
        return main;
    }

    private MainActivity openScreen(Intent main, String href) {
        // Copies the intent so the caller's intent keeps no SelectedItem. The href chooses which
        // screen MainActivity shows.
        return Robolectric.buildActivity(MainActivity.class, new Intent(main).putExtra("SelectedItem", href))
                .setup().get();
    }

    private static Fragment content(AppCompatActivity activity, int stub) {
        // Runs pending main-thread work first, including fragment transactions. Without it
        // findFragmentById can return null or a fragment whose list is not yet filled.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(stub);
    }

    /** The row the list's adapter draws at a position. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row. That row reflects the adapter's
        // current data, whatever the list has laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden view yields null. So assertEquals with an expected text also checks that the
        // view is shown, and a hidden badge compares as null.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static Intent click(Activity activity, ListView list, int position) {
        // Mirrors a tap with the row, its position and the adapter's id. The result is null when
        // the click starts no activity, as in the side-pane test.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    private Session profileOf(String userId) {
        // Matches on event 101 and the user id together. The test helpers only call it for users
        // with one profile there.
        return db.getSocialProfileDao().queryBuilder().where(SocialProfileDao.Properties.EventId.eq(101L),
                SocialProfileDao.Properties.UserId.eq(userId)).unique();
    }

    private List<Exhibitor3> messagesWith(String userId) {
        // Filters only by the other party, not by event. Each test's users are new, so their rows
        // come only from this test.
        return db.getMessageDao().queryBuilder().where(MessageDao.Properties.OtherPartyId.eq(userId)).list();
    }

    private static boolean shows(ListView list, int id, String text) {
        ListAdapter adapter = list.getAdapter();
        // A list without an adapter yet yields false, so await keeps polling instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (text.equals(text(adapter.getView(i, null, list), id))) {
                return true;
            }
        }
        return false;
    }

    private boolean scanning(BaseActivity activity) {
        // Reads the private field of BaseActivity. Tests first set it to false, so a true result
        // shows the screen turned scanning back on.
        return ReflectionHelpers.getField(activity, "beaconScanningEnabled");
    }

    // ---- directory and messages ----

    @Test
    public void directoryShowsTheSyncedAttendeesUnderTheConversationsRowAndOpensAProfile() throws Exception {
        // Zed's family name ends in "a" and Ann's in "b". So a sort by family name puts Zed first,
        // even though Ann is listed second and given names would sort the other way.
        String[] zed = attendee("Zed", tag + "a");
        attendee("Ann", tag + "b");
        signIn();
        MainActivity main = openScreen(enterEvent101(true), "screen://directory");
        DirectoryFragment directory = (DirectoryFragment) content(main, R.id.fragmentStub);

        // Before any search, row 0 is the conversations entry, whose id is the constant checked
        // here.
        assertEquals("__ID_CONVERSATIONS", ((Session) directory.listView.getAdapter().getItem(0)).getId());
        // Searching for the tag leaves only this test's two attendees. The count of 2 also shows
        // the conversations row is not among the results.
        new SearchQueryListener(directory).onQueryTextSubmit(tag);
        await(() -> directory.listView.getAdapter().getCount() == 2);
        assertEquals("Zed " + tag + "a", text(row(directory.listView, 0), R.id.name));
        assertEquals("Ann " + tag + "b", text(row(directory.listView, 1), R.id.name));

        Intent profile = click(main, directory.listView, 0);
        assertEquals(SocialProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets both the server user id and the id of the local profile row for
        // event 101.
        assertEquals(zed[1], profile.getStringExtra("UserID"));
        assertEquals(profileOf(zed[1]).getId(), profile.getStringExtra("id"));
    }

    // Rule: a directory whose view is built again shows its list again; one without a container shows none.
    @Test
    public void aRebuiltDirectoryViewShowsItsListAgain() throws Exception {
        signIn();
        MainActivity main = openScreen(enterEvent101(true), "screen://directory");
        DirectoryFragment directory = (DirectoryFragment) content(main, R.id.fragmentStub);
        // Detaching and attaching destroys and rebuilds the fragment's view. So listView here is a
        // new list that must get its adapter again.
        main.getSupportFragmentManager().beginTransaction().detach(directory).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(directory).commitNow();
        assertEquals("__ID_CONVERSATIONS", ((Session) directory.listView.getAdapter().getItem(0)).getId());

        // A DirectoryFragment added with a tag but no container has no view. The test only
        // requires that it reaches resumed without failing.
        DirectoryFragment headless = new DirectoryFragment();
        main.getSupportFragmentManager().beginTransaction().add(headless, "NoContainer").commitNow();
        assertTrue(headless.isResumed());
    }

    // Rule: an approval check that ends after its directory is gone is dropped.
    @Test
    public void anApprovalCheckThatEndsAfterTheDirectoryIsGoneIsDropped() throws Exception {
        // A sample account whose participation in the data file leaves it unapproved. For this
        // reason the event is entered with false, since no successful social broadcast will come.
        assertTrue(accounts.login(app, "robin.kim@example.org", "sample-pass-3", null).success);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(enterEvent101(false)).putExtra("SelectedItem", "screen://directory")).setup();
        DirectoryFragment directory = (DirectoryFragment) content(controller.get(), R.id.fragmentStub);
        // For this user, tapping the conversations row brings up a YesNoDialogFragment instead of
        // starting an activity.
        click(controller.get(), directory.listView, 0);
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment unapproved = (android.support.v4.app.DialogFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment");
        // The account manager's authLock is held while the dialog is answered and the activity
        // recreated. Any work of the check that needs this lock can only go on after the recreate.
        java.util.concurrent.locks.ReentrantLock authLock = ReflectionHelpers.getField(accounts, "authLock");
        authLock.lock();
        try {
            // android.R.id.button2 is the dialog's negative button. Pressing it starts the check,
            // whose LoadingDialogFragment must be showing before the recreate.
            unapproved.getDialog().findViewById(android.R.id.button2).performClick();
            ShadowLooper.idleMainLooper();
            assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
            controller.recreate();
        } finally {
            // Unlocking in finally keeps a failed assertion from leaving the singleton's lock held
            // for later tests.
            authLock.unlock();
        }
        // Lets the held-back check finish after its directory is gone. The test passes if nothing
        // throws while it ends.
        TestBackend.settle();
    }

    @Test
    public void conversationsAreNewestFirstWithUnreadBadgesAndOpenTheirThread() throws Exception {
        String[] ann = attendee("Ann", tag + "a");
        String[] bo = attendee("Bo", tag + "b");
        String me = signIn();
        send(ann, me, "hello from Ann");
        // Waits more than a second so Bo's two messages are sent clearly after Ann's. This is what
        // makes Bo's conversation the newest.
        Thread.sleep(1100);
        send(bo, me, "first from Bo");
        send(bo, me, "second from Bo");
        MainActivity main = openScreen(enterEvent101(true), "screen://directory");
        DirectoryFragment directory = (DirectoryFragment) content(main, R.id.fragmentStub);
        ShadowLooper.idleMainLooper();

        View conversationsRow = row(directory.listView, 0);
        // The badge counts unread messages, 1 from Ann plus 2 from Bo makes 3. The total line
        // counts 2 conversations, and the unread line counts 2 conversations with unread messages.
        assertEquals("3", text(conversationsRow, R.id.conversationsBadge));
        assertTrue(text(conversationsRow, R.id.conversationsTotal).contains("2"));
        assertTrue(text(conversationsRow, R.id.conversationsUnread).contains("2"));
        Intent next = click(main, directory.listView, 0);
        assertEquals(ConversationsActivity.class.getName(), next.getComponent().getClassName());

        ConversationsActivity screen = Robolectric.buildActivity(ConversationsActivity.class, next).setup().get();
        ListView list = content(screen, R.id.fragmentStub).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Bo comes first as the newest conversation, with badge 2 for his two messages, and Ann
        // follows with badge 1.
        assertEquals("Bo " + tag + "b", text(row(list, 0), R.id.name));
        assertEquals("2", text(row(list, 0), R.id.badge));
        assertEquals("Ann " + tag + "a", text(row(list, 1), R.id.name));
        assertEquals("1", text(row(list, 1), R.id.badge));
        // Listing the conversations is enough to mark Bo's messages read in the database.
        assertTrue("seen once listed", messagesWith(bo[1]).get(0).getIsRead());

        Intent thread = click(screen, list, 0);
        assertEquals(ConversationDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(bo[1], thread.getStringExtra("UserID"));
    }

    @Test
    public void threadShowsAndReadsTheMessagesSendsARepliesAndPolls() throws Exception {
        String[] ann = attendee("Ann", tag);
        String me = signIn();
        send(ann, me, "are you at the summit? " + tag);
        enterEvent101(true);
        // The thread is opened with only the other party's UserID, after the sync has stored the
        // message.
        Intent open = new Intent(app, ConversationDetailActivity.class).putExtra("UserID", ann[1]);
        ActivityController<ConversationDetailActivity> controller =
                Robolectric.buildActivity(ConversationDetailActivity.class, open).setup();
        ConversationDetailFragment thread = (ConversationDetailFragment) content(controller.get(), R.id.fragmentStub);
        ListView list = thread.getView().findViewById(R.id.listView);

        assertTrue(shows(list, R.id.receivedMessage, "are you at the summit? " + tag));
        // Showing the thread marks the received message read, and the action bar takes the
        // sender's full name.
        assertTrue(messagesWith(ann[1]).get(0).getIsRead());
        assertEquals("Ann " + tag, controller.get().getSupportActionBar().getTitle());

        EditText input = thread.getView().findViewById(R.id.messageInput);
        input.setText("yes, hall A " + tag);
        // With text typed, the send button of an approved user is enabled.
        assertTrue(thread.sendButton.isEnabled());
        thread.sendButton.performClick();
        // The reply is checked from Ann's side on the server, so it must have been sent and not
        // just stored locally.
        await(() -> messagesOf(ann, me).contains("yes, hall A " + tag));

        send(ann, me, "see you at 11 " + tag);
        // Runs one poll directly instead of waiting for the timer. The new message must then
        // appear in the same list.
        thread.new PollTask().run();
        await(() -> shows(list, R.id.receivedMessage, "see you at 11 " + tag));
        controller.pause();
    }

    // Rule: an attendee whom the data file's participation leaves unapproved can't write in a thread.
    @Test
    public void anUnapprovedAttendeesThreadTakesNoInput() throws Exception {
        String[] ann = attendee("Ann", tag);
        assertTrue(accounts.login(app, "robin.kim@example.org", "sample-pass-3", null).success);
        enterEvent101(false);
        ActivityController<ConversationDetailActivity> controller = Robolectric.buildActivity(ConversationDetailActivity.class,
                new Intent(app, ConversationDetailActivity.class).putExtra("UserID", ann[1])).setup();
        ConversationDetailFragment thread = (ConversationDetailFragment) content(controller.get(), R.id.fragmentStub);
        EditText input = thread.getView().findViewById(R.id.messageInput);
        input.setText("hello");
        // Even with text typed, an unapproved user's send button stays disabled, and the hint
        // switches to the unapproved string.
        assertFalse(thread.sendButton.isEnabled());
        assertEquals(app.getString(R.string.ConversationInputHintUnapproved), input.getHint().toString());
        controller.pause();
    }

    @Test
    public void sendMessageFromAProfileReachesTheOtherAttendee() throws Exception {
        String[] ann = attendee("Ann", tag);
        String me = signIn();
        enterEvent101(true);
        Session profile = profileOf(ann[1]);
        Intent open = new Intent(app, SocialProfileActivity.class).putExtra("id", profile.getId())
                .putExtra("UserID", ann[1]);
        SocialProfileActivity screen = Robolectric.buildActivity(SocialProfileActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        // Keeps the profile's title, so the test can check it is restored after the form closes.
        CharSequence title = screen.getSupportActionBar().getTitle();
        screen.findViewById(R.id.sendMessage).performClick();
        Fragment form = content(screen, R.id.fragmentStub);
        assertTrue(form instanceof SendMessageFragment);
        ((EditText) form.getView().findViewById(R.id.messageInput)).setText("hello Ann " + tag);
        form.getView().findViewById(R.id.send).performClick();

        await(() -> messagesOf(ann, me).contains("hello Ann " + tag));
        // Besides reaching Ann on the server, the sent message is stored locally as outgoing under
        // Ann's id.
        await(() -> !messagesWith(ann[1]).isEmpty());
        assertTrue(messagesWith(ann[1]).get(0).isOutgoing());

        // The form closes onto the profile, filled again under its own title, and it can send again.
        await(() -> content(screen, R.id.fragmentStub) instanceof SocialProfileFragment);
        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertEquals("Ann " + tag, text(screen.getWindow().getDecorView(), R.id.profileName));
        screen.findViewById(R.id.sendMessage).performClick();
        assertTrue(content(screen, R.id.fragmentStub) instanceof SendMessageFragment);
    }

    @Test
    public void aProfileWebsiteWithoutSchemeOpensOverHttp() throws Exception {
        signIn();
        enterEvent101(true);
        // Alex is a profile that comes with the synced data for event 101, so the test finds it by
        // given name.
        Session alex = db.getSocialProfileDao().queryBuilder().where(SocialProfileDao.Properties.EventId.eq(101L),
                SocialProfileDao.Properties.GivenName.eq("Alex")).unique();
        SocialProfileActivity screen = Robolectric.buildActivity(SocialProfileActivity.class,
                new Intent(app, SocialProfileActivity.class).putExtra("id", alex.getId()).putExtra("UserID", alex.getUserId()))
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("brightline.example", text(screen.getWindow().getDecorView(), R.id.profileWebsite));
        screen.findViewById(R.id.profileWebsiteContainer).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://brightline.example"), web.getData());
    }

    @Test
    public void newMessageNotificationOpensTheEventsDirectoryThroughTheLauncher() throws Exception {
        String[] ann = attendee("Ann", tag);
        String me = signIn();
        enterEvent101(true);
        // Sent after the sync in enterEvent101, so it is new to the app when refreshMessages runs.
        send(ann, me, "news " + tag);

        app.refreshMessages(app, 101L);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed, and its text is the text of the new message.
        await(() -> shadowOf(notifications).getNotification(999997) != null);
        Notification notification = shadowOf(notifications).getNotification(999997);
        assertEquals("news " + tag, shadowOf(notification).getContentText().toString());

        // The tap goes through NotificationHandlerActivity and then AppLoaderActivity. The test
        // rebuilds each step from the intent the previous one started.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationHandlerActivity.class.getName(), tap.getComponent().getClassName());
        Activity handler = Robolectric.buildActivity(NotificationHandlerActivity.class, tap).setup().get();
        Intent launch = shadowOf(handler).getNextStartedActivity();
        assertEquals(AppLoaderActivity.class.getName(), launch.getComponent().getClassName());
        Activity loader = Robolectric.buildActivity(AppLoaderActivity.class, launch).setup().get();
        Intent main = StartAppTest.nextStarted(loader);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        DirectoryFragment directory = (DirectoryFragment) content(screen, R.id.fragmentStub);
        // The launcher path ends on the directory, where the badge counts the one unread message.
        assertEquals("1", text(row(directory.listView, 0), R.id.conversationsBadge));
    }

    // ---- rules of the directory and messages ----

    @Test
    public void directoryMergesARosterEntryIntoTheProfileOfTheSamePersonAndSortsByFamilyName() throws Exception {
        // No sign-in here: the rows are written straight into the local profile table after
        // entering the event.
        Intent main = enterEvent101(false);
        String email = tag + "@example.org";
        // The roster row has no user id and carries the title and company. The first profile row
        // has a user id, the same email and the same names. The third row is a different person
        // whose family name ends in "a".
        db.getSocialProfileDao().insertInTx(
                new Session(tag + "-r", 101L, "Roster", null, email, "Lee", tag + "b", "Buyer", "Harbor Imports",
                        null, null, null, null, null, null, null, true, false, true, new Date()),
                new Session(tag + "-p", 101L, "Profile", "u-" + tag, email, "Lee", tag + "b", null, null,
                        null, null, null, null, null, null, null, true, false, true, new Date()),
                new Session(tag + "-o", 101L, "Profile", "o-" + tag, "other-" + email, "Zoe", tag + "a", "Chef", null,
                        null, null, null, null, null, null, null, true, false, true, new Date()));
        MainActivity screen = openScreen(main, "screen://directory");
        DirectoryFragment directory = (DirectoryFragment) content(screen, R.id.fragmentStub);

        new SearchQueryListener(directory).onQueryTextSubmit(tag);
        // The two rows that share an email and names become one entry, so the search shows 2 rows
        // instead of 3.
        await(() -> directory.listView.getAdapter().getCount() == 2);
        assertEquals("Zoe " + tag + "a", text(row(directory.listView, 0), R.id.name));
        View merged = row(directory.listView, 1);
        // The merged row takes its title and company from the roster row and its user id tag from
        // the profile row. Zoe comes first because her family name ends in "a" and Lee's in "b".
        assertEquals("Lee " + tag + "b", text(merged, R.id.name));
        assertEquals("Buyer", text(merged, R.id.title));
        assertEquals("Harbor Imports", text(merged, R.id.company));
        assertEquals("u-" + tag, merged.getTag(R.id.userId));
    }

    @Test
    public void theMessageSyncAsksOnlyForMessagesAfterTheLastOneItHas() throws Exception {
        String[] ann = attendee("Ann", tag);
        String me = signIn();
        send(ann, me, "one " + tag);
        enterEvent101(true);
        // After the first sync, the latest message time is the timestamp of the one message
        // received.
        long first = accounts.getLatestMessageTimeForEvent(app, 101L);
        assertEquals(messagesWith(ann[1]).get(0).getTimestamp().longValue(), first);
        // Marks the first message seen, so after the second download only the new message counts
        // as unread.
        app.markMessagesSeen(app, 101L);

        send(ann, me, "two " + tag);
        assertTrue(accounts.downloadEventMessages(app, 101L).success);

        // The second download adds only the newer message. It lands in the same conversation,
        // which then holds 2 messages with 1 unread.
        assertTrue(accounts.getLatestMessageTimeForEvent(app, 101L) > first);
        List<Conversation> conversations = accounts.getConversations(101L);
        assertEquals(1, conversations.size());
        assertEquals(2, conversations.get(0).getMessages().size());
        assertEquals(1, conversations.get(0).getUnreadCount());
    }

    // ---- announcements and the system message ----

    private void fetchBeaconMessage() throws Exception {
        app.refreshBeaconMessage(101L, BEACON_UUID, 101, 1);
        await(() -> db.getBeaconMessageDao().count() > 0);
    }

    /**
     * Three rows come in newest-first order. The middle one is the alert with id 10192, and
     * clicking it opens AlertDetailActivity with that id.
     */
    @Test
    public void announcementsListAlertsAndBeaconMessagesNewestFirstUnreadOrAllAndOpenOne() throws Exception {
        Intent main = enterEvent101(false);
        fetchBeaconMessage();
        MainActivity screen = openScreen(main, "screen://announcements");
        AlertsFragment alerts = (AlertsFragment) content(screen, R.id.fragmentStub);
        ListView list = alerts.getView().findViewById(R.id.alertsListView);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Welcome to Hall A", text(row(list, 0), R.id.alertTitle));
        assertEquals("Room change", text(row(list, 1), R.id.alertTitle));
        assertEquals("Registration is open", text(row(list, 2), R.id.alertTitle));

        Intent detail = click(screen, list, 1);
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10192L, detail.getLongExtra("AlertID", 0));

        // Once 10192 is read, the menu item showAll leaves the other 2 rows without "Room change",
        // and showUnread brings all 3 back.
        app.setAlertRead(10192L, true);
        shadowOf(screen).clickMenuItem(R.id.showAll);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Welcome to Hall A", text(row(list, 0), R.id.alertTitle));
        assertEquals("Registration is open", text(row(list, 1), R.id.alertTitle));
        shadowOf(screen).clickMenuItem(R.id.showUnread);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void announcementDetailShowsTheMessageAndMarksOnlyItRead() throws Exception {
        enterEvent101(false);
        fetchBeaconMessage();
        BeaconMessage beacon = db.getBeaconMessageDao().loadAll().get(0);

        AlertDetailActivity alertScreen = Robolectric.buildActivity(AlertDetailActivity.class,
                new Intent(app, AlertDetailActivity.class).putExtra("AlertID", 10192L)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Room change", alertScreen.getSupportActionBar().getTitle());
        assertTrue(StartAppTest.shownText(alertScreen).contains("Room change"));
        // Opening the detail of 10192 marks only that alert seen. A null seen flag on 10191 or on
        // the beacon message counts as unseen.
        assertTrue(db.getAlertDao().load(10192L).getSeen());
        Alert other = db.getAlertDao().load(10191L);
        assertFalse(other.getSeen() != null && other.getSeen());
        assertFalse(beacon.getIsRead() != null && beacon.getIsRead());

        // The beacon message is opened by its own extra and becomes read only then.
        Robolectric.buildActivity(AlertDetailActivity.class, new Intent(app, AlertDetailActivity.class)
                .putExtra("BeaconMessageID", beacon.getId())).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(db.getBeaconMessageDao().load(beacon.getId()).getIsRead());
    }

    @Test
    @Config(qualifiers = "large")
    public void anAnnouncementOpenedInTheSidePaneTurnsBeaconScanningBackOn() throws Exception {
        // Bluetooth LE and coarse location are granted before the screen opens, as the scanning
        // check at the end of the test expects.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity screen = openScreen(enterEvent101(false), "screen://announcements");
        AlertsFragment alerts = (AlertsFragment) content(screen, R.id.fragmentStub);
        ListView list = alerts.getView().findViewById(R.id.alertsListView);
        ReflectionHelpers.setField(screen, "beaconScanningEnabled", false);

        // No activity starts. The detail shows in the side pane, marks the alert seen and sets
        // scanning back to true.
        assertEquals(null, click(screen, list, 0));
        AlertDetailFragment detail = (AlertDetailFragment) content(screen, R.id.detailFragmentStub);
        assertNotNull(detail);
        assertTrue(StartAppTest.shownText(screen).contains("Room change"));
        assertTrue(db.getAlertDao().load(10192L).getSeen());
        assertTrue(scanning(screen));
    }

    @Test
    public void systemMessageShowsItsTextAndEitherButtonClosesItAndTurnsScanningBackOn() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        enterEvent101(false);
        Intent open = new Intent(app, SystemMessageActivity.class).putExtra("Title", "Notice " + tag)
                .putExtra("Message", "The hall closes at 18:00.");
        // Each button gets a fresh activity from the same intent, so both close actions are
        // checked from the same starting state.
        for (int button : new int[] {R.id.close, R.id.dismiss}) {
            SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class, open).setup().get();
            // The expected string puts the title and the message with " | " between them.
            assertTrue(StartAppTest.shownText(screen).contains("Notice " + tag + " | The hall closes at 18:00."));
            ReflectionHelpers.setField(screen, "beaconScanningEnabled", false);

            screen.findViewById(button).performClick();

            // Either button finishes the screen and turns scanning back on after the test set it
            // to false.
            assertTrue(screen.isFinishing());
            assertTrue(scanning(screen));
        }
    }
}

