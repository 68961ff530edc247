package com.telrerix.eventsential;

import android.Manifest;
import android.os.AsyncTask;

import backend.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Surefire runs this listener before any test: it starts the backend replacement from stubs/ on a
 * free loopback port and points the app's two base-URL settings at it, so that no test reaches the
 * hosts the code names.
 */
public class TestBackend extends RunListener {

    private BackendServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = new BackendServer(new File("stubs/backend/data.json"));
        server.start(0);
        System.setProperty("eventsential.api.base", server.getApiBase());
        System.setProperty("eventsential.community.base", server.getCommunityBase());
    }

    @Override
    public void testRunFinished(org.junit.runner.Result result) {
        server.stop();
    }

    /** Grants the INTERNET permission that a device grants the app at install. */
    public static void online() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /**
     * Ends a test's background work: stops the application's poll timer and lets the tasks it
     * started finish, so that none of them reaches the next test's application.
     */
    public static void settle() throws InterruptedException {
        if (RuntimeEnvironment.getApplication() instanceof ApplicationManager) {
            ((Timer) ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "updateTimer")).cancel();
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 600 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
