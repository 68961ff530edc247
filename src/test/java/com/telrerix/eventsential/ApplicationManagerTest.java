/*
 * Robolectric tests that run ApplicationManager against TestBackend and check what its syncs store
 * in the DaoSession or send to the server. setUp puts the backend online and takes the running
 * application and its DaoSession, and settle lets TestBackend wind down after each test.
 * downloadEvent101 gives the sync tests a stored event through a two-step refresh, upcoming list
 * then event details.
 */
package com.telrerix.eventsential;

import static com.telrerix.eventsential.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.util.PreferenceStore;
import com.urbanairship.UAirship;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

    private ApplicationManager app;
    private DaoSession db;

    @Before
    public void setUp() {
        TestBackend.online();
        app = (ApplicationManager) RuntimeEnvironment.getApplication();
        db = app.getDaoSession();
    }


    /**
     * Waits until the upcoming-events refresh has stored event 101, requests its details with the
     * preview and catch-up values that row holds, waits for TestBackend.eventLoaded, then re-reads
     * the entity so the caller sees what the detail sync wrote.
     */
    private Event3 downloadEvent101() throws Exception {
        app.refreshUpcomingEvents();
        await(() -> db.getEventDao().load(101L) != null);
        Event3 event = db.getEventDao().load(101L);
        app.refreshEventDetails(101L, event.getIsPreview(), event.getPreviewCode(), event.getLastVersion(),
                true, true, event.getCatchUpFrom(), event.getCaughtUpThrough());
        await(TestBackend::eventLoaded);
        event.refresh();
        return event;
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void startUpRunsToTheEndOfOnCreate() {
        // Each assertion checks state that onCreate leaves once it completes: the singleton, both
        // migration flags and an empty push tag set.
        assertSame(app, ApplicationManager.getInstance());
        assertTrue(PreferenceStore.getHasPerformedTenantSelectionMigration(app));
        assertTrue(PreferenceStore.getHasPerformedProtectedEventsMigration(app));
        assertEquals(Collections.emptySet(), UAirship.shared().getPushManager().getTags());
    }

    @Test
    public void oneSyncStoresTheEventAndItsContent() throws Exception {
        Event3 event = downloadEvent101();

        assertEquals(Long.valueOf(1L), event.getOrganizerId());
        assertNotNull(db.getTenantDao().load(1L));
        assertFalse(event.getNavMenuItems().isEmpty());
        assertTrue(db.getSpeakerDao().count() > 0);
        assertTrue(db.getFloorplanDao().count() > 0);
        assertNotNull("the update stream's version is kept for the next page", event.getLastVersion());
    }

    @Test
    public void thePollRefreshesTheSelectedEventOnlyWhenItIsDue() throws Exception {
        Event3 event = downloadEvent101();
        event.setIsSelected(true);
        // A sync one minute old must not be due, so the first run leaves the date unchanged; once
        // the date is moved back ten minutes, the run syncs again and stores a later date.
        Date recent = new Date(System.currentTimeMillis() - 60_000);
        event.setLastSyncDate(recent);
        db.getEventDao().update(event);
        app.setSelectedEvent(event);
        app.beginRequest();

        new DataUpdateTask(null).run();
        event.refresh();
        assertEquals(recent, event.getLastSyncDate());

        event.setLastSyncDate(new Date(System.currentTimeMillis() - 600_000));
        db.getEventDao().update(event);
        new DataUpdateTask(null).run();
        event.refresh();
        assertTrue(event.getLastSyncDate().getTime() > recent.getTime());
        app.endRequest();
    }

    @Test
    public void thePollUploadsTheMutesAndFavouritesChangedSinceTheLast() throws Exception {
        AccountManager accounts = AccountManager.getInstance();
        NetworkDelegate2 api = NetworkDelegate2.getInstance();
        // Starts signed out with a new account at a random address, so the server profile holds no
        // mutes or favourites from an earlier run.
        accounts.clearUserData(app, "test start");
        assertTrue(accounts.createAccount(app, "user-" + UUID.randomUUID() + "@example.org", "secret-1", "Pat", "Doe", null).success);
        // Signs in as the other user only to read that user's id from the login response, which
        // setUserMuted needs.
        String alexId = new JSONObject((String) api.login(app, "alex.morgan@example.org", "sample-pass-1", null).body)
                .getJSONObject("user").getString("id");
        accounts.setUserMuted(alexId, "Alex Morgan", true);
        accounts.setFavoritePerson("alex.morgan@example.org", true);

        app.beginRequest();
        new DataUpdateTask(null).run();
        app.endRequest();
        // Polls the server profile until it lists exactly one muted user and one favourite person,
        // so the test ends only once both uploads have reached the backend.
        await(() -> {
            JSONObject server = new JSONObject((String) api.getProfile(app, accounts.getAuthToken(app, true).getAccessToken()).body);
            return server.getJSONArray("mutedUsers").length() == 1 && server.getJSONArray("favoritePeople").length() == 1;
        });
    }
}
