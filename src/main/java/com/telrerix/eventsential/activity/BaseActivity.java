package com.telrerix.eventsential.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Beacon;
import com.telrerix.eventsential.BeaconMessage;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.dao.BeaconDao;
import com.telrerix.eventsential.dao.BeaconMessageDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.ads.FetchAdTask;
import com.telrerix.eventsential.util.CommonTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

/**
 * Base for the app's activities: sets up the toolbar and status bar, runs Flurry sessions, prompts
 * for re-login, loads ad banners and, on devices with Bluetooth LE, drives beacon monitoring from
 * two daemon timers.
 */
public class BaseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, BeaconConsumer {
    /**
     * How long (in milliseconds) before the event's start and after its end beacon scanning stays enabled.
     */
    private final long regionMaxAgeMillis = 1000 * 60 * 60 * 24 * 10;  // 10 days

	private BeaconManager beaconManager = null;

    private GoogleApiClient googleApiClient = null;

    /**
     * The timer that periodically attempts to enable beacon monitoring
     */
    private Timer enableScanTimer;

    /**
     * The task that starts beacon monitoring
     */
    private EnableScanTask enableScanTask = null;

    /**
     * The period of the enable scan timer
     */
    private final long enableScanPeriodMillis = 1000 * 60 * 5;

    /**
     * The timer that periodically processes known beacon regions
     */
    private Timer periodicScanTimer;

    /**
     * The task that refreshes beacon monitoring
     */
    private PeriodicScanTask periodicScanTask = null;

    /**
     * The period of the periodic scan timer
     */
    private final long periodicScanPeriodMillis = 1000 * 60;

    /**
     * The handler used to synchronize beacon processing with the UI thread
     */
    private final Handler mainHandler = new Handler();

    /**
     * The beacon regions the user is currently in, keyed by their unique ID.
     */
    Hashtable<String, Region> knownRegions = new Hashtable<String, Region>();

    /**
     * Flag indicating whether beacon scanning is currently enabled.
     */
    private boolean beaconScanningEnabled = false;

    /**
     * Despite its name, this returns the ApplicationManager singleton that the rest of the class
     * uses for session state, the selected event and the DAO session.
     */
    protected ApplicationManager getSessionId() {
        ApplicationManager applicationManager = ApplicationManager.getInstance();
        return applicationManager;
    }

    /**
     * @param themeColor The toolbar color
     * @return The ActionBar
     */
    protected ActionBar setupToolbar(Toolbar toolbar, int themeColor, boolean isModal) {
        // Stays null when no toolbar is given, but the status bar colour is still applied below.
        ActionBar actionBar = null;
        if(toolbar != null) {
            this.setSupportActionBar(toolbar);
            actionBar = this.getSupportActionBar();
            if(actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                if(isModal) {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close);
                    actionBar.setHomeActionContentDescription(R.string.ContentDescriptionToolbarClose);
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
            }
        }
        // Applied even without a toolbar so the status bar matches the requested theme colour.
        applyStatusBarColor(themeColor);
        return actionBar;
    }

    /**
     * Convenience method for applying a system status color for Lollipop and up
     * @param themeColor The desired Android status bar color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void applyStatusBarColor(int themeColor) {
        // Window.setStatusBarColor exists only from Lollipop, so older versions are left
        // untouched.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A theme colour of 0 lays content out behind a transparent status bar instead of
            // tinting it.
            if (themeColor == 0) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(0);
            } else {
                int statusColor = CommonTools.darkenColor(themeColor);
                Window window = getWindow();
                // The status bar colour takes effect only with system bar backgrounds drawn and
                // translucent status cleared.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusColor);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Bluetooth LE neither the client nor the timers are created; onDestroy checks the
        // same condition before cancelling them.
        if(getSessionId().supportsBluetoothLe()) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            // Kick off regular beacon monitoring enablement
            enableScanTask = new EnableScanTask();
            // Daemon timers do not keep the process alive; their tasks only post work to the main
            // thread.
            enableScanTimer = new Timer("enableBeaconScanningTimer", true);
            // Runs immediately, then every 5 minutes (300,000 ms).
            enableScanTimer.scheduleAtFixedRate(enableScanTask, 0, enableScanPeriodMillis);

            // Set up a task that periodically processes the known beacon regions
            periodicScanTask = new PeriodicScanTask();
            periodicScanTimer = new Timer("periodicBeaconScanTimer", true);
            // First run after 5 s, then every 60 s.
            periodicScanTimer.scheduleAtFixedRate(periodicScanTask, 5000, periodicScanPeriodMillis);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.ERROR);
        FlurryAgent.onStartSession(this, getSessionId().getFlurryApiKey());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with endRequest in onPause.
        ApplicationManager.getInstance().beginRequest();
        // The signup activity itself is excluded so it does not relaunch itself while prompting
        // for re-login.
        if (AccountManager.getInstance().shouldRelogin(this) && !(this instanceof AccountSignupActivity)) {
            // The flag is cleared before launching so the prompt is not repeated on the next
            // resume.
            AccountManager.getInstance().setForceRelogin(false);
            Intent myIntent = new Intent(this, AccountSignupActivity.class);
            myIntent.putExtra("IsReloginPrompt", true);
            startActivity(myIntent);
        }
    }

    @Override
    protected void onPause() {
        ApplicationManager.getInstance().endRequest();
        super.onPause();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Must match the onCreate condition: the timers exist only when it holds, so cancelling
        // them otherwise would dereference null.
        if(getSessionId().supportsBluetoothLe()) {
            if(beaconManager != null && beaconManager.isBound(this)) beaconManager.unbind(this);
            enableScanTimer.cancel();
            periodicScanTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads the specified image view with advertisement banners.
     * @param view The image view that shows the banner
     */
    public void loadAdBanner(ImageView view) {
        Event3 event = ApplicationManager.getInstance().getSelectedEvent();
        // A fragment built without a container has no banner view.
        if(event != null && view != null) {
            // getHasAdvertising is a Boolean and is checked for null before unboxing.
            if((event.getHasAdvertising() != null) && event.getHasAdvertising()  && (event.getAdSpaceUrl() != null)) {
                FetchAdTask adTask = new FetchAdTask(this, event.getAdSpaceUrl(), new AdBannerCallback(this, view));
                // Runs on the thread pool so ad fetches are not serialized behind other
                // AsyncTasks.
                adTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the selected event uses beacons and the current time is within its scanning window,
     * connects to Google Play Location Services (asking for the location permission if needed)
     * so that the user's distance to the venue can be checked; otherwise stops monitoring all
     * beacon regions.
     */
    synchronized void tryEnableBeaconScanning() {
        // Reset first; it becomes true only when the selected event is inside its scanning window,
        // and handleLocation ignores locations while it is false.
        beaconScanningEnabled = false;
        if(getSessionId().supportsBluetoothLe()) {
            if(!getTagId()) {
                Log.e("BaseActivity", "Unable to connect to Google Play Services");
            } else {
                boolean isEventDetected = false;
                Event3 event = getSessionId().getSelectedEvent();
                // Every field used for the window and the distance check must be non-null, and the
                // event must require login.
                if(event != null && event.getHasBeacons() != null && event.getHasBeacons() && event.getLatitude() != null && event.getLongitude() != null && event.getStartDate() != null && event.getEndDate() != null) {
                    long now = new Date().getTime();
                    // Scanning window: 10 days before the start to 10 days after the end; both
                    // bounds are exclusive.
                    long startTime = event.getStartDate().getTime() - regionMaxAgeMillis;
                    long endTime = event.getEndDate().getTime() + regionMaxAgeMillis;
                    if(startTime < now && endTime > now) {
                        try {
                            beaconScanningEnabled = true;
                            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                            if(hasPermission == PackageManager.PERMISSION_GRANTED) {
                                // Connecting leads to onConnected, which reads the last location
                                // and disconnects again.
                                googleApiClient.connect();
                            } else {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle("Permission required");
                                    builder.setMessage("This event uses Bluetooth beacon functionality for an enhanced experience at the event venue. To ensure that we only scan for beacons while you're actually at the venue, this app would like permission to occasionally check your location during the event. Your location information is never transmitted or stored.");
                                    builder.setPositiveButton(android.R.string.ok, new PermissionDialogListener(this));
                                    builder.show();
                                } else {
                                    // No explanation needed, we can request the permission.
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 201);
                                }
                            }
                            // Set even when permission is still pending, so existing regions are
                            // kept until the user answers.
                            isEventDetected = true;
                        } catch (Exception e) {
                            Log.w("BaseActivity", "Exception caught while attempting to connect to Location Services: " + e.getMessage());
                        }
                    }
                }
                // Every region is dropped here, not just those of other events.
                if(!isEventDetected && beaconManager != null) {   // not within the scanning window, or the connection attempt failed
                    Collection<Region> regions = beaconManager.getMonitoredRegions();
                    if (regions != null) {
                        for (Region region : regions) {
                            try {
                                Log.d("BaseActivity", "Un-registering obsolete beacon region: " + region.toString());
                                beaconManager.stopMonitoringBeaconsInRegion(region);
                            } catch (Exception e) {
                                Log.e("BaseActivity", "Exception caught while attempting to unregister from region " + region.toString() + ": " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles the user's last known location. If the user is near the event venue, the beacons
     * of the event are monitored; otherwise the beacon manager is unbound. Regions that do not
     * belong to the event are no longer monitored.
     *
     * @param location The user's last known location
     */
    private void handleLocation(Location location) {
        // If beacon scanning is not enabled, don't bother with the code that initializes it
        if(beaconScanningEnabled && (location != null)) {

            // Only reached while beaconScanningEnabled is true, which required the coordinates to
            // be non-null; any failure building the location returns without touching regions.
            Event3 event = getSessionId().getSelectedEvent();
            ArrayList<String> activeRegions = new ArrayList<String>();
            boolean unbindManager = true;
            float distance;
            try {
                Location eventLocation = new Location("Eventsential");
                eventLocation.setLatitude(event.getLatitude());
                eventLocation.setLongitude(event.getLongitude());
                distance = location.distanceTo(eventLocation);
                Log.d("BaseActivity", "User's distance to event venue: " + distance + " meters");
            } catch(Exception e) {
                return;
            }
            // Within 3 km of the venue the event beacons are monitored; a negative distance is
            // treated as invalid.
            if((distance < 3000.0f) && (distance >= 0.0f)) {
                List<Beacon> beacons = getSessionId().getDaoSession().getBeaconDao().queryBuilder().where(BeaconDao.Properties.EventId.eq(event.getId())).list();

                // Instantiate the BeaconManager
                beaconManager = BeaconManager.getInstanceForApplication(this);
                // Parser layout for iBeacon-style advertisements, added to the shared manager's list
                // only when no parser for that beacon type is there yet.
                BeaconParser iBeaconParser = new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
                boolean parserKnown = false;
                for (BeaconParser parser : beaconManager.getBeaconParsers()) parserKnown |= iBeaconParser.getMatchingBeaconTypeCode().equals(parser.getMatchingBeaconTypeCode());
                if (!parserKnown) beaconManager.getBeaconParsers().add(iBeaconParser);
                beaconManager.setForegroundBetweenScanPeriod(1000 * 60);
                beaconManager.setForegroundScanPeriod(15 * 1000);

                // Set up beacon monitoring
                beaconManager.bind(this);
                if (beacons != null) {
                    for (Beacon beacon : beacons) {
                        if (beacon.getUuid() != null && beacon.getMajor() != null && beacon.getMinor() != null)
                            try {
                                Log.d("BaseActivity", "Registering for beacon monitoring: " + "[" + beacon.getUuid() + "] [" + beacon.getMajor() + "] [" + beacon.getMinor() + "]");
                                // The region's three identifiers are built from the beacon's
                                // label, signal strength and battery level; processBeacon later
                                // matches them against the UUID, major and minor columns.
                                beaconManager.startMonitoringBeaconsInRegion(new Region("ESBeacon" + beacon.getId(), Identifier.parse(beacon.getUuid()),
                                        Identifier.fromInt(beacon.getMajor()), Identifier.fromInt(beacon.getMinor())));
                                // Recorded so that only these regions survive the cleanup below.
                                activeRegions.add("ESBeacon" + beacon.getId());
                            } catch (RemoteException e) {
                                Log.e("BaseActivity", "Exception caught while attempting to register beacon monitoring for "
                                        + "[" + beacon.getUuid() + "] [" + beacon.getMajor() + "] [" + beacon.getMinor() + "]: " + e.getMessage());
                            }
                    }
                }
                // Reached even if no region registered, so the manager stays bound whenever the
                // user is near the venue.
                unbindManager = false;
            }
            // When the user is away, activeRegions is empty and every monitored region is removed.
            if(beaconManager != null) {
                if(unbindManager && beaconManager.isBound(this)) {
                    try {
                        beaconManager.unbind(this);
                    } catch(Exception e) {
                        Log.e("BaseActivity", "Exception caught while attempting to unbind the beacon manager: " + e.getMessage());
                    }
                }
                Collection<Region> regions = beaconManager.getMonitoredRegions();
                if(regions != null) {
                    for(Region region : regions) {
                        // Regions without a unique ID are never removed here.
                        if(region.getUniqueId() != null && !activeRegions.contains(region.getUniqueId()))
                            try {
                                Log.d("BaseActivity", "Un-registering obsolete beacon region: " + region.toString());
                                beaconManager.stopMonitoringBeaconsInRegion(region);
                            } catch(Exception e) {
                                Log.e("BaseActivity", "Exception caught while attempting to unregister from region " + region.toString() + ": " + e.getMessage());
                                if (e.getMessage() == null) e.printStackTrace();
                            }
                    }
                }
            }
        }
    }

    /**
     * Re-processes the beacon of every region the user is currently in.
     */
    synchronized void processNearbyBeacons() {
        // Runs only while the manager is bound, so regions are reprocessed only during active
        // monitoring.
        if(getSessionId().supportsBluetoothLe() && (beaconManager != null) && beaconManager.isBound(this)) {
            for (Region phoneregion : knownRegions.values()) {
                processBeacon(phoneregion.getId1().toString(), phoneregion.getId2().toInt(), phoneregion.getId3().toInt());
            }
        }
    }

    /**
     * Called once the beacon service is connected; starts listening for beacon region
     * entries and exits.
     */
    @Override
    public void onBeaconServiceConnect() {
        // Installs the listener that keeps knownRegions up to date.
        if(beaconManager != null && beaconManager.isBound(this)) {
            beaconManager.setMonitorNotifier(new RegionMonitorListener(this));
        }
    }

    /**
     * Records that a beacon of the selected event was seen and refreshes its beacon message.
     * @param uuid The beacon's unique ID
     * @param major The beacon major value
     * @param minor The beacon minor value
     */
    void processBeacon(String uuid, Integer major, Integer minor) {
        if(getSessionId().getSelectedEvent() != null) {
            Log.v("BaseActivity", "Attempting to process beacon: [" + uuid + "] [" + major + "] [" + minor + "]");
            BeaconDao beaconDao = getSessionId().getDaoSession().getBeaconDao();
            // Looks up the selected event's beacon with this exact UUID, major and minor; no match
            // is only logged.
            Beacon thisBeacon = beaconDao.queryBuilder().where(
                    BeaconDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId()),
                    BeaconDao.Properties.Uuid.eq(uuid),
                    BeaconDao.Properties.Major.eq(major),
                    BeaconDao.Properties.Minor.eq(minor)
            ).unique();
            if(thisBeacon == null) {
                Log.w("BaseActivity", "Unknown beacon detected: [" + uuid + "] [" + major + "] [" + minor + "]");
            } else {
                thisBeacon.setSeenAt(new Date());
                // Saves the new last-seen time before the beacon message is refreshed.
                beaconDao.update(thisBeacon);
                Log.v("BaseActivity", "Updated beacon last-detected timestamp");
                getSessionId().refreshBeaconMessage(thisBeacon.getEventId(), thisBeacon.getUuid(), thisBeacon.getMajor(), thisBeacon.getMinor());
            }
        }
    }

    /**
     * Shows every beacon message of the selected event that has not been dismissed yet, both
     * as a Yes-No dialog and as an Android notification, then marks it as dismissed.
     */
    synchronized void processBeaconMessageNotifications() {
        if(getSessionId().supportsBluetoothLe() && (getSessionId().getSelectedEvent() != null) && (beaconManager != null)) {
            BeaconMessageDao messageDao = getSessionId().getDaoSession().getBeaconMessageDao();
            List<BeaconMessage> messages = messageDao.queryBuilder().where(
                    BeaconMessageDao.Properties.EventId.eq(getSessionId().getSelectedEvent().getId())).list();
            for(BeaconMessage message : messages) {
                // A null dismissed flag counts as not yet shown.
                if(message.getIsDismissed() != null && message.getIsDismissed()) continue;  // we've already handled this message once
                try {
                    // First, display an in-app confirmation dialog identifying the notification
                    Log.d("BaseActivity", "Building beacon message notification dialog");
                    ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
                    Bundle args = new Bundle();
                    args.putInt("iconId", 0);
                    args.putString("title", message.getTitle());
                    args.putString("message", Html.fromHtml(message.getContent()).toString());
                    args.putString("yesButtonText", getString(R.string.BeaconNotificationDialogYesButton));
                    args.putString("noButtonText", getString(R.string.BeaconNotificationDialogNoButton));
                    dialog.setArguments(args);
                    dialog.setListener(new BeaconDialogCloser(this));
                    Log.d("BaseActivity", "Attempting to display beacon message notification dialog");
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, "YesNoDialogFragment");
                    // Allows state loss so a message arriving after onSaveInstanceState does not
                    // throw.
                    ft.commitAllowingStateLoss();
                    message.setIsRead(true);
                } catch (Exception e) {
                    Log.e("BaseActivity", "Exception caught while attempting to create beacon message dialog: " + e.getMessage());
                    if (e.getMessage() == null) e.printStackTrace();
                }
                // The notification is tried independently, so a failed dialog does not suppress
                // it.
                try {
                    // Next, display a system notification sound, banner, and add an entry to the notification panel
                    Log.v("BaseActivity", "Generating beacon system notification");
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_stat_notification)
                            .setContentTitle(message.getTitle())
                            .setContentText(Html.fromHtml(message.getContent()).toString())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(message.getContent()).toString()))
                            .setAutoCancel(true);
                    Intent targetIntent = new Intent(Intent.ACTION_MAIN);
                    targetIntent.setClass(getApplicationContext(), AppLoaderActivity.class);
                    targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    targetIntent.putExtra("EventID", getSessionId().getSelectedEvent().getId());
                    targetIntent.putExtra("SelectedItem", "screen://announcements");
                    targetIntent.putExtra("ForceUpdate", true);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntent(targetIntent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    int syncVersion = getSessionId().getSyncVersion();
                    // Each notification uses a new ID, the stored sync version plus 1, so earlier
                    // notifications are not replaced; the counter is then saved.
                    notificationManager.notify(syncVersion + 1, builder.build());
                    getSessionId().setSyncVersion(syncVersion + 1);
                } catch (Exception e) {
                    Log.e("BaseActivity", "Exception caught while attempting to create beacon message system notification: " + e.getMessage());
                    if (e.getMessage() == null) e.printStackTrace();
                }
                // Marked dismissed even if both displays failed, so each message is tried exactly
                // once.
                message.setIsDismissed(true);     // only attempt to display each message once
                messageDao.update(message);

            }
        }
    }

    /**
     * Opens the announcements view of the selected event in a new task.
     */
    void openAnnouncements() {
        if(getSessionId().getSelectedEvent() != null) {
            Intent targetIntent = new Intent(Intent.ACTION_MAIN);
            targetIntent.setClass(getApplicationContext(), AppLoaderActivity.class);
            targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            targetIntent.putExtra("EventID", getSessionId().getSelectedEvent().getId());
            targetIntent.putExtra("SelectedItem", "screen://announcements");
            targetIntent.putExtra("ForceUpdate", true);
            // Clears the existing task so the loader starts fresh on the announcements screen.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(targetIntent);
        }
    }

    /**
     * Callback invoked in response to the prompt to resolve a Google Play Services problem
     *
     * @param requestCode The request code passed to startActivityForResult
     * @param resultCode The result of the resolution
     * @param data If provided, an Intent that carries additional result data to return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PLAY_SERVICES_RESOLUTION_REQ_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        try {
                            // After a successful resolution the connection is retried.
                            if (googleApiClient != null) googleApiClient.connect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
        }
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQ_CODE = 9000;

    /**
     * Despite the name, this reports whether Google Play Services is available and, if not, shows
     * its error dialog.
     */
    public boolean getTagId() {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            Dialog d = GooglePlayServicesUtil.getErrorDialog(status, this, PLAY_SERVICES_RESOLUTION_REQ_CODE);
            if (d != null) {
                ErrorDialogFragment dialog = new ErrorDialogFragment();
                dialog.setErrorDialog(d);
                dialog.show(getSupportFragmentManager(), "Location Updates");
            }
            return false;
        }
    }

    /**
     * Wraps the Play Services dialog so the fragment manager handles its lifecycle.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog errorDialog = null;

        public void setErrorDialog(Dialog dialog) {
            errorDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return errorDialog;
        }
    }

    /**
     * Once Location Services are connected, the user's last known location is handled
     * (asking for the location permission first if needed).
     */
    @Override
    public void onConnected(Bundle arg0) {
            try {
                int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if(hasPermission == PackageManager.PERMISSION_GRANTED) {
                    Location lastKnown = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if (lastKnown != null) {
                        handleLocation(lastKnown);
                    } else {
                        Log.w("BaseActivity", "Location Services returned a null location; unable to continue with beacon registration");
                    }
                    // Disconnects right after reading one location; the 5-minute enable timer
                    // reconnects later.
                    googleApiClient.disconnect();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Permission required");
                        builder.setMessage("This event uses Bluetooth beacon functionality for an enhanced experience at the event venue. To ensure that we only scan for beacons while you're actually at the venue, this app would like permission to occasionally check your location during the event. Your location information is never transmitted or stored.");
                        builder.setPositiveButton(android.R.string.ok, new PermissionRequestClickListener(this));
                        builder.show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 201);
                    }
                }
            } catch (Exception e) {
                Log.e("BaseActivity", "Exception caught in Location Services onConnected(): " + e.getMessage());
            }
    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    /**
     * If the connection failure can be resolved, the resolution is started; otherwise the
     * Google Play Services error dialog is shown.
     * @param connectionResult The result of the failed connection
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.w("BaseActivity", "Connection to Location Services failed");
        // Resolution starts an activity whose result arrives in onActivityResult with the same
        // request code.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, PLAY_SERVICES_RESOLUTION_REQ_CODE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Dialog d = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, PLAY_SERVICES_RESOLUTION_REQ_CODE);
            if (d != null) {
                ErrorDialogFragment dialog = new ErrorDialogFragment();
                dialog.setErrorDialog(d);
                dialog.show(getSupportFragmentManager(), "Location Updates");
            }
        }
    }

	/**
	 * The timer thread must not touch the UI or beacon state directly, so work is posted to
	 * mainHandler.
	 */
	class EnableScanTask extends TimerTask {
        final BaseActivity outer = BaseActivity.this;
        @Override
        public void run() {
            // Every 5 minutes, re-initiate beacon scanning on the main thread
            mainHandler.post(new BeaconScanRetryTask(this));
        }
    }

    class PeriodicScanTask extends TimerTask {
        final BaseActivity outer = BaseActivity.this;
        @Override
        public void run() {
            // Every 60 seconds, process the known beacon regions on the main thread
            mainHandler.post(new NearbyBeaconTask(this));
        }
    }
}
