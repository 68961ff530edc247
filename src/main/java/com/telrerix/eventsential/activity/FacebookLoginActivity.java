/*
 * Links a Facebook identity to the user's account in three stages. First, the SDK login button
 * grants the public_profile permission, and the result is routed through a callback manager. Next,
 * fetchProfile sends a Graph "me" request for id, name and link using the access token. Finally,
 * startLinkTask sends the provider ID, token and name to the account manager on a background
 * thread. While the request and the task run, a linking panel replaces the login button. On
 * success the returned record is stored locally and the screen closes; on failure a toast is shown
 * and the button returns for another try.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.widget.LoginButton;
import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;

public class FacebookLoginActivity extends BaseActivity
{
    private CallbackManager callbackManager;
    private ImageButton closeButton;
    private LoginButton loginButton;
    private LinearLayout linkingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the inflated layout contains the
        // SDK's LoginButton widget.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_facebook_login);

        closeButton = (ImageButton) findViewById(R.id.close);
        loginButton = (LoginButton) findViewById(R.id.loginButton);
        linkingLayout = (LinearLayout) findViewById(R.id.linking);
        closeButton.setOnClickListener(new FinishClickListener(this));

        // The callback manager must exist before registerCallback, and onActivityResult forwards
        // results to this same instance.
        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions("public_profile");
        loginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Login results come back through onActivityResult. Without this forwarding, the callback
        // registered in onCreate would never hear about the login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the user's ID, name, and profile link for the given access token.
     * Shows an error if the token is missing or expired.
     * @param currentAccessToken        the access token to request data for
     */
    void fetchProfile(AccessToken currentAccessToken) {
        if(currentAccessToken == null || currentAccessToken.isExpired()) {
            Log.e("FacebookLoginAct", "Cannot call graph API: access token is invalid or expired");
            Toast.makeText(FacebookLoginActivity.this, R.string.FacebookLinkFailed, Toast.LENGTH_SHORT).show();
        } else {
            // The linking panel replaces the button while the request is in flight. showLinkFailed
            // and handleResult are the places that put the button back.
            linkingLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);

            GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new FacebookGraphCallback(this));
            Bundle parameters = new Bundle();
            // Only these three fields are asked for; the Graph API returns no others for this
            // request.
            parameters.putString("fields", "id,name,link");
            request.setParameters(parameters);

            // Send the graph API request
            request.executeAsync();
        }
    }

    /**
     * The profile could not be read: says so and gives the login button back for another try.
     */
    void showLinkFailed() {
        Toast.makeText(this, R.string.FacebookLinkFailed, Toast.LENGTH_SHORT).show();
        linkingLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the link on the shared thread pool. "Facebook" is passed as the provider name and
     * otherProviderId is null. This method's providerName argument becomes the task's display
     * name, not its provider name.
     */
    void startLinkTask(String providerId, String providerToken, String providerName) {
        LinkIdentityTask task = new LinkIdentityTask(this, "Facebook", null, providerId, providerToken, providerName);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Links the external identity to the account.
     * Subclass of AsyncTask to keep the request off the main UI thread
     */
    public class LinkIdentityTask extends AsyncTask<Void,Void,ApiResponse2> {
        private Context context;
        private String providerName;
        private String providerId;
        private String providerToken;
        private String providerDisplayName;
        private String otherProviderId;

        public LinkIdentityTask(Context linkContext, String externalProvider, String otherProviderId, String providerId, String providerToken, String providerDisplayName) {
            context = linkContext;
            this.providerName = externalProvider;
            this.otherProviderId = otherProviderId;
            this.providerId = providerId;
            this.providerToken = providerToken;
            this.providerDisplayName = providerDisplayName;
        }

        /**
         * Make the request. Called by Android on background thread.
         */
        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return linkIdentity(params);
        }

        /**
         * Handle the request response. Called by Android on UI thread
         */
        @Override
        protected void onPostExecute(ApiResponse2 apiResponse) {
            handleResult(apiResponse);
        }

        /**
         * Runs on the background thread and blocks there until the account manager returns its
         * ApiResponse2.
         */
        protected ApiResponse2 linkIdentity(Void... params) {
            return AccountManager.getInstance().updateExternalIdentity(context, providerName, otherProviderId, providerId, providerToken, providerDisplayName);
        }

        /**
         * Runs on the UI thread through onPostExecute, so it can change views directly; the
         * linking panel is hidden first on every path.
         */
        protected void handleResult(ApiResponse2 apiResponse) {
            super.onPostExecute(apiResponse);
            linkingLayout.setVisibility(View.GONE);
            if(apiResponse.success) {
                Contact updatedData;
                try {
                    updatedData = (Contact) apiResponse.body;
                    if(updatedData != null) {
                        // Update local external identities
                        getSessionId().getDaoSession().getUserExternalIdentityDao().insertOrReplace(updatedData);
                        Log.v("FacebookLoginAct", "Updated local external identity record successfully");
                        Toast.makeText(FacebookLoginActivity.this, R.string.FacebookLinkedSuccessfully, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    Log.e("FacebookLoginAct", "No valid external identity found in response");
                    Toast.makeText(FacebookLoginActivity.this, R.string.FacebookLinkFailed, Toast.LENGTH_SHORT).show();
                }
            } else {
                String errorMessage;
                // Status codes -999 and -996 select the no-connection and internet-permission
                // messages; any other failure code shows the generic link-failed text.
                switch(apiResponse.statusCode) {
                    case -999:
                        errorMessage = getString(R.string.ErrorNoConnection);
                        break;
                    case -996:
                        errorMessage = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    default:
                        errorMessage = getString(R.string.FacebookLinkFailed);
                        break;
                }
                Toast.makeText(FacebookLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
            // Reached on every path except a stored identity, which finishes the screen and
            // returns early, so the user can retry.
            loginButton.setVisibility(View.VISIBLE);
        }
    }
}
