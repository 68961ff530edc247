package com.telrerix.eventsential;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.activity.EventSearchActivity;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.FavoritePersonDao;
import com.telrerix.eventsential.dao.MutedUserDao;
import com.telrerix.eventsential.dao.SelectedTenantDao;

import backend.BackendServer;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Surefire runs this listener before any test: it starts the backend replacement from stubs/ on a
 * free loopback port and points the app's two base-URL settings at it, so that no test reaches the
 * hosts the code names.
 */
public class TestBackend extends RunListener {

    private BackendServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        // The path is resolved against the working directory, so the run has to start from the
        // module that holds stubs/.
        server = new BackendServer(new File("stubs/backend/data.json"));
        // Port 0 lets the system pick a free port, so a busy port or a second run at the same time
        // cannot clash with this one.
        server.start(0);
        // Both properties are set before the first test builds an application, so every
        // application in the run sees the replacement's addresses.
        System.setProperty("eventsential.api.base", server.getApiBase());
        System.setProperty("eventsential.community.base", server.getCommunityBase());
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        server.stop();
    }

    /**
     * Grants the INTERNET permission that a device grants the app at install. Each test has an
     * application and database of its own, while the AccountManager singleton lives as long as the
     * test run: its prepared queries are pointed at this test's database, as the app's one start would.
     */
    public static void online() {
        // Each test has a fresh application, so the permission is granted again for every test,
        // not once per run.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Only the app's own application class owns a DaoSession; a plain test application skips
        // the query swap.
        if (RuntimeEnvironment.getApplication() instanceof ApplicationManager) {
            DaoSession db = ApplicationManager.getInstance().getDaoSession();
            AccountManager accounts = AccountManager.getInstance();
            // Without this swap the singleton's queries would keep reading the database of
            // whichever test first created it.
            ReflectionHelpers.setField(accounts, "pendingFavoritePeople", db.getFavoritePersonDao().queryBuilder()
                    .where(FavoritePersonDao.Properties.IsModified.eq(true)).build());
            ReflectionHelpers.setField(accounts, "pendingMutedUsers", db.getMutedUserDao().queryBuilder()
                    .where(MutedUserDao.Properties.IsModified.eq(true)).build());
            ReflectionHelpers.setField(accounts, "pendingSelectedOrgs", db.getSelectedTenantDao().queryBuilder()
                    .where(SelectedTenantDao.Properties.IsModified.eq(true)).build());
            // Cleared so that no query built on an earlier test's database is left in the
            // singleton.
            ReflectionHelpers.setField(accounts, "socialParticipationQuery", null);
        }
    }

    /**
     * Ends a test's background work: stops the application's poll timer and lets the tasks it
     * started finish, so that none of them reaches the next test's application.
     */
    public static void settle() throws InterruptedException {
        // Only the app's own application class has the updateTimer field read here.
        if (RuntimeEnvironment.getApplication() instanceof ApplicationManager) {
            ((Timer) ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "updateTimer")).cancel();
        }
        // The event search's background crossfade ticks for as long as the process lives.
        for (Stage stage : Stage.values()) {
            // Every stage is scanned, since a paused or stopped search screen still holds a
            // running timer.
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (activity instanceof EventSearchActivity) {
                    ((Timer) ReflectionHelpers.getField(activity, "crossfadeTimer")).cancel();
                }
            }
        }
        // The cast holds because AsyncTask's shared pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // 600 rounds of 50 ms cap the wait at about 30 seconds. The main looper is idled each
        // round, so tasks that post their results to it can complete.
        for (int i = 0; i < 600 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle runs the callbacks posted by the tasks that finished in the final round.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the app's background work has brought about what the test waits for. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Same cap as settle: 600 rounds of 50 ms, about 30 seconds, with the main looper idled
        // each round.
        for (int i = 0; i < 600 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met in the last round passes and a
        // timeout fails the test.
        assertTrue(done.call());
    }

    /**
     * Does what sends a confirmation of the address and returns the link the backend replacement
     * prints for it in place of the mail, as its reader copies it from the output.
     */
    public static String confirmationLink(String email, Runnable send) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Kept so the real stream can be put back whatever send or await does.
        PrintStream out = System.out;
        // Autoflush makes each printed line reach the buffer while the backend is still running.
        System.setOut(new PrintStream(printed, true));
        // The address is quoted so its dots and plus signs match literally; the link runs up to
        // the first whitespace.
        Matcher link = Pattern.compile("Confirmation link for " + Pattern.quote(email) + ": (\\S+)").matcher("");
        try {
            send.run();
            // reset rescans the whole output each round, so a line printed in pieces is found once
            // it is complete.
            await(() -> link.reset(printed.toString()).find());
        } finally {
            // Restored in finally, so a timeout does not leave System.out captured for the rest of
            // the run.
            System.setOut(out);
        }
        // group(1) is valid here only because await has just asserted that find() succeeded.
        return link.group(1);
    }

    /** Opens a link as a browser does. */
    public static void open(String link) throws Exception {
        // Opening the stream sends the GET request; the body is never read.
        new URL(link).openStream().close();
    }

    /** The last page of an event download has been stored (the app's final RD_Palermo_EventLoaded). */
    public static boolean eventLoaded() {
        // The list is copied, so background tasks that broadcast during the loop do not disturb
        // the iteration.
        for (Intent intent : new java.util.ArrayList<>(Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents())) {
            // Only a successful broadcast without the EventDetailsLoaded extra counts as the last
            // page of a download.
            if ("RD_Palermo_EventLoaded".equals(intent.getAction()) && intent.getBooleanExtra("Success", false)
                    && !intent.hasExtra("EventDetailsLoaded")) {
                return true;
            }
        }
        return false;
    }
}
