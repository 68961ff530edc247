/*
 * Robolectric tests of the app's start and of the screens reached from an entered event. These are
 * the launcher's routing, the main screen's drawer and its fragments, event information, the
 * in-app web page, About, My Community and the ad banner. Most tests first call enter, which
 * downloads and selects an event through ApplicationManager as the loader's last step does. They
 * then start MainActivity or another activity with intent extras. A finished download is detected
 * by counting the application's successful event-loaded broadcasts, which also shows when a screen
 * triggered a reload. Every test ends with TestBackend.settle().
 */
package com.telrerix.eventsential.activity;

import static com.telrerix.eventsential.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Event4;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.fragment.AboutThisAppFragment;
import com.telrerix.eventsential.fragment.AlertsFragment;
import com.telrerix.eventsential.fragment.CommunityFragment;
import com.telrerix.eventsential.fragment.EventDetailFragment;
import com.telrerix.eventsential.fragment.WebViewFragment;
import com.telrerix.eventsential.util.PreferenceStore;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen and the screens it hosts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Set per test from the Robolectric application and its DAO session.
     */
    private ApplicationManager app;
    private DaoSession db;

    @Before
    public void setUp() {
        // setUp neither clears user data nor goes online. enter() calls online itself, and the
        // first-start test calls it only after the failure is shown.
        app = (ApplicationManager) RuntimeEnvironment.getApplication();
        db = app.getDaoSession();
    }

    // ---- helpers ----


    private int eventLoadedCount(long eventId) {
        // Counts matching broadcasts recorded so far, not new ones. Callers compare against a
        // count taken before an action to see that it caused a load.
        int count = 0;
        // The loop walks a copy, so broadcasts sent from background work during the loop do not
        // change the list being iterated.
        for (Intent intent : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // Only successful loads for this event id count; broadcasts carrying the
            // EventDetailsLoaded extra are left out.
            if ("RD_Palermo_EventLoaded".equals(intent.getAction()) && intent.getBooleanExtra("Success", false)
                    && !intent.hasExtra("EventDetailsLoaded") && intent.getLongExtra("EventID", 0) == eventId) {
                count++;
            }
        }
        return count;
    }

    /** Downloads the event and enters it, as EventLoaderActivity does on its last step. */
    private Event3 enter(long eventId) throws Exception {
        // Going online, listing events and waiting for the row must come first, since
        // refreshEventDetails is given values read from the stored event.
        TestBackend.online();
        app.refreshUpcomingEvents();
        await(() -> db.getEventDao().load(eventId) != null);
        Event3 event = db.getEventDao().load(eventId);
        // The stored preview flag, preview code, last version and catch-up range are passed back
        // in.
        app.refreshEventDetails(eventId, event.getIsPreview(), event.getPreviewCode(), event.getLastVersion(),
                true, true, event.getCatchUpFrom(), event.getCaughtUpThrough());
        // The download is asynchronous; a successful event-loaded broadcast for this id marks its
        // end.
        await(() -> eventLoadedCount(eventId) > 0);
        // Reloads the entity from the database so the fields the download wrote replace this
        // object's old values.
        event.refresh();
        // insertOrReplace records the organisation as selected without failing when a row for it
        // already exists from an earlier enter.
        db.getSelectedTenantDao().insertOrReplace(new Reminder2(event.getOrganizerId(), true, new Date(), true));
        event.setIsSelected(true);
        db.getEventDao().update(event);
        // The event is marked selected in the database and also handed to the application as its
        // selected event.
        app.setSelectedEvent(event);
        return event;
    }

    private static Intent launcher(Long eventId, String selectedItem) {
        // A MAIN/LAUNCHER intent to AppLoaderActivity, as the home screen sends. Extras are added
        // only when given, so routing without them can be tested.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(RuntimeEnvironment.getApplication(), AppLoaderActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (eventId != null) intent.putExtra("EventID", eventId);
        if (selectedItem != null) intent.putExtra("SelectedItem", selectedItem);
        return intent;
    }

    private static MainActivity startMain(long eventId, String selectedItem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("EventID", eventId);
        if (selectedItem != null) intent.putExtra("SelectedItem", selectedItem);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Fragment transactions posted while MainActivity is created are run here, so content()
        // finds the hosted fragment.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Fragment content(MainActivity main) {
        // The fragment hosted in the fragmentStub container; its tag is the href of the screen
        // shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentStub);
    }

    private static String title(BaseActivity activity) {
        // String.valueOf turns a null title into "null" instead of throwing, so the assertion
        // reports it.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private void setOnline(boolean online) {
        // The permission is granted so the app may read connectivity. A null active network then
        // reads as offline, and a connected Wi-Fi network as online.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    private String infoUrl(long infoId) {
        // The content URL of a stored information item, which the web tests load and compare
        // against.
        return db.getInformationDao().load(infoId).getContentUrl();
    }

    // ---- start ----

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void theLauncherOpensAnEnteredEventOnTheScreenItNames() throws Exception {
        // With event 101 entered, the launcher names the announcements screen and asks for a
        // forced update.
        enter(101L);
        Intent launch = launcher(101L, "screen://announcements");
        launch.putExtra("ForceUpdate", true);
        Activity loader = Robolectric.buildActivity(AppLoaderActivity.class, launch).setup().get();

        // AppLoaderActivity forwards the event id and ForceUpdate to MainActivity and finishes
        // itself.
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("EventID", 0));
        assertTrue(next.getBooleanExtra("ForceUpdate", false));
        assertTrue(loader.isFinishing());

        // The count is taken before MainActivity starts, so the await only passes on a load the
        // forced update began.
        int loadsBefore = eventLoadedCount(101L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // The named screen is shown as the alerts fragment titled "Announcements".
        assertTrue(content(main) instanceof AlertsFragment);
        assertEquals("Announcements", title(main));
        await(() -> eventLoadedCount(101L) > loadsBefore);
    }

    @Test
    public void aFirstStartWithoutConnectionOffersRetryWhichGoesOnToTheSearch() throws Exception {
        // No event id and no stored data: the loader tries to fetch and, unable to reach the
        // backend, shows retry.
        AppLoaderActivity loader = Robolectric.buildActivity(AppLoaderActivity.class, launcher(null, null)).setup().get();
        View progress = loader.findViewById(R.id.progress);
        TextView label = (TextView) loader.findViewById(R.id.loadingLabel);
        View retry = loader.findViewById(R.id.retryButton);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(loader.getString(R.string.AppLoaderFailedLabel), label.getText().toString());
        assertNull(shadowOf(loader).getNextStartedActivity());

        TestBackend.online();
        // Tapping retry resets the views at once: progress shown, loading label, retry hidden. The
        // search screen opens once organisations are stored.
        retry.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(loader.getString(R.string.AppLoaderLoadingLabel), label.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
        Intent next = StartAppTest.nextStarted(loader);
        assertEquals(EventSearchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(db.getTenantDao().count() > 0);
    }

    @Test
    public void routingAtStartFollowsWhatIsStored() throws Exception {
        enter(101L);
        // The last viewed event is 101 and it is entered, so the launcher would reopen it.
        PreferenceStore.setLastViewedEvent(app, 101L);

        // The event last viewed is entered, but its menu is gone: it is downloaded again.
        db.getNavMenuItemDao().queryBuilder().where(NavMenuItemDao.Properties.EventId.eq(101L)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        Intent next = shadowOf(Robolectric.buildActivity(AppLoaderActivity.class, launcher(null, null)).setup().get())
                .getNextStartedActivity();
        assertEquals(EventLoaderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("EventID", 0));
        assertTrue(next.getBooleanExtra("SchemaChangeForceUpdate", false));

        // No entered event: the events of the organisation the user chose.
        Event3 event = db.getEventDao().load(101L);
        // With 101 no longer selected, the launcher's event id leads to the events of its
        // organisation, TenantID 1.
        event.setIsSelected(false);
        db.getEventDao().update(event);
        next = shadowOf(Robolectric.buildActivity(AppLoaderActivity.class, launcher(101L, null)).setup().get())
                .getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1L, next.getLongExtra("TenantID", 0));
    }

    // ---- main screen and its drawer ----

    @Test
    public void theDrawerOpensEachScreenOfTheEvent() throws Exception {
        enter(101L);
        // Without SelectedItem the main screen shows the dashboard, titled "Home".
        MainActivity main = startMain(101L, null);
        assertEquals("screen://dashboard", content(main).getTag());
        assertEquals("Home", title(main));

        ListView menu = (ListView) main.findViewById(R.id.navMenu);
        assertEquals(12, menu.getAdapter().getCount());
        for (int position = 0; position < menu.getAdapter().getCount(); position++) {
            Event4 item = (Event4) menu.getAdapter().getItem(position);
            if (item.getIsGroup()) {
                // Group headers are not clickable, so only their disabled state is checked.
                assertFalse(menu.getAdapter().isEnabled(position));
                continue;
            }
            // Each enabled row is clicked and the looper idled so the fragment swap is committed
            // before its tag is read.
            menu.performItemClick(null, position, position);
            ShadowLooper.idleMainLooper();
            // The events row opens EventsActivity for the organisation instead of swapping the
            // content.
            if (item.getHref().equals("screen://events")) {
                Intent events = shadowOf(main).getNextStartedActivity();
                assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());
                assertEquals(1L, events.getLongExtra("TenantID", 0));
                continue;
            }
            assertEquals(item.getHref(), content(main).getTag());
        }
        // After the loop the content is the last row's screen, a web view fragment showing
        // information item 10151, so the menu's order is part of this check.
        WebViewFragment info = (WebViewFragment) content(main);
        assertEquals(infoUrl(10151L), info.getArguments().getString("URL"));

        // A row the app has no screen for, such as a leaderboard without its dashboard card, says so.
        main = startMain(101L, "screen://leaderboard");
        assertEquals(main.getString(R.string.ErrorMissingFeature), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        TextView account = (TextView) main.findViewById(R.id.navAccountName);
        // With no one signed in, the account row shows the log-in label and opens the sales pitch.
        assertEquals(main.getString(R.string.NavigationLogIn), account.getText().toString());
        main.findViewById(R.id.navAccount).performClick();
        assertEquals(AccountSalesPitchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- event information ----

    @Test
    public void eventInformationShowsTheEventAndItsUpdateButtonReloadsIt() throws Exception {
        enter(101L);
        MainActivity main = startMain(101L, "screen://event");
        assertTrue(content(main) instanceof EventDetailFragment);
        String shown = StartAppTest.shownText(main);
        assertTrue(shown, shown.contains("Northwind Tech Summit"));
        assertTrue(shown, shown.contains("Three days of talks, workshops and an exhibit hall."));
        TextView lastUpdated = (TextView) main.findViewById(R.id.eventDataLastUpdatedLabel);
        assertTrue(lastUpdated.getText().toString().startsWith("Last updated"));

        View update = main.findViewById(R.id.eventDataUpdate);
        View spinner = main.findViewById(R.id.eventDataUpdateSpinner);
        int loadsBefore = eventLoadedCount(101L);
        // Tapping update hides the button and shows the spinner at once. When the reload ends they
        // swap back, one more load broadcast has been sent, and no toast reports an error.
        update.performClick();
        assertEquals(View.GONE, update.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        await(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(eventLoadedCount(101L) > loadsBefore);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInformationItemAndTheDescriptionOpenInTheirOwnScreen() throws Exception {
        enter(101L);

        // A positive InfoID shows that information item, titled with its name and its content
        // loaded as web view data.
        EventInfoDetailActivity item = Robolectric.buildActivity(EventInfoDetailActivity.class,
                new Intent(app, EventInfoDetailActivity.class).putExtra("InfoID", 10151L)).setup().get();
        assertEquals("Wi-Fi and Charging", title(item));
        ShadowWebView page = shadowOf((WebView) item.findViewById(R.id.webView));
        assertEquals("How to get online at the venue.", page.getLastLoadDataWithBaseURL().data);

        // InfoID -1 shows the event's description instead, under the description label, in a text
        // view.
        EventInfoDetailActivity description = Robolectric.buildActivity(EventInfoDetailActivity.class,
                new Intent(app, EventInfoDetailActivity.class).putExtra("InfoID", -1L)).setup().get();
        assertEquals(description.getString(R.string.EventDetailsDescriptionListItemLabel), title(description));
        assertEquals("Three days of talks, workshops and an exhibit hall.",
                ((TextView) description.findViewById(R.id.textView)).getText().toString());
    }

    // ---- in-app web page ----

    private WebViewActivity openPage(String url) {
        // The URL and Title extras are what WebViewActivity reads; idling lets its first load run.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("URL", url).putExtra("Title", "Wi-Fi and Charging");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void aWebPageLoadsAndItsMenuRefreshesItOrOpensItInTheBrowser() throws Exception {
        enter(101L);
        String url = infoUrl(10151L);
        WebViewActivity page = openPage(url);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals("Wi-Fi and Charging", title(page));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page is loaded with an extra X-Android-Version header, and a chrome client is
        // installed.
        assertNotNull(shadowOf(web).getLastAdditionalHttpHeaders().get("X-Android-Version"));
        assertNotNull(shadowOf(web).getWebChromeClient());

        // The refresh menu item reloads exactly once; open-in-browser sends a VIEW intent for the
        // same URL.
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(shadowOf(page).clickMenuItem(R.id.openInBrowser));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    @Test
    public void offlineAWebPageShowsTheNoticeWhoseTapRetriesOnceOnline() throws Exception {
        enter(101L);
        String url = infoUrl(10151L);
        // Offline before opening, the page hides the web view, shows the no-connection notice and
        // loads nothing.
        setOnline(false);
        WebViewActivity page = openPage(url);
        WebView web = (WebView) page.findViewById(R.id.webView);
        View notice = page.findViewById(R.id.statusContainer);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(page.getString(R.string.WebViewNoConnectionNotice),
                ((TextView) page.findViewById(R.id.statusText)).getText().toString());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // A tap while still offline leaves the notice up; after going online the same tap loads
        // the URL and hides the notice.
        notice.performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());

        setOnline(true);
        notice.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksThatMustOpenOutsideLeaveTheWebPage() throws Exception {
        enter(101L);
        String url = infoUrl(10151L);
        WebViewActivity page = openPage(url);
        WebView web = (WebView) page.findViewById(R.id.webView);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // Mail, phone, video-site and PDF addresses are taken from the web view (true) and sent
        // out as VIEW intents with the same address.
        for (String outside : new String[]{"mailto:help@northwind.example", "tel:+15550190",
                "https://www.youtube.com/watch?v=x", url.replace(".html", ".pdf")}) {
            assertTrue(outside, client.shouldOverrideUrlLoading(web, outside));
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(outside, opened.getDataString());
        }
        // Another HTML page beside the current one stays in the web view, and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(web, url.replace("info-10151", "sponsor-cloudwell")));
        assertNull(shadowOf(page).getNextStartedActivity());

        // A file the page cannot show: the notice names its kind and the file goes to a viewer.
        shadowOf(web).getDownloadListener().onDownloadStart(url.replace(".html", ".pdf"), "", "", "application/pdf", 10);
        assertEquals(page.getString(R.string.WebViewFileDownloadNotice).replace("file", "PDF"),
                ((TextView) page.findViewById(R.id.statusText)).getText().toString());
        assertEquals("application/pdf", shadowOf(page).getNextStartedActivity().getType());
    }

    // ---- About this app, My Community ----

    @Test
    public void aboutThisAppShowsTheBundledPageFilledIn() throws Exception {
        enter(101L);
        // The about screen loads a bundled HTML page as data, with the app name heading and a
        // mailto feedback link.
        MainActivity main = startMain(101L, "screen://about");
        assertTrue(content(main) instanceof AboutThisAppFragment);
        String html = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h2>Eventsential</h2>"));
        assertTrue(html, html.contains("mailto:eventsential-feedback@feedback.example"));
        // No "{" remains, so every placeholder in the bundled page was filled in.
        assertFalse(html, html.contains("{"));
    }

    @Test
    public void myCommunityOpensTheStorePageOrLaunchesThePartnerApp() throws Exception {
        TestBackend.online();
        // The second account is signed in so that the restricted event 102 can be entered.
        assertTrue(AccountManager.getInstance().login(app, "sam.rivera@harbortrade.example", "sample-pass-2", null).success);
        enter(102L);

        // Without the partner app, launch is hidden and the store badge opens its market details
        // page.
        MainActivity main = startMain(102L, "screen://community");
        assertTrue(content(main) instanceof CommunityFragment);
        assertEquals("Get more from your membership with the Harbor Members app.",
                ((TextView) main.findViewById(R.id.promoText)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.launchIt).getVisibility());
        main.findViewById(R.id.googlePlayBadge).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.example.harbormembers", store.getDataString());

        // With the partner app installed, its launcher activity is started.
        PackageInfo partner = new PackageInfo();
        partner.packageName = "org.example.harbormembers";
        shadowOf(app.getPackageManager()).installPackage(partner);
        ResolveInfo launcherActivity = new ResolveInfo();
        launcherActivity.activityInfo = new ActivityInfo();
        launcherActivity.activityInfo.packageName = partner.packageName;
        launcherActivity.activityInfo.name = partner.packageName + ".Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(partner.packageName), launcherActivity);
        main = startMain(102L, "screen://community");
        // Now the badge is hidden, and launch starts an activity in the partner package. The
        // latest toast is the failure message, so an error the app showed is reported.
        assertEquals(View.GONE, main.findViewById(R.id.googlePlayBadge).getVisibility());
        main.findViewById(R.id.launchIt).performClick();
        Intent launched = shadowOf(main).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), launched);
        assertEquals(partner.packageName, launched.getComponent().getPackageName());
    }

    // ---- ad banner ----

    @Test
    public void theEventsAdIsShownAndATapOpensItsPage() throws Exception {
        enter(101L);
        MainActivity main = startMain(101L, null);
        // The banner's content description is set once the ad is ready, so the test waits for it.
        ImageView banner = (ImageView) main.findViewById(R.id.adbanner);
        await(() -> banner.getContentDescription() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        String caption = banner.getContentDescription().toString();
        // Either of two ads may be shown, so the caption is only checked against both.
        assertTrue(caption, caption.startsWith("Cloudwell") || caption.startsWith("Fjord Apps"));

        // A tap opens WebViewActivity titled with the caption, and the URL ends with the file of
        // the ad that was shown.
        banner.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(caption, next.getStringExtra("Title"));
        assertTrue(next.getStringExtra("URL").endsWith(caption.startsWith("Cloudwell")
                ? "/files/sponsor-cloudwell.html" : "/files/sponsor-fjord.html"));
    }
}
