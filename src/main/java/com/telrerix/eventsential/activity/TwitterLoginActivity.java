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

import com.telrerix.eventsential.Contact;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Screen that signs in with Twitter and links that identity to the account. It finishes itself
 * only after a successful link.
 */
public class TwitterLoginActivity extends BaseActivity {

    private ImageButton closeButton;
    private TwitterLoginButton loginButton;
    private LinearLayout linkingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_login);

        closeButton = (ImageButton) findViewById(R.id.close);
        loginButton = (TwitterLoginButton) findViewById(R.id.loginButton);
        linkingLayout = (LinearLayout) findViewById(R.id.linking);
        closeButton.setOnClickListener(new TwitterLoginCancelClickListener(this));
        loginButton.setCallback(new TwitterLoginCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Twitter login result is passed on to the button that started it.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Links the signed-in Twitter user (screen name and user id) to the account.
     */
    void startLinking(String userName, long userId) {
        linkingLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        new LinkIdentityTask(this, "Twitter", null, userName, String.valueOf(userId),
                "https://twitter.com/" + userName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Links the external identity to the account, off the UI thread.
     */
    public class LinkIdentityTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String providerName;
        private String otherProviderId;
        private String externalName;
        private String externalKey;
        private String profileUrl;

        public LinkIdentityTask(Context context, String providerName, String otherProviderId, String externalName, String externalKey, String profileUrl) {
            this.context = context;
            this.providerName = providerName;
            this.otherProviderId = otherProviderId;
            this.externalName = externalName;
            this.externalKey = externalKey;
            this.profileUrl = profileUrl;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return AccountManager.getInstance().updateExternalIdentity(context, providerName, otherProviderId, externalName, externalKey, profileUrl);
        }

        @Override
        protected void onPostExecute(ApiResponse2 apiResponse) {
            linkingLayout.setVisibility(View.GONE);
            if (apiResponse.success) {
                try {
                    Contact updatedData = (Contact) apiResponse.body;
                    if (updatedData != null) {
                        getSessionId().getDaoSession().getUserExternalIdentityDao().insertOrReplace(updatedData);
                        Toast.makeText(TwitterLoginActivity.this, R.string.TwitterLinkedSuccessfully, Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    Log.e("TwitterLoginAct", "No valid external identity found in response");
                    Toast.makeText(TwitterLoginActivity.this, R.string.TwitterLinkFailed, Toast.LENGTH_SHORT).show();
                }
            } else {
                String errorMessage;
                switch (apiResponse.statusCode) {
                    case -999:
                        errorMessage = getString(R.string.ErrorNoConnection);
                        break;
                    case -996:
                        errorMessage = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    default:
                        errorMessage = getString(R.string.TwitterLinkFailed);
                        break;
                }
                Toast.makeText(TwitterLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
            loginButton.setVisibility(View.VISIBLE);
        }
    }
}
