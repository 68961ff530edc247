package com.telrerix.eventsential;

import android.Manifest;

import backend.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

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
}
