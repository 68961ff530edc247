/*
 * Acts as the process-wide application object and the hub for background data work. onCreate sets
 * up crash reporting, Twitter, push, Flurry and Google Analytics from raw resources. It then runs
 * two one-time database migrations, each guarded by a preference flag, and starts a daemon timer
 * whose ticks are posted to a main-thread handler. Server data flows through private AsyncTask
 * subclasses. Their background step calls NetworkDelegate2 or AccountManager, and their
 * post-execute step passes the body to a synchronized apply method that rewrites records through
 * the lazily opened DaoSession. Results are announced as sendBroadcast intents with EventID and
 * Success extras, and local agenda edits keep an isModified flag until a server reply or reconcile
 * clears it.
 */
package com.telrerix.eventsential;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dao.AlertDao;
import com.telrerix.eventsential.dao.AppointmentDao;
import com.telrerix.eventsential.dao.BeaconDao;
import com.telrerix.eventsential.dao.BeaconMessageDao;
import com.telrerix.eventsential.dao.DaoMaster;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.DashboardItemDao;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.dao.ExhibitorBoothDao;
import com.telrerix.eventsential.dao.ExhibitorDao;
import com.telrerix.eventsential.dao.ExhibitorTagDao;
import com.telrerix.eventsential.dao.FloorplanDao;
import com.telrerix.eventsential.dao.HandoutDao;
import com.telrerix.eventsential.dao.InformationDao;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.dao.SelectedTenantDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SessionSpeakerDao;
import com.telrerix.eventsential.dao.SessionTagDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SpeakerDao;
import com.telrerix.eventsential.dao.SpeakerTagDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.dao.TagGroupDao;
import com.telrerix.eventsential.dao.TenantDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.model.AuthToken;
import com.telrerix.eventsential.model.Offset;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.DatabaseHelper;
import com.telrerix.eventsential.util.PreferenceStore;
import com.telrerix.eventsential.util.PushNotificationBuilder;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetui.TweetUi;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ApplicationManager class provides singleton access to centralized data
 * like database access across activities.
 *
 * The class also maintains a reference to the currently-selected event.
 */
public class ApplicationManager extends MultiDexApplication {
    
    private static final String TAG = "ApplicationManager";
    
    /**
     * Assigned in onCreate and returned by getInstance. It is null until the platform has created
     * the application object, so any code that runs earlier gets null.
     */
    private static ApplicationManager instance = null;
    /**
     * The Google Analytics handles are static but are only filled in onCreate. The log level below
     * is applied to the library's logger there, after the tracker has been obtained.
     */
    private static com.google.analytics.tracking.android.GoogleAnalytics analytics = null;
    private static com.google.analytics.tracking.android.Tracker analyticsTracker = null;
    private static final com.google.analytics.tracking.android.Logger.LogLevel analyticsLogLevel = com.google.analytics.tracking.android.Logger.LogLevel.WARNING;
    
    // Polling timer to handle background sync procedures.
    private Timer updateTimer;
    /**
     * Period of the fixed-rate update timer scheduled at the end of onCreate, in milliseconds. All
     * the interval fields here are assigned in onCreate, not at declaration, so they read zero
     * until onCreate runs.
     */
    private long pollIntervalMs;
    /**
     * Minimum gap, five minutes, between detail fetches for the selected event in syncEvents. A
     * fetch is skipped while now minus the event's last sync date is at or below this value,
     * unless the event has never been synced.
     */
    private long recentUpdateWindowMs;
    /**
     * Refresh gap, one hour, that syncEvents applies to non-selected events starting before the
     * two-day horizon, which includes events already under way.
     */
    private long hourlyRefreshMs;
    /**
     * Refresh gap, one day, that syncEvents applies to every other active event. Example: an event
     * a week away, synced 23 hours ago, is left alone until a poll after the 24-hour mark.
     */
    private long dailyRefreshMs;
    /**
     * Gap, one day, between downloads of account messages in syncEvents. It is measured from the
     * time returned by PreferenceStore.getLastCheckedMessages.
     */
    private long tenantRefreshMs;
    
    // Tenant and event data shared across activities and views.
    private Tenant currentTenant = null;
    /**
     * Event the user is viewing. syncEvents refreshes it ahead of the others on the shorter
     * five-minute window, and setSelectedEvent resets its cached relations whenever it is
     * assigned.
     */
    private Event3 selectedEvent = null;
    
    // Generated database access objects.
    private DaoSession daoSession = null;
    /**
     * Exposed only through getSyncVersion and setSyncVersion. applyUpdateStream declares a local
     * with the same name, which holds the event's catch-up value, and does not read this field.
     */
    private int syncVersion = 1;
    
    // App state tracking variables.
    private boolean appInForeground = false;
    /**
     * Set true by EventDetailsTask after it has applied a successful details response. Other code
     * reads it through isEventsSynced and can change it with setEventsSynced.
     */
    private boolean eventsSynced = false;
    /**
     * Raised by beginRequest and lowered by endRequest. While it is above zero, syncEvents does
     * its work even when no request has ended in the last ten minutes.
     */
    private int pendingRequests = 0;
    /**
     * Wall-clock milliseconds of the last endRequest call. syncEvents compares it with now against
     * a ten-minute limit. It is zero until the first request ends, so with nothing pending the
     * early polls do no work.
     */
    private long lastActivityTime = 0;
    
    // Timer task to handle polling functions.
    private UpdateTimerTask updateTask = null;
    
    // Handler to use as a callback from timers.
    private final Handler handler = new Handler();
    
    /**
     * getListeners returns this same list, so callers share one instance and see each other's
     * additions.
     */
    protected List<Offset> listeners = new ArrayList<>();
    
    // The following are used to prevent multiple fetch attempts being done
    // in rapid succession and overlapping one another.
    private boolean upcomingFetchInProgress = false;
    /**
     * Event IDs that an EventDetailsTask has claimed. A later background fetch for an ID already
     * in the list is cancelled instead of sent. The ID is removed when a task's post-execute step
     * handles its result.
     */
    private ArrayList<Long> currentlyUpdatingEvents = new ArrayList<>();
    
    // Flurry analytics API key.
    private String flurryApiKey = null;
    
    // Whether push notifications are enabled.
    private boolean pushEnabled = false;
    
    // Held here because preferences keep only a weak reference to registered listeners.
    private TrackingPreferenceListener trackingPreferenceListener = null;
    
    /**
     * Returns a reference to the singleton instance of the application manager.
     * @return  reference to the singleton instance of the application manager.
     */
    public static ApplicationManager getInstance() {
        return instance;
    }
    
    /**
     * Called by Application loader to instantiate the singleton application manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Assigned before any SDK or database work below, so any code started by the later steps
        // that calls getInstance already gets this object.
        instance = this;
        Log.i(TAG, "Running in production mode.");
        
        // Millisecond values: 300_000 is five minutes, 3_600_000 is one hour and 86_400_000 is one
        // day.
        pollIntervalMs = 300_800;
        recentUpdateWindowMs = 300_000;
        hourlyRefreshMs = 3_600_000;
        dailyRefreshMs = 86_400_000;
        tenantRefreshMs = 86_400_000;
        
        // Retrieve the Twitter API keys and do the appropriate setup init.
        String consumerKey;
        String consumerSecret;
        try {
            // The raw resource is read line by line: the first line is the consumer key and the
            // second the consumer secret. Any read failure, including a missing resource, falls
            // back to empty strings, so TwitterAuthConfig is still built and startup continues.
            InputStream inputStream = getResources().openRawResource(R.raw.twitter_config);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            consumerKey = bufferedReader.readLine();
            consumerSecret = bufferedReader.readLine();
            bufferedReader.close();
            inputStream.close();
        } catch (Exception e) {
            consumerKey = "";
            consumerSecret = "";
        }
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);

        // The Crashlytics core kit is built with disabled(false), so crash reporting is on. It is
        // registered with Fabric in the same call as the Twitter core and tweet UI kits.
        com.crashlytics.android.core.CrashlyticsCore coreKit = new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(false).build();
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics.Builder().core(coreKit).build(),
                new com.twitter.sdk.android.core.TwitterCore(authConfig), new TweetUi());
        io.fabric.sdk.android.Fabric.with(this, new com.twitter.sdk.android.core.TwitterCore(authConfig), new TweetUi());
        
        // Instantiate the account manager singleton.
        AccountManager.getInstance();
        
        // Read in resources to determine if push notifications are enabled.
        try {
            // Push is enabled only when the first line of this resource is exactly the text true.
            // Any other text, an empty file or a read error leaves it disabled, and updatePushTags
            // checks this flag before touching the push SDK.
            InputStream inputStream = getResources().openRawResource(R.raw.pushenabled);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            
            String pushFlag = bufferedReader.readLine();
            bufferedReader.close();
            inputStream.close();
            
            if (pushFlag != null && pushFlag.equals("true")) {
                this.pushEnabled = true;
            } else {
                this.pushEnabled = false;
            }
        } catch (Exception e) {
            this.pushEnabled = false;
        }
        
        // Set up the Urban Airship library.
        if (this.pushEnabled) {
            // Options are loaded from the airshipconfig.properties asset and then forced into
            // production mode, with the production log level set explicitly.
            com.urbanairship.AirshipConfigOptions.Builder options = new com.urbanairship.AirshipConfigOptions.Builder().applyProperties(this, "airshipconfig.properties");
            options.setProductionLogLevel(6);
            options.setInProduction(true);
            
            try {
                Log.i(TAG, "Push notifications ENABLED");
                // takeOff starts the push SDK. The notification factory, the location settings and
                // the first tag upload follow in the same try block, so a failure at any of these
                // steps turns push off for the whole process.
                com.urbanairship.UAirship.takeOff(this, options.build(), new UrbanAirshipConfigurer(this));

                // PushNotificationBuilder builds the notifications shown for incoming pushes.
                com.urbanairship.UAirship.shared().getPushManager()
                      .setNotificationFactory(new PushNotificationBuilder(this));

                // Location updates and background location are both switched off, so the push SDK
                // is told not to track the device's location.
                com.urbanairship.UAirship.shared().getLocationManager()
                      .setLocationUpdatesEnabled(false);
                com.urbanairship.UAirship.shared().getLocationManager()
                      .setBackgroundLocationAllowed(false);
                
                // Sends the tags for the currently selected events right after takeOff. The call
                // opens the database through getDaoSession if it is not open yet.
                updatePushTags();
            } catch (Exception e) {
                Log.e(TAG, "Unable to start push notifications services; disabling: " + e.getMessage());
                // A log line that says only null tells nothing, so exceptions without a message
                // also get their stack trace printed. The same pattern is used in the catch blocks
                // throughout this class.
                if (e.getMessage() == null) { e.printStackTrace(); }
                
                this.pushEnabled = false;
            }
        } else {
            Log.w(TAG, "================ Push notifications are DISABLED ================");
        }
        
        // Set up the Flurry analytics library.
        int flurryappid_release = R.raw.flurryappid_release;
        try {
            InputStream inputStream = getResources().openRawResource(flurryappid_release);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            flurryApiKey = bufferedReader.readLine();
            bufferedReader.close();
            inputStream.close();
        } catch (Exception e) {
            flurryApiKey = "";
        }
        // SDK logging is turned off before init, so the library's own log output is suppressed
        // from the start.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, flurryApiKey);
        
        // Obtain a Google Analytics tracker.
        analytics = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this);
        // Dry run is off, so hits are really sent. A tracker is created for the fixed property ID,
        // and the log level is set to the WARNING constant declared above.
        analytics.setDryRun(false);
        analyticsTracker = analytics.getTracker("UA-00000000-0");
        analytics.getLogger().setLogLevel(analyticsLogLevel);
        // The listener is kept in a field and registered on the default shared preferences, so
        // later preference changes reach it for the life of the process.
        trackingPreferenceListener = new TrackingPreferenceListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(
                trackingPreferenceListener);
        
        // One-time tenant selection data migration for Eventsential 3.0.
        if (!PreferenceStore.getHasPerformedTenantSelectionMigration(this)) {
            boolean ranOk = false;

            // Mark all events as not synced.
            EventDao eventDao = getDaoSession().getEventDao();
            SelectedTenantDao selectedDao = getDaoSession().getSelectedTenantDao();

            // Clearing every event's last sync date makes syncEvents treat each event as never
            // synced. Active events that are selected are therefore refetched on the next poll
            // that does work.
            List<Event3> allEvents = getDaoSession().getEventDao().loadAll();

            for (Event3 event : allEvents) {
                event.setLastSyncDate((Date) null);
            }
            eventDao.updateInTx(allEvents);
            
            // Find all selected events with a tenant ID and mark their tenants as selected.
            try {
                // Selected events with a tenant ID become one Reminder2 row per distinct positive
                // organizer ID. Example: three selected events from organizer 5 and one from
                // organizer 9 yield two rows, because tenantIdsDownloaded filters repeats.
                List<Event3> selectedEvents = eventDao.queryBuilder()
                        .where(EventDao.Properties.TenantId.isNotNull(), EventDao.Properties.IsSelected.eq(true))
                        .list();

                if (!selectedEvents.isEmpty()) {
                    List<Reminder2> newSelectedTenants = new ArrayList<>();
                    List<Long> tenantIdsDownloaded = new ArrayList<>();
                    
                    for (Event3 selected : selectedEvents) {
                        if (selected.getOrganizerId() != null && selected.getOrganizerId() > 0
                                && !tenantIdsDownloaded.contains(selected.getOrganizerId())) {
                            Reminder2 newRecord = new Reminder2(selected.getOrganizerId(), true, new Date(), false);
                            newSelectedTenants.add(newRecord);
                            tenantIdsDownloaded.add(selected.getOrganizerId());
                        }
                    }
                    
                    // All new rows are written in one transaction. If the list is empty no rows
                    // are written, but the migration still counts as done.
                    selectedDao.insertOrReplaceInTx(newSelectedTenants);
                }
                ranOk = true;
            } catch (Exception e) {
                Log.e(TAG, "Exception during one-time tenant selection data migration: " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
                ranOk = false;
            }
            
            // If we successfully performed the one-time setup for Eventsential 3.0,
            // mark the flag in preferences to indicate that it should not be performed again.
            if (ranOk) {
                PreferenceStore.setHasPerformedTenantSelectionMigration(this, true);
                Log.i(TAG, "Performed one-time Eventsential 3.0 setup.");
            } else {
                Log.e(TAG, "Failed to complete one-time Eventsential 3.0 setup.");
            }
        }

        // Identify pre-ES3 restricted events that are selected on this device.
        AccountManager accountManager = AccountManager.getInstance();

        try {
            // Protected events are those selected locally whose authentication value is neither
            // null nor the text null. Each is deselected on the device but flagged as selected in
            // the API. The prompt flag is set only when no re-login is due, and it is cleared when
            // no such events exist. The done flag is written inside the try, so an exception
            // leaves it unset and the check runs again on the next launch.
            if (!PreferenceStore.getHasPerformedProtectedEventsMigration(this)) {
                EventDao eventDao = getDaoSession().getEventDao();
                List<Event3> protectedEvents = getDaoSession().getEventDao().queryBuilder()
                        .where(EventDao.Properties.IsSelected.isNotNull(),
                                EventDao.Properties.IsSelected.eq(true),
                                EventDao.Properties.Authentication.isNotNull(),
                                EventDao.Properties.Authentication.notEq("null"))
                        .list();
                // Verbose log of how many selected protected events the migration found.
                Log.v(TAG, "Selected protected events found: " + protectedEvents.size());

                if (protectedEvents.size() > 0) {
                    for (Event3 event : protectedEvents) {
                        event.setIsSelected(false);
                        event.setIsSelectedInApi(true);
                    }
                    eventDao.updateInTx(protectedEvents);

                    if (!accountManager.shouldRelogin(this)) {
                        PreferenceStore.setShouldShowEs2ProtectedEventsPrompt(this, true);
                    }
                } else {
                    PreferenceStore.setShouldShowEs2ProtectedEventsPrompt(this, false);
                }

                // We've completed our check; set the flag so we don't have to do this next time.
                PreferenceStore.setHasPerformedProtectedEventsMigration(this, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to check for pre-ES3 restricted events on the user's device: "
                    + e.getMessage());
        }
        
        // Schedule the periodic check and update mechanism.
        updateTask = new UpdateTimerTask();
        // The timer thread is a daemon, so it does not keep the process alive. The first run comes
        // two seconds after scheduling, then runs repeat every pollIntervalMs. Each run only posts
        // work to the handler, so nothing heavy happens on the timer thread.
        updateTimer = new Timer("updateTimer", true);
        updateTimer.scheduleAtFixedRate(updateTask, 2_000, pollIntervalMs);
        
        // If we need to re-authenticate with the server, go ahead and do so now in the background.
        if (accountManager.shouldRelogin(this)) {
            // Done last, after the timer is scheduled, and only when AccountManager reports that a
            // new login is needed.
            AccountManager.getInstance().validateSession(this);
        }
    }
    
    /**
     * Called by the hosting operating system environment when low memory is encountered.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public synchronized void refreshUpcomingEvents() {
        // execute places the task on AsyncTask's default serial executor, so it waits behind any
        // other task started with execute. Results arrive as TenantsUpdated and EventsUpdated
        // broadcasts.
        UpcomingEventsTask eventsTask = new UpcomingEventsTask();
        eventsTask.execute(new Void[0]);
    }
    
    public synchronized void refreshTenantEvents(Long tenantId) {
        TenantListTask tenantTask = new TenantListTask();
        // The params class is an inner class of TenantListTask, so it is created through this task
        // instance. fetchTenantEvents reads only the first element of the array.
        tenantTask.execute(new TenantListTask.TenantListParams[]{tenantTask.new TenantListParams(tenantId)});
    }
    
    /**
     * Starts an EventDetailsTask on the thread-pool executor, so detail fetches can run in
     * parallel with each other and with serial tasks. notifyOnFinish decides whether EventLoaded
     * is broadcast and whether the embedded update stream is applied as a preload.
     * downloadScheduleData makes the task reconcile the agenda after applying the details. The
     * last two values go to the network call as its retry count and cursor.
     */
    public synchronized void refreshEventDetails(
            Long eventId, 
            Boolean useExtLogin,
            String extLoginUrl,
            String eventCode,
            boolean notifyOnFinish,
            boolean downloadScheduleData,
            int pageSize,
            String cursor) {
        
        if (useExtLogin == null && !TextUtils.isEmpty(extLoginUrl)) {
            // Derive the flag from the stored event record when it was not passed in.
            Event3 eventSource = getDaoSession().getEventDao().load(eventId);
            // The flag becomes true only when a stored event exists and its isActive value is
            // false. An unknown event, or one with isActive null or true, gives false, so the
            // normal details endpoint is used.
            useExtLogin = eventSource != null && eventSource.getIsActive() != null 
                    && !eventSource.getIsActive().booleanValue();
        }
        
        EventDetailsTask eventTask = new EventDetailsTask();
        EventDetailsTask.EventDetailsParams params = eventTask.new EventDetailsParams(
                eventId, 
                useExtLogin,
                extLoginUrl,
                eventCode, 
                notifyOnFinish,
                downloadScheduleData,
                pageSize,
                cursor);
        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new EventDetailsTask.EventDetailsParams[]{params});
    }
    
    // Wrapper method to refresh the update stream instead of downloading the entire schedule.
    public synchronized void refreshUpdateStream(
            Long eventId, 
            Boolean useExtLogin,
            String extLoginUrl,
            String eventCode,
            String lastVersion,
            boolean notifyOnFinish,
            int pageSize,
            String cursor) {
        
        // Unlike refreshEventDetails, this uses execute and so the serial executor.
        // applyUpdateStream calls this method again for each further page, so the pages of a
        // preload are fetched one task after another.
        UpdateStreamTask updateTask = new UpdateStreamTask();
        UpdateStreamTask.UpdateStreamParams params = updateTask.new UpdateStreamParams(
                eventId,
                useExtLogin,
                extLoginUrl,
                eventCode, 
                lastVersion,
                notifyOnFinish,
                pageSize,
                cursor);
        updateTask.execute(new UpdateStreamTask.UpdateStreamParams[]{params});
    }
    
    public synchronized void refreshBeaconMessage(Long eventId, 
            String beaconUuid, 
            Integer beaconMajor, 
            Integer beaconMinor) {
        
        // The task stores the message only if a beacon with this event, UUID, major and minor
        // values is already stored. Otherwise the download is discarded.
        BeaconMessageFetchTask messageTask = new BeaconMessageFetchTask();
        BeaconMessageFetchTask.BeaconMessageParams params = messageTask.new BeaconMessageParams(
                eventId, 
                beaconUuid, 
                beaconMajor, 
                beaconMinor);
        messageTask.execute(new BeaconMessageFetchTask.BeaconMessageParams[]{params});
    }

    public synchronized void refreshSocialDirectory(Context context, long tenantId) {
        // The second value goes to AccountManager.downloadSocialDirectory and comes back as the
        // EventID extra of the Directory broadcast. applyEventDetails passes an event ID here.
        SocialDirectoryTask directoryTask = new SocialDirectoryTask(context, tenantId);
        directoryTask.execute(new Void[0]);
    }

    public synchronized void refreshSocialTimeline(Context context, Long tenantId, 
                                                   Long sinceId, Long maxId, Boolean wipeTimeline,
                                                   String searchTerm, boolean pullingBack, 
                                                   boolean updatingList) {
        // The SocialTimelineTask constructor throws IllegalArgumentException when tenantId is
        // null. That happens here on the caller's thread, before anything is queued.
        SocialTimelineTask timelineTask = new SocialTimelineTask(context, tenantId, 
                                                                 sinceId, maxId, wipeTimeline, 
                                                                 searchTerm, pullingBack,
                                                                 updatingList);
        
        timelineTask.execute(new Void[0]);
    }
    
    public synchronized void refreshMessages(Context context, long tenantId) {
        // Like refreshSocialDirectory, the ID is passed through to
        // AccountManager.downloadEventMessages and comes back in the Messages broadcast.
        MessageFetchTask messageFetchTask = new MessageFetchTask(context, tenantId);
        messageFetchTask.execute(new Void[0]);
    }

    // Wrapper method to submit a request for an agenda reconciliation.
    public synchronized void reconcileAgenda(Long eventId) {
        // Without a valid access token nothing is queued and no broadcast is sent. Modified items
        // then stay flagged until a later call finds a token.
        String authToken = getAuthToken();
        
        if (authToken != null) {
            AgendaReconcileTask reconcileTask = new AgendaReconcileTask(authToken, eventId);
            reconcileTask.execute(new Void[0]);
        }
    }
    
    private synchronized void refreshSelectedEvent() {
        if (selectedEvent == null) {
        }
    }
    
    final synchronized void refreshAuthToken(boolean doLoginAfter) {
        // Runs on the thread-pool executor. With doLoginAfter true, the task's post-execute step
        // calls syncEvents on the main thread.
        AuthRefreshTask authTask = new AuthRefreshTask(doLoginAfter);
        authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    // Synchronous method to check and execute data refreshes as needed.
    // Called by the polling timer thread for updating selected events.
    public synchronized void syncEvents() {

        // A poll does work only when the network is up and either a request is still pending or
        // the last request ended under ten minutes (600_000 ms) ago. Otherwise the whole poll does
        // nothing. The method holds the object lock throughout, so apply methods and user edits
        // wait until it finishes.
        if (isNetworkAvailable() && (hasPendingRequests() ||
                (new Date().getTime() - lastActivityTime) < 600_000)) {
            EventDao eventDao = getDaoSession().getEventDao();
            
            // Get a list of all active events.
            List<Event3> eventList = eventDao.queryBuilder().where(EventDao.Properties.IsActive.eq(true)).list();
            
            boolean markUpdated = false;
            
            Date now = new Date();
            
            // The account session is checked on every poll that does work, before any fetch below
            // is queued.
            AccountManager.getInstance().validateSession(this);
            
            // Events that ended before this cutoff are never checked for updates.
            Calendar minGMT = Calendar.getInstance();
            // Example: if now is day 30 of some month, minDate is day 2. An event that ended on
            // day 1 is skipped, while one ending on day 3 is still checked. maxDate, set below, is
            // now plus two days.
            minGMT.setTime(now);
            minGMT.add(Calendar.DATE, 0 - 28);
            Date minDate = minGMT.getTime();
            
            // Events starting before this date are checked for updates hourly rather than daily.
            Calendar maxGMT = Calendar.getInstance();
            maxGMT.setTime(now);
            maxGMT.add(Calendar.DATE, 2);
            Date maxDate = maxGMT.getTime();
            
            // Refresh the user's currently-selected event.
            if (selectedEvent != null && selectedEvent.getIsActive() != null && selectedEvent.getIsActive()
                    && selectedEvent.getEndDate().after(minDate)) {
                try {
                    // refresh reloads the entity from the database, so changes that apply methods
                    // have written since it was assigned are seen before its sync date is read.
                    selectedEvent.refresh();
                    
                    long lastFetch = 0;
                    long timeSinceEventUpdate = 0;
                    
                    if (selectedEvent.getLastSyncDate() != null) {
                        lastFetch = selectedEvent.getLastSyncDate().getTime();
                    }
                    
                    // Example: a last sync four minutes ago gives about 240_000 ms, under the
                    // 300_000 window, so no fetch happens; at six minutes it fetches. An event
                    // with no sync date keeps lastFetch at 0 and is always fetched.
                    timeSinceEventUpdate = now.getTime() - lastFetch;
                    
                    // Always fetch if the event has never been synced; otherwise only after
                    // the recent-update window has passed.
                    if (lastFetch == 0 || timeSinceEventUpdate > recentUpdateWindowMs) {
                        // Queued with notifyOnFinish false, so no EventLoaded broadcast is sent,
                        // and with downloadScheduleData true, so the agenda is reconciled once the
                        // details are applied.
                        refreshEventDetails(
                                selectedEvent.getId(), 
                                selectedEvent.getIsPreview(), 
                                selectedEvent.getPreviewCode(),
                                selectedEvent.getLastVersion(), 
                                false,
                                true,
                                selectedEvent.getCatchUpFrom(),
                                selectedEvent.getCaughtUpThrough());
                        
                        // An event whose selection flag was never set is marked selected here.
                        // markUpdated makes the poll refresh the push tags at the end.
                        if (selectedEvent.getIsSelected() == null) {
                            markUpdated = true;
                            selectedEvent.setIsSelected(true);
                        }
                        
                        // Update the event record's last sync date.
                        selectedEvent.setLastSyncDate(now);
                        eventDao.update(selectedEvent);
                        
                        // Tells screens that a refresh of this event has been started. The fetch's
                        // own result follows as a separate broadcast when the task finishes.
                        broadcastResult("RD_Palermo_EventDetailsUpdated", selectedEvent.getId(), true);
                    }
                    refreshSelectedEvent();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to update selected event: " + e.getMessage());
                }
            }
            
            // Check all other events to see if they need to be updated.
            for (Event3 subscribedEvent : eventList) {
                // The selected event is excluded by ID because it was already handled above on its
                // own shorter window. An event with no end date would fail the after call, so
                // active events need an end date.
                if (subscribedEvent.getIsActive() != null && subscribedEvent.getIsActive()
                        && subscribedEvent.getEndDate().after(minDate)
                        && (selectedEvent == null || !selectedEvent.getId().equals(subscribedEvent.getId()))) {
                    
                    long lastFetch = 0;
                    long timeSinceEventUpdate = 0;
                    
                    if (subscribedEvent.getLastSyncDate() != null) {
                        lastFetch = subscribedEvent.getLastSyncDate().getTime();
                    }
                    
                    timeSinceEventUpdate = now.getTime() - lastFetch;

                    // Always fetch if the event has never been synced. Otherwise, fetch hourly if the
                    // event is starting soon or has started; otherwise, once each full day.
                    if ((lastFetch == 0)
                            || (subscribedEvent.getStartDate().before(maxDate) && timeSinceEventUpdate > hourlyRefreshMs)
                            || (timeSinceEventUpdate > dailyRefreshMs)) {
                        // Only events whose isSelected is true are fetched. Events with false are
                        // skipped entirely, and those with null are classified below without a
                        // network call.
                        if (subscribedEvent.getIsSelected() != null && subscribedEvent.getIsSelected().booleanValue()) {
                            refreshEventDetails(
                                    subscribedEvent.getId(), 
                                    subscribedEvent.getIsPreview(), 
                                    subscribedEvent.getPreviewCode(),
                                    subscribedEvent.getLastVersion(), 
                                    false,
                                    true,
                                    subscribedEvent.getCatchUpFrom(),
                                    subscribedEvent.getCaughtUpThrough());
                            
                            // Update the event record's last sync date.
                            subscribedEvent.setLastSyncDate(now);
                            // As with the selected event, the sync date is stored as soon as the
                            // fetch is queued.
                            eventDao.update(subscribedEvent);
                            broadcastResult("RD_Palermo_EventDetailsUpdated", subscribedEvent.getId(), true);

                        } else if (subscribedEvent.getIsSelected() == null) {
                            // Re-fetch the event's related records to see if any exist.
                            subscribedEvent.resetDashboardItems();
                            subscribedEvent.resetDashboardBarItems();
                            subscribedEvent.resetDashboardGridItems();
                            subscribedEvent.resetNavMenuItems();
                            
                            // An event with no dashboard, dashboard bar, dashboard grid or nav
                            // menu records is marked not selected. Any record at all marks it
                            // selected and flags the push tags for refresh. The reset calls above
                            // drop the cached lists, so these getters read the database again.
                            if (     subscribedEvent.getDashboardItems().isEmpty()
                                  && subscribedEvent.getDashboardBarItems().isEmpty()
                                  && subscribedEvent.getDashboardGridItems().isEmpty()
                                  && subscribedEvent.getNavMenuItems().isEmpty()) {
                                subscribedEvent.setIsSelected(false);
                            } else { 
                                subscribedEvent.setIsSelected(true);
                                markUpdated = true;
                            }
                            // The sync date is left unchanged here, so an event that becomes
                            // selected is still treated as never synced and is fetched on the next
                            // poll.
                            eventDao.update(subscribedEvent);
                        }
                    }
                }
            }
            
            // Refresh the account's list of messages.
            long lastCheckTime;
            long timeSinceCheck;
            
            // Zero means messages were never checked, so they download on the first working poll.
            // After that they download once more than a day has passed.
            lastCheckTime = PreferenceStore.getLastCheckedMessages(this);
            timeSinceCheck = now.getTime() - lastCheckTime;
            
            if (lastCheckTime == 0 || timeSinceCheck > tenantRefreshMs * 1) {
                AccountManager.getInstance().downloadAccountMessages(this);
            }
            
            // Upload the mutes, favourites and organisations changed since the last poll, or refresh the profile.
            AccountManager.getInstance().syncProfileChanges(this);
            
            // If any event's selection state changed, update Urban Airship tags.
            if (markUpdated) {
                // Push tags are sent at most once per poll, after all events have been classified.
                updatePushTags();
            }
        }
    }
    
    /**
     * Returns the access token string only when AccountManager has credentials and its token is
     * valid. Otherwise it returns null, which callers treat as logged out and use to skip server
     * calls.
     */
    private synchronized String getAuthToken() {
        String authToken = null;
        AuthToken token = null;
        AccountManager accountManager = AccountManager.getInstance();
        
        if (accountManager.hasCredentials(getApplicationContext())) {
            token = accountManager.getAuthToken(getApplicationContext(), false);
            
            if (token != null && token.isValid()) {
                authToken = token.getAccessToken();
            }
        }
        return authToken;
    }

    // Responsible for applying the results of the user's personal agenda.
    private synchronized void applyAgendaResponse(String jsonResponse, Long currentEventId) {
        // The server's agenda replaces local state. Every session and exhibitor of the event is
        // first saved with interest 0 and not modified. Then only the items listed in selections
        // get their interest back, so a session rated 3 locally but absent from the response ends
        // at 0. This runs on the main thread from the reconcile task's post-execute step.
        SessionDao sessionDao = getDaoSession().getSessionDao();
        ExhibitorDao exhibitorDao = getDaoSession().getExhibitorDao();
        AppointmentDao appointmentDao = getDaoSession().getAppointmentDao();
        
        List<Session2> allSessions = sessionDao.queryBuilder().where(
                SessionDao.Properties.EventId.eq(currentEventId))
                                            .list();
        
        for (Session2 session : allSessions) {
            session.setIsModified(false);
            session.setInterestLevel(0);
        }
        sessionDao.updateInTx(allSessions);
        
        List<Exhibitor2> allExhibitors = exhibitorDao.queryBuilder().where(
                ExhibitorDao.Properties.EventId.eq(currentEventId))
                                              .list();
        
        for (Exhibitor2 exhibitor : allExhibitors) {
            exhibitor.setIsModified(false);
            exhibitor.setInterestLevel(0);
        }
        exhibitorDao.updateInTx(allExhibitors);
        
        List<Appointment> allAppointments = appointmentDao.queryBuilder().where(
                AppointmentDao.Properties.EventId.eq(currentEventId))
                                                  .list();
        
        // Appointments are only cleared in memory here. Those the server returns are saved below,
        // in one transaction.
        for (Appointment appointment : allAppointments) {
            appointment.setIsModified(false);
        }
        
        try {
            String optionalValue = "";

            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONObject agendaObject = jsonObject.optJSONObject("agenda");
            // optJSONArray returns null for a missing or non-array value. Each section below is
            // therefore skipped, not failed, when its array is absent.
            JSONArray agendaItems = agendaObject.optJSONArray("selections");
            JSONArray appointmentItems = agendaObject.optJSONArray("appointments");
            JSONObject errorObj = jsonObject.optJSONObject("errors");
            
            ArrayList<Session2> updatedSessions =   new ArrayList<>();
            ArrayList<Exhibitor2> updatedExhibitors = new ArrayList<>();
            ArrayList<Appointment> updatedAppointments =new ArrayList<>();
            
            if (agendaItems != null) {
                for (int i = 0; i < agendaItems.length(); i += 1) {
                    JSONObject agendaItem = agendaItems.optJSONObject(i);
                    
                    if (agendaItem != null) {
                        // Each agenda item ID is looked up as a session first, and as an exhibitor
                        // only when no session has that ID. IDs that match neither are ignored.
                        Long itemId = agendaItem.optLong("agendaItemID");
                        Session2 updatedSession = sessionDao.load(itemId);
                        
                        if (updatedSession != null) {
                            updatedSession.setInterestLevel(agendaItem.optInt("interestLevel"));
                            // Version and updatedOn are copied from the server, so later
                            // single-item updates send the server's current version for this item.
                            optionalValue = CommonTools.getOptionalString(agendaItem, "version");
                            updatedSession.setVersion(optionalValue);
                            
                            optionalValue = CommonTools.getOptionalString(agendaItem, "updatedOn");
                            updatedSession.setLastModified(CommonTools.parseDate(optionalValue));
                            
                            updatedSessions.add(updatedSession);
                            
                        } else {
                            Exhibitor2 updatedExhibitor = exhibitorDao.load(itemId);
                            
                            if (updatedExhibitor != null) {
                                updatedExhibitor.setInterestLevel(agendaItem.optInt("interestLevel"));
                                optionalValue = CommonTools.getOptionalString(agendaItem, "version");
                                updatedExhibitor.setVersion(optionalValue);
                                
                                optionalValue = CommonTools.getOptionalString(agendaItem, "updatedOn");
                                updatedExhibitor.setLastModified(CommonTools.parseDate(optionalValue));
                                
                                updatedExhibitors.add(updatedExhibitor);
                            }
                        }
                    }
                }
                // These writes happen only when the selections array exists. Without it, sessions
                // and exhibitors keep the zeroed values already saved above.
                sessionDao.updateInTx(updatedSessions);
                exhibitorDao.updateInTx(updatedExhibitors);
            }
            
            ArrayList<String> serverAppointmentIds = new ArrayList<>();
            
            if (appointmentItems != null) {
                for (int i = 0; i < appointmentItems.length(); i += 1) {
                    JSONObject appointmentItem = appointmentItems.optJSONObject(i);
                    
                    if (appointmentItem != null) {
                        // Appointments use ClientIdentifier to keep track of their unique identity.
                        String guid = CommonTools.getOptionalString(appointmentItem, "clientIdentifier");
                        serverAppointmentIds.add(guid);
                        
                        // The match is on client identifier rather than server ID, so an
                        // appointment created on this device before the server assigned it an ID
                        // is updated in place instead of duplicated.
                        Appointment existingAppointment = appointmentDao.queryBuilder()
                                .where(AppointmentDao.Properties.ClientIdentifier.eq(guid))
                                .unique();
                        
                        // A current-time Date is passed as the fallback for both times when the
                        // text is missing.
                        Date appointmentStart = CommonTools.parseDate(
                                CommonTools.getOptionalString(appointmentItem, "startTime"), 
                                new Date());
                        Date appointmentEnd = CommonTools.parseDate(
                                CommonTools.getOptionalString(appointmentItem, "endTime"), 
                                new Date());
                        
                        if (existingAppointment != null) {
                            existingAppointment.setAppointmentId(appointmentItem.optLong("appointmentID"));
                            existingAppointment.setName(CommonTools.getOptionalString(
                                    appointmentItem, "name"));
                            existingAppointment.setLocation(CommonTools.getOptionalString(
                                    appointmentItem, "location"));
                            existingAppointment.setStartTime(appointmentStart);
                            existingAppointment.setEndTime(appointmentEnd);
                            existingAppointment.setAppointmentId(appointmentItem.optLong("appointmentID"));
                            existingAppointment.setVersion(CommonTools.getOptionalString(
                                    appointmentItem, "version"));
                            existingAppointment.setIsActive(appointmentItem.optBoolean("isActive"));
                            existingAppointment.setUpdatedOn(CommonTools.parseDate(
                                    CommonTools.getOptionalString(appointmentItem, "updatedOn")));
                        } else {
                             // A new local row gets a null key, so the database assigns one on
                             // insert. It is tied to this event by currentEventId.
                             existingAppointment = new Appointment(
                                     null,
                                     guid, 
                                     appointmentItem.optLong("appointmentID"), 
                                     currentEventId, 
                                     CommonTools.getOptionalString(appointmentItem, "name"), 
                                     null,
                                     CommonTools.getOptionalString(appointmentItem, "location"),  
                                     appointmentStart, 
                                     appointmentEnd, 
                                     CommonTools.getOptionalString(appointmentItem, "version"),
                                     null,
                                    appointmentItem.optBoolean("isActive"),
                                    new Date(),
                                    false);
                        }

                        updatedAppointments.add(existingAppointment);
                    }
                }

                // Existing and new appointments are written together with insertOrReplace, so a
                // matched row is overwritten with the server's values.
                appointmentDao.insertOrReplaceInTx(updatedAppointments);
            }

            if (errorObj != null && errorObj.length() > 0) {
                Log.e(TAG, "Errors: " + errorObj.toString());
            }
            
            // These three broadcasts are sent after any response that parses, even when an errors
            // object was logged, so schedule, exhibitor and speaker screens reload.
            broadcastResult("RD_Palermo_ScheduleUpdated", currentEventId, true);
            broadcastResult("RD_Palermo_ExhibitorsUpdated", currentEventId, true);
            broadcastResult("RD_Palermo_SpeakersUpdated", currentEventId, true);
        } catch (Exception ex) {
            Log.e(TAG, "Error attempting to update agenda data based on server response: " + ex.getMessage());
            if (ex.getMessage() == null) { ex.printStackTrace(); }
        }
    }
    
    // Sends update of interest level to server.
    private void sendAgendaItemUpdate(String kind, 
            Long agendaItemId,
            Long eventId,
            Integer interestLevel,
            String version,
            Date updatedOn) {
        
        String authToken = getAuthToken();
        
        if (authToken != null) {
            AgendaItemUpdateTask updateTask = new AgendaItemUpdateTask();
            updateTask.execute(new AgendaItemUpdateTask.AgendaItemParams[]{updateTask.new AgendaItemParams(
                    authToken, 
                    kind, 
                    agendaItemId, 
                    eventId,
                    interestLevel,
                    version,
                    updatedOn
                    )});
        }
    }
    
    // Sends a new or updated appointment to the server for syncing.
    private void sendAppointmentUpdate(UUID clientIdentifier,
            Long appointmentId,
            String actionName, 
            Date startTime, 
            Date endTime, 
            String location, 
            String name, 
            Boolean isActive, 
            Long eventId, 
            Date updatedOn,
            String version) {
        
        String authToken = getAuthToken();
        
        if (authToken != null) {
            AppointmentUpdateTask updateTask = new AppointmentUpdateTask();
            updateTask.execute(new AppointmentUpdateTask.AppointmentParams[]{updateTask.new AppointmentParams(
                    authToken,
                    clientIdentifier,
                    appointmentId,
                    actionName,
                    startTime,
                    endTime,
                    location,
                    name,
                    isActive,
                    eventId,
                    updatedOn,
                    version)});
        }
    }
    
    // Responsible for applying the results of a recent agenda update POST.
    private synchronized void applyRecordResponse(String jsonResponse, String kind, 
            Long idParam, UUID identifierParam) {

        // Handles the reply to a single-item send. Sessions and exhibitors are found by local ID
        // and appointments by client identifier. In each case the server's version and updatedOn
        // are stored and isModified is cleared, which keeps the item out of the next reconcile.
        JSONObject jsonObject = null;
        if (jsonResponse != null && kind != null) {
            try {
                jsonObject = new JSONObject(jsonResponse);
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON response: " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
            
            if (jsonObject == null) {
                Log.e(TAG, "Error parsing agenda data: response was null");
            } else {
                try {
                    Session2 updatedSession = null;
                    Exhibitor2 updatedExhibitor = null;
                    Appointment updatedAppointment = null;
                    
                    // The server timestamp must match this exact UTC pattern, or parse throws. The
                    // catch below then logs it, the save is skipped and the stored record keeps
                    // isModified true.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    
                    // An unknown kind, a null ID for sessions or exhibitors, or a missing record
                    // returns early without any broadcast.
                    if (kind.equals("session")) {
                        if (idParam != null) {
                            updatedSession = getDaoSession().getSessionDao().queryBuilder()
                                    .where(SessionDao.Properties.Id.eq(idParam))
                                    .unique();
                            
                            if (updatedSession == null) {
                                Log.e(TAG, "Could not find session record; aborting.");
                                return;
                            }
                            // If an exception is thrown here, then there is something wrong with the
                            // format of the date returned by the server and it should result in a failure. 
                            updatedSession.setVersion(CommonTools.getOptionalString(jsonObject, "version"));
                            updatedSession.setLastModified(dateFormat.parse(CommonTools.getOptionalString(jsonObject, "updatedOn")));
                            updatedSession.setIsModified(false);
                            // The stored row is written only after both the version and the
                            // timestamp have been parsed, so a bad timestamp never half-updates
                            // it.
                            getDaoSession().getSessionDao().update(updatedSession);
                        } else {
                            Log.e(TAG, "API ID was null, so couldn't update database record");
                            return;
                        }
                        
                    } else if (kind.equals("exhibitor")) {
                        if (idParam != null) {
                            updatedExhibitor = getDaoSession().getExhibitorDao().queryBuilder()
                                    .where(ExhibitorDao.Properties.Id.eq(idParam))
                                    .unique();
                            
                            if (updatedExhibitor == null) {
                                Log.e(TAG, "Could not find exhibitor record; aborting.");
                                return;
                            }
                            updatedExhibitor.setVersion(CommonTools.getOptionalString(jsonObject, "version"));
                            updatedExhibitor.setLastModified(dateFormat.parse(CommonTools.getOptionalString(jsonObject, "updatedOn")));
                            updatedExhibitor.setIsModified(false);
                            getDaoSession().getExhibitorDao().update(updatedExhibitor);
                        } else {
                            Log.e(TAG, "API ID was null, so couldn't update database record");
                            return;
                        }
                    } else if (kind.equals("appointment")) {
                        // Unlike sessions and exhibitors, appointments use client identifier which
                        // is assigned upon creation.
                        updatedAppointment = getDaoSession().getAppointmentDao().queryBuilder()
                                .where(AppointmentDao.Properties.ClientIdentifier.eq(identifierParam.toString()))
                                .unique();
                        
                        if (updatedAppointment != null) {
                            updatedAppointment.setAppointmentId(jsonObject.optLong("appointmentID"));
                            updatedAppointment.setVersion(
                                    CommonTools.getOptionalString(jsonObject, "version"));
                            updatedAppointment.setUpdatedOn(dateFormat.parse(
                                    CommonTools.getOptionalString(jsonObject, "updatedOn")));
                            updatedAppointment.setIsModified(false);
                            // The server-assigned appointment ID is stored here, so later requests
                            // for this appointment include it.
                            getDaoSession().getAppointmentDao().update(updatedAppointment);
                        } else {
                            Log.e(TAG, "Could not load appointment record; aborting.");
                            return;
                        }
                    } else {
                        Log.e(TAG, "Unrecognized kind, cannot update data. Aborting.");
                        return;
                    }
                    
                    // These broadcasts carry a null event ID, so receivers cannot tell from the
                    // intent which event changed.
                    if (kind.equals("session") || kind.equals("appointment")) {
                        broadcastResult("RD_Palermo_ScheduleUpdated", null, true);
                    } else if (kind.equals("exhibitor")) {
                        broadcastResult("RD_Palermo_ExhibitorsUpdated", null, true);
                    }
                    
                } catch (Exception ex) {
                    Log.e(TAG, "Error attempting to update agenda data based on server response: " + ex.getMessage());
                    if (ex.getMessage() == null) { ex.printStackTrace(); }
                }
            }
        } else {
            Log.e(TAG, "No response JSON received or unspecified kind; aborting.");
        }
    }

    // Synchronous method to update and store a session's interest level. Sends the rating to the
    // server for agenda syncing if the user is currently logged in.
    public synchronized void updateSessionInterest(Long itemId, Long eventId, Integer interestLevel) {
        // itemId must name a stored session. The local save comes first, so the rating survives
        // when no token exists or the send fails. isModified true marks the session for
        // AgendaReconcileTask until applyRecordResponse clears it.
        SessionDao sessionDao = getDaoSession().getSessionDao();
        
        Session2 session = sessionDao.load(itemId);
        session.setInterestLevel(interestLevel);
        session.setIsModified(true);
        session.setLastModified(new Date());
        sessionDao.update(session);
        
        sendAgendaItemUpdate(
                "session", 
                itemId, 
                eventId, 
                interestLevel, 
                session.getVersion(), 
                new Date());
        
        // The broadcast is sent right away, without waiting for the server, so the screen shows
        // the new rating at once.
        broadcastResult("RD_Palermo_ScheduleUpdated", eventId, true);
    }
    
    // Synchronous method to update and store an exhibitor's interest level. Sends the rating to the
    // server for agenda syncing if the user is currently logged in.
    public synchronized void updateExhibitorInterest(Long itemId, Long eventId, Integer interestLevel) {
        // Follows the same flow as updateSessionInterest for exhibitors. itemId must name a stored
        // exhibitor.
        ExhibitorDao exhibitorDao = getDaoSession().getExhibitorDao();
        
        Exhibitor2 exhibitor = exhibitorDao.load(itemId);
        exhibitor.setInterestLevel(interestLevel);
        exhibitor.setIsModified(true);
        exhibitor.setLastModified(new Date());
        exhibitorDao.update(exhibitor);
        
        sendAgendaItemUpdate("exhibitor", 
            itemId, 
            eventId, 
            interestLevel, 
            exhibitor.getVersion(), 
            new Date());
        
        broadcastResult("RD_Palermo_ExhibitorsUpdated", eventId, true);
    }
    
    /**
     * alertId must name a stored alert. The broadcast carries the alert's own event ID, not the
     * selected event's.
     */
    public synchronized void setAlertRead(Long alertId, Boolean isRead) {
        AlertDao alertDao = getDaoSession().getAlertDao();
        Alert alert = alertDao.load(alertId);
        alert.setSeen(isRead);
        alertDao.update(alert);
        
        broadcastResult("RD_Palermo_AlertsUpdated", alert.getEventId(), true);
    }
    
    /**
     * messageId must name a stored beacon message. The AlertsUpdated broadcast is sent only when
     * an event is selected, and it carries that event's ID.
     */
    public synchronized void setBeaconMessageRead(Long messageId, Boolean isRead) {
        BeaconMessageDao messageDao = getDaoSession().getBeaconMessageDao();
        BeaconMessage message = messageDao.load(messageId);
        message.setIsRead(isRead);
        messageDao.update(message);
        
        if (getSelectedEvent() != null) {
            broadcastResult("RD_Palermo_AlertsUpdated", getSelectedEvent().getId(), true);
        }
    }

    /**
     * Marks every unread message of the event as read, once its conversations list has been seen.
     */
    public synchronized void markMessagesSeen(Context context, Long eventId) {
        // Only messages whose read flag is null or false are changed, and they are saved in one
        // transaction. No broadcast is sent, so screens must reload on their own.
        com.telrerix.eventsential.dao.MessageDao messageDao = getDaoSession().getMessageDao();
        List<Exhibitor3> messages = messageDao.queryBuilder()
                .where(com.telrerix.eventsential.dao.MessageDao.Properties.EventId.eq(eventId))
                .list();
        List<Exhibitor3> unread = new java.util.ArrayList<Exhibitor3>();
        for (Exhibitor3 message : messages) {
            if (message.getIsRead() == null || !message.getIsRead()) {
                message.setIsRead(true);
                unread.add(message);
            }
        }
        messageDao.updateInTx(unread);
    }
    
    // Synchronous method to store and send a new appointment or update to an existing appointment.
    // Sends new appointment data to the server for syncing if the user is logged in.
    public synchronized void saveAppointment(Appointment appointment) {
        // A null appointment is ignored entirely. insertOrReplace writes the local copy first, so
        // it is kept even when the client identifier is not a UUID string and the send throws into
        // the catch below.
        AppointmentDao appointmentDao = getDaoSession().getAppointmentDao();
        if (appointment != null) {
            appointmentDao.insertOrReplace(appointment);
            
            try {
                sendAppointmentUpdate(UUID.fromString(appointment.getClientIdentifier()),
                        appointment.getAppointmentId(),
                        "createOrUpdate",
                        appointment.getStartTime(),
                        appointment.getEndTime(),
                        appointment.getLocation(),
                        appointment.getName(),
                        appointment.getIsActive(),
                        appointment.getEventId(),
                        new Date(),
                        appointment.getVersion());
            } catch (Exception e) {
                Log.e(TAG, "Unable to update appointment: " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
            
            // Screens are told to reload whether or not a token was available for the send.
            broadcastResult("RD_Palermo_ScheduleUpdated", appointment.getEventId(), true);
        }
    }

    // Synchronous method sends a request to the server (if the user is logged in)
    // to cancel the given appointment.
    public synchronized void deactivateAppointment(Appointment appointment) {
        AppointmentDao appointmentDao = getDaoSession().getAppointmentDao();
        
        // Only stored appointments, with a positive local key, are deactivated. This is a soft
        // delete: the row stays, with isActive false and isModified true.
        if (appointment != null && appointment.getId() != null && appointment.getId() > 0) {
            appointment.setIsActive(false);
            appointment.setIsModified(true);
            appointment.setUpdatedOn(new Date());
            appointmentDao.update(appointment);
            
            try {
                // The delete request carries the client identifier. AppointmentUpdateTask skips
                // applyRecordResponse for deletes, so isModified stays true after a successful
                // send.
                sendAppointmentUpdate(UUID.fromString(appointment.getClientIdentifier()),
                        appointment.getAppointmentId(),
                        "delete",
                        appointment.getStartTime(),
                        appointment.getEndTime(),
                        appointment.getLocation(),
                        appointment.getName(),
                        appointment.getIsActive(),
                        appointment.getEventId(),
                        new Date(),
                        appointment.getVersion());
            } catch (Exception e) {
                Log.e(TAG, "Unable to deactivate appointment: " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
            
            broadcastResult("RD_Palermo_ScheduleUpdated", appointment.getEventId(), true);
        }
    }

    // Responsible for applying the API response from an attempt to retrieve
    // the current list of organizations and events from the API.
    private synchronized boolean applyTenantList(String jsonResponse) {
        // Returns true whenever the JSON parses, including when organizations is missing, in which
        // case nothing is written. Tenants and events are upserted first. Records the server no
        // longer lists are then deactivated rather than deleted.
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray tenantsArray = jsonObject.optJSONArray("organizations");
            
            ArrayList<Long> serverTenantIds = new ArrayList<>();
            ArrayList<Long> serverEventIds = new ArrayList<>();
            
            TenantDao tenantDao = getDaoSession().getTenantDao();
            EventDao eventDao = getDaoSession().getEventDao();
            
            ArrayList<Tenant> tenantList = new ArrayList<>();
            ArrayList<Event3> eventList = new ArrayList<>();
            
            if (tenantsArray != null) {
                int i = 0;
                int arrayLength = tenantsArray.length();

                while (i < arrayLength) {
                    JSONObject eachTenant = tenantsArray.optJSONObject(i);
                    
                    if (eachTenant != null) {
                        // ESBlue is passed as the fallback colour for the tenant's branding.
                        Tenant tempTenant = new Tenant(
                                eachTenant.optLong("id"), 
                                CommonTools.getOptionalString(eachTenant, "name"),
                                CommonTools.getOptionalString(eachTenant, "iconURL"),
                                CommonTools.getOptionalString(eachTenant, "logoURL"),
                                CommonTools.parseHexColor(
                                        CommonTools.getOptionalString(eachTenant, "brandingColor"), 
                                        ContextCompat.getColor(this, R.color.ESBlue)),
                                CommonTools.getOptionalString(eachTenant, "searchKeywords"),
                                eachTenant.optBoolean("complete"),
                                eachTenant.optBoolean("isActive"), 
                                eachTenant.optBoolean("isPreview")
                                );
                        
                        // IDs are collected as they are read, so the deactivation pass below can
                        // compare stored records against the server's full list.
                        serverTenantIds.add(eachTenant.optLong("id"));
                        tenantList.add(tempTenant);
                        
                        JSONArray currentTenantEvents = eachTenant.optJSONArray("events");
                        
                        if (currentTenantEvents != null) {
                            int t = 0;
                            int eventArrayLength = currentTenantEvents.length();
                            while (t < eventArrayLength) {
                                JSONObject eachSponsoredEvent = currentTenantEvents.optJSONObject(t);
                                
                                if (eachSponsoredEvent != null) {
                                    serverEventIds.add(eachSponsoredEvent.optLong("id"));
                                    // buildEvent merges each listed event with any stored copy, so
                                    // fields set by applyEventDetails survive a list refresh.
                                    eventList.add(buildEvent(eachSponsoredEvent, eachTenant.optLong("id")));
                                }
                                t += 1;
                            }
                        }
                    }
                    i += 1;
                }
                tenantDao.insertOrReplaceInTx(tenantList);
                eventDao.insertOrReplaceInTx(eventList); 
                
                // Deactivate organizations the server no longer reports.
                List<Tenant> allTenants = tenantDao.loadAll();
                ArrayList<Tenant> tenantsToDelete = new ArrayList<>();
                for (Tenant existingTenant : allTenants) {
                    if (!serverTenantIds.contains(existingTenant.getId())) {
                        existingTenant.setIsActive(false);
                        tenantsToDelete.add(existingTenant);
                        
                        Log.d(TAG, "Organization " + existingTenant.getId() + " not found in server response; deactivating record");
                    }
                }
                tenantDao.updateInTx(tenantsToDelete);
                
                // Check to see which events the server no longer reports should be displayed.
                List<Event3> allEvents = eventDao.loadAll();
                ArrayList<Event3> eventsToDelete = new ArrayList<>();

                for (Event3 existingEvent : allEvents) {
                    // Only active, non-preview events missing from the response are candidates.
                    // They are deactivated only when their organizer tenant is marked complete,
                    // and applyTenantEvents sets that mark, so a tenant's missing events stay
                    // active until its own list has been fetched. An event with isPreview null is
                    // never a candidate.
                    if (existingEvent.getIsActive() != null && existingEvent.getIsActive() && 
                            (existingEvent.getIsPreview() != null && !existingEvent.getIsPreview()) &&
                            !serverEventIds.contains(existingEvent.getId())) {
                        Tenant parentTenant = tenantDao.load(existingEvent.getOrganizerId());

                        // Only deactivate the event if the organization's event set is complete.
                        if (parentTenant != null && parentTenant.getIsComplete() != null && parentTenant.getIsComplete()) {
                            existingEvent.setIsActive(false);
                            eventsToDelete.add(existingEvent);

                            Log.d(TAG, "Event " + existingEvent.getId() + " not found in server response and the organization's event set was flagged as 'complete'; deactivating record");
                        }
                    }
                }
                eventDao.updateInTx(eventsToDelete);
            }
            success = true;
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught while parsing tenant data: " + ex.getMessage());
            if (ex.getMessage() == null) { ex.printStackTrace(); }
            success = false;
        }
        return success;
    }
    
    // Updates the event list for a single tenant.
    private synchronized boolean applyTenantEvents(String jsonResponse, Long tenantId) {
        // Upserts the tenant's listed events and deactivates the stored events of that tenant that
        // are not listed. It then marks the tenant complete, which lets later applyTenantList
        // calls deactivate that tenant's missing events. A missing events array writes nothing and
        // still returns true.
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            TenantDao tenantDao = getDaoSession().getTenantDao();
            EventDao eventDao = getDaoSession().getEventDao();
            
            ArrayList<Long> eventIds = new ArrayList<>();
            ArrayList<Event3> tempEvents = new ArrayList<>();

            JSONArray eventsArray = jsonObject.optJSONArray("events");
            if (eventsArray != null) {
                int i = 0;
                int arrayLength = eventsArray.length();
                
                while (i < arrayLength) {
                    JSONObject eachEvent = eventsArray.optJSONObject(i);
                    if (eachEvent != null) {
                        eventIds.add(eachEvent.optLong("id"));
                        tempEvents.add(buildEvent(eachEvent, tenantId));
                    }
                    i += 1;
                }
                eventDao.insertOrReplaceInTx(tempEvents);
                
                // Check to see which events the server no longer reports exist for this tenant.
                List<Event3> existingEvents = eventDao.queryBuilder()
                        .where(EventDao.Properties.TenantId.eq(tenantId))
                        .list();
                ArrayList<Event3> eventsToDelete = new ArrayList<>();
                
                for (Event3 existingEvent : existingEvents) {
                    // Example: stored events 7, 8 and 9 for this tenant with a response listing 7
                    // and 9 leave event 8 stored with isActive false.
                    if (!eventIds.contains(existingEvent.getId())) {
                        existingEvent.setIsActive(false);
                        eventsToDelete.add(existingEvent);
                        Log.d(TAG, "Event " + existingEvent.getId() + " not found in server response " + 
                                    "and the organization's event set was flagged as 'complete'; " + 
                                    "deactivating record");
                    }
                }
                eventDao.updateInTx(eventsToDelete);
                
                // Mark the tenant as having had its events fully enumerated by the API.
                Tenant existingTenant = tenantDao.load(tenantId);
                // tenantId must name a stored tenant. Otherwise this line throws, the catch
                // returns false and the event writes above stay saved.
                existingTenant.setIsComplete(true);
                tenantDao.update(existingTenant);
            }
            success = true;
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught while parsing tenant data: " + ex.getMessage());
            if (ex.getMessage() == null) { ex.printStackTrace(); }
            success = false;
        }
        return success;
    }
    
    // Helper method used to construct a new event object from a single record
    // of the server's event data, in the context of a single tenant.
    private Event3 buildEvent(JSONObject eachEvent, Long tenantId) {
        // Start and end dates use the yyyy-MM-dd pattern with the current time as fallback.
        // applyEventDetails uses the epoch as its fallback instead.
        Date startDate = CommonTools.parseDateWithFormat(CommonTools.getOptionalString(eachEvent, "startDate"),
                                               "yyyy-MM-dd", new Date());
        Date endDate = CommonTools.parseDateWithFormat(CommonTools.getOptionalString(eachEvent, "endDate"),
                                             "yyyy-MM-dd", new Date());
        boolean socialDefaultDirOpt = false;
        boolean socialDefaultMessageOpt = false;
        boolean defaultShowEmail = false;
        
        // A missing socialDefaults object leaves all three social defaults false.
        JSONObject socialDefaultsObject = eachEvent.optJSONObject("socialDefaults");
        if (socialDefaultsObject != null) {
            socialDefaultDirOpt = socialDefaultsObject.optBoolean("directoryOption");
            socialDefaultMessageOpt = socialDefaultsObject.optBoolean("messagingOption");
            defaultShowEmail = socialDefaultsObject.optBoolean("showEmail");
        }
        
        String twitterTimelineType = null;
        String twitterTimelineQuery = null;
        String twitterResultsType = null;
        boolean twitterIncludeReplies = false;
        boolean twitterIncludeRetweets = false;
        JSONObject twitterConfigObject = eachEvent.optJSONObject("twitterTimelineConfig");
        if (twitterConfigObject != null) {
            twitterTimelineType = CommonTools.getOptionalString(twitterConfigObject, "type");
            
            // searchQuery takes priority over screenName when both are present. With neither
            // present, the query stays null.
            if (twitterConfigObject.has("searchQuery")) {
                twitterTimelineQuery = CommonTools.getOptionalString(
                        twitterConfigObject, "searchQuery");
            } else if (twitterConfigObject.has("screenName")) {
                twitterTimelineQuery = CommonTools.getOptionalString(
                        twitterConfigObject, "screenName");
            }
            
            twitterResultsType = CommonTools.getOptionalString(twitterConfigObject, "resultsType");
            twitterIncludeReplies = twitterConfigObject.optBoolean("includeReplies");
            twitterIncludeRetweets = twitterConfigObject.optBoolean("includeRetweets");
        }

        // When the event is already stored, fields that only the details endpoint fills are copied
        // from the stored record, and list-level fields come from this JSON.
        Event3 existingEvent = getDaoSession().getEventDao()
                .load(eachEvent.optLong("id"));

        Event3 tempEvent = null;

        if (existingEvent != null) {
            // The API selection flag stays true once either source says so: a true selectedByUser
            // wins, and otherwise the stored flag is reused and must be non-null.
            tempEvent = new Event3(
                existingEvent.getId(),
                tenantId,
                CommonTools.getOptionalString(eachEvent, "name"), 
                startDate, 
                endDate,
                CommonTools.getOptionalString(eachEvent, "venue"), 
                CommonTools.getOptionalString(eachEvent, "locality"), 
                CommonTools.getOptionalString(eachEvent, "timeZoneName"), 
                CommonTools.getOptionalString(eachEvent, "aboutContent"), 
                CommonTools.getOptionalString(eachEvent, "logoURL"),
                existingEvent.getSecondaryImageUrl(),
                existingEvent.getHashtag(),
                existingEvent.getTwitterContentUrl(),
                CommonTools.parseHexColor(
                        CommonTools.getOptionalString(eachEvent, "brandingColor"), 
                        ContextCompat.getColor(this, R.color.ESBlue)),
                CommonTools.getOptionalString(eachEvent, "searchKeywords"), 
                CommonTools.getOptionalString(eachEvent, "authentication"),
                CommonTools.getOptionalString(eachEvent, "authInstructions"), 
                CommonTools.getOptionalString(eachEvent, "externalAuthLoginURL"), 
                CommonTools.getOptionalString(eachEvent, "externalAuthSuccessURL"),
                existingEvent.getHasSessions(),
                existingEvent.getHasExhibitors(),
                existingEvent.getHasSpeakerArea(),
                existingEvent.getHasTwitter(),
                existingEvent.getHasConcierge(),
                existingEvent.getConciergeEmail(),
                existingEvent.getConciergeSms(),
                existingEvent.getHasAdvertising(),
                existingEvent.getAdSpaceUrl(),
                existingEvent.getHasMemberCentric(),
                existingEvent.getMemberCentricAppName(),
                existingEvent.getMemberCentricPackageId(),
                existingEvent.getMemberCentricTenantCode(),
                existingEvent.getMemberCentricLabel(),
                existingEvent.getMemberCentricIconUrl(),
                existingEvent.getMemberCentricPlayStoreUrl(),
                existingEvent.getHasBeacons(),
                existingEvent.getLatitude(),
                existingEvent.getLongitude(),
                existingEvent.getVenueRegionRadius(),
                eachEvent.optBoolean("isActive"),
                existingEvent.getLastVersion(),
                existingEvent.getLastSyncDate(),
                existingEvent.getIsSelected(),
                existingEvent.getSyncEnabled(),
                CommonTools.getOptionalString(eachEvent, "eventCode"), 
                eachEvent.optBoolean("isPreview"),
                existingEvent.getDefaultMap(),
                eachEvent.optBoolean("hasSocial"),
                socialDefaultDirOpt, 
                socialDefaultMessageOpt,
                defaultShowEmail, 
                existingEvent.getSocialDirectoryCustom1Label(),
                existingEvent.getSocialDirectoryCustom2Label(),
                existingEvent.getSessionCustom1Label(),
                existingEvent.getSessionCustom2Label(),
                existingEvent.getSpeakerCustom1Label(),
                existingEvent.getSpeakerCustom2Label(),
                existingEvent.getExhibitorCustom1Label(),
                existingEvent.getExhibitorCustom2Label(),
                eachEvent.optBoolean("selectedByUser") ? true : existingEvent.getIsSelectedInApi().booleanValue(),
                twitterTimelineType,
                twitterTimelineQuery,
                twitterResultsType,
                twitterIncludeReplies,
                twitterIncludeRetweets,
                existingEvent.getSocialTimelinePageSize(),
                existingEvent.getSocialTimelineCursor(),
                existingEvent.getLastSocialTimelineDiscontinuity(),
                existingEvent.getCatchUpFrom(),
                existingEvent.getCaughtUpThrough()
            );
        } else {
            // New events start with no last version and no sync date, isSelected and syncEnabled
            // false, and the current app version code as their catch-up value. syncEvents skips
            // them until something marks them selected.
            tempEvent = new Event3(
                eachEvent.optLong("id"), 
                tenantId,
                CommonTools.getOptionalString(eachEvent, "name"), 
                startDate, 
                endDate,
                CommonTools.getOptionalString(eachEvent, "venue"), 
                CommonTools.getOptionalString(eachEvent, "locality"), 
                CommonTools.getOptionalString(eachEvent, "timeZoneName"), 
                CommonTools.getOptionalString(eachEvent, "aboutContent"), 
                CommonTools.getOptionalString(eachEvent, "logoURL"), 
                null, 
                null, 
                null, 
                CommonTools.parseHexColor(
                        CommonTools.getOptionalString(eachEvent, "brandingColor"), 
                        ContextCompat.getColor(this, R.color.ESBlue)),
                CommonTools.getOptionalString(eachEvent, "searchKeywords"), 
                CommonTools.getOptionalString(eachEvent, "authentication"),
                CommonTools.getOptionalString(eachEvent, "authInstructions"), 
                CommonTools.getOptionalString(eachEvent, "externalAuthLoginURL"), 
                CommonTools.getOptionalString(eachEvent, "externalAuthSuccessURL"),
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null, 
                null,
                null, 
                eachEvent.optBoolean("isActive"), 
                null, 
                null, 
                false, 
                false,
                CommonTools.getOptionalString(eachEvent, "eventCode"), 
                eachEvent.optBoolean("isPreview"),
                null, 
                eachEvent.optBoolean("hasSocial"),
                socialDefaultDirOpt, 
                socialDefaultMessageOpt,
                defaultShowEmail, 
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                eachEvent.optBoolean("selectedByUser"),
                twitterTimelineType, 
                twitterTimelineQuery, 
                twitterResultsType,
                twitterIncludeReplies,
                twitterIncludeRetweets,
                null,
                null,
                null,
                getAppVersionCode(),
                null
            );
        }
        
        return tempEvent;
    }
    
    // Responsible for applying the API response from an attempt
    // to retrieve details for a single event from the API.
    private synchronized boolean applyEventDetails(Long eventId, 
            Boolean useExtLogin,
            String extLoginUrl,
            String jsonResponse,
            boolean recursive) {

        // Writes each section the response contains: event fields, beacons, nav menu,
        // announcements, social participation and dashboard, then the embedded update stream. A
        // section missing from the JSON leaves its stored records alone, while a present but empty
        // one clears them. recursive comes from notifyOnFinish and decides whether EventLoaded and
        // preload-page broadcasts are sent.
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONObject eventObject = jsonObject.optJSONObject("details");
            
            if (eventObject != null) {
                EventDao eventDao = getDaoSession().getEventDao();
                Event3 updateEvent = eventDao.load(eventId);
                
                // Details for an event that is not stored locally are rejected with false before
                // anything is written.
                if (updateEvent == null) {
                    Log.e(TAG, "Unable to find existing event in local database");
                    return false;
                }
                
                // The epoch, new Date(0), is passed as the fallback for both dates.
                Date startDate = CommonTools.parseDateWithFormat(CommonTools.getOptionalString(eventObject, "startDate"), 
                                                       "yyyy-MM-dd", 
                                                       new Date(0));
                Date endDate = CommonTools.parseDateWithFormat(CommonTools.getOptionalString(eventObject, "endDate"), 
                                                     "yyyy-MM-dd", 
                                                     new Date(0));
                
                // Collect launch data.
                updateEvent.setTitle(CommonTools.getOptionalString(eventObject, "name"));
                updateEvent.setStartDate(startDate);
                updateEvent.setEndDate(endDate);
                updateEvent.setVenue(CommonTools.getOptionalString(eventObject, "venue"));
                updateEvent.setRegion(CommonTools.getOptionalString(eventObject, "locality"));
                updateEvent.setTimeZoneId(CommonTools.getOptionalString(eventObject, "timeZoneName"));
                updateEvent.setAboutContent(CommonTools.getOptionalString(eventObject, "aboutContent"));
                
                // Collect branding data.
                updateEvent.setLogoUrl(CommonTools.getOptionalString(eventObject, "logoURL"));
                updateEvent.setSecondaryImageUrl(CommonTools.getOptionalString(eventObject, "secondaryImageURL"));
                updateEvent.setHashtag(CommonTools.getOptionalString(eventObject, "hashtag"));
                updateEvent.setTwitterContentUrl(CommonTools.getOptionalString(eventObject, "twitterContentURL"));
                updateEvent.setBrandingColor(CommonTools.parseHexColor(
                        CommonTools.getOptionalString(eventObject, "brandingColor"), 
                        ContextCompat.getColor(this, R.color.ESBlue)));
                
                // Collect authentication data.
                updateEvent.setAuthentication(CommonTools.getOptionalString(eventObject, "authentication"));
                updateEvent.setAuthInstructions(CommonTools.getOptionalString(eventObject, "authInstructions"));
                updateEvent.setExternalAuthLoginUrl(CommonTools.getOptionalString(eventObject, "externalAuthLoginURL"));
                updateEvent.setExternalAuthSuccessUrl(CommonTools.getOptionalString(eventObject, "externalAuthSuccessURL"));
                
                // Collect boolean event switches for visibility of content.
                updateEvent.setHasSessions(eventObject.optBoolean("hasSessions"));
                updateEvent.setHasExhibitors(eventObject.optBoolean("hasExhibitors"));
                updateEvent.setHasSpeakerArea(eventObject.optBoolean("hasSpeakerArea"));
                updateEvent.setHasTwitter(eventObject.optBoolean("hasTwitter"));
                updateEvent.setHasConcierge(eventObject.optBoolean("hasConcierge"));
                updateEvent.setConciergeEmail(CommonTools.getOptionalString(eventObject, "conciergeEmail"));
                updateEvent.setConciergeSms(CommonTools.getOptionalString(eventObject, "conciergeSms"));
                updateEvent.setHasAdvertising(eventObject.optBoolean("hasAdvertising"));
                updateEvent.setAdSpaceUrl(CommonTools.getOptionalString(eventObject, "adSpaceURL"));

                updateEvent.setHasMemberCentric(eventObject.optBoolean("hasMemberCentric"));
                updateEvent.setHasBeacons(eventObject.optBoolean("hasBeacons"));
                updateEvent.setVenueRegionRadius(eventObject.optInt("venueRegionRadius"));
                // memberCentricLabel is read from the top level, but the else branch below clears
                // it again when memberCentricApp is absent.
                updateEvent.setMemberCentricLabel(CommonTools.getOptionalString(eventObject, "memberCentricLabel"));

                updateEvent.setHasSocial(eventObject.optBoolean("hasSocial"));

                // Only overwrite the user's selection when the server actually reports it.
                if (eventObject.has("selectedByUser") && !eventObject.isNull("selectedByUser")) {
                    // Without this check, a response that omits selectedByUser would reset the
                    // stored flag to false through optBoolean's default.
                    updateEvent.setIsSelectedInApi(eventObject.optBoolean("selectedByUser"));
                }

                updateEvent.setIsPreview(eventObject.optBoolean("isPreview"));
                // optString gives an empty string, not null, when eventCode is missing.
                updateEvent.setPreviewCode(eventObject.optString("eventCode"));

                JSONObject socialDefaultsObject = eventObject.optJSONObject("socialDefaults");
                if (socialDefaultsObject != null) {
                    updateEvent.setSocialDirectoryDefault(socialDefaultsObject.optBoolean("directoryOption"));
                    updateEvent.setSocialMessagingDefault(socialDefaultsObject.optBoolean("messagingOption"));
                    updateEvent.setSocialShowEmailDefault(socialDefaultsObject.optBoolean("showEmail"));
                }
                updateEvent.setSocialDirectoryCustom1Label(CommonTools.getOptionalString(eventObject, "directoryCustom1Label"));
                updateEvent.setSocialDirectoryCustom2Label(CommonTools.getOptionalString(eventObject, "directoryCustom2Label"));
                updateEvent.setSessionCustom1Label(CommonTools.getOptionalString(eventObject, "sessionCustom1Label"));
                updateEvent.setSessionCustom2Label(CommonTools.getOptionalString(eventObject, "sessionCustom2Label"));
                updateEvent.setSpeakerCustom1Label(CommonTools.getOptionalString(eventObject, "speakerCustom1Label"));
                updateEvent.setSpeakerCustom2Label(CommonTools.getOptionalString(eventObject, "speakerCustom2Label"));
                updateEvent.setExhibitorCustom1Label(CommonTools.getOptionalString(eventObject, "exhibitorCustom1Label"));
                updateEvent.setExhibitorCustom2Label(CommonTools.getOptionalString(eventObject, "exhibitorCustom2Label"));

                // There are three cases. An object replaces the stored Twitter settings, an
                // explicit JSON null clears them, and a missing key leaves them unchanged.
                if (eventObject.has("twitterTimelineConfig") && !eventObject.isNull("twitterTimelineConfig")) {
                    JSONObject twitterConfigObject = eventObject.optJSONObject("twitterTimelineConfig");
                    updateEvent.setTwitterTimelineType(CommonTools.getOptionalString(twitterConfigObject, "type"));

                    if (twitterConfigObject.has("searchQuery")) {
                        updateEvent.setTwitterTimelineKeyword(CommonTools.getOptionalString(twitterConfigObject, "searchQuery"));
                    } else if (twitterConfigObject.has("screenName")) {
                        updateEvent.setTwitterTimelineKeyword(CommonTools.getOptionalString(twitterConfigObject, "screenName"));
                    }

                    updateEvent.setTwitterTimelineResultsType(CommonTools.getOptionalString(twitterConfigObject, "resultsType"));
                    updateEvent.setTwitterTimelineIncludeReplies(twitterConfigObject.optBoolean("includeReplies"));
                    updateEvent.setTwitterTimelineIncludeRetweets(twitterConfigObject.optBoolean("includeRetweets"));
                } else if (eventObject.has("twitterTimelineConfig") && eventObject.isNull("twitterTimelineConfig")) {
                    updateEvent.setTwitterTimelineType(null);
                    updateEvent.setTwitterTimelineKeyword(null);
                    updateEvent.setTwitterTimelineResultsType(null);
                    updateEvent.setTwitterTimelineIncludeReplies(false);
                    updateEvent.setTwitterTimelineIncludeRetweets(false);
                }

                JSONObject memberCentricObject = eventObject.optJSONObject("memberCentricApp");
                // When the memberCentricApp object is present, all five app fields come from it.
                // When it is absent, all six member-centric fields are cleared together.
                if (memberCentricObject != null) {
                    updateEvent.setMemberCentricAppName(CommonTools.getOptionalString(memberCentricObject, "appName"));
                    updateEvent.setMemberCentricPackageId(CommonTools.getOptionalString(memberCentricObject, "launchPackage"));
                    updateEvent.setMemberCentricTenantCode(CommonTools.getOptionalString(memberCentricObject, "tenantCode"));
                    updateEvent.setMemberCentricIconUrl(CommonTools.getOptionalString(memberCentricObject, "iconURL"));
                    updateEvent.setMemberCentricPlayStoreUrl(CommonTools.getOptionalString(memberCentricObject, "playStoreURL"));
                } else {
                    updateEvent.setMemberCentricAppName((String) null);
                    updateEvent.setMemberCentricPackageId((String) null);
                    updateEvent.setMemberCentricTenantCode((String) null);
                    updateEvent.setMemberCentricLabel((String) null);
                    updateEvent.setMemberCentricIconUrl((String) null);
                    updateEvent.setMemberCentricPlayStoreUrl((String) null);
                }

                updateEvent.setIsActive(eventObject.optBoolean("isActive"));
                
                // Collect lastVersion data.
                updateEvent.setLastVersion(CommonTools.getOptionalString(eventObject, "lastVersion"));
                
                // Indicate when we last synced.
                updateEvent.setLastSyncDate(new Date());
                
                // Collect venue coordinates data.
                JSONObject venueObject = eventObject.optJSONObject("venueCoordinates");
                try {
                    if (venueObject != null) {
                        // getDouble() fails when the value is missing instead of returning zero.
                        updateEvent.setLatitude(Float.valueOf((float) venueObject.getDouble("lat")));
                        updateEvent.setLongitude(Float.valueOf((float) venueObject.getDouble("long")));
                    } else {
                        updateEvent.setLatitude((Float) null);
                        updateEvent.setLongitude((Float) null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to parse venue coordinates");
                    updateEvent.setLatitude((Float) null);
                    updateEvent.setLongitude((Float) null);
                }
                // The event row is written once, after all fields are set, so screens never read a
                // half-updated event.
                eventDao.update(updateEvent);
            }
            
            // Perform database storage of beacon records, if any were in payload.
            JSONArray beaconsArray = eventObject != null ? eventObject.optJSONArray("beacons") : null;
            if (beaconsArray != null) {
                BeaconDao beaconDao = getDaoSession().getBeaconDao();
                ArrayList<Long> idsInRequest = new ArrayList<>();
                ArrayList<Beacon> beaconsToSave = new ArrayList<>();
                
                int i = 0;
                int beaconsLength = beaconsArray.length();
                while (i < beaconsLength) {
                    try {
                        JSONObject eachBeacon = beaconsArray.optJSONObject(i);
                        if (eachBeacon != null) {
                            // Seen, delivered and expiry times are carried over from the stored
                            // beacon, so downloading the list again does not reset delivery
                            // tracking. New beacons start with all three null.
                            Beacon existingBeacon = 
                                    beaconDao.load(eachBeacon.optLong("id"));
                            
                            Date seenAt = null;
                            Date delivered = null;
                            Date expiresAt = null;
                            
                            if (existingBeacon != null) {
                                seenAt = existingBeacon.getSeenAt();
                                delivered = existingBeacon.getDeliveredAt();
                                expiresAt = existingBeacon.getExpiresAt();
                            }
                            
                            Beacon tempBeacon = new Beacon(
                                    eachBeacon.optLong("id"), 
                                    eventId, 
                                    seenAt,
                                    delivered,
                                    expiresAt,
                                    CommonTools.getOptionalString(eachBeacon, "name"), 
                                    CommonTools.getOptionalString(eachBeacon, "uniqueIdent"), 
                                    eachBeacon.optInt("majorIdent"), 
                                    eachBeacon.optInt("minorIdent"));
                            
                            beaconsToSave.add(tempBeacon);
                            // A beacon that throws while being built is logged and left out. It is
                            // then missing from idsInRequest, so the delete pass below removes any
                            // stored copy of it.
                            idsInRequest.add(tempBeacon.getId());
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to process beacon: " + ex.getMessage());
                        if (ex.getMessage() == null) { ex.printStackTrace(); }
                    }
                    i += 1;
                }
                beaconDao.insertOrReplaceInTx(beaconsToSave);
                
                // Delete any stored beacons that exist but were not in this response.
                beaconDao.queryBuilder().where(BeaconDao.Properties.EventId.eq(eventId)).count();
                
                // Example: stored beacons 4, 5 and 6 with a response listing 5 and 7 leave 5 and 7
                // in the table; 4 and 6 are deleted.
                List<Beacon> allBeacons = beaconDao.queryBuilder()
                        .where(BeaconDao.Properties.EventId.eq(eventId))
                        .list();
                ArrayList<Beacon> beaconsToDelete = new ArrayList<>();
                
                for (Beacon existingBeacon : allBeacons) {
                    if (!idsInRequest.contains(existingBeacon.getId())) {
                        beaconsToDelete.add(existingBeacon);
                    }
                }
                beaconDao.deleteInTx(beaconsToDelete);
            }
            
            // Collect Top Menu items, if any, from results.
            JSONArray menuArray = jsonObject.optJSONArray("menu");
            if (menuArray != null) {
                // The whole menu is rebuilt. Existing rows for the event are deleted in SQL
                // without detaching cached entities, then every row is inserted again with a
                // running sort index.
                NavMenuItemDao navMenuItemDao = getDaoSession().getNavMenuItemDao();
                // Delete all existing nav menu items for this event.
                navMenuItemDao.queryBuilder().where(NavMenuItemDao.Properties.EventId.eq(eventId))
                        .buildDelete()
                        .forCurrentThread()
                        .executeDeleteWithoutDetachingEntities();
                
                int menuCount = menuArray.length();
                ArrayList<Event4> newMenuItems = new ArrayList<>();
                int totalItems = 0;
                
                for (int i = 0; i < menuCount; i += 1) {
                    try {
                        JSONObject menuItem = menuArray.optJSONObject(i);
                        
                        if (menuItem != null) {
                            String groupName = CommonTools.getOptionalString(menuItem, "group");
                            
                            if (TextUtils.isEmpty(groupName)) {
                                groupName = "";
                            }
                            
                            Event4 parentItem = null;
                            
                            // A header row is added for a named group or for any group after the
                            // first, so an unnamed first group has no header. Example: an unnamed
                            // group with items a and b, then group More with item c, gives a=1,
                            // b=2, More=3, c=4, because the counter also advances for the skipped
                            // header.
                            if (groupName.length() > 0 || i > 0) {
                                parentItem = new Event4(
                                        null, 
                                        eventId, 
                                        groupName,
                                        null, 
                                        null,
                                        null,
                                        true,
                                        totalItems,
                                        false);
                                newMenuItems.add(parentItem);
                            }
                            totalItems += 1;
                            
                            JSONArray submenuArray = menuItem.optJSONArray("items");
                            if (submenuArray != null) {
                                int submenuCount = submenuArray.length();
                                
                                for (int s = 0; s < submenuCount; s += 1) {
                                    JSONObject submenuItem = submenuArray.optJSONObject(s);
                                    if (submenuItem != null && 
                                            CommonTools.getOptionalString(submenuItem, "href") != null) {
                                        // Menu items without an HREF are skipped.
                                        parentItem = new Event4(
                                                null, 
                                                eventId, 
                                                CommonTools.getOptionalString(submenuItem, "title"),
                                                CommonTools.getOptionalString(submenuItem, "icon"),
                                                CommonTools.getOptionalString(submenuItem, "href"),
                                                submenuItem.optLong("eventItemID"),
                                                false,
                                                totalItems,
                                                submenuItem.optBoolean("isEntry", false));
                                        newMenuItems.add(parentItem);
                                        totalItems += 1;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while attempting to parse menu items from API: " 
                                    + e.getMessage());
                        if (e.getMessage() == null) { e.printStackTrace(); }
                    }
                }
                
                // All menu rows are inserted in one transaction, after the old rows for the event
                // were deleted above.
                navMenuItemDao.insertOrReplaceInTx(newMenuItems);
            }
            
            // Collect and store announcements.
            JSONArray announcementsArray = jsonObject.optJSONArray("announcements");
            if (announcementsArray != null) {
                AlertDao alertDao = getDaoSession().getAlertDao();
                
                ArrayList<Long> updatedAlertIds = new ArrayList<>();
                ArrayList<Alert> updatedAlerts = new ArrayList<>();
                ArrayList<Alert> newAlerts = new ArrayList<>();
                
                int totalAnnouncements = announcementsArray.length();
                
                for (int i = 0; i < totalAnnouncements; i += 1) {
                    try {
                        JSONObject alertObject = announcementsArray.optJSONObject(i);
                        
                        if (alertObject != null) {
                            Date postedDate = CommonTools.parseDate(
                                    CommonTools.getOptionalString(alertObject, "postedOn"), 
                                    new Date());
                            
                            Alert existingAlert = alertDao.load(alertObject.optLong("id"));
                            // The read flag is the only local state kept. Everything else comes
                            // from the server, including isActive.
                            boolean existingIsRead = existingAlert != null 
                                    && existingAlert.getSeen() != null
                                    && existingAlert.getSeen();

                            // Rows are keyed by the server's announcement ID, so insertOrReplace
                            // overwrites the stored copy of each one.
                            Alert alert = new Alert(alertObject.optLong("id"), 
                                    eventId, 
                                    CommonTools.getOptionalString(alertObject, "title"), 
                                    postedDate,
                                    CommonTools.getOptionalString(alertObject, "content"),
                                    alertObject.optBoolean("isUrgent"),
                                    existingIsRead,
                                    alertObject.optBoolean("isActive"));
                            updatedAlerts.add(alert);
                            updatedAlertIds.add(alert.getId());
                            
                            if (existingAlert == null) {
                                Event3 parentEvent = getDaoSession().getEventDao().load(eventId);
                                if (parentEvent != null && parentEvent.getIsActive()) {
                                    newAlerts.add(alert);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Unable to process announcement: " + ex.getMessage());
                        if (ex.getMessage() == null) { ex.printStackTrace(); }
                    }
                }
                alertDao.insertOrReplaceInTx(updatedAlerts);
                
                // Discover and delete any local alerts that are not in the updated set.
                List<Alert> allAlerts = alertDao.queryBuilder()
                        .where(AlertDao.Properties.EventId.eq(eventId))
                        .list();
                // Stored alerts of this event whose IDs are not in the response are deleted,
                // including ones the user has already read.
                ArrayList<Alert> alertsToDelete = new ArrayList<>();
                
                for (Alert existingAlert : allAlerts) {
                    if (!updatedAlertIds.contains(existingAlert.getId())) {
                        alertsToDelete.add(existingAlert);
                    }
                }
                alertDao.deleteInTx(alertsToDelete);
                
                if (!newAlerts.isEmpty() && !recursive) {
                }
            }
            
            // Collect and store Social Participation information, if we have it.
            JSONObject socialParticipationObject = jsonObject.optJSONObject("socialParticipation");
            if (socialParticipationObject != null) {
                SocialParticipationDao spDao = getDaoSession().getSocialParticipationDao();
                // One participation row per event is expected. When none exists, a new one is
                // built and insertOrReplace inserts it.
                Notification2 updatedValues = spDao.queryBuilder()
                        .where(SocialParticipationDao.Properties.EventId.eq(eventId))
                        .unique();
                if (updatedValues == null) {
                    updatedValues = new Notification2();
                }
                
                updatedValues.setEventId(eventId);
                updatedValues.setIsApproved(socialParticipationObject.optBoolean("isApproved"));
                updatedValues.setDirectoryOption(socialParticipationObject.optBoolean("directoryOption"));
                updatedValues.setMessagingOption(socialParticipationObject.optBoolean("messagingOption"));
                updatedValues.setShowEmail(socialParticipationObject.optBoolean("showEmail"));
                updatedValues.setUpdatedOn(CommonTools.parseDate(
                        CommonTools.getOptionalString(socialParticipationObject, "updatedOn")));
                updatedValues.setVersion(CommonTools.getOptionalString(
                        socialParticipationObject, "version"));
                
                spDao.insertOrReplace(updatedValues);
            }
            
            // Extract dashboard module data for the event home screen.
            DashboardItemDao itemDao = getDaoSession().getDashboardItemDao();
            JSONObject dashboardObject = jsonObject.optJSONObject("dashboard");
            
            // The presence of the dashboard object alone clears the existing modules, so if the
            // modules array is then missing the event is left with none. Each module's content
            // object is stored as JSON text.
            if (dashboardObject != null) {
                // Delete all existing dashboard items for this event.
                itemDao.queryBuilder().where(DashboardItemDao.Properties.EventId.eq(eventId))
                        .buildDelete()
                        .forCurrentThread()
                        .executeDeleteWithoutDetachingEntities();
                
                ArrayList<Room> updatedItems = new ArrayList<>();
                
                JSONArray modulesArray = dashboardObject.optJSONArray("modules");
                
                if (modulesArray != null) {
                    int i = 0;
                    int moduleCount = modulesArray.length();
                    
                    while (i < moduleCount) {
                        JSONObject eachModule = modulesArray.optJSONObject(i);
                        
                        if (eachModule != null) {
                            JSONObject contentObject = eachModule.optJSONObject("content");
                            
                            Room tempModule = new Room(eventId, 
                                    CommonTools.getOptionalString(eachModule, "id"), 
                                    eachModule.optInt("sortOrder"),
                                    eachModule.optInt("groupNumber"),
                                    contentObject != null ? contentObject.toString() : null
                                    );
                            updatedItems.add(tempModule);
                        }
                        i += 1;
                    }
                }
                // insertInTx rather than insertOrReplace is enough here, because every row for the
                // event was deleted just above.
                itemDao.insertInTx(updatedItems);
            }
            
            // Process the update stream if we have it.
            JSONObject updateStreamObject = jsonObject.optJSONObject("updates");
            if (updateStreamObject != null) {
                // EventLoaded is sent with the EventDetailsLoaded extra before the stream is
                // applied, so screens can show the event while pages still load. During a preload,
                // applyUpdateStream sends the final EventLoaded without that extra.
                Bundle detailsUpdateExtras = new Bundle();
                detailsUpdateExtras.putBoolean("EventDetailsLoaded", true);
                broadcastResultWithExtras("RD_Palermo_EventLoaded", eventId, true, detailsUpdateExtras);
                
                applyUpdateStream(eventId, useExtLogin, extLoginUrl, updateStreamObject.toString(), 
                        recursive);
            } else if (recursive) {
                // No update stream data was in the payload, so the event is fully loaded.
                broadcastResult("RD_Palermo_EventLoaded", eventId, true);
            }
            
            // Download social data from the server if this event supports it.
            if (eventObject != null && eventObject.optBoolean("hasSocial")) {
                // Both calls pass the event ID where the social tasks take a tenant ID. The
                // timeline is fetched only when no posts for the event are stored yet.
                refreshSocialDirectory(getApplicationContext(), eventId);
                refreshMessages(getApplicationContext(), eventId);

                TimelinePostDao postDao = getDaoSession().getTimelinePostDao();
                long postCount = postDao.queryBuilder()
                        .where(TimelinePostDao.Properties.EventId.eq(eventId))
                        .count();

                if (postCount == 0) {
                    refreshSocialTimeline(getApplicationContext(), eventId, 
                            (Long) null, (Long) null, (Boolean) null, null, false, false);
                }
            }
            
            success = true;
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught while parsing event data: " + ex.getMessage());
            if (ex.getMessage() == null) { ex.printStackTrace(); }
            success = false;
        }
        return success;
    }

    private synchronized boolean applyUpdateStream(Long eventId, Boolean useExtLogin, String extLoginUrl,
            String jsonResponse, boolean recursive) {
        // Applies one page of changed items. Each item is rebuilt from JSON and upserted, and for
        // sessions, speakers and exhibitors the link rows are compared with the stored ones.
        // Writes are batched after the loop. Then the version and cursor are stored, and either
        // the next page is requested or, on the last page of a preload, floorplans are downloaded
        // and EventLoaded is sent.
        boolean success = false;
        try {
            EventDao eventDao = getDaoSession().getEventDao();
            Event3 event = eventDao.queryBuilder()
                    .where(EventDao.Properties.Id.eq(eventId))
                    .unique();
            // eventId must name a stored event with a non-null catch-up value. That value is
            // forwarded as the page size when the next page is requested.
            int syncVersion = event.getCatchUpFrom();

            JSONObject fullObject = new JSONObject(jsonResponse);
            if (fullObject != null) {
                // Extract tag group records.
                try {
                    // Tag groups have their own try, so a malformed group section does not stop
                    // the item updates below. Groups of this event that are missing from the list
                    // are deleted.
                    JSONArray tagGroupsArray = fullObject.optJSONArray("tagGroups");

                    if (tagGroupsArray != null) {
                        TagGroupDao tagGroupDao = getDaoSession().getTagGroupDao();
                        ArrayList<Long> updatedGroupIds = new ArrayList<>();
                        ArrayList<TagGroup> updatedGroups = new ArrayList<>();
                        int groupsLength = tagGroupsArray.length();

                        for (int t = 0; t < groupsLength; t += 1) {
                            try {
                                JSONObject eachGroup = tagGroupsArray.optJSONObject(t);

                                if (eachGroup != null) {
                                    TagGroup tempGroup = new TagGroup(
                                            eachGroup.optLong("id"),
                                            eventId,
                                            CommonTools.getOptionalString(eachGroup, "itemType"),
                                            CommonTools.getOptionalString(eachGroup, "name"),
                                            CommonTools.getOptionalString(eachGroup, "role"),
                                            eachGroup.optLong("sortOrder"));

                                    updatedGroups.add(tempGroup);
                                    updatedGroupIds.add(tempGroup.getId());
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "Unable to process tag group: " + ex.getMessage());
                                if (ex.getMessage() == null) { ex.printStackTrace(); }
                            }
                        }
                        tagGroupDao.insertOrReplaceInTx(updatedGroups);

                        // Delete any existing tag groups that previously existed but were
                        // not in the update stream.
                        List<TagGroup> allGroups = tagGroupDao.queryBuilder()
                                .where(TagGroupDao.Properties.EventId.eq(eventId))
                                .list();
                        ArrayList<TagGroup> groupsToDelete = new ArrayList<>();

                        for (TagGroup existingGroup : allGroups) {
                            if (!updatedGroupIds.contains(existingGroup.getId())) {
                                groupsToDelete.add(existingGroup);
                            }
                        }
                        tagGroupDao.deleteInTx(groupsToDelete);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception caught while attempting to parse tag groups: " + e.getMessage());
                    if (e.getMessage() == null) { e.printStackTrace(); }
                }


                JSONArray updatesArray = fullObject.optJSONArray("items");

                if (updatesArray != null) {
                    SessionDao sessionDao = getDaoSession().getSessionDao();
                    SpeakerDao speakerDao = getDaoSession().getSpeakerDao();
                    SessionSpeakerDao sessionSpeakerDao = getDaoSession().getSessionSpeakerDao();
                    ExhibitorDao exhibitorDao = getDaoSession().getExhibitorDao();
                    ExhibitorBoothDao exhibitorBoothLocationDao =
                            getDaoSession().getExhibitorBoothDao();
                    HandoutDao handoutDao = getDaoSession().getHandoutDao();
                    InformationDao informationDao = getDaoSession().getInformationDao();
                    FloorplanDao floorplanDao = getDaoSession().getFloorplanDao();
                    TagDao tagDao = getDaoSession().getTagDao();
                    SessionTagDao sessionTagDao = getDaoSession().getSessionTagDao();
                    ExhibitorTagDao exhibitorTagDao = getDaoSession().getExhibitorTagDao();
                    SpeakerTagDao speakerTagDao = getDaoSession().getSpeakerTagDao();

                    ArrayList<Session2> updatedSessions = new ArrayList<>();
                    ArrayList<Seating> addedSessionSpeakers = new ArrayList<>();
                    ArrayList<Seating> removedSessionSpeakers = new ArrayList<>();
                    ArrayList<Speaker> updatedSpeakers = new ArrayList<>();
                    ArrayList<Exhibitor2> updatedExhibitors = new ArrayList<>();
                    ArrayList<ExhibitorContact> addedExhibitorBooths = new ArrayList<>();
                    ArrayList<ExhibitorContact> removedExhibitorBooths = new ArrayList<>();
                    ArrayList<Tag> updatedTags = new ArrayList<>();
                    ArrayList<Tag> removedTags = new ArrayList<>();

                    ArrayList<SessionTagLink> updatedSessionTags = new ArrayList<>();
                    ArrayList<SessionTagLink> removedSessionTags = new ArrayList<>();
                    ArrayList<ExhibitorSession> updatedExhibitorSessions = new ArrayList<>();
                    ArrayList<ExhibitorSession> removedExhibitorSessions = new ArrayList<>();
                    ArrayList<EventSessionLink> updatedSpeakerTags = new ArrayList<>();
                    ArrayList<EventSessionLink> removedSpeakerTags = new ArrayList<>();

                    ArrayList<Handout> updatedHandouts = new ArrayList<>();
                    ArrayList<Venue2> updatedVenues = new ArrayList<>();
                    ArrayList<Floorplan> updatedFloorplans = new ArrayList<>();

                    int totalRecordsInArray = updatesArray.length();
                    int i = 0;
                    while (i < totalRecordsInArray) {
                        // Null entries in the items array are skipped. Unrecognised item types
                        // fall through every branch and are ignored.
                        JSONObject eachUpdatedObject = updatesArray.optJSONObject(i);
                        if (eachUpdatedObject != null) {
                            String itemType = CommonTools.getOptionalString(eachUpdatedObject, "itemType");
                            if (itemType.equals("session")) {
                                Session2 existingSession = sessionDao
                                        .load(eachUpdatedObject.optLong("id"));

                                // A current-time Date is passed as the fallback for both session
                                // times.
                                Date startDate = CommonTools.parseDate(
                                        CommonTools.getOptionalString(eachUpdatedObject, "startTime"),
                                        new Date());
                                Date endDate = CommonTools.parseDate(
                                        CommonTools.getOptionalString(eachUpdatedObject, "endTime"),
                                        new Date());

                                Session2 tempSession = null;
                                Integer reminderTime = 0;
                                Boolean isCancelled = false;

                                // The stored interest level and modified flag are carried into the
                                // rebuilt session, so a server content update keeps the user's
                                // pending agenda choice.
                                if (existingSession != null && existingSession.getInterestLevel() != null) {
                                    reminderTime = existingSession.getInterestLevel();
                                }
                                if (existingSession != null && existingSession.getIsModified() != null) {
                                    isCancelled = existingSession.getIsModified();
                                }

                                tempSession = new Session2(
                                        eachUpdatedObject.optLong("id"),
                                        eachUpdatedObject.optLong("eventID"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "name"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "aboutContent"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "location"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "hashtag"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "version"),
                                        startDate,
                                        endDate,
                                        CommonTools.getOptionalString(eachUpdatedObject, "custom1"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "custom2"),
                                        0,
                                        null,
                                        null,
                                        eachUpdatedObject.optBoolean("isActive"),
                                        reminderTime,
                                        null,
                                        isCancelled
                                );
                                updatedSessions.add(tempSession);

                                // Session-speaker links are recorded from the session side here
                                // and from the speaker side in the speaker branch, and both feed
                                // the same add and remove lists. Example: stored speakers 10 and
                                // 11 with a response listing 11 and 12 remove the link to 10 and
                                // add links for 11 and 12.
                                JSONArray speakerIds = eachUpdatedObject.optJSONArray("speakerIDs");
                                ArrayList<Long> speakerIdCache = new ArrayList<>();

                                if (speakerIds != null) {
                                    int speakerCount = speakerIds.length();

                                    for (int s = 0; s < speakerCount; s += 1) {
                                        long speakerId = speakerIds.optLong(s);
                                        speakerIdCache.add(speakerId);
                                        Seating tempSessionSpeaker = new Seating(
                                                (Long) null,
                                                eachUpdatedObject.optLong("id"),
                                                speakerId,
                                                0
                                        );
                                        addedSessionSpeakers.add(tempSessionSpeaker);
                                    }
                                }

                                List<Seating> existingSpeakers = sessionSpeakerDao
                                        .queryBuilder().where(SessionSpeakerDao.Properties.SessionId
                                                .eq(eachUpdatedObject.optLong("id"))).list();

                                for (Seating existingSpeaker : existingSpeakers) {
                                    if (!speakerIdCache.contains(existingSpeaker.getSpeakerId())) {
                                        removedSessionSpeakers.add(existingSpeaker);
                                    }
                                }

                                // Synchronize the session-to-tag links.
                                JSONArray sessionSessionTags = eachUpdatedObject.optJSONArray("tags");
                                // Each listed tag is queued both as a Tag row and as a
                                // session-to-tag link. A stored link whose tag ID is no longer
                                // listed is removed.
                                ArrayList<Long> sessionTagCache = new ArrayList<>();

                                if (sessionSessionTags != null) {
                                    int tagCount = sessionSessionTags.length();

                                    for (int t = 0; t < tagCount; t += 1) {
                                        JSONObject eachSessionTag = sessionSessionTags.optJSONObject(t);
                                        if (eachSessionTag != null) {
                                            Tag tempTag = new Tag(
                                                    eachSessionTag.optLong("id"),
                                                    eachSessionTag.optLong("groupID"),
                                                    CommonTools.getOptionalString(eachSessionTag, "name"),
                                                    CommonTools.getOptionalString(eachSessionTag, "sortLabel")
                                            );
                                            sessionTagCache.add(eachSessionTag.optLong("id"));

                                            updatedTags.add(tempTag);

                                            updatedSessionTags.add(new SessionTagLink(null,
                                                    eachUpdatedObject.optLong("id"),
                                                    eachSessionTag.optLong("id")));
                                        } else {
                                            Log.w(TAG, "Unable to parse tag " + t + " for session ID " +
                                                    eachUpdatedObject.optLong("id"));
                                        }
                                    }
                                }

                                List<SessionTagLink> existingSessionTagLinks = sessionTagDao
                                        .queryBuilder().where(SessionTagDao.Properties.SessionId
                                                .eq(eachUpdatedObject.optLong("id"))).list();
                                for (SessionTagLink existingSessionTagLink : existingSessionTagLinks) {
                                    if (!sessionTagCache.contains(existingSessionTagLink.getTagId())) {
                                        removedSessionTags.add(existingSessionTagLink);
                                    }
                                }

                            } else if (itemType.equals("speaker")) {
                                Speaker existingSpeaker = speakerDao
                                        .load(eachUpdatedObject.optLong("id"));

                                Speaker tempSpeaker = new Speaker(
                                        eachUpdatedObject.optLong("id"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "firstName"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "lastName"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "title"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "company"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "aboutContent"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "photoURL"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "email"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "phone"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "twitterUsername"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "websiteURL"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "custom1"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "custom2"),
                                        eachUpdatedObject.optLong("eventID"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "name"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "version"),
                                        eachUpdatedObject.optBoolean("isActive")
                                );
                                updatedSpeakers.add(tempSpeaker);

                                JSONArray linkedSessionIds = eachUpdatedObject.optJSONArray("sessionIDs");
                                // Links here pair each listed session ID with this speaker's ID,
                                // the reverse of the session branch. Stored links of this speaker
                                // to unlisted sessions are removed.
                                ArrayList<Long> linkedSessionIdCache = new ArrayList<>();

                                if (linkedSessionIds != null) {
                                    int sessionCount = linkedSessionIds.length();

                                    for (int eachSessionId = 0; eachSessionId < sessionCount;
                                         eachSessionId += 1) {
                                        long currentId = linkedSessionIds.optLong(eachSessionId);
                                        linkedSessionIdCache.add(currentId);
                                        Seating tempSessionSpeaker = new Seating(
                                                (Long) null,
                                                currentId,
                                                eachUpdatedObject.optLong("id"),
                                                0
                                        );
                                        addedSessionSpeakers.add(tempSessionSpeaker);
                                    }
                                }

                                List<Seating> existingSessions = sessionSpeakerDao
                                        .queryBuilder().where(SessionSpeakerDao.Properties.SpeakerId
                                                .eq(eachUpdatedObject.optLong("id"))).list();

                                for (Seating existingSession : existingSessions) {
                                    if (!linkedSessionIdCache.contains(existingSession.getSessionId())) {
                                        removedSessionSpeakers.add(existingSession);
                                    }
                                }

                                // Speaker tags follow the same rule as session tags: each listed
                                // tag is saved, and links to unlisted tags are removed.
                                JSONArray speakerTagArray = eachUpdatedObject.optJSONArray("tags");
                                ArrayList<Long> addedSpeakerTags = new ArrayList<>();

                                if (speakerTagArray != null) {
                                    int tagCount = speakerTagArray.length();

                                    for (int t = 0; t < tagCount; t += 1) {
                                        JSONObject eachSpeakerTag = speakerTagArray.optJSONObject(t);
                                        if (eachSpeakerTag != null) {
                                            Tag tempTag = new Tag(
                                                    eachSpeakerTag.optLong("id"),
                                                    eachSpeakerTag.optLong("groupID"),
                                                    CommonTools.getOptionalString(eachSpeakerTag, "name"),
                                                    CommonTools.getOptionalString(eachSpeakerTag, "sortLabel")
                                            );
                                            addedSpeakerTags.add(eachSpeakerTag.optLong("id"));

                                            updatedTags.add(tempTag);

                                            updatedSpeakerTags.add(new EventSessionLink(null,
                                                    eachUpdatedObject.optLong("id"),
                                                    eachSpeakerTag.optLong("id")));
                                        } else {
                                            Log.w(TAG, "Unable to parse tag " + t + " for speaker ID " +
                                                    eachUpdatedObject.optLong("id"));
                                        }
                                    }
                                }

                                List<EventSessionLink> existingSpeakerTagLinks = speakerTagDao
                                        .queryBuilder().where(SpeakerTagDao.Properties.SpeakerId
                                                .eq(eachUpdatedObject.optLong("id"))).list();

                                for (EventSessionLink existingSpeakerTagLink : existingSpeakerTagLinks) {
                                    if (!addedSpeakerTags.contains(existingSpeakerTagLink.getTagId())) {
                                        removedSpeakerTags.add(existingSpeakerTagLink);
                                    }
                                }

                            } else if (itemType.equals("exhibitor")) {
                                Exhibitor2 existingExhibitor = exhibitorDao
                                        .load(eachUpdatedObject.optLong("id"));

                                // Notes are carried over from the stored exhibitor. Every other
                                // field comes from the JSON or is a fixed value.
                                Long exhibitorId = eachUpdatedObject.optLong("id");
                                Exhibitor2 tempExhibitor = new Exhibitor2(
                                        exhibitorId,
                                        eachUpdatedObject.optLong("eventID"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "name"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "booth"),
                                        (Integer) null,
                                        CommonTools.getOptionalString(eachUpdatedObject, "aboutContent"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "address"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "websiteURL"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "email"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "phone"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "fax"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "facebook"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "linkedIn"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "twitter"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "youTube"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "logoURL"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "custom1"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "custom2"),
                                        existingExhibitor != null ? existingExhibitor.getNotes() : null,
                                        CommonTools.getOptionalString(eachUpdatedObject, "version"),
                                        eachUpdatedObject.optBoolean("isFeatured", false),
                                        eachUpdatedObject.optBoolean("isActive", false),
                                        0,
                                        null,
                                        false
                                );
                                // computeDerivedFields runs before the exhibitor is queued, so any
                                // fields it sets are saved with it.
                                tempExhibitor.computeDerivedFields();
                                updatedExhibitors.add(tempExhibitor);

                                // Add booths from the update stream that are not stored yet.
                                List<ExhibitorContact> existingLocations = exhibitorBoothLocationDao
                                        .queryBuilder().where(ExhibitorBoothDao.Properties.EventId.eq(eventId),
                                                ExhibitorBoothDao.Properties.ExhibitorId.eq(exhibitorId)).list();
                                ArrayList<ExhibitorContact> serverLocations = new ArrayList<>();

                                JSONArray locationsArray = eachUpdatedObject.optJSONArray("booths");
                                if (locationsArray != null) {
                                    int locs = locationsArray.length();

                                    for (int w = 0; w < locs; w += 1) {
                                        JSONObject eachArea = locationsArray.optJSONObject(w);

                                        if (eachArea != null) {
                                            String boothId = CommonTools
                                                    .getOptionalString(eachArea, "identifier");
                                            String boothArea = CommonTools
                                                    .getOptionalString(eachArea, "mapID");
                                            boolean existed = false;

                                            for (ExhibitorContact eachExistingLoc : existingLocations) {
                                                if (CommonTools.stringsEqual(boothId,
                                                        eachExistingLoc.getIdentifier())
                                                        && CommonTools.stringsEqual(boothArea,
                                                        eachExistingLoc.getMapId())) {
                                                    existed = true;
                                                }
                                            }

                                            ExhibitorContact tempLocation = new ExhibitorContact(
                                                    null,
                                                    eventId,
                                                    exhibitorId,
                                                    boothArea,
                                                    boothId
                                            );
                                            serverLocations.add(tempLocation);

                                            if (!existed) {
                                                addedExhibitorBooths.add(tempLocation);
                                            }
                                        }
                                    }
                                }

                                // Delete stored booths that the server no longer reports.
                                for (ExhibitorContact eachExisting : existingLocations) {
                                    boolean found = false;
                                    for (ExhibitorContact eachUpdated : serverLocations) {
                                        // A stored booth counts as still listed only when its
                                        // identifier is non-empty and equals a listed one with the
                                        // same mapID. Example: stored A1 and B2, both on map M,
                                        // with a response listing only A1 on M removes B2.
                                        if (!TextUtils.isEmpty(eachExisting.getIdentifier())
                                                && eachUpdated.getIdentifier() != null
                                                && eachExisting.getIdentifier().equals(eachUpdated.getIdentifier())
                                                && CommonTools.stringsEqual(
                                                        eachExisting.getMapId(),
                                                        eachUpdated.getMapId())) {
                                            found = true;
                                            break;
                                        }
                                    }

                                    if (!found) {
                                        removedExhibitorBooths.add(eachExisting);
                                    }
                                }

                                // Synchronize the exhibitor-to-tag links.
                                JSONArray exhibitorTagArray = eachUpdatedObject.optJSONArray("tags");
                                // Exhibitor tags follow the same save-and-unlink rule as session
                                // and speaker tags, using the exhibitor's ID.
                                ArrayList<Long> addedExhibitorTags = new ArrayList<>();

                                if (exhibitorTagArray != null) {
                                    int tagCount = exhibitorTagArray.length();

                                    for (int t = 0; t < tagCount; t += 1) {
                                        JSONObject eachExhibitorTag = exhibitorTagArray.optJSONObject(t);
                                        if (eachExhibitorTag != null) {
                                            Tag tempTag = new Tag(
                                                    eachExhibitorTag.optLong("id"),
                                                    eachExhibitorTag.optLong("groupID"),
                                                    CommonTools.getOptionalString(eachExhibitorTag, "name"),
                                                    CommonTools.getOptionalString(eachExhibitorTag, "sortLabel")
                                            );
                                            addedExhibitorTags.add(eachExhibitorTag.optLong("id"));

                                            updatedTags.add(tempTag);

                                            updatedExhibitorSessions.add(new ExhibitorSession(
                                                    null,
                                                    eachUpdatedObject.optLong("id"),
                                                    eachExhibitorTag.optLong("id")));
                                        } else {
                                            Log.w(TAG, "Unable to parse tag " + t + " for exhibitor ID " +
                                                    eachUpdatedObject.optLong("id"));
                                        }
                                    }
                                }

                                List<ExhibitorSession> existingExhibitorTagLinks = exhibitorTagDao
                                        .queryBuilder().where(ExhibitorTagDao.Properties.ExhibitorId
                                                .eq(eachUpdatedObject.optLong("id"))).list();

                                for (ExhibitorSession existingExhibitorTagLink : existingExhibitorTagLinks) {
                                    if (!addedExhibitorTags.contains(existingExhibitorTagLink.getTagId())) {
                                        removedExhibitorSessions.add(existingExhibitorTagLink);
                                    }
                                }

                            } else if (itemType.equals("handout")) {
                                // Handouts are saved as given, with no comparison against stored
                                // copies and no link rows.
                                Handout tempHandout = new Handout(
                                        eachUpdatedObject.optLong("id"),
                                        eachUpdatedObject.optLong("eventID"),
                                        eachUpdatedObject.optLong("itemID"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "name"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "aboutContent"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "fileURL"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "version"),
                                        eachUpdatedObject.optBoolean("isActive")
                                );
                                updatedHandouts.add(tempHandout);

                            } else if (itemType.equals("floorplan")) {
                                Floorplan existingEntry = floorplanDao
                                        .load(eachUpdatedObject.optLong("id"));
                                Floorplan tempFloorplan = null;
                                boolean needToDownload = false;

                                // Only active floorplans whose kind is not Dynamic are flagged for
                                // file download. For existing entries the stored local path is
                                // kept, but the flag is recomputed from the JSON on every update.
                                if (eachUpdatedObject.optBoolean("isActive") &&
                                        !CommonTools.getOptionalString(eachUpdatedObject, "kind").equals("Dynamic")) {
                                    needToDownload = true;
                                }

                                if (existingEntry != null) {
                                    tempFloorplan = new Floorplan(
                                            eachUpdatedObject.optLong("id"),
                                            eachUpdatedObject.optLong("eventID"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "area"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "name"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "aboutContent"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "kind"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "fileURL"),
                                            existingEntry.getLocalPath(),
                                            CommonTools.getOptionalString(eachUpdatedObject, "version"),
                                            eachUpdatedObject.optBoolean("isActive"),
                                            needToDownload,
                                            CommonTools.getOptionalString(eachUpdatedObject, "mapID"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "dynamicMapProvider")
                                    );
                                } else {
                                    tempFloorplan = new Floorplan(
                                            eachUpdatedObject.optLong("id"),
                                            eachUpdatedObject.optLong("eventID"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "area"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "name"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "aboutContent"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "kind"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "fileURL"),
                                            null,
                                            CommonTools.getOptionalString(eachUpdatedObject, "version"),
                                            eachUpdatedObject.optBoolean("isActive"),
                                            needToDownload,
                                            CommonTools.getOptionalString(eachUpdatedObject, "mapID"),
                                            CommonTools.getOptionalString(eachUpdatedObject, "dynamicMapProvider")
                                    );
                                }
                                updatedFloorplans.add(tempFloorplan);
                            } else if (itemType.equals("information")) {
                                // Information items are stored as given through the information
                                // DAO.
                                Venue2 tempVenue = new Venue2(
                                        eachUpdatedObject.optLong("id"),
                                        eachUpdatedObject.optLong("eventID"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "name"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "contentURL"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "aboutContent"),
                                        CommonTools.getOptionalString(eachUpdatedObject, "version"),
                                        eachUpdatedObject.optBoolean("isActive")
                                );
                                updatedVenues.add(tempVenue);
                            }
                        }
                        i += 1;
                    }
                    // Records and link rows are written after the whole page is parsed, each list
                    // in its own transaction, with inserts before deletes.
                    sessionDao.insertOrReplaceInTx(updatedSessions);
                    sessionSpeakerDao.insertOrReplaceInTx(addedSessionSpeakers);
                    sessionSpeakerDao.deleteInTx(removedSessionSpeakers);
                    speakerDao.insertOrReplaceInTx(updatedSpeakers);
                    exhibitorDao.insertOrReplaceInTx(updatedExhibitors);
                    exhibitorBoothLocationDao.insertOrReplaceInTx(addedExhibitorBooths);
                    exhibitorBoothLocationDao.deleteInTx(removedExhibitorBooths);
                    tagDao.insertOrReplaceInTx(updatedTags);
                    tagDao.deleteInTx(removedTags);
                    sessionTagDao.insertOrReplaceInTx(updatedSessionTags);
                    sessionTagDao.deleteInTx(removedSessionTags);
                    exhibitorTagDao.insertOrReplaceInTx(updatedExhibitorSessions);
                    exhibitorTagDao.deleteInTx(removedExhibitorSessions);
                    speakerTagDao.insertOrReplaceInTx(updatedSpeakerTags);
                    speakerTagDao.deleteInTx(removedSpeakerTags);
                    handoutDao.insertOrReplaceInTx(updatedHandouts);
                    informationDao.insertOrReplaceInTx(updatedVenues);
                    floorplanDao.insertOrReplaceInTx(updatedFloorplans);
                }

                String lastVersionValue = CommonTools.getOptionalString(fullObject, "lastVersion");
                // The text null is rejected as well as a missing value, so the stored version is
                // replaced only by a real value.
                if (lastVersionValue != null && !lastVersionValue.equals("null")) {
                    EventDao updateDao = getDaoSession().getEventDao();
                    Event3 updateEvent = updateDao.load(eventId);
                    if (updateEvent != null) {
                        updateEvent.setLastVersion(lastVersionValue);
                        updateDao.update(updateEvent);
                    }
                }

                // Save the cursor value for the next rolling fetch if it was provided.
                String rollingCursor = CommonTools.getOptionalString(fullObject, "caughtUpThrough");
                // The rolling cursor is stored so syncEvents can pass it with the event's next
                // details fetch.
                if (rollingCursor != null && !rollingCursor.equals("null")) {
                    EventDao cursorDao = getDaoSession().getEventDao();
                    Event3 cursorEvent = cursorDao.load(eventId);
                    if (cursorEvent != null) {
                        cursorEvent.setCaughtUpThrough(rollingCursor);
                        cursorDao.update(cursorEvent);
                    }
                }

                // If the JSON payload contained a pointer to the next page of data, request it.
                String nextPageLink = CommonTools.getOptionalString(fullObject, "nextPageURL");
                // A next-page link queues another update-stream fetch carrying the new cursor, so
                // pages chain one task at a time. During a preload, each page also reports
                // remainingPages.
                if (nextPageLink != null && !nextPageLink.equals("null")) {
                    refreshUpdateStream(eventId, useExtLogin, extLoginUrl, lastVersionValue, nextPageLink,
                            recursive, syncVersion, rollingCursor);

                    if (recursive) {
                        // Broadcast an update noting that we downloaded this page of data.
                        Intent extraInfoIntent = new Intent("RD_Palermo_PreloadPageCompleted");
                        extraInfoIntent.putExtra("EventID", eventId);
                        extraInfoIntent.putExtra("PreloadPagesLeft", 
                                fullObject.optInt("remainingPages"));
                        sendBroadcast(extraInfoIntent);
                    }
                    
                } else if (recursive) {
                    // Broadcast an update noting that all pages have been downloaded.
                    Intent extraInfoIntent = new Intent("RD_Palermo_PreloadPageCompleted");
                    extraInfoIntent.putExtra("EventID", eventId);
                    // Zero pages left tells preload screens the download has finished.
                    extraInfoIntent.putExtra("PreloadPagesLeft", 0);
                    sendBroadcast(extraInfoIntent);
                    
                    // Download any floorplan files that are still needed.
                    List<Floorplan> floorplansToDownload = getDaoSession().getFloorplanDao().queryBuilder()
                            .where(FloorplanDao.Properties.EventId.eq(eventId),
                                    FloorplanDao.Properties.NeedToDownload.eq(true))
                            .list();
                    
                    if (floorplansToDownload != null && floorplansToDownload.size() > 0) {
                        for (Floorplan eachFloorplan : floorplansToDownload) {
                            FloorplanDownloadTask downloadTask = new FloorplanDownloadTask(
                                    eachFloorplan.getId(),
                                    eachFloorplan.getUrl()
                                    );
                            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }
                    
                    // Do not notify of loaded event details until after all pages have been downloaded.
                    broadcastResult("RD_Palermo_EventLoaded", eventId, true);
                }
                
                // Store the first active dynamic exhibitor floorplan's URL on the event.
                List<Floorplan> exhibitorFloorplans = getDaoSession().getFloorplanDao().queryBuilder()
                        .where(FloorplanDao.Properties.EventId.eq(eventId),
                                FloorplanDao.Properties.Type.eq("Dynamic"),
                                FloorplanDao.Properties.IsActive.eq(true),
                                FloorplanDao.Properties.Area.eq("Exhibitors"))
                        .list();
                
                if (exhibitorFloorplans.size() > 0) {
                    Collections.sort(exhibitorFloorplans, new FloorplanComparator());
                    EventDao updateDao = getDaoSession().getEventDao();
                    Event3 updateEvent = updateDao.load(eventId);
                    updateEvent.setDefaultMap(exhibitorFloorplans.get(0).getUrl());
                    updateDao.updateInTx(new Event3[]{ updateEvent });
                }
                
                // Indicate that the local data matches the current app version.
                int newVersion = getAppVersionCode();
                
                if (newVersion >= 1) {
                    EventDao updateDao = getDaoSession().getEventDao();
                    Event3 updateEvent = updateDao.load(eventId);
                    if (updateEvent != null) {
                        updateEvent.setCatchUpFrom(newVersion);
                        updateDao.update(updateEvent);
                    }
                }
                
                EventDao finalDao = getDaoSession().getEventDao();
                Event3 finalEvent = finalDao.load(eventId);
                if (finalEvent != null) {
                    finalDao.update(finalEvent);
                }
                
            }
            
            success = true;
        } catch (Exception ex) {
            Log.e(TAG, "Exception caught while parsing update data: " + ex.getMessage());
            if (ex.getMessage() == null) { ex.printStackTrace(); }
            success = false;
        }
        
        return success;
    }

    public boolean isNetworkAvailable() {
        boolean isAvailable;
        
        // Check to make sure we have permission to read the network state.
        // If we don't, go ahead and just assume the network is available.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_NETWORK_STATE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            isAvailable = true;
        } else {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, and that counts
            // as offline.
            isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        
        return isAvailable;
    }

    /** True on a large screen, where list fragments show their detail in a side pane. */
    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True where screens can draw behind a transparent status bar (Lollipop and newer). */
    public boolean useTransparentStatusBar() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }
    
    public void broadcastResult(String actionName, Long eventId, boolean success) {
        Intent intent = new Intent(actionName);
        // EventID may be null. Receivers read it as a Long extra and Success as a boolean.
        intent.putExtra("EventID", eventId);
        intent.putExtra("Success", success);
        sendBroadcast(intent);
    }
    
    public void broadcastResultWithExtras(String actionName,
                                          Long eventId,
                                          boolean success,
                                          Bundle extras) {
        Intent intent = new Intent(actionName);
        intent.putExtra("EventID", eventId);
        intent.putExtra("Success", success);
        // Extras are added last, so a bundle key named EventID or Success replaces the value set
        // above.
        intent.putExtras(extras);
        
        sendBroadcast(intent);
    }
    
    // Updates the device's push tagging to indicate which events are currently selected.
    public synchronized void updatePushTags() {
        // Tags are rebuilt from the database each time, one event_<id> tag per selected event;
        // selected events 12 and 40 give event_12 and event_40. Nothing happens when push was
        // disabled at startup or switched off after a failed takeOff.
        if (pushEnabled) {
            try {
                List<Event3> selectedEvents = getDaoSession().getEventDao()
                        .queryBuilder()
                        .where(EventDao.Properties.IsSelected.eq(true))
                        .list();

                Set<String> tags = new HashSet<>();

                for (Event3 event : selectedEvents) {
                    tags.add("event_" + event.getId());
                }

                com.urbanairship.UAirship.shared().getPushManager().setTags(tags);

            } catch (Exception e) {
                Log.e(TAG, "Failed to set UA tags: " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
        }
    }
    
    // Getter / setter methods.
    public String getFlurryApiKey() {
        return flurryApiKey;
    }
    
    public Event3 getSelectedEvent() {
        return this.selectedEvent;
    }
    
    public synchronized void setSelectedEvent(Event3 event) {
        this.selectedEvent = event;
        
        if (this.selectedEvent != null) {
            // resetRelations drops lazily loaded related lists, so the next access reloads them
            // from the database.
            this.selectedEvent.resetRelations();
        }
    }
    
    /**
     * Provides easy access to the DaoSession associated to this application.
     * Each entity has its own DAO for providing easy data access to the database.
     * @return  the application's DaoSession.
     */
    public DaoSession getDaoSession() {
        // The session is created on first use and reused afterwards. The helper opens or creates
        // the database file, and DaoMaster wraps the writable handle.
        if (daoSession == null) {
            DatabaseHelper helper = new DatabaseHelper(getApplicationContext(),
                    "palermodb", null);
            
            SQLiteDatabase db = helper.getWritableDatabase();
            DaoMaster daoMaster = new DaoMaster(db);
            
            setDaoSession(daoMaster.newSession());
        }
        return daoSession;
    }
    
    private void setDaoSession(DaoSession session) {
        this.daoSession = session;
    }
    
    /**
     * Drops and recreates every table. It then clears the cached session's identity scopes, so
     * entity objects loaded before the reset are not served from cache.
     */
    public synchronized void resetDatabase() {
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext(),
                "palermodb", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        
        // Drop all registered tables and create new ones.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, true);
        
        getDaoSession().clearAllIdentityScopes();
    }

    public List<Offset> getListeners() {
        return listeners;
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    public void setAppInForeground(boolean appInForeground) {
        this.appInForeground = appInForeground;
    }

    public boolean isEventsSynced() {
        return eventsSynced;
    }

    public void setEventsSynced(boolean eventsSynced) {
        this.eventsSynced = eventsSynced;
    }
    
    public int getSyncVersion() {
        return syncVersion;
    }

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }
    
    public boolean hasPendingRequests() {
        return pendingRequests > 0;
    }
    
    /**
     * beginRequest and endRequest must be called in pairs. endRequest also stamps
     * lastActivityTime, which keeps syncEvents working for ten minutes after the last request
     * ends.
     */
    public void beginRequest() {
        this.pendingRequests +=1;
    }
    
    public void endRequest() {
        this.pendingRequests -=1;
        lastActivityTime = new Date().getTime();
    }
    
    /**
     * Returns the version code using Eventsential's API versioning format: major
     * version times 10000, plus minor version times 100, plus bug fix number.
     * @return  a version number matching Eventsential's API version.
     */
    public int getAppVersionCode() {
        // Example: version name 3.12.4 gives 30000 + 1200 + 4 = 31204. Parts after the third are
        // ignored and missing parts add nothing, so 3.1 gives 30100. Each part used must be a
        // plain integer for parseInt.
        int major = 0;
        int minor = 0;
        int bugFix = 0;
        String appVersion = "";
        
        int versionCode = 0;
        
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        
        String[] parts = appVersion.split("\\.");
        
        if (0 < parts.length) {
            major = Integer.parseInt(parts[0]);
            versionCode += major * 10000;
        }
        
        if (1 < parts.length) {
            minor = Integer.parseInt(parts[1]);
            versionCode += minor * 100;
        }
        
        if (2 < parts.length) {
            bugFix = Integer.parseInt(parts[2]); 
            versionCode += bugFix;
        }
        
        return versionCode;
    }

    /**
     * Returns whether or not the current device supports Bluetooth Low Energy.
     * @return  support for BLE, returned as a boolean.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean supportsBluetoothLe() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    // Orders floorplans by their file URL, ignoring case.
    private class FloorplanComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            return compareFloorplans((Floorplan) first, (Floorplan) second);
        }

        public int compareFloorplans(Floorplan first, Floorplan second) {
            // Compares URLs ignoring case. Both floorplans must have a non-null URL.
            return first.getUrl().compareToIgnoreCase(second.getUrl());
        }
    }

    /**
     * AsyncTask that checks the user's session in the background and optionally
     * triggers an event sync afterwards.
     */
    private class AuthRefreshTask extends AsyncTask {
        private boolean refreshAfter = false;

        /**
         * @param doLoginAfter  whether events should be synced when the task finishes.
         */
        public AuthRefreshTask(boolean doLoginAfter) {
            this.refreshAfter = doLoginAfter;
        }

        /**
         * Runs on a pool thread. When online and a re-login is due, it asks AccountManager whether
         * credentials exist. When offline it only logs a warning.
         */
        protected Void refreshAuthTokenInBackground(Void... nothing) {
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to refresh auth token but no internet connection was found");
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                
                if (accountManager.shouldRelogin(getApplicationContext())) {
                    accountManager.hasCredentials(getApplicationContext());
                }
            }
            return null;
        }

        protected void publishAuthRefresh(Void nothing) {
            super.onPostExecute(nothing);
            
            // This runs on the main thread after the background step, so syncEvents runs there and
            // holds the object lock for the whole poll.
            if (this.refreshAfter) {
                syncEvents();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The raw AsyncTask overrides in these tasks only cast their arguments and forward to
            // the typed helper methods.
            return refreshAuthTokenInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            publishAuthRefresh((Void) o);
        }
    }

    /**
     * AsyncTask that downloads the list of organizations and their upcoming events.
     */
    private class UpcomingEventsTask extends AsyncTask {
        /**
         * upcomingFetchInProgress stops overlapping list downloads. A task that starts while
         * another is active broadcasts TenantsUpdated with failure and returns. The flag is
         * cleared on both the success and failure paths, and parsing runs on this background
         * thread.
         */
        protected Void fetchUpcomingEvents(Void... nothing) {
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to download upcoming events but no internet connection was found");
                broadcastResult("RD_Palermo_TenantsUpdated", null, false);
            } else {
                if (upcomingFetchInProgress) {
                    Log.w(TAG, "Tried to download upcoming events, but another update is already in process. Canceling.");
                    broadcastResult("RD_Palermo_TenantsUpdated", null, false);
                } else {
                    upcomingFetchInProgress = true;
                    ApiResponse2 result = NetworkDelegate2.getInstance().getUpcomingOrganizations(getApplicationContext(), getAuthToken());
                    // A failed request, or a body that throws while being handled, falls through
                    // to the single failure broadcast below.
                    if (result.success && result.body != null) {
                        try {
                            String response = (String) result.body;
                            applyTenantList(response);
                            broadcastResult("RD_Palermo_TenantsUpdated", null, true);
                            broadcastResult("RD_Palermo_EventsUpdated", null, true);
                            upcomingFetchInProgress = false;
                            return null;
                        } catch (Exception ex) {
                            Log.e(TAG, "Exception caught while fetching upcoming events: " + ex.getMessage());
                            if (ex.getMessage() == null) { ex.printStackTrace(); }
                        }
                    } else {
                        Log.e(TAG, "Failed to download list of upcoming events (" + result.statusCode + ")");
                    }
                    broadcastResult("RD_Palermo_TenantsUpdated", null, false);
                    upcomingFetchInProgress = false;
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchUpcomingEvents((Void[]) objects);
        }
    }

    private class TenantListTask extends AsyncTask {
        public class TenantListParams {
            public Long tenantId;

            public TenantListParams(Long tenantId) {
                this.tenantId = tenantId;
            }
        }

        protected Void fetchTenantEvents(TenantListParams... paramArray) {
            // Only the first params element is used. A successful fetch sends EventsUpdated with
            // the tenant ID, while an offline attempt sends it with a null ID.
            TenantListParams params = paramArray[0];

            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to download tenant list but no internet connection was found");
                broadcastResult("RD_Palermo_EventsUpdated", null, false);
            } else {
                ApiResponse2 result = NetworkDelegate2.getInstance().getOrganization(getApplicationContext(), getAuthToken(), params.tenantId);
                if (result.success && result.body != null) {
                    try {
                        String response = (String) result.body;
                        applyTenantEvents(response, params.tenantId);
                        broadcastResult("RD_Palermo_EventsUpdated", params.tenantId, true);
                        return null;
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception caught while fetching tenant's event list: " + ex.getMessage());
                        if (ex.getMessage() == null) { ex.printStackTrace(); }
                    }
                }
                broadcastResult("RD_Palermo_EventsUpdated", params.tenantId, false);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchTenantEvents((TenantListParams[]) objects);
        }
    }

    /**
     * AsyncTask that downloads and applies the details for a single event.
     */
    private class EventDetailsTask extends AsyncTask {
        public class EventDetailsParams {
            public Long eventId;
            public Boolean useExternalLogin;
            public String externalLoginUrl;
            public String eventCode;
            public boolean notifyOnFinish;  // Whether a broadcast is sent when the event finishes loading.
            public boolean reloadUpdates;   // Whether the agenda is reconciled after the details are applied.
            public int retryCount;
            public String cursor;

            public EventDetailsParams(
                    Long eventId, 
                    Boolean useExternalLogin,
                    String externalLoginUrl,
                    String eventCode, 
                    boolean notifyOnFinish,
                    boolean reloadUpdates,
                    int retryCount,
                    String cursor) {
                
                this.eventId = eventId;
                this.useExternalLogin = useExternalLogin;
                this.externalLoginUrl = externalLoginUrl;
                this.eventCode = eventCode;
                this.notifyOnFinish = notifyOnFinish;
                this.reloadUpdates = reloadUpdates;
                this.retryCount = retryCount;
                this.cursor = cursor;
            }
        }
        
        // Reference to the current task's settings.
        private EventDetailsParams params;
        
        /**
         * There are three outcomes. Offline, it sends failure broadcasts and returns a failed
         * response with status -999. A background fetch for an event already in
         * currentlyUpdatingEvents is cancelled. Otherwise the event is claimed and fetched, from
         * the preview endpoint when external login is on and a URL is given, or else from the
         * details endpoint.
         */
        protected ApiResponse2 fetchEventDetails(EventDetailsParams... paramArray) {
            // Store the parameters for use in onPostExecute.
            params = paramArray[0];
            ApiResponse2 response = null;
            
            // Check to make sure we have a valid internet connection before proceeding with the download.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to download event details but no internet connection was found");
                if (params.notifyOnFinish) {
                    broadcastResult("RD_Palermo_EventLoaded", params.eventId, false);
                }
                broadcastResult("RD_Palermo_EventDetailsUpdated", params.eventId, false);
                response = new ApiResponse2(false, -999);
            } else if (currentlyUpdatingEvents.contains(params.eventId) && !params.notifyOnFinish) {
                broadcastResult("RD_Palermo_EventDetailsUpdated", params.eventId, false);
                response = new ApiResponse2(false);
                // Publishes no result, so the running fetch keeps its event in the list.
                cancel(false);
            } else {
                if (!currentlyUpdatingEvents.contains(params.eventId)) {
                    // Fetches with notifyOnFinish get past the duplicate check, so the ID is added
                    // only if it is not already present, keeping at most one copy in the list.
                    currentlyUpdatingEvents.add(params.eventId);
                }

                if (params.useExternalLogin != null && params.useExternalLogin
                        && !TextUtils.isEmpty(params.externalLoginUrl)) {
                    response = NetworkDelegate2.getInstance().getPreviewDetail(
                            getApplicationContext(),
                            getAuthToken(),
                            params.externalLoginUrl,
                            params.eventCode,
                            params.retryCount,
                            params.cursor);
                } else {
                    response = NetworkDelegate2.getInstance().getEventDetail(
                            getApplicationContext(),
                            getAuthToken(),
                            params.eventId,
                            params.eventCode,
                            params.retryCount,
                            params.cursor);
                }
            }
            return response;
        }
        
        /**
         * Applies the server response to the local database and broadcasts the result.
         * @param response  the server response returned from doInBackground().
         */
        protected void publishEventDetailsResult(ApiResponse2 response) {
            // Runs on the main thread. On success it applies the details and update stream, then
            // releases the claim on the event. For failures, notifyOnFinish selects the
            // EventLoaded action and its 401 and 403 reasons, while background fetches report
            // failure as EventDetailsUpdated.
            super.onPostExecute(response);

            if (response != null && response.success && response.body != null) {
                try {
                    String jsonResponse = (String) response.body;
                    applyEventDetails(params.eventId, params.useExternalLogin, 
                            params.externalLoginUrl, jsonResponse, params.notifyOnFinish);

                    broadcastResult("RD_Palermo_EventDetailsUpdated", params.eventId, true);
                    broadcastResult("RD_Palermo_AlertsUpdated", params.eventId, true);
                    broadcastResult("RD_Palermo_UpdateStreamUpdated", params.eventId, true);

                    eventsSynced = true;
                    currentlyUpdatingEvents.remove(params.eventId);

                    // reloadUpdates comes from downloadScheduleData. It runs a reconcile so local
                    // agenda edits are sent once the event data is fresh.
                    if (params.reloadUpdates) {
                        reconcileAgenda(params.eventId);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception caught while fetching event list: " + e.getMessage());
                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                    if (params.notifyOnFinish) {
                        broadcastResult("RD_Palermo_EventLoaded", params.eventId, false);
                    } else {
                        broadcastResult("RD_Palermo_EventDetailsUpdated", params.eventId, false);
                    }
                }
            } else {
                if (response != null && params.notifyOnFinish) {
                    // 401 tells the screen a login is required (Reason LoginRequired) and 403
                    // reports AuthFailed. Other codes send EventLoaded with no reason.
                    if (response.statusCode == 401) {
                        Bundle extraValues = new Bundle();
                        extraValues.putString("Reason", "LoginRequired");
                        broadcastResultWithExtras("RD_Palermo_EventLoaded", params.eventId, false, extraValues);
                    } else if (response.statusCode == 403) {
                        Bundle extraValues = new Bundle();
                        extraValues.putString("Reason", "AuthFailed");
                        broadcastResultWithExtras("RD_Palermo_EventLoaded", params.eventId, false, extraValues);
                    } else {
                        broadcastResult("RD_Palermo_EventLoaded", params.eventId, false);
                    }
                } else {
                    broadcastResult("RD_Palermo_EventDetailsUpdated", params.eventId, false);
                }

                try {
                    if (currentlyUpdatingEvents != null && params.eventId != null) {
                        currentlyUpdatingEvents.remove(params.eventId);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception caught while attempting to remove the event " +
                            "from currentlyUpdatingEvents; clearing all values");
                    // If the removal throws, the whole claim list is replaced with an empty one,
                    // which also releases claims held by other running fetches.
                    currentlyUpdatingEvents = new ArrayList<>();
                }
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchEventDetails((EventDetailsParams[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishEventDetailsResult((ApiResponse2) o);
        }
    }
    
    /**
     * AsyncTask that downloads and applies a page of an event's update stream.
     */
    private class UpdateStreamTask extends AsyncTask {
        public class UpdateStreamParams {
            public Long eventId;
            public Boolean useExternalLogin;
            public String externalLoginUrl;
            public String eventCode;
            public String lastVersion;
            public boolean notifyOnFinish;  // Whether a broadcast is sent when the event finishes loading.
            public int pageSize;
            public String cursor;       // The rolling cursor value to pull the next page of data.

            public UpdateStreamParams(Long eventId,
                                      Boolean useExternalLogin,
                                      String externalLoginUrl,
                                      String eventCode, 
                                      String lastVersion, 
                                      boolean notifyOnFinish,
                                      int pageSize,
                                      String cursor) {
                this.eventId = eventId;
                this.useExternalLogin = useExternalLogin;
                this.externalLoginUrl = externalLoginUrl;
                this.eventCode = eventCode;
                this.lastVersion = lastVersion;
                this.notifyOnFinish = notifyOnFinish;
                this.pageSize = pageSize;
                this.cursor = cursor;
            }
        }
        
        // Reference to the current task's settings.
        private UpdateStreamParams params;
        
        /**
         * Offline handling matches EventDetailsTask, but there is no duplicate check. The preview
         * endpoint is used when external login is on and a URL is given; otherwise the normal
         * updates endpoint is called.
         */
        protected ApiResponse2 fetchUpdateStream(UpdateStreamParams... paramArray) {
            // Store the parameters from the current task.
            params = paramArray[0];

            // Check to make sure we have a valid internet connection before proceeding with the download.
            ApiResponse2 response;
            if (!isNetworkAvailable()) {
                Log.w(TAG, "Tried to download update stream but no internet connection was found");
                if (params.notifyOnFinish) {
                    broadcastResult("RD_Palermo_EventLoaded", params.eventId, false);
                }
                broadcastResult("RD_Palermo_UpdateStreamUpdated", params.eventId, false);
                response = new ApiResponse2(false);
            } else {
                if (params.useExternalLogin != null && params.useExternalLogin
                        && !TextUtils.isEmpty(params.externalLoginUrl)) {
                    response = NetworkDelegate2.getInstance().getPreviewUpdates(
                            getApplicationContext(),
                            getAuthToken(),
                            params.externalLoginUrl,
                            params.eventCode,
                            params.lastVersion,
                            params.pageSize,
                            params.cursor);
                } else {
                    response = NetworkDelegate2.getInstance().getEventUpdates(
                            getApplicationContext(),
                            getAuthToken(),
                            params.eventId,
                            params.eventCode,
                            params.lastVersion,
                            params.pageSize,
                            params.cursor);
                }
            }
            return response;
        }
        
        /**
         * Applies the server response to the local database and broadcasts the result.
         * @param response  the server response returned from doInBackground().
         */
        protected void publishUpdateStreamResult(ApiResponse2 response) {
            super.onPostExecute(response);

            // The response must be non-null here, because success is read before any null check.
            if (response.success && response.body != null) {
                try {
                    String jsonResponse = (String) response.body;
                    
                    applyUpdateStream(
                            params.eventId, 
                            params.useExternalLogin,
                            params.externalLoginUrl,
                            jsonResponse, 
                            params.notifyOnFinish);
                    
                    broadcastResult("RD_Palermo_UpdateStreamUpdated", params.eventId, true);

                    // Background page fetches reconcile the agenda after each page, while preload
                    // pages skip it.
                    if (!params.notifyOnFinish) {
                        reconcileAgenda(params.eventId);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Exception caught while fetching update stream for event " + 
                                params.eventId + ": " + e.getMessage());
                    if (e.getMessage() == null) { e.printStackTrace(); }
                    
                    if (params.notifyOnFinish) {
                        broadcastResult("RD_Palermo_EventLoaded", params.eventId, false);
                    }
                    
                    // Broadcast that the background update has failed.
                    broadcastResult("RD_Palermo_UpdateStreamUpdated", params.eventId, false);
                }
            } else {
                if (params.notifyOnFinish) {
                    broadcastResult("RD_Palermo_EventLoaded", params.eventId, false);
                }
                
                broadcastResult("RD_Palermo_UpdateStreamUpdated", params.eventId, false);
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchUpdateStream((UpdateStreamParams[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishUpdateStreamResult((ApiResponse2) o);
        }
    }
    
    /**
     * AsyncTask that downloads the message associated with a beacon and stores it.
     */
    private class BeaconMessageFetchTask extends AsyncTask {
        public class BeaconMessageParams {
            public Long eventId;
            public String uuid;
            public Integer major;
            public Integer minor;
            
            public BeaconMessageParams(Long eventId, String uuid, Integer major, Integer minor) {
                this.eventId = eventId;
                this.uuid = uuid;
                this.major = major;
                this.minor = minor;
            }
        }
        
        /**
         * All database reads and writes run on this background thread. A beacon with this event,
         * UUID, major and minor must already be stored, or the downloaded message is dropped.
         */
        protected Void fetchBeaconMessage(BeaconMessageParams... paramArray) {
            boolean dismissed = true;
            boolean isRead = false;
            BeaconMessageParams params = paramArray[0];
            
            if (isNetworkAvailable()) {
                ApiResponse2 result = NetworkDelegate2.getInstance()
                        .getBeaconMessage(getApplicationContext(), 
                                getAuthToken(), 
                                params.eventId, 
                                params.uuid, 
                                params.major, 
                                params.minor);
                
                if (result.success && result.body != null) {
                    try {
                        String response = (String) result.body;
                        BeaconDao beaconDao = getDaoSession().getBeaconDao();
                        BeaconMessageDao beaconMessageDao = getDaoSession().getBeaconMessageDao();
                        
                        Beacon targetObj = beaconDao.queryBuilder()
                                .where(BeaconDao.Properties.EventId.eq(params.eventId), 
                                        BeaconDao.Properties.Uuid.eq(params.uuid),
                                        BeaconDao.Properties.Major.eq(params.major),
                                        BeaconDao.Properties.Minor.eq(params.minor))
                                .unique();
                        
                        if (targetObj != null) {
                            targetObj.getId();
                            JSONObject jsonObject = new JSONObject(response);
                            
                            if (jsonObject != null) {
                                Long messageId = jsonObject.optLong("id");
                                Long beaconMessageEventId = jsonObject.optLong("eventID");
                                String title = CommonTools.getOptionalString(jsonObject, "title");
                                String content = CommonTools.getOptionalString(jsonObject, "content");
                                Date seenAt = new Date();
                                
                                // An existing message keeps its received time and read flag, and
                                // its dismissed flag stays true only if it was already dismissed.
                                // A new message starts unread and not dismissed, with the current
                                // time as received time.
                                BeaconMessage existing = beaconMessageDao.load(messageId);
                                if (existing != null) {
                                    seenAt = existing.getReceivedAt();
                                    if (existing.getIsRead() != null && existing.getIsRead()) {
                                        isRead = true;
                                    } else {
                                        isRead = false;
                                    }
                                    if (existing.getIsDismissed() == null || !existing.getIsDismissed()) {
                                        dismissed = false;
                                    }
                                } else {
                                    dismissed = false;
                                }
                                
                                beaconMessageDao.insertOrReplace(new BeaconMessage(
                                            messageId, 
                                            beaconMessageEventId, 
                                            title, 
                                            content, 
                                            seenAt,
                                            isRead,
                                            dismissed));
                            }
                            
                            // Mark the beacon record as having returned the message.
                            targetObj.setDeliveredAt(new Date());
                            // The beacon's delivery time is saved after the message, so it records
                            // when the beacon last produced a stored message.
                            beaconDao.update(targetObj);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception caught while fetching beacon message: " + ex.getMessage());
                        if (ex.getMessage() == null) { ex.printStackTrace(); }
                    }
                }
            }
            
            return null;
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchBeaconMessage((BeaconMessageParams[]) objects);
        }
    }

    /**
     * AsyncTask that downloads the social timeline for an event.
     */
    private class SocialTimelineTask extends AsyncTask {
        // Reference to the current task's settings.
        private Context context;
        private Long eventId;
        private Long sinceId;
        private Long maxId;
        private Boolean forceRefresh;
        private String searchQuery;
        private boolean fetchOlder;
        private boolean includeCached;

        public SocialTimelineTask(Context context, 
                                  Long eventId, 
                                  Long sinceId, 
                                  Long maxId,
                                  Boolean forceRefresh,
                                  String searchQuery,
                                  boolean fetchOlder,
                                  boolean includeCached) {
            this.context = context;
            this.eventId = eventId;
            this.sinceId = sinceId;
            this.maxId = maxId;
            this.forceRefresh = forceRefresh;
            this.searchQuery = searchQuery;
            this.fetchOlder = fetchOlder;
            this.includeCached = includeCached;

            // The check runs in the constructor, so a null event ID fails on the caller's thread
            // rather than inside the background step.
            if (eventId == null) {
                throw new IllegalArgumentException("Event ID is required.");
            }
        }
        
        /**
         * Hands the whole request to AccountManager.pullTimeline with the values captured at
         * construction. Offline, it returns a failed response with status -999.
         */
        protected ApiResponse2 fetchSocialTimeline(Void... nothing) {
            ApiResponse2 result = null;

            // Check to make sure we have a valid internet connection before proceeding with the download.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to download social timeline but no internet connection was found");
                result = new ApiResponse2(false, -999);
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                result = accountManager.pullTimeline(context, 
                                                     eventId, 
                                                     sinceId, 
                                                     maxId,
                                                     forceRefresh,
                                                     searchQuery,
                                                     fetchOlder,
                                                     includeCached);

            }
            
            return result;
        }
        
        protected void publishTimelineResult(ApiResponse2 response) {
            super.onPostExecute(response);
            
            // The result is reported as the Timeline action with the event ID. The response must
            // be non-null.
            if (response.success) { 
                broadcastResult("RD_Palermo_Timeline", eventId, true);
            } else {
                broadcastResult("RD_Palermo_Timeline", eventId, false);
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchSocialTimeline((Void[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishTimelineResult((ApiResponse2) o);
        }
    }
    
    /**
     * AsyncTask that downloads the social directory for an event.
     */
    private class SocialDirectoryTask extends AsyncTask {
        // Reference to the current task's settings.
        private Context context;
        private long tenantId;
        
        public SocialDirectoryTask(Context context, long tenantId) {
            this.context = context;
            this.tenantId = tenantId;
        }
        
        protected ApiResponse2 fetchSocialDirectory(Void... nothing) {
            ApiResponse2 result = null;
            
            // Check to make sure we have a valid internet connection before proceeding with the download.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to download social directory but no internet connection was found");
                result = new ApiResponse2(false, -999);
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                // Offline returns a failed response with status -999. Otherwise AccountManager
                // downloads the directory and returns the outcome.
                result = accountManager.downloadSocialDirectory(context, tenantId);
            }
            return result;
        }
        
        protected void publishDirectoryResult(ApiResponse2 response) {
            super.onPostExecute(response);
            
            // Reports the outcome as the Directory action carrying the ID passed in.
            if (response.success) {
                broadcastResult("RD_Palermo_Directory", tenantId, true);
            } else {
                broadcastResult("RD_Palermo_Directory", tenantId, false);
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchSocialDirectory((Void[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishDirectoryResult((ApiResponse2) o);
        }
    }
    
    /**
     * AsyncTask that downloads the messages for an event.
     */
    private class MessageFetchTask extends AsyncTask {
        // Reference to the current task's settings.
        private Context context;
        private long tenantId;
        
        public MessageFetchTask(Context context, long tenantId) {
            this.context = context;
            this.tenantId = tenantId;
        }
        
        protected ApiResponse2 fetchMessages(Void... nothing) {
            ApiResponse2 result = null;
            
            // Check to make sure we have a valid internet connection before proceeding with the download.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to download messages but no internet connection was found");
                result = new ApiResponse2(false, -999);
            } else {
                AccountManager accountManager = AccountManager.getInstance();
                result = accountManager.downloadEventMessages(context, tenantId);
            }
            return result;
        }
        
        protected void publishMessagesResult(ApiResponse2 response) {
            super.onPostExecute(response);
            
            // The Messages action carries the response's success flag directly.
            broadcastResult("RD_Palermo_Messages", tenantId, response.success);
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchMessages((Void[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishMessagesResult((ApiResponse2) o);
        }
    }
    
    private class FloorplanDownloadTask extends AsyncTask {
        private Long floorplanId;           // The local database record ID associated to the floorplan.
        private String url;                 // The URL of the file we're downloading.
        
        public FloorplanDownloadTask(Long floorplanId, String url) {
            this.floorplanId = floorplanId;
            this.url = url;
        }
        
        // Downloads the floorplan file in a background thread and saves it to local storage.
        protected File downloadFloorplan(Void... nothing) {
            File myFile = null;
            
            // Check to make sure we have a valid internet connection before proceeding with the download.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to download floorplan but no internet connection was found");
            } else {
                if (floorplanId == null || url == null) {
                    Log.e(TAG, "Floorplan ID or URL is invalid; unable to download floorplan");
                } else {
                    // Get the file.
                    try {
                        File dir = new File(getApplicationContext().getExternalFilesDir(
                                    null), "/floorplan");
                            
                            if (!dir.exists())
                                dir.mkdirs();
                            
                            // The file name is the floorplan ID, an underscore and the last path
                            // segment of the URL; ID 7 with a URL ending in /maps/hall.png saves
                            // as 7_hall.png. It goes in a floorplan folder under the app's
                            // external files directory, and FileOutputStream replaces any earlier
                            // file with that name.
                            File targetFile = new File(
                                    dir,
                                    floorplanId + "_" + url.substring(url.lastIndexOf('/') + 1, url.length()));
                        
                        if (targetFile != null) {
                            URL imageUrl = new URL(url);
                            
                            imageUrl.openConnection().connect();
                            InputStream input = new BufferedInputStream(imageUrl.openStream());
                            OutputStream output = new FileOutputStream(targetFile);
                            
                            byte data[] = new byte[1024];
                            int count;
                            
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream.
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }
                            
                            output.flush();
                            output.close();
                            input.close();
                            
                            return targetFile;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to download floorplan file [" + this.url + "]: " + e.getMessage());
                        if (e.getMessage() == null) { e.printStackTrace(); }
                    }
                }
            }
            
            return myFile;
        }
        
        // Called after all work steps in downloading the file are complete.
        protected void publishFloorplanResult(File floorplanFile) {
            // Runs on the main thread. A returned file marks the floorplan downloaded and stores
            // its absolute path. A null result sets the download flag again, so the next completed
            // preload retries it.
            super.onPostExecute(floorplanFile);
            
            try {
                FloorplanDao fpDao = getDaoSession().getFloorplanDao();
                Floorplan floorplan = fpDao.load(floorplanId);
                
                if (floorplan != null && floorplanFile != null) {
                    floorplan.setLocalPath(floorplanFile.getAbsolutePath());
                    floorplan.setNeedToDownload(false);

                    fpDao.update(floorplan);
                } else if (floorplan != null && floorplanFile == null) {
                    floorplan.setNeedToDownload(true);

                    fpDao.update(floorplan);
                }
            } catch (Exception ex) {
                Log.e(TAG, "Exception caught while attempting to update floorplan database record: " + 
                        ex.getMessage());
                if (ex.getMessage() == null) { ex.printStackTrace(); }
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFloorplan((Void[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishFloorplanResult((File) o);
        }
    }
    
    /**
     * AsyncTask that sends a created, updated or deleted appointment to the server.
     */
    private class AppointmentUpdateTask extends AsyncTask {
        public class AppointmentParams {
            public String token;                    // The auth token of the user to make the request for.
            public UUID clientIdentifier;           // The GUID generated on the device for the appointment.
            public Long appointmentId;
            public String action;                   // Whether we're creating or deleting the appointment.
            public Date startTime;
            public Date endTime;
            public String location;
            public String name;
            public Boolean isActive;
            public Long eventId;
            public Date updatedOn;
            public String version;
            
            public AppointmentParams(String token,
                                     UUID clientIdentifier,
                                     Long appointmentId,
                                     String action,
                                     Date startTime,
                                     Date endTime,
                                     String location,
                                     String name,
                                     boolean isActive,
                                     Long eventId,
                                     Date updatedOn,
                                     String version) {
                
                this.token = token;
                this.clientIdentifier = clientIdentifier;
                this.appointmentId = appointmentId;
                this.action = action;
                this.startTime = startTime;
                this.endTime = endTime;
                this.location = location;
                this.name = name;
                this.isActive = isActive;
                this.eventId = eventId;
                this.updatedOn = updatedOn;
                this.version = version;
            }
        }
        
        // Reference to the current task's settings.
        AppointmentParams params;
        private boolean notifyOnSuccess = true; // True for creating or updating, false for deleting.
        
        /**
         * params is stored only on the online path. publishAppointmentResult reads it only after a
         * successful response, which needs that path.
         */
        protected ApiResponse2 sendAppointment(AppointmentParams... paramArray) {
            ApiResponse2 response = null;
            
            // Check to make sure we have a valid internet connection before proceeding.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to send appointment update but no internet connection was found");
                response = new ApiResponse2(false, -999);
            } else {
                
                // Store the parameters for use in onPostExecute.
                params = paramArray[0];
                
                // Build the JSON object for the API request.
                JSONObject jsonObject = new JSONObject();
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formattedStartTime = null;
                    if (params.startTime != null) {
                        formattedStartTime = df.format(params.startTime);
                    }
                    String formattedEndTime = null;
                    if (params.endTime != null) {
                        formattedEndTime = df.format(params.endTime);
                    }
                    String formattedUpdatedTime = null;
                    if (params.updatedOn != null) {
                        formattedUpdatedTime = df.format(params.updatedOn);
                    }
                    // org.json removes a key whose value is null. A new appointment with ID 0 or
                    // null is therefore sent without appointmentID, and missing times are left out
                    // too.
                    jsonObject.put("appointmentID", (params.appointmentId == null || params.appointmentId == 0) ? null : params.appointmentId);
                    jsonObject.put("clientIdentifier", params.clientIdentifier.toString());
                    jsonObject.put("startTime", formattedStartTime);
                    jsonObject.put("endTime", formattedEndTime);
                    jsonObject.put("location", params.location);
                    jsonObject.put("name", params.name);
                    jsonObject.put("isActive", params.isActive);
                    jsonObject.put("eventID", params.eventId);
                    jsonObject.put("updatedOn", formattedUpdatedTime);
                    jsonObject.put("version", params.version);
                } catch (Exception e) {
                    Log.e(TAG, "Error creating JSON request for appointment update: " + e.getMessage());
                    if (e.getMessage() == null) { e.printStackTrace(); }
                }
                String json = jsonObject.toString();
                
                // createOrUpdate posts the JSON body, and delete sends only the client identifier.
                // Any other action returns a failed response without a request.
                if (params.action != null && params.action.equals("createOrUpdate")) {
                    response = NetworkDelegate2.getInstance().getAppointments(getApplicationContext(), params.token, json);
                } else if (params.action != null && params.action.equals("delete")) {
                    notifyOnSuccess = false;
                    response = NetworkDelegate2.getInstance().deleteAppointment(getApplicationContext(), params.token, params.clientIdentifier);
                } else {
                    response = new ApiResponse2(false);
                }
            }
            
            return response;
        }
        
        /**
         * Stores the server's response data on the appointment record for syncing.
         * @param response  the server response returned from doInBackground().
         */
        protected void publishAppointmentResult(ApiResponse2 response) {
            // A successful create or update is written back through applyRecordResponse under the
            // kind appointment. For failures, the server's errors object is logged when the body
            // parses.
            super.onPostExecute(response);

            if (response != null) {
                if (response.success) {
                    if (notifyOnSuccess) {
                        applyRecordResponse((String) response.body, "appointment", null, params.clientIdentifier);
                    }
                } else {
                    Log.e(TAG, "Appointment update failed");

                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body);
                        JSONObject errorObj = jsonObject.optJSONObject("errors");
                        if (errorObj != null) {
                            Log.e(TAG, "Errors: " + errorObj.toString());
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, "Couldn't get error information from response");
                    }
                }
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return sendAppointment((AppointmentParams[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishAppointmentResult((ApiResponse2) o);
        }
    }
    
    /**
     * AsyncTask that sends a session or exhibitor interest level update to the server.
     */
    private class AgendaItemUpdateTask extends AsyncTask {
        public class AgendaItemParams {
            public String token;                    // The auth token of the user making the request.
            public String clientIdentifier;         // The kind of item: "session" or "exhibitor".
            public Long agendaItemId;               // The ID of the session or exhibitor.
            public Long eventId;
            public Integer interestLevel;
            public String version;                  // The version value received from the server for the item.
            public Date updatedOn;                  // Date that the item was updated on the client.
            
            public AgendaItemParams(String token, 
                                    String clientIdentifier, 
                                    Long agendaItemId,
                                    Long eventId,
                                    Integer interestLevel, 
                                    String version, 
                                    Date updatedOn) {
                this.token = token;
                this.clientIdentifier = clientIdentifier;
                this.agendaItemId = agendaItemId;
                this.eventId = eventId;
                this.interestLevel = interestLevel;
                this.version = version;
                this.updatedOn = updatedOn;
            }
        }
        
        // Reference to the current task's settings.
        AgendaItemParams params;
        
        protected ApiResponse2 sendAgendaItem(AgendaItemParams... paramArray) {
            ApiResponse2 response = null;
            
            // Check to make sure we have a valid internet connection before proceeding.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to send agenda item update but no internet connection was found");
                response = new ApiResponse2(false, -999);
            } else {
                
                // Store the parameters for use in onPostExecute.
                params = paramArray[0];
                
                // Build the JSON object for the API request.
                JSONObject jsonObject = new JSONObject();
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formattedUpdatedTime = null;
                    if (params.updatedOn != null) {
                        formattedUpdatedTime = df.format(params.updatedOn);
                    }

                    // putOpt skips null values, so missing fields are left out rather than sent as
                    // JSON null.
                    jsonObject.putOpt("agendaItemID", params.agendaItemId);
                    jsonObject.putOpt("interestLevel", params.interestLevel);
                    jsonObject.putOpt("eventID", params.eventId);
                    jsonObject.putOpt("version", params.version);
                    jsonObject.putOpt("updatedOn", formattedUpdatedTime);
                } catch (Exception e) {
                    Log.e(TAG, "Error creating JSON request for agenda update: " + e.getMessage());
                    if (e.getMessage() == null) { e.printStackTrace(); }
                }
                String json = jsonObject.toString();
                
                response = NetworkDelegate2.getInstance().getAgendaSelections(
                                        getApplicationContext(),
                                        params.token,
                                        json);
            }
            
            return response;
        }
        
        /**
         * Stores the server's response data on the session or exhibitor record for syncing.
         * @param response  the server response returned from doInBackground().
         */
        protected void publishAgendaItemResult(ApiResponse2 response) {
            super.onPostExecute(response);
            
            if (response != null) {
                if (response.success) {
                    // clientIdentifier holds the kind, so the reply is applied to the session or
                    // exhibitor record with agendaItemId.
                    applyRecordResponse((String) response.body, params.clientIdentifier, params.agendaItemId, null);
                } else {
                    Log.e(TAG, "Agenda item update failed");

                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body);
                        JSONObject errorObj = jsonObject.optJSONObject("errors");
                        if (errorObj != null) {
                            Log.e(TAG, "Errors: " + errorObj.toString());
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, "Couldn't get error information from response");
                    }
                }
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return sendAgendaItem((AgendaItemParams[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishAgendaItemResult((ApiResponse2) o);
        }
    }
    
    /**
     * AsyncTask that sends all locally modified agenda items and appointments of an event
     * to the server and applies the reconciled agenda it returns.
     */
    private class AgendaReconcileTask extends AsyncTask {
        List<Session2> modifiedSessions;
        List<Exhibitor2> modifiedExhibitors;
        List<Appointment> modifiedAppointments;
        
        private String authToken;
        private Long eventId;
        
        public AgendaReconcileTask(String authToken, Long eventId) {
            this.authToken = authToken;
            this.eventId = eventId;
        }
        
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that called execute, before the background step. The
            // set of modified items is therefore fixed before the request is built, and edits made
            // later wait for the next reconcile.
            super.onPreExecute();
            
            modifiedSessions = getDaoSession().getSessionDao()
                    .queryBuilder()
                    .where(SessionDao.Properties.EventId.eq(eventId),
                            SessionDao.Properties.IsModified.eq(true))
                    .list();
            
            modifiedExhibitors = getDaoSession().getExhibitorDao()
                    .queryBuilder()
                    .where(ExhibitorDao.Properties.EventId.eq(eventId),
                            ExhibitorDao.Properties.IsModified.eq(true))
                    .list();
            
            modifiedAppointments = getDaoSession().getAppointmentDao()
                    .queryBuilder()
                    .where(AppointmentDao.Properties.EventId.eq(eventId),
                                      AppointmentDao.Properties.IsModified.eq(true))
                    .list();
        }
        
        protected ApiResponse2 sendAgendaReconcile(Void... vararg) {
            ApiResponse2 response = null;
            
            // Check to make sure we have a valid internet connection before proceeding.
            if (isNetworkAvailable() == false) {
                Log.w(TAG, "Tried to reconcile agenda but no internet connection was found");
                response = new ApiResponse2(false, -999);
            } else {
                
                // Build the JSON object for the API request. Sessions and exhibitors are both
                // sent as selections.
                JSONObject jsonObject = new JSONObject();
                JSONArray sessionArray = new JSONArray();
                JSONArray appointmentArray = new JSONArray();
                
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                // One timestamp serves as updatedOn for every session and exhibitor entry.
                // Appointments send their own start, end and updatedOn values, which must be
                // non-null for format.
                String formattedUpdatedTime = df.format(new Date());
                
                for (Session2 session : modifiedSessions) {
                    try {
                        JSONObject sessionObject = new JSONObject();
                        sessionObject.put("agendaItemID", session.getId());
                        // A missing interest level is sent as 0.
                        sessionObject.put("interestLevel", (session.getInterestLevel() != null) ? session.getInterestLevel().intValue() : 0);
                        sessionObject.put("eventID", session.getEventId());
                        sessionObject.put("updatedOn", formattedUpdatedTime);
                        // JSONObject.NULL keeps the version key as an explicit JSON null, whereas
                        // put with a Java null would drop the key.
                        sessionObject.put("version", (session.getVersion() != null) ? session.getVersion() : JSONObject.NULL);
                        
                        sessionArray.put(sessionObject);
                    } catch (JSONException e) {
                        Log.w(TAG, "Error adding session " + session.getId() + " to JSON document");
                        if (e.getMessage() == null) { e.printStackTrace(); }
                    }
                }
                
                for (Exhibitor2 exhibitor : modifiedExhibitors) {
                    try {
                        JSONObject exhibitorObject = new JSONObject();
                        exhibitorObject.put("agendaItemID", exhibitor.getId());
                        exhibitorObject.put("interestLevel", (exhibitor.getInterestLevel() != null) ? exhibitor.getInterestLevel().intValue() : 0);
                        exhibitorObject.put("eventID", exhibitor.getEventId());
                        exhibitorObject.put("updatedOn", formattedUpdatedTime);
                        exhibitorObject.put("version", (exhibitor.getVersion() != null) ? exhibitor.getVersion() : JSONObject.NULL);

                        sessionArray.put(exhibitorObject);
                    } catch (JSONException e) {
                        Log.w(TAG, "Error adding exhibitor " + exhibitor.getId() + " to JSON document");
                        if (e.getMessage() == null) { e.printStackTrace(); }
                    }
                }

                for (Appointment appointment : modifiedAppointments) {
                    try {
                        JSONObject appointmentObject = new JSONObject();
                        // A new appointment sends appointmentID as JSON null, and the server
                        // matches it by clientIdentifier instead.
                        appointmentObject.put("appointmentID", (appointment.getAppointmentId() != null) ? appointment.getAppointmentId() : JSONObject.NULL);
                        appointmentObject.put("clientIdentifier", appointment.getClientIdentifier());
                        appointmentObject.put("startTime", df.format(appointment.getStartTime()));
                        appointmentObject.put("endTime", df.format(appointment.getEndTime()));
                        appointmentObject.put("location", appointment.getLocation());
                        appointmentObject.put("name", appointment.getName());
                        appointmentObject.put("isActive", appointment.getIsActive());
                        appointmentObject.put("eventID", appointment.getEventId());
                        appointmentObject.put("updatedOn", df.format(appointment.getUpdatedOn()));
                        appointmentObject.put("version", (appointment.getVersion() != null) ? appointment.getVersion() : JSONObject.NULL);
                        
                        appointmentArray.put(appointmentObject);
                    } catch (JSONException e) {
                        Log.w(TAG, "Error adding appointment " + appointment.getId() + " to JSON document");
                        if (e.getMessage() == null) { e.printStackTrace(); }
                    }
                }
                try {
                    jsonObject.putOpt("selections", sessionArray);
                    jsonObject.putOpt("appointments", appointmentArray);
                } catch (JSONException e) {
                    Log.e(TAG, "Error building JSON document: " + e.getMessage());
                    if (e.getMessage() == null) { e.printStackTrace(); }
                }
                String json = jsonObject.toString();
                
                // The event ID and the token captured at construction are sent with the document.
                // The server's reply then replaces local agenda state through applyAgendaResponse.
                response = NetworkDelegate2.getInstance().getAgenda(
                        getApplicationContext(),
                        this.eventId,
                        this.authToken,
                        json);
            }
            
            return response;
        }
        
        /**
         * Applies the reconciled agenda returned by the server.
         * @param response  the server response returned from doInBackground().
         */
        protected void publishReconcileResult(ApiResponse2 response) {
            super.onPostExecute(response);
            
            if (response != null) {
                if (response.success) {
                    // Runs on the main thread, where applyAgendaResponse takes the object lock.
                    applyAgendaResponse((String) response.body, this.eventId);
                } else {
                    Log.e(TAG, "Agenda reconciliation failed");

                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body);
                        JSONObject errorObj = jsonObject.optJSONObject("errors");
                        if (errorObj != null) {
                            Log.e(TAG, "Errors: " + errorObj.toString());
                        }
                    } catch (Exception ex) {
                        Log.w(TAG, "Couldn't get error information from response");
                    }
                }
            }
        }
        
        @Override
        protected Object doInBackground(Object[] objects) {
            return sendAgendaReconcile((Void[]) objects);
        }
        
        @Override
        protected void onPostExecute(Object o) {
            publishReconcileResult((ApiResponse2) o);
        }
    }

    class UpdateTimerTask extends TimerTask {
        private UpdateTimerTask() {
        }

        @Override
        public void run() {
            // Runs on the timer's daemon thread. Each tick is handed to the handler built with the
            // application, whose looper belongs to the main thread, and this timer task is passed
            // to DataUpdateTask.
            handler.post(new DataUpdateTask(this));
        }
    }
}
