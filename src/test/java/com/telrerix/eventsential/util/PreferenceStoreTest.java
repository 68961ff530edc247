/*
 * Checks, against Robolectric's application context, that PreferenceStore keeps a separate
 * last-viewed fragment for each event id and gives null for an event that was never set. It also
 * checks that clearPreferences drops every stored value, so the migration flag reads false again
 * and social-message notification reads true again.
 */
package com.telrerix.eventsential.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telrerix.eventsential.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void eachEventKeepsItsOwnFragmentAndClearingResetsEverything() {
        PreferenceStore.setLastViewedFragment(context, 42, "schedule");
        PreferenceStore.setLastViewedFragment(context, 43, "exhibitors");
        PreferenceStore.setHasPerformedTenantSelectionMigration(context, true);
        PreferenceStore.setNotifySocialMessages(context, false);

        assertEquals("schedule", PreferenceStore.getLastViewedFragment(context, 42));
        assertEquals("exhibitors", PreferenceStore.getLastViewedFragment(context, 43));
        // Event 44 was never given a fragment, so its lookup must give null and not another
        // event's value.
        assertNull(PreferenceStore.getLastViewedFragment(context, 44));

        PreferenceStore.clearPreferences(context);

        assertNull(PreferenceStore.getLastViewedFragment(context, 42));
        assertFalse(PreferenceStore.getHasPerformedTenantSelectionMigration(context));
        // Notification was set to false before clearing, so reading true here shows the getter
        // falls back to true once nothing is stored.
        assertTrue(PreferenceStore.getNotifySocialMessages(context));
    }
}
