/*
 * Links the user's LinkedIn profile to their account on the server. Tapping login leads to
 * enableBeaconScanning, which starts LinkedIn authentication; onActivityResult passes results back
 * to the LinkedIn session manager. reprocessKnownRegions checks the session, shows the progress
 * layout and requests the member profile, and the profile data reaches linkAccount through
 * access$3200. linkAccount runs LinkedInLinkTask on a thread pool, and its result either stores
 * the identity and closes the screen or restores the login button.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISession;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.utils.Scope;

import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.util.CommonTools;

/**
 * An activity that links the user's LinkedIn account.
 */
public class LinkedInLoginActivity extends BaseActivity {

    //members
    private ImageButton closeButton;
    private AppCompatButton loginButton;
    private LinearLayout linkingLayout;

    /**
     * Static bridge that forwards to linkAccount, so classes outside this one can start the link.
     */
    static void access$3200(LinkedInLoginActivity activity, String id, String name, String profileUrl) {
        activity.linkAccount(id, name, profileUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkedin_login);

        //load layout elements
        closeButton = (ImageButton)findViewById(R.id.close);
        loginButton = (AppCompatButton) findViewById(R.id.loginButton);
        linkingLayout = (LinearLayout)findViewById(R.id.linking);

        //configure callbacks
        closeButton.setOnClickListener(new LinkedInCancelClickListener(this));
        loginButton.setOnClickListener(new LinkedInLoginClickListener(this));

        //set the color of the button
        int colour = 0xFF0077B5;
        // Tints the login button with a fixed colour instead of the event branding used elsewhere.
        loginButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(colour));
    }
    
    /**
     * Results are forwarded to LISessionManager, which completes the authentication begun by init
     * in enableBeaconScanning.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        LISessionManager.getInstance(getApplicationContext()).
                onActivityResult(this, requestCode, responseCode, data);
    }

    /**
     * Requests only the basic-profile scope. The auth listener receives the outcome of this call.
     */
    final void enableBeaconScanning() {

        // Build the list of member permissions our LinkedIn session requires
        Scope scope = Scope.build(Scope.R_BASICPROFILE);

        // Authenticate with LinkedIn
        LISessionManager.getInstance(getApplicationContext()).
                init(this, scope, new LinkedInAuthListener(this), true);
    }

    final void reprocessKnownRegions() {

        //make sure the session is valid
        LISessionManager manager = LISessionManager.getInstance(getApplicationContext());
        LISession session = manager.getSession();
        // A missing, invalid, token-less or expired session shows the failure toast and stops
        // before the UI switches to progress.
        if (session==null || !session.isValid() || session.getAccessToken() == null || session.getAccessToken().isExpired()) {
            Log.e("LinkedInLoginAct", "Cannot request user's LinkedIn profile; session data is invalid");
            Toast.makeText(this, R.string.LinkedInLinkFailed, Toast.LENGTH_SHORT).show();
            return;
        }

        //display progress
        linkingLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);

        // Request the user's LinkedIn profile, will return a JSON object
        APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
        // Asks for the member's id, name, standard profile request, picture URL and public profile
        // URL as JSON.
        String url = "https://api.linkedin.com/v1/people/~:(id,firstName,lastName,site-standard-profile-request,picture-url,public-profile-url)?format=json";
        apiHelper.getRequest(this, url, new LinkedInApiListener(this));
    }

    /**
     * The profile could not be read: says so and gives the login button back for another try.
     */
    void showLinkFailed() {
        Toast.makeText(this, R.string.LinkedInLinkFailed, Toast.LENGTH_SHORT).show();
        linkingLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * The LinkedIn values fill the task's generic slots: the label is null, the id goes in as
     * token, the name as secret and the profile URL as scope.
     */
    void linkAccount(String id, String name, String profileUrl) {
        new LinkedInLinkTask(this, "LinkedIn", null, id, name, profileUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Link the account asynchronously with the server (async task).
     */
    public class LinkedInLinkTask extends AsyncTask<Void, Void, ApiResponse2> {

        //members
        private Context context;
        private String provider, label, token, secret, scope;

        public LinkedInLinkTask(Context context, String provider, String label, String token, String secret, String scope) {
            this.context = context;
            this.provider = provider;
            this.label = label;
            this.token = token;
            this.secret = secret;
            this.scope = scope;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... voids) {
            return fetchIdentity(voids);
        }

        protected ApiResponse2 fetchIdentity(Void... voids) {

            //link the account remotely
            return AccountManager.getInstance().updateExternalIdentity(
                    context, provider, label, token, secret, scope
            );
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            handleResponse(response);
        }

        /**
         * On success with a non-null identity, the record is stored locally, a success toast is
         * shown and the activity finishes. Every other outcome ends by showing the login button
         * again.
         */
        protected void handleResponse(ApiResponse2 response) {
            super.onPostExecute(response);
            linkingLayout.setVisibility(View.GONE);

            //save the linked account record locally
            if (response.success) {
                try {
                    //read the external identity record
                    Contact identity = (Contact) response.body;
                    // A null body skips the insert and the toast and falls through to restore the
                    // button, with no message shown.
                    if (identity != null) {
                        getSessionId().getDaoSession().getUserExternalIdentityDao().insertOrReplace(identity);
                        Log.v("LinkedInLoginAct", "Updated local external identity record successfully");
                        Toast.makeText(LinkedInLoginActivity.this, R.string.LinkedInLinkedSuccessfully, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } catch (Exception ex) {
                    Log.e("LinkedInLoginAct", "No valid external identity found in response");
                    Toast.makeText(LinkedInLoginActivity.this, R.string.LinkedInLinkFailed, Toast.LENGTH_SHORT).show();
                }
            } else {
                String message;
                // Two status codes map to the no-connection and internet-permission messages; any
                // other failure code gets the generic link-failed text.
                switch (response.statusCode) {
                    case -999:
                        message = getString(R.string.ErrorNoConnection);
                        break;
                    case -996:
                        message = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    default:
                        message = getString(R.string.LinkedInLinkFailed);
                }
                Toast.makeText(LinkedInLoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            loginButton.setVisibility(View.VISIBLE);
        }
    }
}
