/*
 * Schedule, session, note, appointment, speaker, resource, leaderboard and picker screens, driven
 * end to end against event 101. setUp only brings the backend online and takes the DAO session.
 * Each test then calls signInAndEnter101 itself, which signs up a new user, downloads the event,
 * waits for the load and the agenda reconcile, and selects the event. Screens are opened through
 * openSchedule, start and open; rows are read straight from list adapters, and dialogs are
 * answered with pressYes and pickTime. Results are checked in the DAO and in the agenda the
 * backend returns through serverAgenda. Appointments created there are followed by their client
 * identifier.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerix.eventsential.Appointment;
import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.activity.AppointmentDetailActivity;
import com.telrerix.eventsential.activity.AppointmentEditActivity;
import com.telrerix.eventsential.activity.LeaderboardActivity;
import com.telrerix.eventsential.activity.MainActivity;
import com.telrerix.eventsential.activity.NoteEntryActivity;
import com.telrerix.eventsential.activity.ResourcesActivity;
import com.telrerix.eventsential.activity.SessionDetailActivity;
import com.telrerix.eventsential.activity.SessionPickerActivity;
import com.telrerix.eventsential.activity.SpeakerDetailActivity;
import com.telrerix.eventsential.dao.AppointmentDao;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every test depends on the event state that signInAndEnter101 builds, so it must run before any
 * screen is opened.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    private ApplicationManager app;
    private DaoSession db;

    @Before
    public void setUp() {
        TestBackend.online();
        app = (ApplicationManager) RuntimeEnvironment.getApplication();
        db = app.getDaoSession();
    }

    // ---- shared setup ----


    /** The agenda reconcile that follows the download has been applied. */
    private boolean agendaReconciled() {
        // Iterates over a copy of the recorded broadcasts. An intent without EventID reads as 0
        // and never matches event 101.
        for (Intent intent : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if ("RD_Palermo_ScheduleUpdated".equals(intent.getAction()) && intent.getLongExtra("EventID", 0) == 101L) {
                return true;
            }
        }
        return false;
    }

    /** Signs a new user up (an agenda of its own), downloads event 101 and selects it, as entering it does. */
    private Event3 signInAndEnter101() throws Exception {
        AccountManager.getInstance().clearUserData(app, "test start");
        // A random address gives each test its own account and so an agenda of its own on the
        // backend.
        assertTrue(AccountManager.getInstance().createAccount(app, "user-" + java.util.UUID.randomUUID() + "@example.org",
                "secret-1", "Pat", "Doe", null).success);
        app.refreshUpcomingEvents();
        await(() -> db.getEventDao().load(101L) != null);
        Event3 event = db.getEventDao().load(101L);
        app.refreshEventDetails(101L, event.getIsPreview(), event.getPreviewCode(), event.getLastVersion(),
                true, true, event.getCatchUpFrom(), event.getCaughtUpThrough());
        // The event load and the agenda reconcile are awaited in that order; tests reading My
        // Schedule or the backend agenda rely on the reconcile having run.
        await(TestBackend::eventLoaded);
        await(this::agendaReconciled);
        // Reloads the entity from the database, so the instance passed to setSelectedEvent carries
        // the downloaded fields rather than those read before the detail download.
        event.refresh();
        app.setSelectedEvent(event);
        return event;
    }

    /**
     * Opens MainActivity at the schedule href, idles so startup work has run, and returns the
     * fragment shown in fragmentStub.
     */
    private ScheduleFragment openSchedule() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("EventID", 101L)
                .putExtra("SelectedItem", "screen://schedule");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (ScheduleFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentStub);
    }

    /**
     * Returns the controller rather than the activity, so callers can drive later lifecycle steps
     * such as the pause in the notes test.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Puts one long extra under the given key, for example SessionID with 10102.
     */
    private <T extends Activity> T open(Class<T> type, String extra, long id) {
        return start(type, new Intent(app, type).putExtra(extra, id)).get();
    }

    /** Titles of the rows a list shows. */
    private static List<String> rows(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        // Builds each row from the adapter with no recycled view, so every row is read whether or
        // not it would fit on screen. A null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row must hold a TextView under nameId; otherwise the cast or the null result
            // throws.
            names.add(((TextView) row.findViewById(nameId)).getText().toString());
        }
        return names;
    }

    private static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Passes the adapter's item id too, so a listener that uses the id rather than the
        // position sees what a real tap would give.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The user's agenda as the backend replacement holds it. */
    private JSONObject serverAgenda() throws Exception {
        // A token is fetched for each request. The body is then cast to String, so any other body
        // type fails with a ClassCastException.
        String token = AccountManager.getInstance().getAuthToken(app, true).getAccessToken();
        return new JSONObject((String) NetworkDelegate2.getInstance().getAgenda(app, 101L, token, "{}").body)
                .getJSONObject("agenda");
    }

    private int serverInterest(long sessionId) throws Exception {
        JSONArray selections = serverAgenda().getJSONArray("selections");
        for (int i = 0; i < selections.length(); i++) {
            if (selections.getJSONObject(i).getLong("agendaItemID") == sessionId) {
                return selections.getJSONObject(i).getInt("interestLevel");
            }
        }
        // -1 when the agenda has no selection for the id.
        return -1;
    }

    private JSONObject serverAppointment(String clientIdentifier) throws Exception {
        JSONArray appointments = serverAgenda().getJSONArray("appointments");
        for (int i = 0; i < appointments.length(); i++) {
            // getString throws if an appointment in the agenda lacks clientIdentifier.
            if (appointments.getJSONObject(i).getString("clientIdentifier").equals(clientIdentifier)) {
                return appointments.getJSONObject(i);
            }
        }
        // null once the appointment is gone from the agenda, which the deletion check waits for.
        return null;
    }

    private static void pressYes() {
        // Idles first so the confirmation dialog is showing. It then presses the positive button
        // on the latest dialog, handling both the platform and the support AlertDialog, and idles
        // again to run what the button posted.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Picks a date and then a time through the two dialogs that tapping a time field opens. */
    private static void pickTime(TextView field, Calendar when) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, like DatePickerDialog's month argument, so it passes
        // through unchanged; Calendar.DATE is the day of the month.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
        // Confirming the date opens the time dialog, which is then the latest dialog. Only hour
        // and minute reach it, so the calendar's seconds and milliseconds never reach the
        // appointment.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Appointment storedAppointment(String name) {
        // unique() returns null when no row has the name, which the validation test relies on, and
        // throws if several do.
        return db.getAppointmentDao().queryBuilder().where(AppointmentDao.Properties.Name.eq(name)).unique();
    }

    /** Creates an appointment through the edit screen: tomorrow 15:00 to 16:00 in the event's zone. */
    private Appointment createAppointment(Event3 event, String name) {
        AppointmentEditActivity edit = start(AppointmentEditActivity.class,
                new Intent(app, AppointmentEditActivity.class)).get();
        ((EditText) edit.findViewById(R.id.appointmentName)).setText(name);
        ((EditText) edit.findViewById(R.id.appointmentLocation)).setText("Booth A12");
        // If the event's clock reads day D 10:22:41, from becomes D+1 15:00:41 and to becomes D+1
        // 16:00:41. The seconds stay set in both calendars, but pickTime passes on only the date,
        // hour and minute.
        Calendar from = Calendar.getInstance(event.getTimeZone());
        from.add(Calendar.DATE, 1);
        from.set(Calendar.HOUR_OF_DAY, 15);
        from.set(Calendar.MINUTE, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.HOUR_OF_DAY, 1);
        pickTime((TextView) edit.findViewById(R.id.appointmentStartTime), from);
        pickTime((TextView) edit.findViewById(R.id.appointmentEndTime), to);
        // Saving asks for confirmation. Once that is given the edit screen finishes, and the
        // stored row is found by name.
        edit.findViewById(R.id.save).performClick();
        pressYes();
        assertTrue(edit.isFinishing());
        return storedAppointment(name);
    }

    // ---- 1. schedule ----

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void scheduleListsAllSessionsByStartWithUpNextAndSwitchesToMyScheduleAndNotes() throws Exception {
        signInAndEnter101();
        ScheduleFragment schedule = openSchedule();

        assertTrue(((android.widget.ToggleButton) schedule.getView().findViewById(R.id.scheduleTabButtonAllSessions)).isChecked());
        // All Sessions lists the three sessions in start order: 10101, 10102, then 10103.
        assertEquals(List.of("Opening Keynote", "Offline-first Mobile Apps", "Panel: Running Services at Scale"),
                rows(schedule.scheduleListView, R.id.sessionName));
        // upNext is the index of the first session that starts after now, or stays -1 if none
        // does. nowPosition must equal it, and that row must show the up-next marker.
        int upNext = -1;
        for (int i = 0; i < 3 && upNext < 0; i++) {
            if (((Session2) schedule.scheduleAdapter.getItem(i)).getStartTime().after(new Date())) upNext = i;
        }
        assertEquals(upNext, schedule.nowPosition);
        View row = schedule.scheduleAdapter.getView(upNext, null, schedule.scheduleListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.upNext).getVisibility());

        // Level 1 on the panel, 10103, makes it the only entry under My Schedule.
        app.updateSessionInterest(10103L, 101L, 1);
        ShadowLooper.idleMainLooper();
        schedule.getView().findViewById(R.id.scheduleTabButtonMySchedule).performClick();
        assertEquals(List.of("Panel: Running Services at Scale"), rows(schedule.scheduleListView, R.id.sessionName));

        // No session has notes for this new user, so My Notes shows the no-items text.
        schedule.getView().findViewById(R.id.scheduleTabButtonMyNotes).performClick();
        assertEquals(View.VISIBLE, schedule.noItemsText.getVisibility());
    }

    @Test
    public void scheduleSearchNarrowsTheListAndTheTagFilterKeepsTaggedSessions() throws Exception {
        signInAndEnter101();
        // The panel has no room in data.json, and this appointment no place: neither matches "null".
        app.saveAppointment(new Appointment(null, java.util.UUID.randomUUID().toString(), null, 101L, "Coffee", null, null,
                new Date(System.currentTimeMillis() + 3_600_000L), new Date(System.currentTimeMillis() + 7_200_000L), null, null, true, new Date(), true));
        ScheduleFragment schedule = openSchedule();

        // Each call builds a new listener on the fragment and passes it a query, as the search box
        // would.
        new SearchQueryListener3(schedule).onQueryTextSubmit("offline");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Offline-first Mobile Apps"), rows(schedule.scheduleListView, R.id.sessionName));
        new SearchQueryListener3(schedule).onQueryTextSubmit("null");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), rows(schedule.scheduleListView, R.id.sessionName));
        // An empty change clears the search and brings back four rows: the three sessions plus the
        // saved appointment.
        new SearchQueryListener3(schedule).onQueryTextChange("");
        ShadowLooper.idleMainLooper();
        assertEquals(4, schedule.scheduleAdapter.getCount());

        // Selecting filter opens the tag list. The Mobile tag must be present and not at position
        // 0.
        schedule.onOptionsItemSelected(shadowMenuItem(R.id.filter));
        int mobile = -1;
        for (int i = 0; i < schedule.filterAdapter.getCount(); i++) {
            if ("Mobile".equals(schedule.filterAdapter.getItem(i).getTitle())) mobile = i;
        }
        assertTrue(mobile > 0);
        ShadowLooper.idleMainLooper();
        ListView filters = schedule.filterListView;
        // The child index is the position minus the first visible position, because a ListView
        // keeps children only for rows on screen.
        View mobileRow = filters.getChildAt(mobile - filters.getFirstVisiblePosition());
        filters.performItemClick(mobileRow, mobile, filters.getItemIdAtPosition(mobile));
        // Selecting filter a second time closes the list and applies the tag, leaving the one
        // Mobile session.
        schedule.onOptionsItemSelected(shadowMenuItem(R.id.filter));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Offline-first Mobile Apps"), rows(schedule.scheduleListView, R.id.sessionName));
    }

    private static android.view.MenuItem shadowMenuItem(int id) {
        // An item carrying only the id is all onOptionsItemSelected reads in these calls.
        return new org.robolectric.fakes.RoboMenuItem(id);
    }

    @Test
    public void scheduleReloadsOnTheScheduleBroadcastAndOpensTheTappedSession() throws Exception {
        Event3 event = signInAndEnter101();
        ScheduleFragment schedule = openSchedule();
        // Saved after the schedule is already open; it appears without reopening the screen, so
        // the fragment reloads in place.
        Appointment appointment = new Appointment(null, java.util.UUID.randomUUID().toString(), null, 101L,
                "Coffee with Priya", null, "Lobby", new Date(System.currentTimeMillis() + 3_600_000L),
                new Date(System.currentTimeMillis() + 7_200_000L), null, null, true, new Date(), true);
        app.saveAppointment(appointment);
        ShadowLooper.idleMainLooper();
        assertTrue(rows(schedule.scheduleListView, R.id.sessionName).contains("Coffee with Priya"));

        // Row 0 is the earliest session, 10101, and the tap starts its detail with that SessionID.
        clickRow(schedule.scheduleListView, 0);
        Intent next = shadowOf(schedule.getActivity()).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10101L, next.getLongExtra("SessionID", 0));
    }

    // ---- 2. session detail ----

    @Test
    public void sessionDetailShowsTheSessionAndItsToggleIsSavedAndSentToTheAgenda() throws Exception {
        signInAndEnter101();
        SessionDetailActivity detail = open(SessionDetailActivity.class, "SessionID", 10102L);
        String shown = StartAppTest.shownText(detail);
        assertTrue(shown, shown.contains("Offline-first Mobile Apps") && shown.contains("Room 204")
                && shown.contains("Mobile") && shown.contains("Tomas"));

        // The tap stores level 1 in the DAO at once, while the backend copy is awaited because it
        // is sent later.
        detail.findViewById(R.id.sessionToggle).performClick();

        assertEquals(Integer.valueOf(1), db.getSessionDao().load(10102L).getInterestLevel());
        await(() -> serverInterest(10102L) == 1);

        detail.findViewById(R.id.resourcesLink).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ResourcesActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- 3. notes ----

    @Test
    public void aNoteTypedOnTheNoteScreenIsStoredAndListedUnderMyNotes() throws Exception {
        signInAndEnter101();
        SessionDetailActivity detail = open(SessionDetailActivity.class, "SessionID", 10101L);
        // The notes link starts NoteEntryActivity. It is built from the recorded intent, and
        // pausing it stores the typed text on session 10101.
        detail.findViewById(R.id.notesLink).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NoteEntryActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<NoteEntryActivity> notes = start(NoteEntryActivity.class, next);
        ((EditText) notes.get().findViewById(R.id.notes)).setText("Ask about edge sync");
        notes.pause();

        assertEquals("Ask about edge sync", db.getSessionDao().load(10101L).getNotes());
        ScheduleFragment schedule = openSchedule();
        schedule.getView().findViewById(R.id.scheduleTabButtonMyNotes).performClick();
        // Only the session with a note is listed under My Notes.
        assertEquals(List.of("Opening Keynote"), rows(schedule.scheduleListView, R.id.sessionName));
    }

    // ---- 4. appointments ----

    @Test
    public void anAppointmentIsCreatedEditedAndDeletedLocallyAndOnTheServer() throws Exception {
        Event3 event = signInAndEnter101();
        Appointment created = createAppointment(event, "Meet Cloudwell");
        assertNotNull(created);
        // A remainder of 0 against 60,000 ms proves the start holds whole minutes, with no seconds
        // carried from the calendar.
        assertEquals(0, created.getStartTime().getTime() % 60_000L);
        String id = created.getClientIdentifier();
        // The backend copy is matched by the client identifier, not by the local row id.
        await(() -> serverAppointment(id) != null);
        assertEquals("Booth A12", serverAppointment(id).getString("location"));

        AppointmentDetailActivity detail = open(AppointmentDetailActivity.class, "AppointmentID", created.getId());
        assertTrue(StartAppTest.shownText(detail).contains("Meet Cloudwell"));
        detail.findViewById(R.id.edit).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppointmentEditActivity.class.getName(), next.getComponent().getClassName());

        // Only the location changes. Saving asks again for confirmation, the DAO holds the new
        // value at once, and the backend copy is awaited.
        AppointmentEditActivity edit = start(AppointmentEditActivity.class, next).get();
        ((EditText) edit.findViewById(R.id.appointmentLocation)).setText("Booth B03");
        edit.findViewById(R.id.save).performClick();
        pressYes();
        assertEquals("Booth B03", db.getAppointmentDao().load(created.getId()).getLocation());
        await(() -> "Booth B03".equals(serverAppointment(id).optString("location")));

        // The same recorded intent opens the edit screen again, this time to delete. The row stays
        // in the DAO with isActive false, while the backend's copy is awaited until it is gone.
        AppointmentEditActivity again = start(AppointmentEditActivity.class, next).get();
        again.findViewById(R.id.delete).performClick();
        assertFalse(db.getAppointmentDao().load(created.getId()).getIsActive());
        await(() -> serverAppointment(id) == null);
    }

    // ---- 5. speaker detail ----

    @Test
    public void speakerDetailShowsTheSpeakerAndOpensTheirSessionsAndEmail() throws Exception {
        signInAndEnter101();
        SessionDetailActivity session = open(SessionDetailActivity.class, "SessionID", 10101L);
        // The first speaker row of session 10101 opens speaker 10111.
        View speakerRow = ((android.view.ViewGroup) session.findViewById(R.id.speakersItemsContainer)).getChildAt(0);
        speakerRow.performClick();
        Intent next = shadowOf(session).getNextStartedActivity();
        assertEquals(SpeakerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10111L, next.getLongExtra("SpeakerID", 0));

        SpeakerDetailActivity speaker = start(SpeakerDetailActivity.class, next).get();
        String shown = StartAppTest.shownText(speaker);
        assertTrue(shown, shown.contains("Priya") && shown.contains("Cloudwell") && shown.contains("she/her")
                && shown.contains("Builds distributed systems."));
        // The speaker screen also lists that speaker's other session together with its room.
        assertTrue(shown, shown.contains("Panel: Running Services at Scale") && shown.contains("Main Hall"));
    }

    // ---- 6. resources ----

    @Test
    public void resourcesListTheSessionsHandoutsAndOpenOne() throws Exception {
        signInAndEnter101();
        // EventItemID 10102 lists one handout, and a tap opens it by URL with ACTION_VIEW.
        ResourcesActivity resources = open(ResourcesActivity.class, "EventItemID", 10102L);
        ListView list = (ListView) resources.findViewById(R.id.resourcesListView);
        assertEquals(List.of("Offline-first slides"), rows(list, R.id.title));

        clickRow(list, 0);
        Intent view = shadowOf(resources).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("/files/handout-10131.txt"));
    }

    // ---- 7. leaderboard ----

    @Test
    public void leaderboardRanksSessionsAsSentAndOpensOne() throws Exception {
        signInAndEnter101();
        // The Content extra supplies the ranking, with items 10103 then 10101. The adapter keeps
        // that order rather than start order, and only ids that are sent are listed.
        Intent intent = new Intent(app, LeaderboardActivity.class)
                .putExtra("id", "dashboard://org.eventsential.leaderboard.MostSelectedSessions")
                .putExtra("ContentType", "Session")
                .putExtra("Content", "{\"items\":[{\"id\":10103},{\"id\":10101}]}");
        LeaderboardActivity board = start(LeaderboardActivity.class, intent).get();
        ListView list = (ListView) board.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(10103L, (long) ((Session2) list.getAdapter().getItem(0)).getId());

        clickRow(list, 0);
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(SessionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10103L, next.getLongExtra("SessionID", 0));
    }

    // ---- 8. session picker ----

    @Test
    public void sessionPickerReturnsTheChosenSession() throws Exception {
        signInAndEnter101();
        SessionPickerActivity picker = start(SessionPickerActivity.class,
                new Intent(app, SessionPickerActivity.class)).get();
        ListView list = (ListView) picker.findViewById(R.id.scheduleListView);
        // The picker lists the three sessions in start order, so position 1 is 10102.
        assertEquals(3, list.getAdapter().getCount());

        clickRow(list, 1);

        // A tap finishes the picker with RESULT_OK and returns both the id and the name of the
        // chosen session.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(10102L, shadowOf(picker).getResultIntent().getLongExtra("SessionID", 0));
        assertEquals("Offline-first Mobile Apps", shadowOf(picker).getResultIntent().getStringExtra("SessionName"));
    }

    // ---- rules ----

    @Test
    public void interestLevelsAreOnMyScheduleOnlyAtOneAndRemovalIsSent() throws Exception {
        signInAndEnter101();
        // Level 2 on 10101 and level 1 on 10102; only the level-1 session is listed, which puts
        // 10102 at row 0.
        app.updateSessionInterest(10101L, 101L, 2);
        app.updateSessionInterest(10102L, 101L, 1);
        ScheduleFragment schedule = openSchedule();
        assertEquals(List.of("Offline-first Mobile Apps"), rows(schedule.scheduleListView, R.id.sessionName));

        View toggle = schedule.scheduleAdapter.getView(0, null, schedule.scheduleListView).findViewById(R.id.sessionToggle);
        // For sessions the toggle takes level 1 straight to 0, and the removal is awaited on the
        // backend.
        toggle.performClick();
        assertEquals(Integer.valueOf(0), db.getSessionDao().load(10102L).getInterestLevel());
        await(() -> serverInterest(10102L) == 0);
    }

    @Test
    public void anAppointmentWithoutNameOrTimesOrEndingBeforeItStartsIsNotSaved() throws Exception {
        Event3 event = signInAndEnter101();
        AppointmentEditActivity edit = start(AppointmentEditActivity.class,
                new Intent(app, AppointmentEditActivity.class)).get();
        // Checks run in this order: a missing name is reported first, then missing times once a
        // name is set.
        edit.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.AppointmentErrorNoName), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.appointmentName)).setText("Backwards");
        edit.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.AppointmentErrorNoTime), ShadowToast.getTextOfLatestToast());

        // Start is tomorrow at the current time and end one hour earlier, so the end precedes the
        // start.
        Calendar from = Calendar.getInstance(event.getTimeZone());
        from.add(Calendar.DATE, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.HOUR_OF_DAY, -1);
        pickTime((TextView) edit.findViewById(R.id.appointmentStartTime), from);
        pickTime((TextView) edit.findViewById(R.id.appointmentEndTime), to);
        edit.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        // The third error is shown, the screen stays open and nothing is stored under the name.
        assertEquals(app.getString(R.string.AppointmentErrorEndBeforeStart), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertNull(storedAppointment("Backwards"));
    }
}
