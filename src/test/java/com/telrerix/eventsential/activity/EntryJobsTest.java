/*
 * Robolectric tests that take a user from finding an event to entering it. They cover keyword and
 * event-code search, an organisation's upcoming and past events, the detail screen, the loader's
 * download and its error routes, and admission to protected events by an added email or an
 * external sign-in page. Each test starts online with user data cleared and ends with
 * TestBackend.settle(). Tests therefore share the app's DAO session and backend but never a
 * signed-in user. The static helpers chain as signIn, listEvents, loadEvent and enterEvent,
 * because the loader can only download an event that listing has already stored locally. Most
 * assertions read the next started activity's intent and its extras.
 */
package com.telrerix.eventsential.activity;

import static com.telrerix.eventsential.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.SessionDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric simulates the activities, dialogs, toasts, web views and main looper inside the JVM,
 * so each screen is driven by calling its views directly.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    /**
     * Accounts the test backend accepts with the passwords given at each signIn call. The second
     * one is used where an address already allowed for event 102 is needed.
     */
    private static final String ALEX = "alex.morgan@example.org";
    private static final String SAM = "sam.rivera@harbortrade.example";

    /**
     * The same application object is cast to ApplicationManager in setUp; this field is used where
     * only a Context is needed.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApplicationManager app;
    private DaoSession db;

    @Before
    public void setUp() {
        // Some tests deny the INTERNET permission and call TestBackend.online() again to get the
        // connection back, so every test goes online here first.
        TestBackend.online();
        app = (ApplicationManager) RuntimeEnvironment.getApplication();
        db = app.getDaoSession();
        // Drops any signed-in user and stored data from an earlier test; tests that need an
        // account sign in themselves.
        AccountManager.getInstance().clearUserData(context, "test start");
    }

    // ---- shared helpers (usable by other areas: sign in, list events, download and enter one) ----


    static void signIn(Context context, String email, String password) {
        // Asserting success makes a rejected password fail the test at the sign-in step, not at
        // some later screen.
        assertTrue(AccountManager.getInstance().login(context, email, password, null).success);
    }

    /** The upcoming organisations and events, as the search screen's refresh stores them. */
    static void listEvents(ApplicationManager app) throws Exception {
        // The refresh finishes asynchronously, so stored rows for both events 101 and 102 are the
        // sign that the list is ready for the other helpers.
        app.refreshUpcomingEvents();
        await(() -> app.getDaoSession().getEventDao().load(101L) != null
                && app.getDaoSession().getEventDao().load(102L) != null);
    }

    /** Opens the loader for an event and waits until its download has finished. */
    static EventLoaderActivity loadEvent(Context context, long eventId) throws Exception {
        // setup() takes the activity through create, start and resume, and the download for the
        // EventID extra begins during those steps.
        EventLoaderActivity loader = Robolectric.buildActivity(EventLoaderActivity.class,
                new Intent(context, EventLoaderActivity.class).putExtra("EventID", eventId)).setup().get();
        String complete = context.getString(R.string.EventLoaderComplete);
        // Completion is detected only by the label text matching the completion string. A failed
        // download never shows that text, so the await would not pass.
        await(() -> complete.equals(loader.loadingLabel.getText().toString()));
        return loader;
    }

    /** Lists, downloads and enters an event as a user does; returns the MainActivity intent. */
    static Intent enterEvent(ApplicationManager app, long eventId) throws Exception {
        listEvents(app);
        EventLoaderActivity loader = loadEvent(app, eventId);
        // Continue enters the downloaded event. StartAppTest.nextStarted then supplies the intent
        // the loader started, which callers expect to be MainActivity's.
        loader.findViewById(R.id.continueButton).performClick();
        return StartAppTest.nextStarted(loader);
    }

    private Intent withEvent(Class<?> type, long eventId) {
        // "EventID" is the extra key that every activity under test reads the event from.
        return new Intent(context, type).putExtra("EventID", eventId);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the activity to resumed, so its views and listeners are in place before
        // the test touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertOpened(Class<?> type, Intent next) {
        // A null intent means the click or start opened nothing. Otherwise the target is checked
        // by class name only.
        assertNotNull("nothing was opened", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    /** Lays a list out so that its rows exist, and returns the row at index. */
    private static View row(RecyclerView list, int index) {
        // Adapter updates posted to the main looper are applied first. The RecyclerView then gets
        // a fixed 1080 by 1920 size and a layout pass, because it creates row views only during
        // layout. Without this, findViewByPosition would return null.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(index);
    }

    private static String text(View parent, int id) {
        // The view found under id must be a TextView; any other view type throws
        // ClassCastException here.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Date daysFromNow(int days) {
        // The long literal makes the product long, so large day counts cannot overflow an int. For
        // example, -12 days gives 12 × 86,400,000 = 1,036,800,000 ms before now.
        return new Date(System.currentTimeMillis() + days * 86_400_000L);
    }

    private String accessToken() {
        // The signed-in user's access token, used to ask the backend directly what the app sent.
        return AccountManager.getInstance().getAuthToken(context, false).getAccessToken();
    }

    private void enterCode(EventSearchActivity search, String code) {
        // The search field is tapped first, then the event-code entry. The dialog that entry opens
        // is the latest dialog, and its positive button submits the typed code.
        search.searchField.performClick();
        search.eventCodeView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---- event search ----

    @After
    public void settle() throws Exception {
        // Runs after every test, including failed ones, so backend work a test started is settled
        // before the next test begins.
        TestBackend.settle();
    }

    @Test
    public void searchShowsAnOrganisationWithItsMatchingEventAndOpensEither() throws Exception {
        // Search for "summit" gives one row: the organisation together with its one matching
        // event. The event part opens the event's detail, and the organisation name opens that
        // organisation's events.
        EventSearchActivity search = start(EventSearchActivity.class, new Intent(context, EventSearchActivity.class));
        // The screen's own refresh stores events asynchronously, so the search waits until event
        // 101 is stored.
        await(() -> db.getEventDao().load(101L) != null);

        search.searchField.performClick();
        search.searchField.setText("summit");
        // IME_ACTION_SEARCH runs the search the way the keyboard's search key would.
        search.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(1, search.resultsList.getAdapter().getItemCount());
        View row = row(search.resultsList, 0);
        assertEquals("Northwind Events Association", text(row, R.id.orgName));
        assertEquals("Northwind Tech Summit", text(row, R.id.eventTitle1));
        // The row's second event slot is hidden because only one of the organisation's events
        // matched.
        assertEquals(View.GONE, row.findViewById(R.id.eventContainer2).getVisibility());

        row.findViewById(R.id.eventContainer1).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertOpened(EventDetailActivity.class, next);
        assertEquals(101L, next.getLongExtra("EventID", 0));

        row.findViewById(R.id.orgName).performClick();
        next = shadowOf(search).getNextStartedActivity();
        assertOpened(EventsActivity.class, next);
        assertEquals(1L, next.getLongExtra("TenantID", 0));
    }

    @Test
    public void eachSearchWordMatchesAnEventOrAnOrganisationOnItsOwn() throws Exception {
        EventSearchActivity search = start(EventSearchActivity.class, new Intent(context, EventSearchActivity.class));
        // Both orgs are searched below, so the test waits for event 102, which is stored alongside
        // 101.
        await(() -> db.getEventDao().load(102L) != null);

        // A word in an organisation's keywords only: the organisation heads the results.
        search.searchField.setText("harbor");
        // IME_ACTION_SEARCH again runs the search; each search replaces the previous results.
        search.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, search.resultsList.getAdapter().getItemCount());
        assertEquals("Harbor Trade Council", text(row(search.resultsList, 0), R.id.orgName));

        // Two words of two events: either one matches.
        search.searchField.setText("chicago forum");
        search.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Each word matched a different event, so there are two rows, and the asserted order puts
        // event 101's organisation first.
        assertEquals(2, search.resultsList.getAdapter().getItemCount());
        assertEquals("Northwind Tech Summit", text(row(search.resultsList, 0), R.id.eventTitle1));
        assertEquals("Harbor Members Forum", text(row(search.resultsList, 1), R.id.eventTitle1));
    }

    /** The user's organisations strip belongs to the express build, which the package name tells. */
    public static class ExpressSearchActivity extends EventSearchActivity {
        @Override
        public String getPackageName() {
            // Returning the express package name is the only difference from the real screen, and
            // it is enough to show the user's organisations strip.
            return "com.telrerix.eventsential.express";
        }
    }

    @Test
    public void theOrganisationOfAnEnteredEventIsAmongTheUsersOrganisations() throws Exception {
        // Entering event 101 records its organisation (id 1) as one of the user's.
        enterEvent(app, 101L);

        // With "Refresh" false the screen does not fetch again, so the strip is built from what
        // enterEvent stored.
        EventSearchActivity search = start(ExpressSearchActivity.class,
                new Intent(context, ExpressSearchActivity.class).putExtra("Refresh", false));

        assertEquals(View.VISIBLE, search.findViewById(R.id.userOrgsContainer).getVisibility());
        RecyclerView orgs = search.findViewById(R.id.userOrgs);
        assertEquals(1, orgs.getAdapter().getItemCount());
        // Tapping the organisation's logo opens its events with TenantID 1.
        row(orgs, 0).findViewById(R.id.logo).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertOpened(EventsActivity.class, next);
        assertEquals(1L, next.getLongExtra("TenantID", 0));
    }

    // ---- event code ----

    @Test
    public void anEventCodeIsVerifiedWithTheServerThenMatchedLocally() throws Exception {
        // Refresh is off because the code path contacts the server on its own.
        EventSearchActivity search = start(EventSearchActivity.class,
                new Intent(context, EventSearchActivity.class).putExtra("Refresh", false));

        // Surrounding spaces and lower case are accepted; the stored preview code below shows the
        // event was saved trimmed and in upper case.
        enterCode(search, " nwpreview ");
        // The first lookup goes to the server asynchronously, so the started intent is collected
        // through StartAppTest.nextStarted.
        Intent next = StartAppTest.nextStarted(search);
        assertOpened(EventDetailActivity.class, next);
        assertEquals(103L, next.getLongExtra("EventID", 0));
        Event3 preview = db.getEventDao().load(103L);
        assertEquals("NWPREVIEW", preview.getPreviewCode());
        assertEquals(Long.valueOf(1L), preview.getOrganizerId());
        assertEquals("Northwind Product Preview", preview.getTitle());

        // The code is now known here: the event opens even with no way to reach the server.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        enterCode(search, "nwpreview");
        ShadowLooper.idleMainLooper();
        next = shadowOf(search).getNextStartedActivity();
        assertOpened(EventDetailActivity.class, next);
        assertEquals(103L, next.getLongExtra("EventID", 0));
    }

    @Test
    public void anUnknownEventCodeOpensNothingAndSaysSo() throws Exception {
        EventSearchActivity search = start(EventSearchActivity.class,
                new Intent(context, EventSearchActivity.class).putExtra("Refresh", false));

        // A code the server does not know must show the error toast and start nothing.
        enterCode(search, "NOSUCHCODE");
        String error = context.getString(R.string.ErrorUnableToLoadPreviewEvent);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());
        // No event with a preview code may have been stored by the failed lookup.
        assertEquals(0, db.getEventDao().queryBuilder().where(
                com.telrerix.eventsential.dao.EventDao.Properties.PreviewCode.isNotNull()).count());
    }

    // ---- an organisation's events ----

    @Test
    public void anOrganisationListsItsUpcomingEventAndOpensIt() throws Exception {
        // The organisation screen reads events stored locally, so they are listed first.
        listEvents(app);
        EventsActivity events = start(EventsActivity.class,
                new Intent(context, EventsActivity.class).putExtra("TenantID", 1L));

        RecyclerView list = events.findViewById(R.id.events);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = row(list, 0);
        // The caption only starts with the title, since more follows it.
        assertTrue(text(card, R.id.caption).startsWith("Northwind Tech Summit"));

        card.findViewById(R.id.card).performClick();
        Intent next = shadowOf(events).getNextStartedActivity();
        assertOpened(EventDetailActivity.class, next);
        assertEquals(101L, next.getLongExtra("EventID", 0));
    }

    @Test
    public void anEndedEventIsReachedThroughThePastEventsCard() throws Exception {
        listEvents(app);
        // Moving event 101's start 12 days and its end 10 days into the past leaves organisation 1
        // with no upcoming event.
        Event3 event = db.getEventDao().load(101L);
        event.setStartDate(daysFromNow(-12));
        event.setEndDate(daysFromNow(-10));
        db.getEventDao().update(event);

        EventsActivity events = start(EventsActivity.class,
                new Intent(context, EventsActivity.class).putExtra("TenantID", 1L));
        RecyclerView list = events.findViewById(R.id.events);
        // The single card is the link to past events, and the empty-list text is shown beside it
        // because no upcoming event is left.
        assertEquals(1, list.getAdapter().getItemCount());
        View link = row(list, 0);
        assertEquals(context.getString(R.string.EventListPastEvents), text(link, R.id.caption));
        assertEquals(View.VISIBLE, events.findViewById(R.id.noItemsText).getVisibility());

        link.findViewById(R.id.card).performClick();
        Intent next = shadowOf(events).getNextStartedActivity();
        assertOpened(PastEventsActivity.class, next);
        assertEquals(1L, next.getLongExtra("TenantID", 0));

        // The intent the card started is reused, so the past-events screen gets the same TenantID
        // 1.
        PastEventsActivity past = start(PastEventsActivity.class, next);
        RecyclerView pastList = past.findViewById(R.id.events);
        assertEquals(1, pastList.getAdapter().getItemCount());
        assertTrue(text(row(pastList, 0), R.id.caption).startsWith("Northwind Tech Summit"));
    }

    @Test
    public void clearingAnEventDropsItsDownloadedData() throws Exception {
        // Entering the event downloads sessions for it, which the count checks before clearing.
        enterEvent(app, 101L);
        assertTrue(db.getSessionDao().queryBuilder().where(SessionDao.Properties.EventId.eq(101L)).count() > 0);

        EventsActivity events = start(EventsActivity.class,
                new Intent(context, EventsActivity.class).putExtra("TenantID", 1L));
        View status = row(events.<RecyclerView>findViewById(R.id.events), 0).findViewById(R.id.status);
        // The status view is shown on the card of a downloaded event, and tapping it installs the
        // menu listener.
        assertEquals(View.VISIBLE, status.getVisibility());
        status.performClick();
        // The listener's menu is triggered through its clearData item directly, without a popup
        // having to be shown.
        ShowMenuClickListener menu = (ShowMenuClickListener) shadowOf(status).getOnClickListener();
        assertTrue(menu.menu.getMenu().performIdentifierAction(R.id.clearData, 0));

        Event3 event = db.getEventDao().load(101L);
        // Clearing unselects the event, forgets its downloaded version and deletes its sessions.
        assertFalse(event.getIsSelected());
        assertNull(event.getLastVersion());
        assertEquals(0, db.getSessionDao().queryBuilder().where(SessionDao.Properties.EventId.eq(101L)).count());
    }

    // ---- event detail before entry ----

    @Test
    public void eventDetailSendsARestrictedEventToTheSalesPitchAndAnOpenOneToTheLoader() throws Exception {
        // No one is signed in (setUp cleared user data), so the restricted event 102 cannot be
        // selected directly.
        listEvents(app);

        EventDetailActivity restricted = start(EventDetailActivity.class, withEvent(EventDetailActivity.class, 102L));
        assertTrue(StartAppTest.shownText(restricted).contains("Harbor Members Forum"));
        assertEquals(View.VISIBLE, restricted.findViewById(R.id.lock).getVisibility());
        // Selecting the locked event sends the user to the sales pitch with the "RestrictedEvent"
        // message.
        restricted.findViewById(R.id.select).performClick();
        Intent next = shadowOf(restricted).getNextStartedActivity();
        assertOpened(AccountSalesPitchActivity.class, next);
        assertEquals("RestrictedEvent", next.getStringExtra("LoginMessage"));

        EventDetailActivity open = start(EventDetailActivity.class, withEvent(EventDetailActivity.class, 101L));
        assertEquals(View.GONE, open.findViewById(R.id.lock).getVisibility());
        // Selecting the open event 101 starts its loader and finishes the detail screen, so going
        // back skips it.
        open.findViewById(R.id.select).performClick();
        next = shadowOf(open).getNextStartedActivity();
        assertOpened(EventLoaderActivity.class, next);
        assertEquals(101L, next.getLongExtra("EventID", 0));
        assertTrue(open.isFinishing());
    }

    // ---- event download ----

    @Test
    public void theLoaderStoresTheEventSavesTheChangedSwitchAndEntersIt() throws Exception {
        // Signing in first lets the loader apply the user's stored social choices to the switches
        // and send changes to the server.
        signIn(context, ALEX, "sample-pass-1");
        listEvents(app);
        EventLoaderActivity loader = loadEvent(context, 101L);

        // The download stored sessions and the event's menu items.
        assertTrue(db.getSessionDao().queryBuilder().where(SessionDao.Properties.EventId.eq(101L)).count() > 0);
        assertFalse(db.getEventDao().load(101L).getNavMenuItems().isEmpty());
        // The user's stored choice (show email on) replaced the screen's default (off).
        assertTrue(((Switch) loader.findViewById(R.id.showEmailSwitch)).isChecked());
        Switch messaging = loader.findViewById(R.id.messagingSwitch);
        assertTrue(messaging.isChecked());
        // Messaging starts on and is switched off, so the server check below can show the change
        // was sent.
        messaging.performClick();

        loader.findViewById(R.id.continueButton).performClick();
        Intent next = StartAppTest.nextStarted(loader);
        assertOpened(MainActivity.class, next);
        assertEquals(101L, next.getLongExtra("EventID", 0));

        // The options are read straight from the backend with the user's token, so the assertions
        // check what the continue step saved remotely, not local state. Directory stays on because
        // only messaging was changed.
        JSONObject options = new JSONObject((String) NetworkDelegate2.getInstance()
                .getSocialOptions(context, accessToken(), 101L).body);
        assertFalse(options.getBoolean("messagingOption"));
        assertTrue(options.getBoolean("directoryOption"));
        // Entering also marks the event selected and stores a selected-tenant row for its
        // organisation 1.
        assertTrue(db.getEventDao().load(101L).getIsSelected());
        assertNotNull(db.getSelectedTenantDao().load(1L));

        // Selected again, the downloaded event is entered at once.
        assertOpened(MainActivity.class, shadowOf(start(EventLoaderActivity.class, withEvent(EventLoaderActivity.class, 101L))).getNextStartedActivity());
    }

    @Test
    public void theLoaderAnswersLoginRequiredAuthFailedAndAFailureWithRetry() throws Exception {
        // Three outcomes are checked in turn: anonymous on a restricted event, signed in but not
        // admitted, and no connection.
        listEvents(app);

        EventLoaderActivity anonymous = start(EventLoaderActivity.class, withEvent(EventLoaderActivity.class, 102L));
        Intent next = StartAppTest.nextStarted(anonymous);
        assertOpened(AccountSalesPitchActivity.class, next);
        assertEquals("RestrictedEvent", next.getStringExtra("LoginMessage"));

        signIn(context, ALEX, "sample-pass-1");
        EventLoaderActivity refused = start(EventLoaderActivity.class, withEvent(EventLoaderActivity.class, 102L));
        // The signed-in user is not admitted to event 102, so the loader asks for an allowed email
        // address for that event.
        next = StartAppTest.nextStarted(refused);
        assertOpened(EventAuthAddEmailActivity.class, next);
        assertEquals(102L, next.getLongExtra("EventID", 0));

        // Without INTERNET the download of the open event 101 fails, and the retry button and
        // failed label appear.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        EventLoaderActivity failed = start(EventLoaderActivity.class, withEvent(EventLoaderActivity.class, 101L));
        await(() -> failed.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.EventLoaderFailed), failed.loadingLabel.getText().toString());

        // After going online again, retry on the same activity finishes the download.
        TestBackend.online();
        failed.retryButton.performClick();
        String complete = context.getString(R.string.EventLoaderComplete);
        await(() -> complete.equals(failed.loadingLabel.getText().toString()));
    }

    // ---- protected events ----

    @Test
    public void anAddedEmailIsConfirmedThroughItsLinkAndThenOpensTheProtectedEvent() throws Exception {
        // A fresh random address each run keeps the account new, with no confirmed extra email.
        assertTrue(AccountManager.getInstance().createAccount(context, "member-" + UUID.randomUUID() + "@example.org",
                "secret-1", "Pat", "Doe", null).success);
        listEvents(app);
        EventAuthAddEmailActivity auth = start(EventAuthAddEmailActivity.class,
                withEvent(EventAuthAddEmailActivity.class, 102L));

        ((EditText) auth.findViewById(R.id.emailInput)).setText("member@harbortrade.example");
        // The add-email click is handed to TestBackend.confirmationLink, which returns the
        // confirmation link to open later.
        String link = TestBackend.confirmationLink("member@harbortrade.example", auth.addEmailButton::performClick);
        await(() -> auth.findViewById(R.id.verifyForm).getVisibility() == View.VISIBLE);
        // Verifying before the link is opened must toast that the email is not confirmed and open
        // nothing.
        auth.findViewById(R.id.verifyButton).performClick();
        String notConfirmed = context.getString(R.string.ErrorEmailNotConfirmed);
        await(() -> notConfirmed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(auth).getNextStartedActivity());

        // Opening the link confirms the address, so the next verify finishes the screen and opens
        // the event's detail.
        TestBackend.open(link);
        auth.findViewById(R.id.verifyButton).performClick();
        await(auth::isFinishing);
        assertOpened(EventDetailActivity.class, shadowOf(auth).getNextStartedActivity());
        // The newly admitted user can now download the protected event.
        loadEvent(context, 102L);
    }

    @Test
    public void aVerifiedAllowedAddressOpensTheProtectedEvent() throws Exception {
        // This account's own address is one event 102 allows.
        signIn(context, SAM, "sample-pass-2");
        listEvents(app);

        // Passing that address as "EmailAddress" lets the screen open the event's detail at once,
        // with no form to fill.
        EventAuthAddEmailActivity auth = start(EventAuthAddEmailActivity.class,
                withEvent(EventAuthAddEmailActivity.class, 102L).putExtra("EmailAddress", SAM));
        assertOpened(EventDetailActivity.class, shadowOf(auth).getNextStartedActivity());

        loadEvent(context, 102L);
        // Downloading now stores sessions for event 102.
        assertTrue(db.getSessionDao().queryBuilder().where(SessionDao.Properties.EventId.eq(102L)).count() > 0);
    }

    @Test
    public void theExternalSignInPagesFormAdmitsTheUserAndItsSuccessUrlOpensTheLoader() throws Exception {
        // Event 104 admits users through an external sign-in page, so the loader routes there
        // instead of downloading.
        signIn(context, ALEX, "sample-pass-1");
        listEvents(app);
        EventLoaderActivity loader = start(EventLoaderActivity.class, withEvent(EventLoaderActivity.class, 104L));
        Intent next = StartAppTest.nextStarted(loader);
        assertOpened(EventAuthExternalActivity.class, next);

        EventAuthExternalActivity external = start(EventAuthExternalActivity.class, next);
        WebView page = external.findViewById(R.id.webView);
        String loginUrl = shadowOf(page).getLastLoadedUrl();
        // The page address is the API base with a trailing "/api" replaced by "/signin/104"; only
        // the final segment changes, as the $ anchor limits the match to the end.
        assertEquals(System.getProperty("eventsential.api.base").replaceFirst("/api$", "/signin/104"), loginUrl);
        // The web view's page load and form submit are replayed over HTTP with the same headers,
        // giving the address the server's answer redirects to.
        String successUrl = sendForm(loginUrl, shadowOf(page).getLastAdditionalHttpHeaders());

        // Another page of the sign-in flow stays in the web view (false). Only the success address
        // is taken over (true), which starts the loader for 104 and finishes this screen.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, loginUrl + "?step=2"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, successUrl));
        next = shadowOf(external).getNextStartedActivity();
        assertOpened(EventLoaderActivity.class, next);
        assertEquals(104L, next.getLongExtra("EventID", 0));
        assertTrue(external.isFinishing());
        loadEvent(context, 104L);
    }

    /**
     * What the web view and its user do with the page: load it with the app's headers and send its
     * form. Returns the address the answer goes on to.
     */
    private static String sendForm(String url, Map<String, String> headers) throws Exception {
        // The GET carries the headers the web view sent, and the returned HTML must contain the
        // form's hidden token field.
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        headers.forEach(get::setRequestProperty);
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher token = Pattern.compile("name=\"token\" value=\"([^\"]*)\"").matcher(html);
        // The page HTML is the failure message, so a missing token shows what the server answered.
        assertTrue(html, token.find());
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 303 and its Location header can be read instead of
        // the page they lead to.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // setDoOutput makes this a POST; the token is sent URL-encoded as the only form field.
        post.getOutputStream().write(("token=" + URLEncoder.encode(token.group(1), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(303, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}
