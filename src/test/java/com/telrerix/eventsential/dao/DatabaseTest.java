/*
 * Tests the local database layer under Robolectric: a fresh install, an upgrade from a version-8
 * file, the DAOs' filtered and ordered queries, and the identity scope that caches loaded
 * entities. Each test gets its DaoSession from open, which wraps a DatabaseHelper's writable
 * database in a DaoMaster. The count helper reads a single number back with raw SQL. After every
 * test, settle hands control to TestBackend.
 */
package com.telrerix.eventsential.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrerix.eventsential.Alert;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.SessionTagLink;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.util.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Robolectric's application for this test; it is also where getDatabasePath resolves the file
     * for the upgrade test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Columns that the steps after version 8 add to tables those steps do not rebuild. */
    private static final String[][] ADDED_AFTER_VERSION_8 = {
        {"FLOORPLAN", "MAP_ID", "DYNAMIC_MAP_PROVIDER"},
        {"ALERT", "IS_ACTIVE"},
        {"TENANT", "ICON_URL", "SEARCH_KEYWORDS", "IS_PREVIEW"},
        {"SESSION", "CUSTOM1", "CUSTOM2"},
        {"SPEAKER", "CUSTOM1", "CUSTOM2"},
        {"EXHIBITOR", "CUSTOM1", "CUSTOM2", "ADDRESS", "FAX", "FACEBOOK_URL", "LINKEDIN_URL", "TWITTER_URL",
            "YOUTUBE_URL", "NOTES"},
        {"EVENT", "DEFAULT_MAP", "CATCH_UP_FROM", "CAUGHT_UP_THROUGH", "HAS_BEACONS", "VENUE_LATITUDE",
            "VENUE_LONGITUDE", "VENUE_REGION_RADIUS", "AUTHENTICATION", "AUTH_INSTRUCTIONS", "EXTERNAL_AUTH_LOGIN_URL",
            "EXTERNAL_AUTH_SUCCESS_URL", "SEARCH_KEYWORDS", "HAS_SOCIAL", "SOCIAL_DIRECTORY_DEFAULT",
            "SOCIAL_MESSAGING_DEFAULT", "SOCIAL_DIRECTORY_CUSTOM1_LABEL", "SOCIAL_DIRECTORY_CUSTOM2_LABEL",
            "IS_SELECTED_IN_API", "TWITTER_TIMELINE_TYPE", "TWITTER_TIMELINE_KEYWORD", "TWITTER_TIMELINE_RESULTS_TYPE",
            "TWITTER_TIMELINE_INCLUDE_REPLIES", "TWITTER_TIMELINE_INCLUDE_RETWEETS", "IS_PREVIEW",
            "SOCIAL_SHOW_EMAIL_DEFAULT", "SESSION_CUSTOM1_LABEL", "SESSION_CUSTOM2_LABEL", "SPEAKER_CUSTOM1_LABEL",
            "SPEAKER_CUSTOM2_LABEL", "EXHIBITOR_CUSTOM1_LABEL", "EXHIBITOR_CUSTOM2_LABEL", "SOCIAL_TIMELINE_PAGE_SIZE",
            "SOCIAL_TIMELINE_CURSOR", "LAST_SOCIAL_TIMELINE_DISCONTINUITY"},
    };

    /**
     * Opening the database writable is the step the tests rely on to create a new file or upgrade
     * an old one before the session is returned; the null argument is passed through to
     * DatabaseHelper.
     */
    private DaoSession open(String name) {
        return new DaoMaster(new DatabaseHelper(context, name, null).getWritableDatabase()).newSession();
    }

    /**
     * Returns the first column of the first row, so the query must yield at least one row, as a
     * COUNT(*) always does.
     */
    private static long count(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * JUnit runs this after every test, including failed ones, so TestBackend.settle is never
     * skipped.
     */
    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void newInstallCreatesEveryTableAndStoresAnEvent() {
        DaoSession session = open("palermodb");

        // The two excluded names are tables that Android and SQLite create for their own
        // bookkeeping, so the expected 39 counts only the schema's own tables.
        assertEquals(39, count(session.getDatabase(),
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'"
                        + " AND name NOT IN ('android_metadata', 'sqlite_sequence')"));
        Event3 event = new Event3(7L);
        event.setTitle("Expo");
        session.getEventDao().insert(event);
        // Clearing the identity scopes makes the load below read the row from the file instead of
        // returning the object just inserted.
        session.clearAllIdentityScopes();
        assertEquals("Expo", session.getEventDao().load(7L).getTitle());
    }

    @Test
    public void upgradeFromVersion8KeepsRowsAndEndsWithTheCurrentSchema() {
        // The file is opened directly rather than through DatabaseHelper, so no create or upgrade
        // step runs while the old shape is built.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        // The current schema is built first and then cut back, which leaves every table and column
        // that already existed at version 8.
        DaoMaster.createAllTables(old, false);
        for (String[] table : ADDED_AFTER_VERSION_8) {
            for (int i = 1; i < table.length; i++) {
                // table[0] is the table name and every later entry is a column to drop, so a row
                // with three entries drops two columns.
                old.execSQL("ALTER TABLE " + table[0] + " DROP COLUMN " + table[i]);
            }
        }
        // The NAME column is what Event3's title is read from, as the assertion after the upgrade
        // shows.
        old.execSQL("INSERT INTO EVENT (ID, NAME) VALUES (?, ?)", new Object[] {7L, "Expo"});
        old.execSQL("INSERT INTO SESSION (ID, EVENT_ID, NAME) VALUES (?, ?, ?)", new Object[] {3L, 7L, "Keynote"});
        // The version stored in the file is what the helper compares on the next open, so setting
        // it to 8 makes that open run every upgrade step after 8.
        old.setVersion(8);
        old.close();

        DaoSession session = open("old.db");

        // The rows written before the upgrade survive it, and CUSTOM1, which was dropped above, is
        // writable again afterwards.
        assertEquals("Expo", session.getEventDao().load(7L).getTitle());
        Session2 keynote = session.getSessionDao().load(3L);
        keynote.setCustom1("custom one");
        session.getSessionDao().update(keynote);
        // The fourth constructor argument is the sort label checked below.
        session.getTagDao().insert(new Tag(1L, 2L, "Cloud", "c"));
        session.clearAllIdentityScopes();
        assertEquals("custom one", session.getSessionDao().load(3L).getCustom1());
        assertEquals("c", session.getTagDao().load(1L).getSortLabel());
    }

    @Test
    public void convenienceQueriesFilterAndOrder() {
        DaoSession session = open("palermodb");
        Date early = new Date(1000);
        Date late = new Date(2000);
        session.getTagDao().insertInTx(new Tag(1L, 10L, "A", "a"), new Tag(2L, 11L, "B", "b"), new Tag(3L, 10L, "C", "c"));
        session.getAlertDao().insertInTx(
                new Alert(1L, 5L, "old", early, "x", false, false, true),
                new Alert(2L, 5L, "new", late, "y", false, false, true),
                new Alert(3L, 6L, "other", late, "z", false, false, true));
        session.getSessionDao().insertInTx(
                session2(1L, 5L, "Later", late), session2(2L, 5L, "Beta", early), session2(3L, 5L, "Alpha", early),
                session2(4L, 6L, "Elsewhere", early));
        session.getSessionTagDao().insertInTx(new SessionTagLink(null, 1L, 10L), new SessionTagLink(null, 2L, 11L));

        // Group 10 holds tags 1 and 3; tag 2 is in group 11 and is left out.
        assertEquals(Arrays.asList(1L, 3L), ids(session.getTagDao().findByGroupId(10L)));
        List<Alert> alerts = session.getAlertDao().findByEventId(5L);
        // The alert dated 2000 comes before the one dated 1000, so alerts are returned newest
        // first; alert 3 belongs to event 6 and is excluded.
        assertEquals(Arrays.asList("new", "old"), Arrays.asList(alerts.get(0).getTitle(), alerts.get(1).getTitle()));
        List<Session2> sessions = session.getSessionDao().loadByEventId(5L);
        // Sessions are ordered by start time and then by name: Alpha (3) and Beta (2) share the
        // early time, and Later (1) comes last; session 4 belongs to event 6.
        assertEquals(Arrays.asList(3L, 2L, 1L),
                Arrays.asList(sessions.get(0).getId(), sessions.get(1).getId(), sessions.get(2).getId()));
        List<SessionTagLink> links = session.getSessionTagDao().loadBySessionId(1L);
        assertEquals(1, links.size());
        assertEquals(Long.valueOf(10L), links.get(0).getTagId());
        // The links were inserted with null ids, so a non-null id here shows that insert assigns
        // one.
        assertNotNull(links.get(0).getId());
    }

    @Test
    public void identityScopeSharesEntitiesUntilCleared() {
        DaoSession session = open("palermodb");
        session.getEventDao().insert(new Event3(7L));
        session.clearAllIdentityScopes();

        Event3 first = session.getEventDao().load(7L);
        // Until the scope is cleared, a second load of the same key returns the very same object.
        assertSame(first, session.getEventDao().load(7L));
        session.clearAllIdentityScopes();
        assertNotSame(first, session.getEventDao().load(7L));
    }

    /**
     * Fills in only id, event id, name and start time; the other constructor arguments are left
     * null, true, 0 or false.
     */
    private static Session2 session2(Long id, Long eventId, String name, Date start) {
        return new Session2(id, eventId, name, null, null, null, null, start, null, null, null, null, null, null,
                true, 0, null, false);
    }

    /**
     * Keeps the list order, so comparing with Arrays.asList checks the order as well as the
     * members.
     */
    private static List<Long> ids(List<Tag> tags) {
        Long[] ids = new Long[tags.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tags.get(i).getId();
        }
        return Arrays.asList(ids);
    }
}
