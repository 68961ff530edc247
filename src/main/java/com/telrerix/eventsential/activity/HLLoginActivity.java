/*
 * Shows a username and password form for one external community provider named in the launching
 * intent, then links the signed-in account to the user's profile. On resume, LoadCommunityTask
 * fetches the provider's community details, stores them in a UserProfile used as a plain holder,
 * and only then reveals and styles the form through enableBeaconScanning. reprocessKnownRegions
 * reads the form and runs LoginTask, which gets a token and the user's identity. Depending on the
 * AutoLinkProfile extra, it either links at once through LinkIdentityTask or, when no local link
 * exists yet, first asks through a confirmation dialog. All three tasks share one loading dialog
 * found by the "LoadingDialogFragment" tag, and a successful link may open HLProfileActivity
 * before this screen finishes.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.dao.UserExternalIdentityDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.AuthToken2;
import com.telrerix.eventsential.model.Credentials;
import com.telrerix.eventsential.model.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.AuthStorage;
import com.telrerix.eventsential.account.AuthenticationManager;
import com.telrerix.eventsential.account.NetworkDelegate;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;

import org.json.JSONObject;

public class HLLoginActivity extends BaseActivity {

    /**
     * Set only by LoadCommunityTask after a successful parse; while it is null the form stays
     * hidden and reprocessKnownRegions does nothing.
     */
    private UserProfile community = null;
    /**
     * Kept so onResume can see whether a fetch is still running before it starts another one.
     */
    private LoadCommunityTask loadCommunityTask = null;

    private RelativeLayout outerContainer;
    private RelativeLayout header;
    private ImageView logoView;
    private ImageButton closeButton;
    private TextView riderText;
    private EditText usernameField;
    private EditText passwordField;
    private AppCompatButton submitButton;

    /**
     * Passed to every network call, and also used as the key for the saved credentials and for the
     * local identity lookup.
     */
    private String provider;
    /**
     * Taken from the launching intent and read only by finishLogin; the key returned by the login
     * response is handled separately.
     */
    private String contactKey;
    private boolean autoLinkProfile = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hl_login);

        provider = getIntent().getStringExtra("Provider");
        contactKey = getIntent().getStringExtra("ContactKey");
        // Defaults to true, so a launch without this extra links the account right after login
        // instead of asking first.
        autoLinkProfile = getIntent().getBooleanExtra("AutoLinkProfile", true);

        outerContainer = (RelativeLayout) findViewById(R.id.outerContainer);
        header = (RelativeLayout) findViewById(R.id.header);
        logoView = (ImageView) findViewById(R.id.logo);
        closeButton = (ImageButton) findViewById(R.id.close);
        riderText = (TextView) findViewById(R.id.rider);

        usernameField = (EditText) findViewById(R.id.usernameInput);
        passwordField = (EditText) findViewById(R.id.passwordInput);
        submitButton = (AppCompatButton) findViewById(R.id.submitButton);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the logo and rider visibility follow orientation. enableBeaconScanning makes the
        // rider visible again whenever the community has a name, whatever the orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logoView.setVisibility(View.GONE);
            riderText.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            riderText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetch the community details, then set up the form
        if ((community == null && loadCommunityTask == null) || loadCommunityTask.getStatus() != AsyncTask.Status.RUNNING) {
            // A fetch starts when there is neither a community nor a task, or when the last task
            // is no longer running. So coming back to the screen after a finished fetch loads the
            // details again.
            loadCommunityTask = new LoadCommunityTask(this, provider);
            loadCommunityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Called on every resume: the container stays hidden until the community is known, or is
        // restyled from the one already loaded.
        enableBeaconScanning();
    }

    /**
     * Shows or hides the whole form depending on whether community details have loaded, and once
     * they have, applies the icons, logo, rider text, colors and click listeners. It runs from
     * onResume and again from LoadCommunityTask after parsing, so it is called repeatedly; each
     * call replaces the listeners.
     */
    private void enableBeaconScanning() {
        if (community == null) {
            outerContainer.setVisibility(View.GONE);
        } else {
            outerContainer.setVisibility(View.VISIBLE);

            // Username and password input boxes
            usernameField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_person, 0, 0, 0);
            passwordField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.input_lock, 0, 0, 0);

            // Load the community logo, if available
            if (!TextUtils.isEmpty(community.getPostalCode())) {
                // LoadCommunityTask stores the logo URL in the postal code field; Picasso loads it
                // into logoView asynchronously.
                PicassoProvider.getPicasso(getApplicationContext())
                        .load(community.getPostalCode())
                        .into(logoView);
            }

            if (!TextUtils.isEmpty(community.getName())) {
                // Every literal "[name]" in the rider string is replaced by the community name.
                riderText.setText(getString(R.string.HLLoginFormRider).replace("[name]", community.getName()));
                riderText.setVisibility(View.VISIBLE);
            } else {
                riderText.setVisibility(View.GONE);
            }

            // Set up color scheme
            int baseColor = ContextCompat.getColor(this, R.color.ESBlue);
            // The page index holds "mainColorCode" with the alpha byte forced to 0xFF. A missing or
            // zero code leaves only that alpha byte, in which case the default color is kept.
            if (community.getPageIndex() != 0xFF000000) {
                // For example, a mainColorCode of 0x336699 arrives here as 0xFF336699 and replaces
                // the default blue.
                baseColor = community.getPageIndex();
            }
            // The same base color drives the rider background, status bar, submit button tint and
            // close button filter.
            riderText.setBackgroundColor(baseColor);
            applyStatusBarColor(baseColor);

            // Tint the submit and close buttons
            ColorStateList colorTint = CommonTools.buildColorStateList(baseColor);
            submitButton.setSupportBackgroundTintList(colorTint);
            closeButton.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);

            // Finalize button behavior
            closeButton.setOnClickListener(new HLLoginCancelClickListener(this));
            submitButton.setOnClickListener(new HLLoginClickListener(this));
        }
    }

    /**
     * Does nothing until the community has loaded, because the tenant key sent with the login
     * comes from it. The network check comes first; only then are the typed values checked with
     * Credentials.isValid.
     */
    final void reprocessKnownRegions() {
        if (community != null) {
            if (getSessionId().isNetworkAvailable()) {
                // Collect the username and password
                Credentials credentials = new Credentials(usernameField.getText().toString(), passwordField.getText().toString());
                if (credentials.isValid()) {
                    // Disabled so a second tap cannot start a parallel login. The failure branch
                    // of LoginTask and the end of LinkIdentityTask enable it again.
                    submitButton.setEnabled(false);
                    // community.getPhone holds the "iamKey" value from the community response and
                    // is passed as LoginTask's tenant key.
                    LoginTask loginTask = new LoginTask(this, credentials, community.getPhone(), provider);
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Tell the user to try again
                    Toast.makeText(this, R.string.ErrorHLInvalidLogin, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.ErrorUnableToConnectFatal, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Always closes this screen. The profile screen opens first only when linking succeeded and
     * the launching intent carried a non-empty ContactKey; that key is the intent's value, not the
     * one the login returned.
     */
    void finishLogin(boolean linkSuccess) {
        if(linkSuccess && !TextUtils.isEmpty(contactKey)) {
            // If the profile successfully linked and a profile is available, go to it
            Intent intent = new Intent(this, HLProfileActivity.class);
            intent.putExtra("ContactKey", contactKey);
            intent.putExtra("Provider", provider);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Builds a yes/no confirmation with no icon (iconId 0). The identity values are handed to
     * HLLoginCallback, so the activity keeps no extra state while the dialog is open.
     */
    private void showLinkDialog(String provider, String displayName, String contactKey, String linkUrl) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle bundle = new Bundle();

        bundle.putInt("iconId", 0);
        bundle.putString("title", getString(R.string.ProfileExternalIdentityLinkDialogTitle));
        bundle.putString("message", getString(R.string.ProfileExternalIdentityLoginLinkDialogMessage));
        bundle.putString("yesButtonText", getString(R.string.ProfileExternalIdentityLoginLinkDialogOKButton));
        bundle.putString("noButtonText", getString(R.string.ProfileExternalIdentityLoginLinkDialogNoButton));
        dialog.setArguments(bundle);

        dialog.setListener(new HLLoginCallback(this, provider, displayName, contactKey, linkUrl));
        dialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * The identity system is fixed to "HigherLogic"; LinkIdentityTask.onPostExecute handles the
     * result and the loading dialog.
     */
    final void linkIdentity(String provider, String displayName, String contactKey, String linkUrl) {
        LinkIdentityTask linkIdentityTask = new LinkIdentityTask(this, "HigherLogic", provider, displayName, contactKey, linkUrl);
        linkIdentityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the provider's community record in the background and, on the main thread, turns its
     * JSON into the community holder.
     */
    private class LoadCommunityTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String provider;

        public LoadCommunityTask(Context context, String provider) {
            this.context = context;
            this.provider = provider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown under the shared tag so that onPostExecute can find and dismiss it by that
            // tag.
            LoadingDialogFragment dialogFragment = LoadingDialogFragment.newInstance(getString(R.string.HLLoadingCommunityDetails));
            dialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return NetworkDelegate2.getInstance().getExternalIdentityProvider(context, "HigherLogic", provider);
        }

        @Override
        protected void onPostExecute(ApiResponse2 apiResponse) {
            super.onPostExecute(apiResponse);

            LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }

            // On failure only the status code is logged: community stays null, so the form remains
            // hidden and no message is shown.
            if (apiResponse.success) {
                try {
                    // Parse the result
                    JSONObject jsonResult = new JSONObject((String) apiResponse.body);

                    // Convert relevant items to a community
                    UserProfile community = new UserProfile();
                    // UserProfile fields are reused as holders: tenantCode goes into email, iamKey
                    // into phone, tenantKey into street, siteURL into city and logoURL into postal
                    // code. Any reader must use the same mapping, as reprocessKnownRegions does
                    // with getPhone.
                    community.setName(CommonTools.getOptionalString(jsonResult, "name"));
                    community.setEmail(CommonTools.getOptionalString(jsonResult, "tenantCode"));
                    community.setPhone(CommonTools.getOptionalString(jsonResult, "iamKey"));
                    community.setStreet(CommonTools.getOptionalString(jsonResult, "tenantKey"));

                    community.setCity(CommonTools.getOptionalString(jsonResult, "siteURL"));
                    community.setPostalCode(CommonTools.getOptionalString(jsonResult, "logoURL"));

                    // optInt gives 0 for a missing key, and the OR forces the alpha byte to
                    // opaque. For example, 0x336699 becomes 0xFF336699, while a missing code
                    // becomes 0xFF000000, which enableBeaconScanning treats as no color. The
                    // highlight color is packed the same way into page size but is not read in
                    // this class.
                    community.setPageIndex(jsonResult.optInt("mainColorCode") | 0xFF000000);
                    community.setPageSize(jsonResult.optInt("highlightColorCode") | 0xFF000000);

                    // Attach to the activity
                    HLLoginActivity.this.community = community;

                    // Go update the UI
                    enableBeaconScanning();
                } catch (Exception e) {
                    // Reached for parse or cast errors; community is left unset, so the form stays
                    // hidden.
                    Log.e("HLLoginAct", "Failed to retrieve Higher Logic community details: " + e.getMessage());
                    Toast.makeText(HLLoginActivity.this, R.string.ErrorFailedToLoadCommunity, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e("HLLoginAct", "FetchHLCommunityDetailsTask failed: " + apiResponse.statusCode);
            }
        }
    }

    /**
     * Signs in with the typed credentials, fetches the user's identity, then links it, offers to
     * link it, or closes the screen if a link already exists.
     */
    public class LoginTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private Credentials credentials;
        private String tenantKey;
        private String provider;

        public LoginTask(Context context, Credentials credentials, String tenantKey, String provider) {
            this.context = context;
            this.credentials = credentials;
            this.tenantKey = tenantKey;
            this.provider = provider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialogFragment dialogFragment = LoadingDialogFragment.newInstance(getString(R.string.DialogMessageLoggingIn));
            // Uses the same tag as the other tasks. On the linking paths it stays up until
            // LinkIdentityTask removes it; the other branches remove it themselves.
            dialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            // Ask for the provider access token using the credentials, if that fails abort
            AuthToken2 accessToken = AuthenticationManager.getInstance().fetchAuthToken(context, tenantKey, provider, credentials);
            // Without a token the identity request is skipped, and the unsuccessful response sends
            // onPostExecute down its failure branch.
            if(accessToken == null) {
                return new ApiResponse2(false);
            }

            // Fetch user profile from Higher Logic servers
            return NetworkDelegate.getInstance().getWhoAmI(context, provider, tenantKey);
        }

        @Override
        protected void onPostExecute(ApiResponse2 apiResponse) {
            super.onPostExecute(apiResponse);

            // The credentials are saved under the provider before the body is parsed, so they stay
            // stored even when the profile cannot be read.
            if (apiResponse.success) {
                // Save the credentials if authentication succeeded
                AuthStorage.saveCredentials(HLLoginActivity.this, provider, credentials);

                // Parse the result from server
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject((String) apiResponse.body);
                } catch (Exception e) {
                    Log.e("HLLoginAct", "Unable to parse HL profile JSON: " + e.getMessage());
                    return;
                }

                // Get the remaining identity fields
                String userDisplayName = CommonTools.getOptionalString(jsonObject, "DisplayName");
                // The signed-in user's contact key; an empty value is reported with the same
                // message as bad credentials.
                String userIdentityKey = CommonTools.getOptionalString(jsonObject, "ContactKey");
                String linkToProfile = CommonTools.getOptionalString(jsonObject, "LinkToProfile");

                if (!TextUtils.isEmpty(userIdentityKey)) {
                    // Either link right away or offer to link, depending on how the screen was opened
                    if(autoLinkProfile) {
                        // Attempt to link the profile right away
                        linkIdentity(provider, userDisplayName, userIdentityKey, linkToProfile);
                    } else {
                        // Check to see if the provider is already linked
                        long linkCount = getSessionId().getDaoSession().getUserExternalIdentityDao().queryBuilder().where(UserExternalIdentityDao.Properties.Provider.eq(provider)).count();
                        // Counts local identity rows stored for this provider; any match counts as
                        // already linked, so the screen reports success and closes without another
                        // link request.
                        if (linkCount > 0) {
                            Log.v("HLLoginAct", "Community is already linked to user's profile, no action necessary");

                            LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                            if (dialogFragment != null && dialogFragment.getActivity() != null) {
                                // Removed only while still attached to an activity, and committed
                                // allowing state loss because this callback may run after the
                                // activity state is saved.
                                getSupportFragmentManager().beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                            }

                            // The success message replaces "[name]" with the loaded community
                            // name.
                            Toast.makeText(context, getString(R.string.HLLoginSuccessful).replace("[name]", community.getName()), Toast.LENGTH_SHORT).show();
                            finish(); // We're done with the login here
                        } else {
                            // The community isn't linked to the user's profile, let's offer that now since we have the profile's contact key
                            showLinkDialog(provider, userDisplayName, userIdentityKey, linkToProfile);
                        }
                    }
                } else {
                    // No contact key in the profile
                    LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                    if (dialogFragment != null && dialogFragment.getActivity() != null) {
                        getSupportFragmentManager().beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                    }

                    Toast.makeText(context, R.string.ErrorHLInvalidLogin, Toast.LENGTH_SHORT).show();
                }
            } else {
                LoadingDialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                if (dialogFragment != null && dialogFragment.getActivity() != null) {
                    getSupportFragmentManager().beginTransaction().remove(dialogFragment).commitAllowingStateLoss();
                }

                String toastText;
                // -996 maps to the internet-permission message and -999 to the no-connection
                // message; every other code, including a failed token fetch, shows the
                // invalid-login message.
                switch (apiResponse.statusCode) {
                    case -996:
                        toastText = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    case -999:
                        toastText = getString(R.string.ErrorNoConnection);
                        break;
                    default:
                        toastText = getString(R.string.ErrorHLInvalidLogin);
                        break;
                }

                Toast.makeText(HLLoginActivity.this, toastText, Toast.LENGTH_SHORT).show();

                // Re-enable the form
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Sends the signed-in identity to the account service, stores the returned record locally, and
     * then finishes the login flow.
     */
    public class LinkIdentityTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String identitySystem;
        private String provider;
        private String displayName;
        private String contactKey;
        private String linkUrl;

        public LinkIdentityTask(Context context, String identitySystem, String provider, String displayName, String contactKey, String linkUrl) {
            this.context = context;
            this.identitySystem = identitySystem;
            this.provider = provider;
            this.displayName = displayName;
            this.contactKey = contactKey;
            this.linkUrl = linkUrl;
        }

        /**
         * Runs off the main thread with the identity system given at construction, "HigherLogic"
         * when started by linkIdentity.
         */
        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            // Attach the user's Higher Logic account to their profile
            return AccountManager.getInstance().updateExternalIdentity(context, identitySystem, provider, displayName, contactKey, linkUrl);
        }

        @Override
        protected void onPostExecute(ApiResponse2 apiResponse) {
            super.onPostExecute(apiResponse);

            // Hide the loading dialog
            LoadingDialogFragment loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            // Removes the loading dialog left up by LoginTask, if it is still attached.
            if (loadingDialog != null && loadingDialog.getActivity() != null) {
                getSupportFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
            }

            // A success response whose body is null skips the block below with no message, and the
            // submit button is enabled again.
            if (apiResponse.success) {
                // Save the returned identity locally
                try {
                    // Pull the saved identity out
                    Contact externalIdentity = (Contact) apiResponse.body;
                    // A body that is not a Contact throws ClassCastException on the cast above and
                    // shows ErrorFailedToSave through the catch.
                    if (externalIdentity != null) {
                        // Write the external identity to the database
                        getSessionId().getDaoSession().getUserExternalIdentityDao().insertOrReplace(externalIdentity);

                        // Show success
                        Log.v("HLLoginAct", "Updated local external identity record successfully");
                        // The record has been written with insertOrReplace, so linking the same
                        // identity again overwrites the row instead of adding a duplicate.
                        Toast.makeText(HLLoginActivity.this, R.string.HLProfileLinkSuccessful, Toast.LENGTH_SHORT).show();

                        // Finish the login, True here to tell finishLogin to handle rendering the profile now that it's linked
                        finishLogin(true);
                        // Returns before the button is enabled again, because finishLogin has
                        // already finished the activity.
                        return;
                    }
                } catch (Exception e) {
                    // Response was malformed or some other unexpected error occurred, log and offer an error
                    Log.e("HLLoginAct", "No valid external identity found in response");
                    Toast.makeText(HLLoginActivity.this, R.string.ErrorFailedToSave, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Offer an error for whatever the problem was
                String toastText;
                // Same code mapping as in LoginTask, but any other code shows the save-failure
                // message.
                switch (apiResponse.statusCode) {
                    case -996:
                        toastText = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    case -999:
                        toastText = getString(R.string.ErrorNoConnection);
                        break;
                    default:
                        toastText = getString(R.string.ErrorFailedToSave);
                        break;
                }

                // After any failure the user stays on the form, and the submit button is enabled
                // again for another try.
                Toast.makeText(HLLoginActivity.this, toastText, Toast.LENGTH_SHORT).show();
            }

            // Re-enable the form
            submitButton.setEnabled(true);
        }
    }
}
