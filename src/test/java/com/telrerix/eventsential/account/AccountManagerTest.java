/*
 * Tests the account singleton against the backend replacement. Sign-up stores credentials and a
 * profile that clearing then wipes, a revoked token is replaced by signing in again with the
 * stored password, and a password changed elsewhere leaves the app asking to sign in again. Each
 * test starts signed out with a fresh random address and settles background work afterwards.
 */
package com.telrerix.eventsential.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.util.PreferenceStore;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The singleton is shared by every test in the run, so setUp has to repoint it at this test's
     * database before anything else uses it.
     */
    private final AccountManager accounts = AccountManager.getInstance();
    private String email;

    @Before
    public void setUp() {
        // Comes first because it grants INTERNET and points the singleton's prepared queries at
        // this test's database, which the clearing below then works on.
        TestBackend.online();
        accounts.clearUserData(context, "test start");
        // A random address keeps sign-up from colliding with accounts that earlier tests left in
        // the run's shared backend, which answers a repeated address with 409.
        email = "user-" + UUID.randomUUID() + "@example.org";
    }

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    @Test
    public void signUpStoresTheUserAndSignOutWipesEverything() {
        assertTrue(accounts.createAccount(context, email, "secret-1", "Pat", "Doe", null).success);
        assertTrue(accounts.hasCredentials(context));
        assertEquals("Pat", accounts.getProfile(context).getGivenName());
        assertTrue(accounts.pullProfile(context).success);
        // Stores a preference so that the checks after clearing prove it is reset to 0.
        PreferenceStore.setLastViewedEvent(context, 101L);

        assertTrue(accounts.clearUserData(context, "sign out"));

        assertFalse(accounts.hasCredentials(context));
        assertNull(accounts.getProfile(context));
        assertEquals(0, ApplicationManager.getInstance().getDaoSession().getUserProfileDao().count());
        assertEquals(Long.valueOf(0), PreferenceStore.getLastViewedEvent(context));
    }

    @Test
    public void aRejectedTokenIsReplacedBySigningInAgainWithTheStoredPassword() {
        assertTrue(accounts.login(context, "alex.morgan@example.org", "sample-pass-1", null).success);
        String rejected = accounts.getAuthToken(context, true).getAccessToken();
        // Revoking the token on the server while the app still holds it makes the next profile
        // pull fail with 401.
        assertTrue(NetworkDelegate2.getInstance().logout(context, rejected).success);

        assertEquals(401, accounts.pullProfile(context).statusCode);

        // After the 401 the manager signed in again with the stored password, so it now holds a
        // different token that works, and no relogin prompt is needed.
        assertNotEquals(rejected, accounts.getAuthToken(context, true).getAccessToken());
        assertTrue(accounts.pullProfile(context).success);
        assertFalse(accounts.shouldRelogin(context));
    }

    @Test
    public void aPasswordChangedElsewhereForcesTheReloginPrompt() {
        assertTrue(accounts.createAccount(context, email, "secret-1", "Pat", "Doe", null).success);
        String token = accounts.getAuthToken(context, true).getAccessToken();
        // Changing the password and then revoking the token leaves the stored password stale, so
        // signing in again fails and the manager flags a relogin.
        assertTrue(NetworkDelegate2.getInstance().changePassword(context, token, "secret-1", "secret-2").success);
        assertTrue(NetworkDelegate2.getInstance().logout(context, token).success);

        assertFalse(accounts.pullProfile(context).success);

        assertTrue(accounts.shouldRelogin(context));
    }
}
