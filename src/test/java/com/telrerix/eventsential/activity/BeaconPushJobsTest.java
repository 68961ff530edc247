package com.telrerix.eventsential.activity;

import static com.telrerix.eventsential.TestBackend.await;
import static com.telrerix.eventsential.dashboard.DashboardJobsTest.downloadEvent101;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.location.LocationServices;
import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.BeaconMessage;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dao.BeaconMessageDao;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Beacons and push notifications, on event 101 of the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BeaconPushJobsTest {

    private static final String BEACON_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private ApplicationManager app;
    private DaoSession db;
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() {
        TestBackend.online();
        app = (ApplicationManager) RuntimeEnvironment.getApplication();
        db = app.getDaoSession();
        // The account manager outlives Robolectric's per-test application: start signed out.
        AccountManager.getInstance().clearUserData(app, "test start");
    }

    /** Destroying the screen stops its beacon timers, so that they post nothing into later tests. */
    @After
    public void tearDown() throws Exception {
        TestBackend.settle();
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        // Iterates a copy, so stopping a region cannot change the collection the loop is walking.
        for (Region region : new java.util.ArrayList<>(beacons.getMonitoredRegions())) {
            try {
                beacons.stopMonitoringBeaconsInRegion(region);
            } catch (Exception e) {
                // not bound: nothing monitored
            }
        }
        // The screen stays null in tests that never open MainActivity, such as the push test.
        if (screen != null) screen.pause().stop().destroy();
        // Mock mode is switched off so that later tests do not inherit the fixed location set by
        // deviceAt.
        LocationServices.FusedLocationApi.setMockMode(null, false);
    }

    /** A device with Bluetooth LE, the location permission granted, whose last known location is the given one. */
    private void deviceAt(double latitude, double longitude) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location("test");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        LocationServices.FusedLocationApi.setMockMode(null, true);
        LocationServices.FusedLocationApi.setMockLocation(null, here);
        // Binding to AltBeacon's service connects to the library's own BeaconService.
        BeaconService service = Robolectric.setupService(BeaconService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                service.onBind(new Intent(app, BeaconService.class)));
    }

    private MainActivity open(String href) {
        Intent intent = new Intent(app, MainActivity.class);
        intent.putExtra("EventID", 101L);
        intent.putExtra("SelectedItem", href);
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Lets work posted while the activity was set up run before the test reads it.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** What the 5-minute timer posts to the main thread. */
    private static void runScanGate(BaseActivity activity) {
        // Runs one pass of the gate directly instead of waiting for the 5-minute timer.
        new BeaconScanRetryTask(activity.new EnableScanTask()).run();
        ShadowLooper.idleMainLooper();
    }

    private Region region(String id) {
        for (Region region : BeaconManager.getInstanceForApplication(app).getMonitoredRegions()) {
            if (id.equals(region.getUniqueId())) return region;
        }
        return null;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A push for the event as the push service delivers it: a RECEIVED broadcast to the app's receiver. */
    private void deliverPush(String alert, String eventId) {
        // The package and the category both name the app, so only its receiver gets the broadcast.
        app.sendBroadcast(new Intent("com.urbanairship.push.RECEIVED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(PushMessage.EXTRA_ALERT, alert).putExtra("eventId", eventId));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the notification: its content intent is sent. */
    private static void tap(Notification notification) throws Exception {
        // Sending the content intent is what a tap does.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
    }

    private static Intent tapped(Notification notification) {
        // Reads the intent the notification would start, without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static void assertOpensTheAnnouncementsOf101(Intent intent) {
        assertEquals(AppLoaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(101L, intent.getLongExtra("EventID", 0));
        assertEquals("screen://announcements", intent.getStringExtra("SelectedItem"));
        // A tap from a beacon message or a push asks the loader to refresh the event.
        assertTrue(intent.getBooleanExtra("ForceUpdate", false));
    }

    // At the venue during the event, each beacon's region is monitored; entering it fetches its
    // message, which the 60-second task shows as a dialog and a notification that open the announcements.
    @Test
    public void atTheVenueABeaconRegionsMessageIsFetchedOnEntryAndShown() throws Exception {
        downloadEvent101(app);
        deviceAt(41.8520, -87.6150);
        MainActivity main = open("screen://dashboard");
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);

        // The timer's first run binds the beacon service; a later run registers the regions on it.
        await(() -> beacons.isBound(main));
        int parsers = beacons.getBeaconParsers().size();
        // Two runs: a region registration must not add another parser to the list.
        runScanGate(main);
        runScanGate(main);
        assertEquals("one iBeacon parser however often the gate runs", parsers, beacons.getBeaconParsers().size());
        Region region = region("ESBeacon10181");
        assertEquals(Identifier.parse(BEACON_UUID), region.getId1());
        assertEquals(101, region.getId2().toInt());
        assertEquals(1, region.getId3().toInt());

        // The library reports the entry to the notifier the activity installed.
        beacons.getMonitoringNotifier().didEnterRegion(region);
        BeaconMessageDao messages = db.getBeaconMessageDao();
        // The message is fetched asynchronously after entry, so the test waits for the stored row.
        await(() -> messages.count() == 1);
        assertEquals("Welcome to Hall A", messages.loadAll().get(0).getTitle());

        // The 60-second task (first run after 5 s).
        await(() -> main.getSupportFragmentManager().findFragmentByTag("YesNoDialogFragment") != null);
        // Lets the dialog fragment create its dialog before getDialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((ConfirmDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("YesNoDialogFragment")).getDialog();
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Welcome to Hall A", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Visit booth A12 for a live demo at 11:00.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertOpensTheAnnouncementsOf101(tapped(shown));
        // Once shown, the message is marked dismissed; the next test relies on this to keep it
        // from being shown again.
        assertTrue(messages.loadAll().get(0).getIsDismissed());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertOpensTheAnnouncementsOf101(shadowOf(main).getNextStartedActivity());
        // Confirming the dialog also removes the notification shown for the same message.
        assertTrue("the notification is cancelled under its own id", notifications().isEmpty());
    }

    // Rule: away from the venue, or outside the event's dates widened by 10 days, no region is monitored.
    @Test
    public void theGateMonitorsNothingAwayFromTheVenueOrOutsideTheEventsDates() throws Exception {
        Event3 event = downloadEvent101(app);
        // 0.05 degrees of latitude is about 0.05 × 111 km, roughly 5.5 km.
        deviceAt(41.8520 + 0.05, -87.6150); // about 5.5 km north
        MainActivity main = open("screen://dashboard");
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        runScanGate(main);
        runScanGate(main);
        // Away from the venue the gate never binds, so nothing can be registered either.
        assertFalse(beacons.isBound(main));
        assertNull(region("ESBeacon10181"));

        deviceAt(41.8520, -87.6150);
        // Back at the venue, one run binds the service and the run after it registers the regions.
        runScanGate(main);
        await(() -> beacons.isBound(main));
        runScanGate(main);
        assertTrue(region("ESBeacon10181") != null);

        // A day is 86,400,000 ms. The event now runs from 12 to 14 days ahead, so the window
        // widened by 10 days opens in 2 days and now falls outside it.
        long day = 24L * 60 * 60 * 1000;
        event.setStartDate(new Date(System.currentTimeMillis() + 12 * day));
        event.setEndDate(new Date(System.currentTimeMillis() + 14 * day));
        db.getEventDao().update(event);
        // Both the stored row and the application's selected event get the new dates, whichever of
        // them the gate reads.
        app.setSelectedEvent(event);
        runScanGate(main);
        assertNull(region("ESBeacon10181"));
    }

    // Rule: a message already shown once is not shown again.
    @Test
    public void aDismissedBeaconMessageIsNotShownAgain() throws Exception {
        downloadEvent101(app);
        deviceAt(41.8520, -87.6150);
        MainActivity main = open("screen://dashboard");
        BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
        await(() -> beacons.isBound(main));
        // Only the message titled "New" is expected to be shown, since the other is stored as
        // already dismissed.
        db.getBeaconMessageDao().insert(new BeaconMessage(1L, 101L, "Seen", "Already shown", new Date(), true, true));
        db.getBeaconMessageDao().insert(new BeaconMessage(2L, 101L, "New", "Not yet shown", new Date(), false, null));

        // One pass of the 60-second task, run directly.
        new NearbyBeaconTask(main.new PeriodicScanTask()).run();
        ShadowLooper.idleMainLooper();
        assertEquals(1, notifications().size());
        assertEquals("New", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // A second pass finds no message left to show, so the count stays at one.
        new NearbyBeaconTask(main.new PeriodicScanTask()).run();
        assertEquals(1, notifications().size());
    }

    // Entering an event tags the device with it; a push is shown as a notification, and its tap
    // opens the app at the event's announcements.
    @Test
    public void aPushIsShownAndItsTapOpensTheAnnouncements() throws Exception {
        // Urban Airship takes off once per process; Robolectric makes a new application for each test.
        ReflectionHelpers.setStaticField(UAirship.class, "applicationContext", app);
        downloadEvent101(app);
        app.updatePushTags();
        // The tag is built from the event id: event 101 becomes "event_101".
        assertEquals(Collections.singleton("event_101"), UAirship.shared().getPushManager().getTags());

        deliverPush("Keynote moved to Hall B", "101");
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.NotificationSingleTitle), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Keynote moved to Hall B", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        tap(notification);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertOpensTheAnnouncementsOf101(next);
        AppLoaderActivity loader = Robolectric.buildActivity(AppLoaderActivity.class, next).setup().get();
        // The loader forwards to MainActivity and keeps the announcements screen as the selected
        // item.
        Intent main = com.telrerix.eventsential.StartAppTest.nextStarted(loader);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("screen://announcements", main.getStringExtra("SelectedItem"));

        // A push naming no event gets a notification of its own, whose tap just opens the app.
        deliverPush("Welcome to the app", "none");
        // The second push adds a notification instead of replacing the first, so it sits at index
        // 1.
        assertEquals(2, notifications().size());
        tap(notifications().get(1));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLoaderActivity.class.getName(), launcher.getComponent().getClassName());
        // A push for no event carries no EventID, so the loader starts without choosing an event.
        assertFalse(launcher.hasExtra("EventID"));
    }
}
