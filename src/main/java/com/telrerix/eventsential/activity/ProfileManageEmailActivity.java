/*
 * Shows one of the signed-in user's email addresses, chosen by the IsVerified, IsPrimary and
 * EmailAddress intent extras, and offers actions that depend on that state: make primary or delete
 * for a verified secondary address, resend confirmation and maybe delete for a pending one.
 * onResume checks for credentials and loads the local profile that matches the account's email,
 * and finishes the activity if either is missing. Each action runs as an AsyncTask on the thread
 * pool, and its start method skips the launch while a task of the same kind is still running. A
 * successful delete or primary change sets a result code and finishes; a resend only shows a
 * toast.
 */
package com.telrerix.eventsential.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dao.UserProfileDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.model.AuthToken;
import com.telrerix.eventsential.model.Details;
import com.telrerix.eventsential.util.CommonTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProfileManageEmailActivity extends BaseActivity {

    private static final String TAG = "ProfileManageEmailAct";

    /**
     * Loaded in onResume by the account's current email; ChangePrimaryEmailTask reuses it, or
     * queries by the target address if it is still null, then writes the new address into it and
     * saves it locally only after the server accepts the change.
     */
    private UserProfile userProfile;
    private TextView emailView;
    private TextView statusView;
    private LinearLayout verifiedOptionsContainer;
    private LinearLayout pendingOptionsContainer;
    private AppCompatButton verifiedMakePrimaryButton;
    private AppCompatButton verifiedDeleteButton;
    private AppCompatButton pendingResendButton;
    private AppCompatButton pendingDeleteButton;

    /**
     * Read once from the intent in onCreate and never changed afterwards; they decide which panels
     * and buttons are shown.
     */
    private boolean isVerified = false;
    private boolean isPrimary = false;
    /**
     * Replaced in onCreate by the EmailAddress extra; onResume displays it and compares it with
     * the profile's stored address.
     */
    String emailAddress = "";

    /**
     * Kept so each start method can check whether a previous task of the same kind is still
     * RUNNING before launching another.
     */
    private DeleteEmailTask deleteTask = null;
    private ChangePrimaryEmailTask changePrimaryTask = null;
    private ResendConfirmationTask resendTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_manage_email);

        emailView = (TextView) findViewById(R.id.email);
        statusView = (TextView) findViewById(R.id.status);
        verifiedOptionsContainer = (LinearLayout) findViewById(R.id.verifiedEmailOptionsContainer);
        pendingOptionsContainer = (LinearLayout) findViewById(R.id.pendingEmailOptionsContainer);
        verifiedMakePrimaryButton = (AppCompatButton) findViewById(R.id.verifiedMakePrimaryButton);
        verifiedDeleteButton = (AppCompatButton) findViewById(R.id.verifiedDeleteButton);
        pendingResendButton = (AppCompatButton) findViewById(R.id.pendingResendConfirmationButton);
        pendingDeleteButton = (AppCompatButton) findViewById(R.id.pendingDeleteButton);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(myToolbar, ContextCompat.getColor(this, R.color.ESOrange), true);

        isVerified = getIntent().getBooleanExtra("IsVerified", false);
        isPrimary = getIntent().getBooleanExtra("IsPrimary", false);
        emailAddress = getIntent().getStringExtra("EmailAddress");
        // Four cases: verified and primary hides both panels, so nothing can be done; verified and
        // not primary shows make-primary and delete; unverified always shows resend, and shows
        // delete only when not primary. For example, IsVerified=false with IsPrimary=true leaves
        // resend visible and hides delete.
        if (isVerified) {
            pendingOptionsContainer.setVisibility(View.GONE);
            if (isPrimary) {
                verifiedOptionsContainer.setVisibility(View.GONE);
            } else {
                verifiedOptionsContainer.setVisibility(View.VISIBLE);
                verifiedMakePrimaryButton.setOnClickListener(new EmailOptionClickListener(this));
                verifiedDeleteButton.setOnClickListener(new EmailRemoveClickListener(this));
            }
        } else {
            verifiedOptionsContainer.setVisibility(View.GONE);
            pendingOptionsContainer.setVisibility(View.VISIBLE);
            pendingResendButton.setOnClickListener(new EmailSecondaryClickListener(this));
            if (isPrimary) {
                pendingDeleteButton.setVisibility(View.GONE);
            } else {
                pendingDeleteButton.setVisibility(View.VISIBLE);
                pendingDeleteButton.setOnClickListener(new EmailRemoveConfirmClickListener(this));
            }
        }

        // The tint is applied to all four buttons whatever their visibility, so no branch above
        // has to handle it.
        ColorStateList buttonTint = CommonTools.buildColorStateList(ContextCompat.getColor(this, R.color.ESBlue));
        verifiedMakePrimaryButton.setSupportBackgroundTintList(buttonTint);
        verifiedDeleteButton.setSupportBackgroundTintList(buttonTint);
        pendingResendButton.setSupportBackgroundTintList(buttonTint);
        pendingDeleteButton.setSupportBackgroundTintList(buttonTint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, not just on create, so a sign-out that happens while
        // this screen is in the background closes it when the user returns.
        if (! AccountManager.getInstance().hasCredentials(this)) {
            Log.e(TAG, "Not logged in; finishing activity");
            finish();
        } else {
            Details accountInfo = AccountManager.getInstance().getAccountInfo(this);
            if (accountInfo == null || TextUtils.isEmpty(accountInfo.getEmailAddress())) {
                Log.e(TAG, "Account info not found; finishing activity");
                finish();
            } else {
                try {
                    // uniqueOrThrow throws when zero or several profiles match. The catch covers
                    // both cases by finishing, and the return skips the status update below, which
                    // reads userProfile.
                    userProfile = getSessionId().getDaoSession().getUserProfileDao().queryBuilder().
                            where(UserProfileDao.Properties.EmailAddress.isNotNull(),
                                    UserProfileDao.Properties.EmailAddress.eq(accountInfo.getEmailAddress())).uniqueOrThrow();
                } catch (Exception e) {
                    Log.e(TAG, "Person record not found: " + e.getMessage());
                    // The stack trace is printed only when the message is null, because the log
                    // line above then carries no detail.
                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                    finish();
                    return;
                }

                emailView.setText(emailAddress);
                // The status label compares the shown address with the profile's stored address
                // rather than using the IsPrimary extra, and a primary match wins over the
                // verified flag. A verified address that equals the profile email shows the
                // primary label.
                if (emailAddress.equals(userProfile.getEmailAddress())) {
                    statusView.setText(R.string.ProfileEmailPrimary);
                } else if (isVerified) {
                    statusView.setText(R.string.ProfileEmailVerified);
                } else {
                    statusView.setText(R.string.ProfileEmailPending);
                }
            }
        }
    }

    void showDeleteDialog(String email) {
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("iconId", 0);
        bundle.putString("title", getString(R.string.ProfileDeleteEmailDialogTitle));
        // The "[email]" placeholder in the message string is replaced by the literal address.
        // iconId 0 is passed, and the callback receives the same address.
        bundle.putString("message", getString(R.string.ProfileDeleteEmailDialogMessage).replace("[email]", email));
        bundle.putString("yesButtonText", getString(R.string.ProfileDeleteEmailOKButton));
        bundle.putString("noButtonText", getString(android.R.string.cancel));
        confirmDialog.setArguments(bundle);
        confirmDialog.setListener(new EmailRemoveDialogCallback(this, email));
        confirmDialog.show(getSupportFragmentManager(), "YesNoDialogFragment");
    }

    void startDeleteTask(String email) {
        // Only a RUNNING task blocks a new one; a finished task is replaced. A double tap during a
        // request therefore sends one delete, while a tap after it completes sends another.
        if (deleteTask == null || deleteTask.getStatus() != AsyncTask.Status.RUNNING) {
            deleteTask = new DeleteEmailTask(this, email);
            // THREAD_POOL_EXECUTOR lets this run alongside the other tasks instead of queueing
            // behind them on the default serial executor.
            deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uses the same RUNNING guard and executor as startDeleteTask, so two primary-change requests
     * never overlap.
     */
    final void startChangePrimaryTask(String email) {
        if (changePrimaryTask == null || changePrimaryTask.getStatus() != AsyncTask.Status.RUNNING) {
            changePrimaryTask = new ChangePrimaryEmailTask(this, email);
            changePrimaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uses the same guard again; repeated resends are allowed once the previous one has finished.
     */
    final void startResendTask(String email) {
        if (resendTask == null || resendTask.getStatus() != AsyncTask.Status.RUNNING) {
            resendTask = new ResendConfirmationTask(this, email);
            resendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's home arrow just finishes this activity and sets no result. Every other
        // item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * doInBackground calls deleteEmail off the main thread, and onPostExecute hands the result to
     * handleResult on the main thread, where Toasts and finish are allowed.
     */
    private class DeleteEmailTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private String email;

        public DeleteEmailTask(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        protected ApiResponse2 deleteEmail(Void...params) {
            ApiResponse2 response = null;

            // With no network, no request is made and the task returns a failed response with
            // status -999.
            if (! getSessionId().isNetworkAvailable()) {
                response = new ApiResponse2(false, -999);
            } else {
                String encodedEmail;
                try {
                    encodedEmail = URLEncoder.encode(email, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "Encoding unsupported: " + e.getMessage());
                    encodedEmail = email;
                }

                response = AccountManager.getInstance().deleteEmailAddress(context, encodedEmail);
            }

            return response;
        }

        protected void handleResult(ApiResponse2 response) {
            super.onPostExecute(response);
            // On success the address is also dropped from AccountManager's local state before the
            // result is set. On failure the screen stays open so the user can try again, and the
            // status code is logged.
            if (response.success) {
                Toast.makeText(context, R.string.ProfileDeleteEmailSuccessful, Toast.LENGTH_SHORT).show();
                AccountManager.getInstance().removeEmailAddress(email);
                // result code reported to the caller after an address was deleted
                setResult(-555);
                finish();
            } else {
                Toast.makeText(context, R.string.ErrorFailedToDelete, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "DeleteEmailTask failed: " + response.statusCode);
            }
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return deleteEmail(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            handleResult(result);
        }
    }

    private class ChangePrimaryEmailTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private String email;

        public ChangePrimaryEmailTask(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        /**
         * Returns the same -999 response as the other tasks when offline. Otherwise it needs a
         * profile object to push, and the primary change is carried by sending the whole profile
         * with its email field replaced.
         */
        protected ApiResponse2 changePrimary(Void...params) {
            ApiResponse2 response = null;

            if (!getSessionId().isNetworkAvailable()) {
                response = new ApiResponse2(false, -999);
            } else {
                // This query matches on the target address, not the account's current one. If
                // nothing is found, userProfile stays null and the task returns status -1.
                if (userProfile == null) {
                    try {
                        userProfile = getSessionId().getDaoSession().getUserProfileDao().queryBuilder().
                                where(UserProfileDao.Properties.EmailAddress.isNotNull(),
                                        UserProfileDao.Properties.EmailAddress.eq(email)).uniqueOrThrow();
                    } catch (Exception e) {
                        Log.e(TAG, "Person record not found: " + e.getMessage());
                        if (e.getMessage() == null) {
                            e.printStackTrace();
                        }
                    }
                }

                if (userProfile != null) {
                    // The in-memory profile takes the new address before the push, whether or not
                    // the server then accepts it.
                    userProfile.setEmailAddress(email);
                    response = AccountManager.getInstance().pushProfile(context, userProfile);
                } else {
                    response = new ApiResponse2(false, -1);
                }
            }

            return response;
        }

        protected void handleResult(ApiResponse2 response) {
            super.onPostExecute(response);
            // The local DAO row is updated only after the server reports success. The new address
            // goes back to the caller in the EmailAddress extra along with the result code.
            if (response.success) {
                Log.v(TAG, "ChangePrimaryEmailTask was successful!");
                Toast.makeText(context, "Changed primary email!", Toast.LENGTH_SHORT).show();
                getSessionId().getDaoSession().getUserProfileDao().update(userProfile);
                Intent intent = new Intent();
                intent.putExtra("EmailAddress", email);
                // result code reported to the caller after the primary address changed
                setResult(-556, intent);
                finish();
            } else {
                Log.e(TAG, "ChangePrimaryEmailTask failed: " + response.statusCode);
                Toast.makeText(context, R.string.ErrorChangePrimaryEmailFailed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return changePrimary(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            handleResult(result);
        }
    }

    private class ResendConfirmationTask extends AsyncTask<Void, Void, ApiResponse2> {

        private Context context;
        private String email;

        public ResendConfirmationTask(Context context, String email) {
            this.context = context;
            this.email = email;
        }

        /**
         * Offline again yields -999. Otherwise an access token is fetched; a null or empty token
         * gives a failed response built without a status code, and no request is sent.
         */
        protected ApiResponse2 resendConfirmation(Void...params) {
            ApiResponse2 response = null;

            if (!getSessionId().isNetworkAvailable()) {
                response = new ApiResponse2(false, -999);
            } else {
                AuthToken authToken = AccountManager.getInstance().getAuthToken(context, false);
                if (authToken == null || TextUtils.isEmpty(authToken.getAccessToken())) {
                    Log.e(TAG, "Failed to acquire auth token");
                    response = new ApiResponse2(false);
                } else {
                    // A confirmation resend is made by calling changeEmail with the pending
                    // address itself and the token.
                    response = NetworkDelegate2.getInstance().changeEmail(context, authToken.getAccessToken(), email);
                }
            }

            return response;
        }

        protected void handleResult(ApiResponse2 response) {
            super.onPostExecute(response);
            // The success toast fills "[email]" with the address. No result is set and the
            // activity stays open, so the user can resend again later.
            if (response.success) {
                Toast.makeText(context,
                        getString(R.string.EventAuthAddEmailSentToast).replace("[email]", email),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.ErrorResendConfirmationFailed, Toast.LENGTH_SHORT).show();
                Log.e(TAG, "ResendConfirmationTask failed: " + response.statusCode);
            }
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return resendConfirmation(params);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            handleResult(result);
        }
    }
}
