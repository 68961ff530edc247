/*
 * Sign-up, event download and three exhibitor screens: the list, the detail and the floor plans.
 * setUp clears the local user, creates a new account, keeps its token, downloads event 101 and
 * waits for the two broadcasts that end the download. Only then does each test open a screen,
 * either MainActivity at an href through open() or an activity named by an intent through start().
 * Each test drives the screen by clicking views and menu items. It then checks three things: the
 * intents Robolectric recorded, the rows in the DAO, and the interest levels the backend returns
 * through serverInterest. row, names, texts and layOut read a ListView by laying it out at a fixed
 * size and flattening each row's visible texts.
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
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.ExhibitorContact;
import com.telrerix.eventsential.Floorplan;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.activity.ExhibitorDetailActivity;
import com.telrerix.eventsential.activity.FloorplanActivity;
import com.telrerix.eventsential.activity.MainActivity;
import com.telrerix.eventsential.activity.WebViewActivity;
import com.telrerix.eventsential.dao.DaoSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The exhibitor list, the exhibitor detail and the floor plans, each reached as a user
 * reaches it: a new account signed in, event 101 downloaded from the backend replacement, and the
 * screen opened from MainActivity's menu or from the screen that opens it. Hall A's dynamic (web) map
 * and Cloudwell's price list come with the event's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorJobsTest {

    /**
     * Exhibitor ids in event 101's data. The tests load and update these rows through the
     * exhibitor DAO and match them against agendaItemID in the backend's agenda.
     */
    private static final long CLOUDWELL = 10121L;
    private static final long FJORD = 10122L;

    private final ApplicationManager app = (ApplicationManager) RuntimeEnvironment.getApplication();
    private DaoSession db;
    /**
     * Access token of the account created in setUp; serverInterest passes it to getAgenda so the
     * answer is this user's agenda.
     */
    private String token;
    /**
     * Address of the dynamic map with id 7. Tests compare started URLs with it, usually plus a
     * booths query, and derive the handout address from it.
     */
    private String mapUrl;

    @Before
    public void setUp() throws Exception {
        TestBackend.online();
        db = app.getDaoSession();
        AccountManager accounts = AccountManager.getInstance();
        // Runs before createAccount so the sign-up does not start on top of the previous test's
        // user data.
        accounts.clearUserData(app, "test start");
        // A random address gives a new account on every run, so no interest level set by another
        // test is held for this user.
        assertTrue(accounts.createAccount(app, "exhibits-" + UUID.randomUUID() + "@example.org", "secret-1", "Pat", "Doe", null).success);
        // Read once here; serverInterest reuses it for every agenda request this test makes.
        token = accounts.getAuthToken(app, true).getAccessToken();

        // The $ anchors the match to the end of the property. A base ending in /api keeps its
        // prefix and ends in /files/maps/7 instead, while a base without that ending is left
        // unchanged. A missing property gives null and fails here.
        mapUrl = System.getProperty("eventsential.api.base").replaceFirst("/api$", "/files/maps/7");
        // Event 101 arrives first through the upcoming-events list. Only once its row is in the
        // event DAO can its preview, version and catch-up fields be read for the detail download
        // below.
        app.refreshUpcomingEvents();
        await(() -> db.getEventDao().load(101L) != null);
        Event3 event = db.getEventDao().load(101L);
        // Passes the stored row's preview, version and catch-up values through unchanged.
        app.refreshEventDetails(101L, event.getIsPreview(), event.getPreviewCode(), event.getLastVersion(),
                true, true, event.getCatchUpFrom(), event.getCaughtUpThrough());
        // Both broadcasts must have been sent for event 101 before any test opens a screen. Most
        // tests then read exhibitors straight from the DAO without waiting again.
        await(() -> broadcast("RD_Palermo_EventLoaded") && broadcast("RD_Palermo_ExhibitorsUpdated"));
    }

    /** The app has sent this broadcast for event 101: the last page stored, the agenda reconciled. */
    private boolean broadcast(String action) {
        // Iterates over a copy of the recorded broadcasts, so broadcasts added while await keeps
        // polling this method cannot disturb the loop.
        for (Intent intent : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // getLongExtra falls back to 0, so a broadcast without an EventID extra never counts
            // as event 101's.
            if (action.equals(intent.getAction()) && intent.getLongExtra("EventID", 0) == 101L) {
                return true;
            }
        }
        return false;
    }

    // ---- jobs ----

    @After
    public void settle() throws Exception {
        // JUnit runs this after every test, including one whose assertion failed.
        TestBackend.settle();
    }

    @Test
    public void exhibitorListShowsTabsFeaturedLabelSearchAndSendsTheInterest() throws Exception {
        // Opening MainActivity at this href puts the exhibitor list in the fragment stub, where
        // exhibitors() reads it back.
        MainActivity main = open("screen://exhibitors");
        ExhibitorsFragment list = exhibitors(main);
        String shown = StartAppTest.shownText(main);
        // The Featured label must follow CLOUDWELL's booth, and the next two asserts require
        // FJORD's row without it.
        assertTrue(shown, shown.contains("Cloudwell | Booth A12 | Featured"));
        assertTrue(shown, shown.contains("Fjord Apps | Booth B03"));
        assertFalse(shown, shown.contains("Fjord Apps | Booth B03 | Featured"));

        // One tap on the toggle stores level 1 in the DAO at once, so it is checked without
        // waiting. The backend copy is awaited because the send can finish later.
        row(list.exhibitorList, "Cloudwell").findViewById(R.id.exhibitorToggle).performClick();
        assertEquals(Integer.valueOf(1), db.getExhibitorDao().load(CLOUDWELL).getInterestLevel());
        await(() -> serverInterest(CLOUDWELL) == 1);

        // The Selected tab lists only the exhibitor just tapped; All Exhibitors brings back all
        // three in name order.
        main.findViewById(R.id.exhibitorsTabSelected).performClick();
        assertEquals("Cloudwell", names(list.exhibitorList));
        main.findViewById(R.id.exhibitorsTabAllExhibitors).performClick();
        assertEquals("Atlas Print Cloudwell Fjord Apps", names(list.exhibitorList));

        // The search item's action view is expanded before its query is set, and the second
        // argument submits it. The result is awaited because the list can change after setQuery
        // returns.
        MenuItemCompat.expandActionView(shadowOf(main).getOptionsMenu().findItem(R.id.search));
        ((SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.search))).setQuery("fjord", true);
        await(() -> "Fjord Apps".equals(names(list.exhibitorList)));
    }

    @Test
    public void exhibitorDetailOpensContactsResourcesShareAndTheBoothOnTheMap() throws Exception {
        MainActivity main = open("screen://exhibitors");
        ListView list = exhibitors(main).exhibitorList;
        // On the default phone layout a row tap starts ExhibitorDetailActivity instead of showing
        // the detail in place; the large-screen test below checks the other case.
        list.performItemClick(row(list, "Cloudwell"), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ExhibitorDetailActivity.class.getName(), opened.getComponent().getClassName());
        // start() builds the activity named in the recorded intent, so the detail receives exactly
        // the extras the list sent.
        Activity detail = start(opened);
        String shown = StartAppTest.shownText(detail);
        assertTrue(shown, shown.contains("booth@cloudwell.example"));
        assertTrue(shown, shown.contains("1 Cloud Way, Chicago"));
        assertTrue(shown, shown.contains("Cloudwell price list | Prices for 2025."));
        assertTrue(shown, shown.contains("Category: Hardware"));

        assertEquals(Uri.parse("mailto:booth@cloudwell.example"), clicked(detail, R.id.exhibitorEmailRow).getData());
        Intent web = clicked(detail, R.id.exhibitorWebsiteRow);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL").endsWith("/files/sponsor-cloudwell.html"));
        // The street address is URL-encoded into the query, with spaces as + and the comma as %2C.
        assertEquals("https://maps.google.com/maps?q=1+Cloud+Way%2C+Chicago", clicked(detail, R.id.exhibitorAddressRow).getDataString());
        // The first resource row opens its file by URL. The expected value swaps the trailing
        // maps/7 of mapUrl for the handout's file name, so both addresses share the same files
        // base.
        View resource = ((ViewGroup) detail.findViewById(R.id.resourcesItemsContainer)).getChildAt(0);
        resource.performClick();
        assertEquals(mapUrl.replace("maps/7", "handout-10132.txt"), shadowOf(detail).getNextStartedActivity().getDataString());
        assertTrue(clicked(detail, R.id.notesLink).getComponent().getClassName().endsWith(".NoteEntryActivity"));

        // Share as text starts a chooser; the plain-text intent travels inside it as EXTRA_INTENT
        // and begins with the name, a newline and the description.
        shadowOf(detail).clickMenuItem(R.id.shareAsText);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cloudwell\nManaged databases."));

        // The highlight item opens the dynamic map in WebViewActivity with the exhibitor's single
        // booth as the booths query, titled with the map's name.
        shadowOf(detail).clickMenuItem(R.id.floorplanHighlight);
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(mapUrl + "?booths=A12", map.getStringExtra("URL"));
        assertEquals("Hall A live", map.getStringExtra("Title"));

        // Opened with an ExhibitorID extra alone, without going through the list.
        Activity fjord = start(new Intent(app, ExhibitorDetailActivity.class).putExtra("ExhibitorID", FJORD));
        assertEquals(Uri.parse("tel:+46 555 0122"), clicked(fjord, R.id.exhibitorPhoneRow).getData());
        assertEquals("http://fjordapps", clicked(fjord, R.id.twitterLink).getStringExtra("URL"));
        // Fjord's one booth has no map id: it is shown on the event's default map, whose URL ends in map id 7.
        shadowOf(fjord).clickMenuItem(R.id.floorplanHighlight);
        map = shadowOf(fjord).getNextStartedActivity();
        assertEquals(mapUrl + "?booths=B03", map.getStringExtra("URL"));
        assertEquals("Hall A live", map.getStringExtra("Title"));
    }

    @Test
    public void floorplansListTheEventsPlansAndOpenEachWhereItBelongs() throws Exception {
        // setUp's broadcasts do not cover the plan image, so this test waits for the stored local
        // path. It then checks the file is non-empty and no longer flagged for download.
        await(() -> db.getFloorplanDao().load(10141L).getLocalPath() != null);
        Floorplan file = db.getFloorplanDao().load(10141L);
        assertTrue(new File(file.getLocalPath()).length() > 0);
        assertFalse(file.getNeedToDownload());
        // Robolectric's MimeTypeMap starts without this entry, so the png mapping is added to give
        // the viewer intent a type to compare.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");

        MainActivity main = open("screen://floorplans");
        String shown = StartAppTest.shownText(main);
        assertTrue(shown, shown.contains("Exhibit Hall | Exhibitors / Static"));
        assertTrue(shown, shown.contains("Hall A live | Exhibitors / Dynamic"));
        ListView plans = main.findViewById(R.id.floorplansListView);

        // A static plan opens its stored file in an outside viewer: ACTION_VIEW, a file URI and
        // the mapped MIME type.
        Intent viewer = clickedRow(main, plans, "Exhibit Hall");
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(new File(file.getLocalPath())), viewer.getData());
        assertEquals("image/png", viewer.getType());

        // A dynamic plan opens mapUrl itself, with no booths query.
        Intent web = clickedRow(main, plans, "Hall A live");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(mapUrl, web.getStringExtra("URL"));
        assertEquals("Hall A live", web.getStringExtra("Title"));
    }

    // ---- rules ----

    @Test
    public void tabsTagFilterAndSortQueryTheStoredExhibitors() throws Exception {
        // FJORD gets a note so it appears under My Notes.
        Exhibitor2 fjord = db.getExhibitorDao().load(FJORD);
        fjord.setNotes("Ask about the offline kit.");
        db.getExhibitorDao().update(fjord);
        Exhibitor2 cloudwell = db.getExhibitorDao().load(CLOUDWELL);
        // Moving CLOUDWELL from A12 to C01 makes booth order differ from name order.
        // computeDerivedFields runs before update, so the stored row carries whatever it derives
        // from the new booth.
        cloudwell.setBooth("C01");
        cloudwell.computeDerivedFields();
        db.getExhibitorDao().update(cloudwell);
        MainActivity main = open("screen://exhibitors");
        ExhibitorsFragment fragment = exhibitors(main);
        View fjordToggle = row(fragment.exhibitorList, "Fjord Apps").findViewById(R.id.exhibitorToggle);
        // Two taps take FJORD from 0 to 1 and then to 2, so it is listed under Visited while
        // Selected is left empty.
        fjordToggle.performClick();
        fjordToggle.performClick();

        main.findViewById(R.id.exhibitorsTabVisited).performClick();
        assertEquals("Fjord Apps", names(fragment.exhibitorList));
        main.findViewById(R.id.exhibitorsTabMyNotes).performClick();
        assertEquals("Fjord Apps", names(fragment.exhibitorList));
        main.findViewById(R.id.exhibitorsTabSelected).performClick();
        assertTrue(StartAppTest.shownText(main).contains("You have not selected any exhibitors."));
        main.findViewById(R.id.exhibitorsTabAllExhibitors).performClick();

        shadowOf(main).clickMenuItem(R.id.sortByBooth);
        // Booth order puts B03, then C01, then the exhibitor with no booth.
        assertEquals("Fjord Apps Cloudwell Atlas Print", names(fragment.exhibitorList));
        shadowOf(main).clickMenuItem(R.id.sortByName);
        assertEquals("Atlas Print Cloudwell Fjord Apps", names(fragment.exhibitorList));

        shadowOf(main).clickMenuItem(R.id.filter);
        // Idling lets the filter list fill. Its two rows read Category and Hardware, and Hardware
        // is tapped at position 1.
        ShadowLooper.idleMainLooper();
        ListView tags = fragment.filterList;
        assertEquals("Category Hardware", names(tags));
        tags.performItemClick(row(tags, "Hardware"), 1, 0);
        // Closing the panel applies the tag and drops FJORD; the snackbar's action button then
        // clears the filter and restores all three.
        main.findViewById(R.id.filterCloseButton).performClick();
        assertEquals("Atlas Print Cloudwell", names(fragment.exhibitorList));
        main.findViewById(R.id.snackbar).findViewById(R.id.button).performClick();
        assertEquals("Atlas Print Cloudwell Fjord Apps", names(fragment.exhibitorList));
    }

    @Test
    public void theInterestCyclesSelectedVisitedNoneAndEachStepIsSent() throws Exception {
        MainActivity main = open("screen://exhibitors");
        ExhibitorsFragment fragment = exhibitors(main);
        // Each tap moves FJORD one step along 1, 2, 0. Each level must reach the backend before
        // the next tap, and the lambda captures expected, which is fresh on each pass.
        for (int expected : new int[]{1, 2, 0}) {
            row(fragment.exhibitorList, "Fjord Apps").findViewById(R.id.exhibitorToggle).performClick();
            assertEquals(Integer.valueOf(expected), db.getExhibitorDao().load(FJORD).getInterestLevel());
            await(() -> serverInterest(FJORD) == expected);
        }

        Activity detail = start(new Intent(app, ExhibitorDetailActivity.class).putExtra("ExhibitorID", FJORD));
        // Starting again from 0, the detail screen's toggle follows the same cycle and stores 1.
        detail.findViewById(R.id.exhibitorToggle).performClick();
        assertEquals(Integer.valueOf(1), db.getExhibitorDao().load(FJORD).getInterestLevel());
        await(() -> serverInterest(FJORD) == 1);
    }

    @Test
    public void theSelectedExhibitorsMapOpensInTheWebPageAndSeveralMapsInTheFloorplanList() throws Exception {
        MainActivity main = open("screen://exhibitors");
        ExhibitorsFragment fragment = exhibitors(main);
        // Atlas Print has no booth and is listed first; Fjord's booth has no map id, so it is on the default map.
        row(fragment.exhibitorList, "Atlas Print").findViewById(R.id.exhibitorToggle).performClick();
        row(fragment.exhibitorList, "Fjord Apps").findViewById(R.id.exhibitorToggle).performClick();
        main.findViewById(R.id.exhibitorsTabSelected).performClick();
        // Both selections are listed, in name order.
        assertEquals("Atlas Print Fjord Apps", names(fragment.exhibitorList));
        // The floorplan menu item must be visible on the Selected tab once two exhibitors are
        // chosen.
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.floorplan).isVisible());

        // With one map involved, the item opens the web page directly, and its booths query holds
        // only B03.
        shadowOf(main).clickMenuItem(R.id.floorplan);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(mapUrl + "?booths=B03", web.getStringExtra("URL"));
        // Reads the map page straight from the backend to check that it lists A12 with CLOUDWELL.
        try (InputStream page = new URL(mapUrl).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("A12 Cloudwell"));
        }

        main.findViewById(R.id.exhibitorsTabAllExhibitors).performClick();
        // CLOUDWELL is now selected too. FloorplanActivity is then started with explicit extras:
        // exhibitor plans, MapFilter 1, map id 7 and both exhibitor ids.
        row(fragment.exhibitorList, "Cloudwell").findViewById(R.id.exhibitorToggle).performClick();
        Activity plans = start(new Intent(app, FloorplanActivity.class).putExtra("FloorplanType", "Exhibitors")
                .putExtra("MapFilter", 1).putExtra("MapIds", new String[]{"7"})
                .putExtra("ExhibitorID", new long[]{CLOUDWELL, FJORD}));
        // The map-id filter leaves the static Exhibit Hall plan out of the list.
        assertFalse(StartAppTest.shownText(plans).contains("Exhibit Hall"));
        Intent map = clickedRow(plans, plans.findViewById(R.id.floorplanListView), "Hall A live");
        // Of the two exhibitors passed, only A12 appears in the booths query.
        assertEquals(mapUrl + "?booths=A12", map.getStringExtra("URL"));
        assertEquals("Hall A live", map.getStringExtra("Title"));
    }

    @Test
    public void anExhibitorWithSeveralBoothsPicksOneInADialogAndItsMapOpens() throws Exception {
        // A second booth row for FJORD on map 7, inserted straight into the booth DAO, makes the
        // highlight action ask which booth to show.
        db.getExhibitorBoothDao().insert(new ExhibitorContact(null, 101L, FJORD, "7", "B04"));
        open("screen://exhibitors");
        Activity detail = start(new Intent(app, ExhibitorDetailActivity.class).putExtra("ExhibitorID", FJORD));
        shadowOf(detail).clickMenuItem(R.id.floorplanHighlight);
        ShadowLooper.idleMainLooper();
        // The dialog's list is found by climbing two parents from a booth text view, which ties
        // this lookup to the row layout's nesting.
        ListView booths = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.booth).getParent().getParent();
        assertEquals("B03 B04", names(booths));

        Intent map = clickedRow(detail, booths, "B04");
        assertEquals(mapUrl + "?booths=B04", map.getStringExtra("URL"));
        assertEquals("Hall A live", map.getStringExtra("Title"));
        // B03 has no map id: its row opens the event's default map.
        map = clickedRow(detail, booths, "B03");
        assertEquals(mapUrl + "?booths=B03", map.getStringExtra("URL"));
        assertEquals("Hall A live", map.getStringExtra("Title"));
    }

    @Test
    @Config(qualifiers = "large")
    public void notesTypedOnATabletAreSavedAndListedUnderMyNotes() throws Exception {
        // Built here rather than through open() because the controller is needed later for pause
        // and resume; the large qualifier selects the tablet layout.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EventID", 101L).putExtra("SelectedItem", "screen://exhibitors")).setup();
        MainActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        ListView list = exhibitors(main).exhibitorList;
        list.performItemClick(row(list, "Cloudwell"), 0, 0);
        ShadowLooper.idleMainLooper();
        // On the large layout the tap shows the detail inside MainActivity, so no activity is
        // started and the notes field is found on main.
        assertNull(shadowOf(main).getNextStartedActivity());
        EditText notes = main.findViewById(R.id.notes);
        notes.setText("Follow up on pricing.");

        // The pause stores the typed note, and the resume brings the screen back for the tab
        // click.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Follow up on pricing.", db.getExhibitorDao().load(CLOUDWELL).getNotes());
        main.findViewById(R.id.exhibitorsTabMyNotes).performClick();
        assertEquals("Cloudwell", names(exhibitors(main).exhibitorList));
    }

    // ---- helpers ----

    private MainActivity open(String href) {
        // setup() drives create, start and resume; idling the main looper afterwards runs work
        // posted during startup before the caller looks at views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EventID", 101L).putExtra("SelectedItem", href)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ExhibitorsFragment exhibitors(MainActivity main) {
        // The cast fails if the fragment stub holds any other fragment than the exhibitor list.
        return (ExhibitorsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentStub);
    }

    /** What a tap on the view opens. */
    private static Intent clicked(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so a dead view fails
        // here rather than at the intent check.
        assertTrue(activity.findViewById(id).performClick());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static Intent clickedRow(Activity activity, ListView list, String text) {
        View row = row(list, text);
        // The child index is passed as the position. It matches the adapter position only while
        // the list is scrolled to its top.
        list.performItemClick(row, list.indexOfChild(row), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** The list's rows as laid out on screen. */
    private static View row(ListView list, String text) {
        // Only rows the layout has created are searched, and the first row whose flattened text
        // starts with the given text is returned.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        // The error lists the names currently shown, to make a missing row easy to trace.
        throw new AssertionError("no row " + text + " in " + names(list));
    }

    /** The first text of each shown row, space-separated. */
    private static String names(ListView list) {
        layOut(list);
        StringBuilder names = new StringBuilder();
        // The visibility check ends the loop at once for a hidden list. A tab that shows its
        // empty-state text instead therefore gives an empty string.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            String text = texts(list.getChildAt(i));
            // Keeps the text before the first | of each row: CLOUDWELL's row, flattened as
            // name|Booth A12|Featured, contributes just the name, and names are joined by single
            // spaces.
            names.append(names.length() > 0 ? " " : "").append(text.contains("|") ? text.substring(0, text.indexOf('|')) : text);
        }
        return names.toString();
    }

    private static void layOut(ListView list) {
        // Idles first so adapter changes queued by clicks apply. It then measures and lays out at
        // exactly 480 by 1600 pixels, since a ListView creates its child views only during layout;
        // rows beyond that height are not created.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private static String texts(View view) {
        // Hidden views give an empty string, and empty children are skipped, so separators never
        // double up. A visible view that is neither a TextView nor a ViewGroup also gives an empty
        // string.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            if (!child.isEmpty()) text.append(text.length() > 0 ? "|" : "").append(child);
        }
        return text.toString();
    }

    /** The interest level the backend holds for this user and exhibitor, -1 for none. */
    private int serverInterest(long exhibitorId) throws Exception {
        // String.valueOf turns the body into text before parsing; a null body becomes the text
        // null, which JSONObject rejects.
        Object body = NetworkDelegate2.getInstance().getAgenda(app, 101L, token, "{}").body;
        JSONArray selections = new JSONObject(String.valueOf(body)).getJSONObject("agenda").getJSONArray("selections");
        for (int i = 0; i < selections.length(); i++) {
            // Selections are matched on agendaItemID, the same field that holds session ids in the
            // schedule tests.
            if (selections.getJSONObject(i).getLong("agendaItemID") == exhibitorId) {
                return selections.getJSONObject(i).getInt("interestLevel");
            }
        }
        return -1;
    }

}
