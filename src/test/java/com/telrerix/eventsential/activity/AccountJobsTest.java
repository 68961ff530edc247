/*
 * Drives the account and profile screens end to end under Robolectric: each test builds real
 * activities from intents, types into their fields, clicks their buttons and menu items, and then
 * checks started intents, toasts, dialogs, the local database and the profile the test backend
 * returns. The tests share the singletons AccountManager and NetworkDelegate2 and the DaoSession
 * that ApplicationManager holds. setUp puts the backend online, wipes any signed-in user and
 * clears the forced re-login flag, and settle hands back to TestBackend after each test. Most
 * tests first sign up a new user with a random address, then poll with await, because the screens
 * finish their network work asynchronously.
 */
package com.telrerix.eventsential.activity;

import static com.telrerix.eventsential.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.linkedin.platform.LISessionManager;
import com.telrerix.eventsential.ApplicationManager;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.StartAppTest;
import com.telrerix.eventsential.TestBackend;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.util.PreferenceStore;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

/** The account and profile jobs, each through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application context, used for strings, shared preferences, the package
     * manager and every AccountManager and NetworkDelegate2 call.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The account singleton is shared by every test, so setUp clears its user data before each
     * one.
     */
    private final AccountManager accounts = AccountManager.getInstance();
    /**
     * Direct backend calls go through this, so tests can read or change server state without going
     * through a screen.
     */
    private final NetworkDelegate2 api = NetworkDelegate2.getInstance();
    /**
     * Assigned in setUp after the user wipe, so each test reads the session ApplicationManager
     * holds at that point.
     */
    private DaoSession db;

    @Before
    public void setUp() {
        // The backend is put online before anything else in the test runs. The user wipe (its
        // second argument is a reason string) drops whoever an earlier test left signed in, and
        // the re-login flag is cleared because one test sets it to true.
        TestBackend.online();
        accounts.clearUserData(context, "test start");
        accounts.setForceRelogin(false);
        // The session is fetched after the wipe, so DAO counts such as those in
        // assertSignedOutAndRestarted start from this test's own state.
        db = ApplicationManager.getInstance().getDaoSession();
    }

    // ---- helpers ----


    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so anything a screen
        // launches on resume is already queued when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent intent(Class<?> type) {
        return new Intent(context, type);
    }

    /** Signs up a new user through AccountManager (signed in afterwards) and returns the email. */
    private String signUpNewUser(String firstName) {
        // The random UUID gives each call a fresh address. The password "secret-1" is what later
        // tests type to sign in again or to change the password.
        String email = "user-" + UUID.randomUUID() + "@example.org";
        // The assertion fails the test at once if the backend refuses the account; on success the
        // user is left signed in for the rest of the test.
        assertTrue(accounts.createAccount(context, email, "secret-1", firstName, "Doe", null).success);
        return email;
    }

    private String token() {
        // Token of the signed-in user, passed to the direct NetworkDelegate2 calls in
        // serverProfile and in the tests.
        return accounts.getAuthToken(context, true).getAccessToken();
    }

    /** The signed-in user's profile as the server holds it. */
    private JSONObject serverProfile() throws Exception {
        // The response body is cast to String and parsed, so tests compare what the server stored,
        // not the locally cached profile.
        return new JSONObject((String) api.getProfile(context, token()).body);
    }

    /** Presses the positive button of the confirm dialog shown under this tag. */
    private static void confirm(FragmentActivity activity, String tag) {
        // The first idle lets the click that opened the dialog commit its fragment, so it can be
        // found by tag. button1 is the dialog's positive button, and the second idle runs its
        // callbacks before the caller asserts.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", dialog);
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text directly, with no key events, so only the field's value changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Text of the most recent toast, or null when none has been shown yet; several tests poll
        // this until the asynchronous reply lands.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Event 101 downloaded and selected, as after entering it. */
    private Event3 enterEvent101() throws Exception {
        // refreshUpcomingEvents works asynchronously, so the helper waits until event 101 is
        // stored and then marks it selected in ApplicationManager.
        ApplicationManager app = ApplicationManager.getInstance();
        app.refreshUpcomingEvents();
        await(() -> db.getEventDao().load(101L) != null);
        Event3 event = db.getEventDao().load(101L);
        app.setSelectedEvent(event);
        return event;
    }

    /** What a tap on the address's row of the profile editor opens. */
    private static Intent manageEmail(ProfileEditActivity edit, String email) {
        // Only ViewGroup children are treated as address rows; any other child is skipped before
        // its email TextView is looked up.
        android.widget.LinearLayout list = edit.findViewById(R.id.emailsContainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof android.view.ViewGroup && ((TextView) list.getChildAt(i).findViewById(R.id.email)).getText().toString().equals(email)) {
                // Every row whose address matches is clicked, not only the first.
                list.getChildAt(i).performClick();
            }
        }
        // Consumes and returns the next started intent, or null when no row matched and nothing
        // was launched.
        return shadowOf(edit).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // Works for any TextView, including the EditText fields, and returns the current text as a
        // String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- 1. sales pitch ----

    @After
    public void settle() throws Exception {
        // Runs after every test and hands control to TestBackend.settle before the next setUp puts
        // the backend online again.
        TestBackend.settle();
    }

    @Test
    public void salesPitchShowsTheRiderOfItsMessageAndOpensSignInOrSignUp() throws Exception {
        // The "Messaging" login message picks the rider string checked below, and TenantID 2 must
        // be carried into the next screen's intent.
        AccountSalesPitchActivity pitch = start(AccountSalesPitchActivity.class,
                intent(AccountSalesPitchActivity.class).putExtra("LoginMessage", "Messaging").putExtra("TenantID", 2L));
        assertEquals(context.getString(R.string.SalesPitchRiderMessaging), text(pitch, R.id.rider));
        // The sign-in button opens AccountSignupActivity in AccountLogin mode, passes on the
        // tenant, and finishes the pitch.
        pitch.findViewById(R.id.switchToLoginModeButton).performClick();
        Intent next = shadowOf(pitch).getNextStartedActivity();
        assertEquals(AccountSignupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AccountLogin", next.getStringExtra("AccountAction"));
        assertEquals(2L, next.getLongExtra("TenantID", 0));
        assertTrue(pitch.isFinishing());

        // A second pitch with no extras: its start button opens the same form, but in
        // AccountSignup mode.
        pitch = start(AccountSalesPitchActivity.class, intent(AccountSalesPitchActivity.class));
        pitch.findViewById(R.id.startButton).performClick();
        assertEquals("AccountSignup", shadowOf(pitch).getNextStartedActivity().getStringExtra("AccountAction"));
    }

    /** Starts the app from its launcher and returns the screen it opens on top. */
    private Intent launch() throws Exception {
        // The launcher intent comes from the package manager, so the start goes through the
        // manifest's launcher entry, and StartAppTest.nextStarted returns what the loader opens on
        // top.
        return StartAppTest.nextStarted(start(AppLoaderActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
    }

    @Test
    public void theLauncherOffersTheOneTimeUpgradeWhoseDeclineWipesTheLegacySignIn() throws Exception {
        // Seeds the legacy sign-in preferences, a token and a sync email, which make the launcher
        // offer the one-time upgrade. commit() writes synchronously, so launch() sees them.
        context.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE).edit()
                .putString("AUTHTOKEN", "legacy-token").putString("SYNCEMAIL", "old@example.org").commit();
        Intent upgrade = launch();
        assertEquals(AccountSalesPitchActivity.class.getName(), upgrade.getComponent().getClassName());
        assertTrue(upgrade.getBooleanExtra("IsOneTimeUpgrade", false));
        AccountSalesPitchActivity pitch = start(AccountSalesPitchActivity.class, upgrade);
        // In upgrade mode the pitch shows its unlink button.
        assertEquals(View.VISIBLE, pitch.findViewById(R.id.unlinkButton).getVisibility());

        // Back does not close the pitch; it asks through a YesNoDialogFragment, and confirming it
        // declines the upgrade.
        pitch.onBackPressed();
        assertFalse(pitch.isFinishing());
        confirm(pitch, "YesNoDialogFragment");

        // After the decline the pitch is finished, the migration is marked done and the legacy
        // token reads back empty. A second launch goes straight to event search, so the offer is
        // not repeated.
        assertTrue(pitch.isFinishing());
        assertTrue(PreferenceStore.getHasPerformedEsAccountMigration(context));
        assertEquals("", context.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE).getString("AUTHTOKEN", ""));
        assertEquals(EventSearchActivity.class.getName(), launch().getComponent().getClassName());
    }

    // ---- 2. sign in, the re-login prompt and the legacy migration ----

    private AccountSignupActivity submitLogin(Intent intent, String email, String password) throws Exception {
        // Returns without waiting; callers await isFinishing or a toast, because the sign-in
        // request completes asynchronously.
        AccountSignupActivity screen = start(AccountSignupActivity.class, intent);
        type(screen, R.id.emailInput, email);
        type(screen, R.id.passwordInput, password);
        screen.findViewById(R.id.submitButton).performClick();
        return screen;
    }

    @Test
    public void signInStoresTheUserAndClosesTheForm() throws Exception {
        // These credentials belong to an account the test backend already holds, so no sign-up is
        // needed.
        AccountSignupActivity screen = submitLogin(intent(AccountSignupActivity.class).putExtra("AccountAction", "AccountLogin"),
                "alex.morgan@example.org", "sample-pass-1");
        await(screen::isFinishing);

        // Three checks: credentials stored locally, the cached profile's given name, and the
        // address the server reports for the token.
        assertTrue(accounts.hasCredentials(context));
        assertEquals("Alex", accounts.getProfile(context).getGivenName());
        assertEquals("alex.morgan@example.org", serverProfile().getString("emailAddress"));
    }

    @Test
    public void theReloginPromptOpensOnResumeAndTakesOnlyTheSameUser() throws Exception {
        // The user signs up as Pat and is then flagged for re-login, so opening the profile must
        // bring up the prompt.
        String email = signUpNewUser("Pat");
        accounts.setForceRelogin(true);
        // Because start() runs through resume, the prompt intent is already queued when the
        // activity is returned.
        ProfileActivity profile = start(ProfileActivity.class, intent(ProfileActivity.class));
        Intent prompt = shadowOf(profile).getNextStartedActivity();
        assertEquals(AccountSignupActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("IsReloginPrompt", false));

        // A different account's credentials are refused: the prompt stays open and the toast names
        // the current user, with [name] replaced by "Pat Doe".
        AccountSignupActivity screen = submitLogin(prompt, "alex.morgan@example.org", "sample-pass-1");
        await(() -> toast() != null);
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.ReloginUserLoggedInAsDifferentUser).replace("[name]", "Pat Doe"), toast());

        // The same address in upper case, with the right password, is accepted, so the comparison
        // ignores case. The re-login flag is then cleared.
        type(screen, R.id.emailInput, email.toUpperCase());
        type(screen, R.id.passwordInput, "secret-1");
        screen.findViewById(R.id.submitButton).performClick();
        await(screen::isFinishing);
        assertFalse(accounts.shouldRelogin(context));
    }

    @Test
    public void theOneTimeUpgradeSignInPrefillsTheLegacyEmailAndEndsTheMigration() throws Exception {
        // The legacy sync email matches an account on the backend, so only a password is needed.
        context.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE).edit()
                .putString("AUTHTOKEN", "legacy-token").putString("SYNCEMAIL", "alex.morgan@example.org").commit();
        AccountSignupActivity screen = start(AccountSignupActivity.class, intent(AccountSignupActivity.class)
                .putExtra("AccountAction", "AccountLogin").putExtra("IsOneTimeUpgrade", true));
        // In one-time-upgrade mode the form prefills the email field from the legacy SYNCEMAIL
        // value.
        assertEquals("alex.morgan@example.org", text(screen, R.id.emailInput));

        // A successful sign-in in upgrade mode both signs the user in and ends the migration,
        // emptying the legacy token.
        type(screen, R.id.passwordInput, "sample-pass-1");
        screen.findViewById(R.id.submitButton).performClick();
        await(screen::isFinishing);

        assertTrue(PreferenceStore.getHasPerformedEsAccountMigration(context));
        assertEquals("", context.getSharedPreferences("PALERMO_USERDATA", Context.MODE_PRIVATE).getString("AUTHTOKEN", ""));
        assertTrue(accounts.hasCredentials(context));
    }

    // ---- 3. sign up ----

    @Test
    public void signUpCreatesTheAccountOnTheServer() throws Exception {
        // A fresh address; the form is opened in AccountSignup mode so the first- and last-name
        // fields are used.
        String email = "new-" + UUID.randomUUID() + "@example.org";
        AccountSignupActivity screen = start(AccountSignupActivity.class,
                intent(AccountSignupActivity.class).putExtra("AccountAction", "AccountSignup"));
        type(screen, R.id.emailInput, email);
        type(screen, R.id.passwordInput, "secret-9");
        type(screen, R.id.firstNameInput, "Robin");
        type(screen, R.id.lastNameInput, "Lane");
        screen.findViewById(R.id.submitButton).performClick();
        await(screen::isFinishing);

        // The cached profile shows the new name, and a direct login with the new password shows
        // that the server stored the account.
        assertEquals("Robin", accounts.getProfile(context).getGivenName());
        assertTrue(api.login(context, email, "secret-9", null).success);
    }

    // ---- 4. forgotten password ----

    @Test
    public void resetRequestIsAcceptedForAKnownEmailOnly() throws Exception {
        AccountSignupActivity screen = start(AccountSignupActivity.class,
                intent(AccountSignupActivity.class).putExtra("AccountAction", "AccountLogin"));
        // Forgot-password mode hides the password field and swaps the rider text; the English
        // literal relies on the default resources.
        screen.findViewById(R.id.forgotPasswordButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.passwordInput).getVisibility());
        assertEquals("Forgot your password?", ((TextView) screen.findViewById(R.id.rider)).getText().toString());

        // The same form is reused for both requests. Each await compares the whole toast text,
        // because the reply arrives after the request completes.
        type(screen, R.id.emailInput, "alex.morgan@example.org");
        screen.findViewById(R.id.submitButton).performClick();
        await(() -> context.getString(R.string.ForgotPassSuccessful).equals(toast()));

        type(screen, R.id.emailInput, "nobody@example.org");
        screen.findViewById(R.id.submitButton).performClick();
        await(() -> context.getString(R.string.ForgotPassFailedNoMatch).equals(toast()));
    }

    // ---- 5. sign out ----

    private void assertSignedOutAndRestarted(Activity screen) throws Exception {
        // The loader is restarted with FLAG_ACTIVITY_CLEAR_TASK, dropping the back stack.
        // Credentials, the cached profile, the stored user profile rows and the last viewed event,
        // which reads back as 0, are all reset.
        Intent next = StartAppTest.nextStarted(screen);
        assertEquals(AppLoaderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(accounts.hasCredentials(context));
        assertNull(accounts.getProfile(context));
        assertEquals(0, db.getUserProfileDao().count());
        assertEquals(Long.valueOf(0), PreferenceStore.getLastViewedEvent(context));
    }

    @Test
    public void signOutFromTheProfileWipesTheUserAndRestartsTheApp() throws Exception {
        // The last viewed event is set to 101 before signing out, so its reset to 0 can be
        // observed.
        signUpNewUser("Pat");
        PreferenceStore.setLastViewedEvent(context, 101L);
        ProfileActivity profile = start(ProfileActivity.class, intent(ProfileActivity.class));
        // The log-out button asks through LogOutDialogFragment before wiping anything.
        profile.findViewById(R.id.logOutButton).performClick();
        confirm(profile, "LogOutDialogFragment");
        assertSignedOutAndRestarted(profile);
    }

    @Test
    public void signOutFromTheReloginPromptWipesTheUserAndRestartsTheApp() throws Exception {
        // The prompt is opened directly with IsReloginPrompt; its logout button asks through a
        // YesNoDialogFragment and must end in the same wiped, restarted state.
        signUpNewUser("Pat");
        PreferenceStore.setLastViewedEvent(context, 101L);
        AccountSignupActivity prompt = start(AccountSignupActivity.class,
                intent(AccountSignupActivity.class).putExtra("IsReloginPrompt", true));
        prompt.findViewById(R.id.logoutButton).performClick();
        confirm(prompt, "YesNoDialogFragment");
        assertSignedOutAndRestarted(prompt);
    }

    // ---- 6. profile screen ----

    @Test
    public void profileShowsTheUserAndSendsTheParticipationSwitches() throws Exception {
        // Event 101 is entered and its participation pulled, so the switches have values, and one
        // user is muted, so the muted count reads "1".
        String email = signUpNewUser("Pat");
        enterEvent101();
        assertTrue(accounts.pullSocialParticipation(context, 101L).success);
        accounts.setUserMuted("someone", "Some One", true);

        // The controller is kept so the test can pause and resume this same activity later.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                intent(ProfileActivity.class)).setup();
        ProfileActivity profile = controller.get();
        assertEquals("Pat Doe", text(profile, R.id.name));
        assertEquals(email, text(profile, R.id.email));
        assertEquals("1", text(profile, R.id.mutedUsersCount));
        SwitchCompat messaging = profile.findViewById(R.id.messagingSwitch);
        // Both participation switches start checked for this user and event.
        assertTrue(messaging.isChecked());
        assertTrue(((SwitchCompat) profile.findViewById(R.id.directorySwitch)).isChecked());

        // After messaging is toggled and the screen is paused and resumed, the server's social
        // options are polled until messagingOption reads false.
        messaging.performClick();
        controller.pause().resume();
        await(() -> {
            JSONObject p = new JSONObject((String) api.getSocialOptions(context, token(), 101L).body);
            return !p.getBoolean("messagingOption");
        });

        // buttons and screens are parallel arrays: button i must open screens[i]. Each
        // getNextStartedActivity call consumes one intent, so every loop pass sees only its own
        // click.
        int[] buttons = {R.id.editProfileButton, R.id.socialNetworksButton, R.id.changePasswordButton, R.id.mutedUsersButton};
        Class<?>[] screens = {ProfileEditActivity.class, ProfileSocialNetworksActivity.class,
                ProfileChangePasswordActivity.class, MutedUsersActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            profile.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- 7. edit profile ----

    /** A gallery app's content provider, telling the type of its photos (their bytes are registered with the resolver). */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Only getType answers, always with image/png. The other operations do nothing, and the
         * photo bytes come from the stream the test registers with the resolver.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void editProfileSavesTheFieldsAndTheGalleryPhotoUploadedToTheGivenUrl() throws Exception {
        signUpNewUser("Pat");
        ProfileEditActivity edit = start(ProfileEditActivity.class, intent(ProfileEditActivity.class));

        // The first name is edited through a dialog. After its positive button, the main looper is
        // idled so the row shows the new value.
        edit.findViewById(R.id.firstNameContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editText);
        field.setText("Patricia");
        dialog.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Patricia", text(edit, R.id.firstNameValue));

        // The bio is edited in its own activity. Its result is handed back with receiveResult,
        // because separately built activities don't pass results to each other in Robolectric.
        edit.findViewById(R.id.bioContainer).performClick();
        Intent bioIntent = shadowOf(edit).getNextStartedActivity();
        assertEquals(ProfileEditBioActivity.class.getName(), bioIntent.getComponent().getClassName());
        ProfileEditBioActivity bio = start(ProfileEditBioActivity.class, bioIntent);
        type(bio, R.id.bio, "Likes trains.");
        shadowOf(bio).clickMenuItem(R.id.save);
        shadowOf(edit).receiveResult(bioIntent, shadowOf(bio).getResultCode(), shadowOf(bio).getResultIntent());
        assertEquals("Likes trains.", text(edit, R.id.bioValue));

        // Eight arbitrary bytes; the check at the end reads them back from the uploaded picture's
        // URL.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        Uri picked = Uri.parse("content://gallery.test/photo.png");
        // The provider, registered under the URI's authority, gives the type, and
        // registerInputStreamSupplier gives a fresh stream of the bytes each time the URI is
        // opened.
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(photo));
        // The gallery button opens a chooser; the test answers it with RESULT_OK and the picked
        // URI, as a gallery app would.
        edit.findViewById(R.id.gallery).performClick();
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(picked));
        // Saving uploads the fields and the photo; the screen finishes once the save completes.
        shadowOf(edit).clickMenuItem(R.id.save);
        await(edit::isFinishing);

        // The server profile must hold the new name and bio, and a pictureURL whose content is the
        // uploaded bytes. The URL is opened directly and the length and one sample byte are
        // compared.
        JSONObject saved = serverProfile();
        assertEquals("Patricia", saved.getString("givenName"));
        assertEquals("Likes trains.", saved.getString("bio"));
        try (InputStream in = new URL(saved.getString("pictureURL")).openStream()) {
            byte[] back = new byte[photo.length];
            assertEquals(photo.length, in.read(back));
            assertEquals(photo[5], back[5]);
        }
    }

    @Test
    public void theCameraPhotoAsksForDeclaredPermissionsAndOpensTheCamera() throws Exception {
        // The device is given a camera feature and one activity that resolves
        // ACTION_IMAGE_CAPTURE, so the editor finds a camera to open.
        signUpNewUser("Pat");
        shadowOf(context.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.test";
        camera.activityInfo.name = "camera.test.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ProfileEditActivity edit = start(ProfileEditActivity.class, intent(ProfileEditActivity.class));

        // The camera button asks for permissions. Each one asked must be declared in the manifest,
        // and coarse location must be declared as well.
        edit.findViewById(R.id.camera).performClick();
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        java.util.List<String> declared = java.util.Arrays.asList(context.getPackageManager().getPackageInfo(
                context.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertTrue(declared.containsAll(java.util.Arrays.asList(asked)));
        assertTrue(declared.contains(Manifest.permission.ACCESS_COARSE_LOCATION));

        // The permissions are granted, the media store provider is installed, and the grant result
        // arrives for request code 202 with 0, which is PERMISSION_GRANTED, in each slot. The
        // editor must then start the capture intent for a result.
        shadowOf(edit.getApplication()).grantPermissions(asked);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        edit.onRequestPermissionsResult(202, asked, new int[]{0, 0});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(edit).getNextStartedActivityForResult().intent.getAction());
        // The camera is handed a file:// URI, which Android refuses from target SDK 24 on.
        assertTrue(context.getApplicationInfo().targetSdkVersion < android.os.Build.VERSION_CODES.N);
    }

    /** The device's media store: below target SDK 30 Android has it turn a file:// URI handed to a camera into a content URI. */
    public static class MediaStoreProvider extends GalleryProvider {
        /**
         * Ignores the method, argument and extras and always returns a Bundle whose EXTRA_STREAM
         * is one fixed content URI.
         */
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
    }

    @Test
    public void anAddedEmailIsListedAsPendingAndOpensItsManagementAsUnverified() throws Exception {
        // The test waits until the account's address list has loaded, then idles the looper so the
        // editor draws its rows before the new address is added.
        String email = signUpNewUser("Pat");
        String other = "second-" + UUID.randomUUID() + "@example.org";
        ProfileEditActivity edit = start(ProfileEditActivity.class, intent(ProfileEditActivity.class));
        await(() -> accounts.getEmailAddresses() != null);
        ShadowLooper.idleMainLooper();

        // addEmail is called directly. Once the account knows the address, the shown text lists
        // each address as "address | status": the first as primary, the new one as pending.
        edit.addEmail(other);
        await(() -> accounts.hasEmailAddress(other));
        String shown = StartAppTest.shownText(edit);
        assertTrue(shown, shown.contains(email + " | " + context.getString(R.string.ProfileEmailPrimary)));
        assertTrue(shown, shown.contains(other + " | " + context.getString(R.string.ProfileEmailPending)));
        // Index 1 is the added address in the server's list, and it is not yet verified.
        assertFalse(serverProfile().getJSONArray("emailAddresses").getJSONObject(1).getBoolean("isVerified"));

        // Tapping the pending row opens the manage screen with the address and IsVerified false.
        Intent manage = manageEmail(edit, other);
        assertEquals(ProfileManageEmailActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(other, manage.getStringExtra("EmailAddress"));
        assertFalse(manage.getBooleanExtra("IsVerified", true));
    }

    // ---- 8. manage one email ----

    @Test
    public void aPendingEmailIsResentAndDeleted() throws Exception {
        signUpNewUser("Pat");
        String other = "second-" + UUID.randomUUID() + "@example.org";
        // The second address is added through the API and then pulled into the local profile, so
        // the manage screen works with an address the account already knows.
        assertTrue(api.changeEmail(context, token(), other).success);
        accounts.pullProfile(context);
        ProfileManageEmailActivity manage = start(ProfileManageEmailActivity.class, intent(ProfileManageEmailActivity.class)
                .putExtra("EmailAddress", other).putExtra("IsVerified", false));
        // Opened with IsVerified false, the screen shows the pending status.
        assertEquals(context.getString(R.string.ProfileEmailPending), text(manage, R.id.status));

        // The resend click runs inside TestBackend.confirmationLink, whose result for this address
        // must not be null; the toast then names the address.
        assertNotNull(TestBackend.confirmationLink(other, manage.findViewById(R.id.pendingResendConfirmationButton)::performClick));
        await(() -> context.getString(R.string.EventAuthAddEmailSentToast).replace("[email]", other).equals(toast()));

        // Deleting asks first. The screen finishes with result code -555, after which the server
        // lists one address and the account no longer has the added one.
        manage.findViewById(R.id.pendingDeleteButton).performClick();
        confirm(manage, "YesNoDialogFragment");
        await(manage::isFinishing);
        assertEquals(-555, shadowOf(manage).getResultCode());
        assertEquals(1, serverProfile().getJSONArray("emailAddresses").length());
        assertFalse(accounts.hasEmailAddress(other));
    }

    @Test
    public void aVerifiedEmailBecomesThePrimaryAddress() throws Exception {
        signUpNewUser("Pat");
        String other = "second-" + UUID.randomUUID() + "@example.org";
        // The confirmation link that changeEmail produces is opened at once, so the added address
        // is verified on the server before it is pulled.
        TestBackend.open(TestBackend.confirmationLink(other, () -> assertTrue(api.changeEmail(context, token(), other).success)));
        accounts.pullProfile(context);
        ProfileEditActivity edit = start(ProfileEditActivity.class, intent(ProfileEditActivity.class));
        // The manage screen is opened from the editor's row, so its extras come from the editor.
        // For a verified address the pending options are hidden.
        ProfileManageEmailActivity manage = start(ProfileManageEmailActivity.class, manageEmail(edit, other));
        assertEquals(View.GONE, manage.findViewById(R.id.pendingEmailOptionsContainer).getVisibility());

        // Making the address primary finishes with result code -556, and both the server and the
        // cached profile then report it as the main address.
        manage.findViewById(R.id.verifiedMakePrimaryButton).performClick();
        await(manage::isFinishing);

        assertEquals(-556, shadowOf(manage).getResultCode());
        assertEquals(other, serverProfile().getString("emailAddress"));
        assertEquals(other, accounts.getProfile(context).getEmailAddress());
    }

    // ---- 9. change password ----

    @Test
    public void changePasswordSetsTheNewPasswordOnTheServer() throws Exception {
        // The change is made through the form. Afterwards only the new password signs in, and the
        // old one is refused.
        String email = signUpNewUser("Pat");
        ProfileChangePasswordActivity screen = start(ProfileChangePasswordActivity.class, intent(ProfileChangePasswordActivity.class));
        type(screen, R.id.oldPassInput, "secret-1");
        type(screen, R.id.newPassInput, "secret-2");
        type(screen, R.id.newPassConfirmInput, "secret-2");
        screen.findViewById(R.id.submitButton).performClick();
        await(screen::isFinishing);

        assertEquals(context.getString(R.string.PasswordChangeSuccessful), toast());
        assertTrue(api.login(context, email, "secret-2", null).success);
        assertFalse(api.login(context, email, "secret-1", null).success);
    }

    // ---- 10. muted users ----

    @Test
    public void mutedUsersAreListedAndUnmutedOnConfirm() throws Exception {
        // The first user is signed up only to get a server id; that user is then wiped, and the
        // second user mutes the first by that id.
        signUpNewUser("Other");
        String otherId = serverProfile().getString("id");
        accounts.clearUserData(context, "switch user");
        signUpNewUser("Pat");
        accounts.setUserMuted(otherId, "Other Doe", true);

        // populateItems lays out the adapter's rows so their text can be read.
        MutedUsersActivity screen = start(MutedUsersActivity.class, intent(MutedUsersActivity.class));
        ListView list = screen.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        assertTrue(StartAppTest.shownText(screen).contains("Other Doe"));

        // Clicking the only row and confirming unmutes that user. The list empties, but the stored
        // row stays, with its active flag off rather than deleted.
        shadowOf(list).performItemClick(0);
        confirm(screen, "YesNoDialogFragment");
        shadowOf(list).populateItems();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(accounts.isUserMuted(otherId));
        assertFalse(db.getMutedUserDao().loadAll().get(0).getIsActive());
    }

    // ---- 11. linked social networks ----

    private ActivityController<ProfileSocialNetworksActivity> socialNetworks;

    /**
     * The controller is kept in a field so a test can pause and resume the screen. The helper
     * waits for the adapter to hold four provider rows.
     */
    private ProfileSocialNetworksActivity openSocialNetworks() throws Exception {
        socialNetworks = Robolectric.buildActivity(ProfileSocialNetworksActivity.class,
                intent(ProfileSocialNetworksActivity.class)).setup();
        ProfileSocialNetworksActivity screen = socialNetworks.get();
        ListView list = screen.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        return screen;
    }

    /** Clicks the provider's row and returns the screen it opens. */
    private Intent clickProvider(ProfileSocialNetworksActivity screen, String name) {
        // Rows are matched by the provider name stored as their R.id.name tag. The helper returns
        // the intent the click started, or null when nothing was launched, and throws with the
        // shown text when no row matches.
        ListView list = screen.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(list.getChildAt(i).getTag(R.id.name))) {
                shadowOf(list).performItemClick(i);
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + name + " in" + StartAppTest.shownText(screen));
    }

    private JSONObject linked(String auth) throws Exception {
        // Returns the first external identity on the server whose auth field equals the given
        // name, or null when none does.
        JSONArray ids = serverProfile().getJSONArray("externalIdentities");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getJSONObject(i).getString("auth").equals(auth)) {
                return ids.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void facebookLinksFromTheListAndUnlinksOnConfirm() throws Exception {
        signUpNewUser("Pat");
        ProfileSocialNetworksActivity screen = openSocialNetworks();
        // The token is valid for another minute, but no Facebook Profile is set yet, so the first
        // attempt cannot read a profile.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-42", new Date(System.currentTimeMillis() + 60_000)));

        Intent open = clickProvider(screen, "Facebook");
        FacebookLoginActivity login = start(FacebookLoginActivity.class, open);
        // A profile that can't be read gives the button back for another try.
        login.findViewById(R.id.loginButton).performClick();
        await(() -> login.findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.linking).getVisibility());
        assertEquals(context.getString(R.string.FacebookLinkFailed), toast());

        // With a current profile, the second press links the account, and the server stores its id
        // and full name.
        Profile.setCurrentProfile(new Profile("fb-42", "Pat", null, "Doe", "Pat Doe", Uri.parse("https://facebook.example/pat")));
        login.findViewById(R.id.loginButton).performClick();
        await(login::isFinishing);
        JSONObject identity = linked("Facebook");
        assertEquals("fb-42", identity.getString("externalKey"));
        assertEquals("Pat Doe", identity.getString("externalName"));

        // A pause and resume reloads the list, which now shows the linked name. Clicking the
        // linked row starts nothing and asks to unlink instead; confirming removes the identity.
        // The SDK's current token and profile are then reset.
        socialNetworks.pause().resume();
        shadowOf((ListView) screen.findViewById(R.id.listView)).populateItems();
        assertTrue(StartAppTest.shownText(screen).contains("Pat Doe"));
        assertNull(clickProvider(screen, "Facebook"));
        confirm(screen, "YesNoDialogFragment");
        await(() -> linked("Facebook") == null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Test
    public void linkedInAndTwitterLinkTheSignedInMember() throws Exception {
        signUpNewUser("Pat");
        ProfileSocialNetworksActivity screen = openSocialNetworks();
        // The member has a name and profile URL but no id, so the first press cannot link.
        com.linkedin.platform.AccessToken liToken = new com.linkedin.platform.AccessToken("li-token", System.currentTimeMillis() + 60_000);
        JSONObject member = new JSONObject().put("firstName", "Pat").put("lastName", "Doe")
                .put("publicProfileUrl", "https://linkedin.example/pat");
        LISessionManager.setSignedInMember(liToken, member);
        LinkedInLoginActivity linkedIn = start(LinkedInLoginActivity.class, clickProvider(screen, "LinkedIn"));
        // A profile without its id gives the button back for another try.
        linkedIn.findViewById(R.id.loginButton).performClick();
        await(() -> linkedIn.findViewById(R.id.loginButton).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, linkedIn.findViewById(R.id.linking).getVisibility());
        assertEquals(context.getString(R.string.LinkedInLinkFailed), toast());

        // The member object gets an id, and a second press links the account with that id as its
        // key.
        member.put("id", "li-7");
        linkedIn.findViewById(R.id.loginButton).performClick();
        await(linkedIn::isFinishing);
        assertEquals("li-7", linked("LinkedIn").getString("externalKey"));
        // The signed-in LinkedIn member is cleared before the Twitter part starts.
        LISessionManager.setSignedInMember(null, null);

        // The active Twitter session's user id and screen name become the identity's key, as the
        // string "99", and its name.
        TwitterCore.getInstance().getSessionManager().setActiveSession(
                new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 99L, "patdoe"));
        TwitterLoginActivity twitter = start(TwitterLoginActivity.class, clickProvider(screen, "Twitter"));
        twitter.findViewById(R.id.loginButton).performClick();
        await(twitter::isFinishing);
        assertEquals("99", linked("Twitter").getString("externalKey"));
        assertEquals("patdoe", linked("Twitter").getString("externalName"));
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    @Test
    public void communitySignInLinksTheCommunity() throws Exception {
        signUpNewUser("Pat");
        enterEvent101();
        ProfileSocialNetworksActivity screen = openSocialNetworks();
        Intent open = clickProvider(screen, "Riverside Professionals Community");
        assertEquals("riverside", open.getStringExtra("Provider"));
        HLLoginActivity login = start(HLLoginActivity.class, open);
        await(() -> login.findViewById(R.id.outerContainer).getVisibility() == View.VISIBLE);
        // The community's main colour (2201331, 0x2196F3) heads the form.
        assertEquals(0xFF2196F3, ((android.graphics.drawable.ColorDrawable) login.findViewById(R.id.rider).getBackground()).getColor());

        // A successful community sign-in stores an identity with this auth, provider and contact
        // key on the server, and exactly one identity row locally.
        type(login, R.id.usernameInput, "jordan.lee");
        type(login, R.id.passwordInput, "community-pass");
        login.findViewById(R.id.submitButton).performClick();
        await(login::isFinishing);
        JSONObject identity = linked("HigherLogic");
        assertEquals("riverside", identity.getString("provider"));
        assertEquals("7f3e2a10-5b4c-4d8e-9a61-0c2b8e4f7d15", identity.getString("externalKey"));
        assertEquals(1, db.getUserExternalIdentityDao().count());
    }

    @Test
    public void theCommunityProfileShowsTheSignedInContact() throws Exception {
        // No app user is needed here: a community token is fetched directly with the credentials.
        // The profile screen, given the contact key and provider, then shows the contact's name
        // and organisation.
        enterEvent101();
        assertNotNull(com.telrerix.eventsential.account.AuthenticationManager.getInstance().fetchAuthToken(context,
                "iam-riverside-4f2a9c", "riverside", new com.telrerix.eventsential.model.Credentials("jordan.lee", "community-pass")));
        HLProfileActivity profile = start(HLProfileActivity.class, new Intent(context, HLProfileActivity.class)
                .putExtra("ContactKey", "7f3e2a10-5b4c-4d8e-9a61-0c2b8e4f7d15").putExtra("Provider", "riverside"));
        await(() -> StartAppTest.shownText(profile).contains("Jordan Lee"));
        assertTrue(StartAppTest.shownText(profile).contains("Lakeside Logistics"));
    }

    @Test
    public void aDirectoryProfileListsItsLinkedIdentitiesAndItsCommunityRowOpensTheCommunityProfile() throws Exception {
        // The community identity is linked through AccountManager and the event's directory is
        // downloaded, so the user's own directory profile lists exactly one linked identity.
        signUpNewUser("Pat");
        enterEvent101();
        assertTrue(accounts.pullSocialParticipation(context, 101L).success);
        assertTrue(accounts.updateExternalIdentity(context, "HigherLogic", "riverside", "Jordan Lee",
                "7f3e2a10-5b4c-4d8e-9a61-0c2b8e4f7d15", null).success);
        assertTrue(accounts.downloadSocialDirectory(context, 101L).success);
        SocialProfileActivity screen = start(SocialProfileActivity.class,
                intent(SocialProfileActivity.class).putExtra("UserID", serverProfile().getString("id")));
        android.view.ViewGroup identities = screen.findViewById(R.id.externalIdentitiesContainer);
        await(() -> identities.getChildCount() == 1);

        // Tapping that identity opens the community profile with the same contact key and
        // provider.
        identities.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HLProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7f3e2a10-5b4c-4d8e-9a61-0c2b8e4f7d15", next.getStringExtra("ContactKey"));
        assertEquals("riverside", next.getStringExtra("Provider"));
    }

    // ---- rules ----

    @Test
    public void formChecksMarkEachBadFieldAndSendNothing() {
        // An invalid email, no password and only a first name: the submit button stays enabled,
        // and errors appear on the email, password and last-name fields but not on the first name.
        AccountSignupActivity signup = start(AccountSignupActivity.class,
                intent(AccountSignupActivity.class).putExtra("AccountAction", "AccountSignup"));
        type(signup, R.id.emailInput, "not-an-email");
        type(signup, R.id.firstNameInput, "Robin");
        signup.findViewById(R.id.submitButton).performClick();
        assertTrue(signup.findViewById(R.id.submitButton).isEnabled());
        assertNotNull(((TextInputLayout) signup.findViewById(R.id.emailLayout)).getError());
        assertNotNull(((TextInputLayout) signup.findViewById(R.id.passwordLayout)).getError());
        assertNull(((TextInputLayout) signup.findViewById(R.id.firstNameLayout)).getError());
        assertEquals("Enter your first and last name.",
                String.valueOf(((TextInputLayout) signup.findViewById(R.id.lastNameLayout)).getError()));

        // Once the fields are fixed, validateForm passes, even with a one-character password, and
        // the email error is cleared.
        type(signup, R.id.emailInput, "robin@example.org");
        type(signup, R.id.passwordInput, "x");
        type(signup, R.id.lastNameInput, "Lane");
        assertTrue(signup.validateForm());
        assertNull(((TextInputLayout) signup.findViewById(R.id.emailLayout)).getError());

        // A signed-in user is needed for the password form. When the confirmation differs, both
        // new-password fields are marked, the old one is not, and the screen stays open.
        signUpNewUser("Pat");
        ProfileChangePasswordActivity password = start(ProfileChangePasswordActivity.class, intent(ProfileChangePasswordActivity.class));
        type(password, R.id.oldPassInput, "secret-1");
        type(password, R.id.newPassInput, "secret-2");
        type(password, R.id.newPassConfirmInput, "secret-3");
        password.findViewById(R.id.submitButton).performClick();
        assertNull(((TextInputLayout) password.findViewById(R.id.oldPassLayout)).getError());
        assertNotNull(((TextInputLayout) password.findViewById(R.id.newPassLayout)).getError());
        assertEquals("Enter the same new password again.",
                String.valueOf(((TextInputLayout) password.findViewById(R.id.newPassConfirmLayout)).getError()));
        assertFalse(password.isFinishing());
    }
}
