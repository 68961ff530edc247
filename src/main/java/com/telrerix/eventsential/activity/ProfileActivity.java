package com.telrerix.eventsential.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.Tenant;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dao.MutedUserDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.util.PreferenceStore;

import java.util.List;

/**
 * The signed-in user's profile: name and email, the selected event's social participation
 * switches, the followed organisations, the message notification switch, and the links to edit the
 * profile, the linked social networks, the password and the muted users. Switch changes are sent
 * to the server a short while after the last change.
 */
public class ProfileActivity extends BaseActivity {

    /** Delay after the last switch change before the changes are sent. */
    private static final long SYNC_DELAY = 3000;

    /** The selected event, whose social participation the switches write; null without one. */
    Event3 currentUser;
    long mutedUserCount = 0;

    private TextView nameText;
    private TextView emailText;
    private TextView mutedUsersCountText;
    private View socialParticipationContainer;
    private SwitchCompat directorySwitch;
    private SwitchCompat showEmailSwitch;
    private SwitchCompat messagingSwitch;
    private SwitchCompat notifyMessagesSwitch;
    private LinearLayout organizationsContainer;

    private ProfileCountdownTimer socialTimer;
    private ProfileCountDownTimer profileTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar((Toolbar) findViewById(R.id.toolbar), ContextCompat.getColor(this, R.color.ESBlue), false);

        nameText = (TextView) findViewById(R.id.name);
        emailText = (TextView) findViewById(R.id.email);
        mutedUsersCountText = (TextView) findViewById(R.id.mutedUsersCount);
        socialParticipationContainer = findViewById(R.id.socialParticipationContainer);
        directorySwitch = (SwitchCompat) findViewById(R.id.directorySwitch);
        showEmailSwitch = (SwitchCompat) findViewById(R.id.showEmailSwitch);
        messagingSwitch = (SwitchCompat) findViewById(R.id.messagingSwitch);
        notifyMessagesSwitch = (SwitchCompat) findViewById(R.id.notifyMessagesSwitch);
        organizationsContainer = (LinearLayout) findViewById(R.id.organizationsContainer);

        findViewById(R.id.userContainer).setOnClickListener(new ProfileEditClickListener(this));
        findViewById(R.id.editProfileButton).setOnClickListener(new OpenProfileEditClickListener(this));
        findViewById(R.id.socialNetworksButton).setOnClickListener(new OpenSocialNetworksClickListener(this));
        findViewById(R.id.changePasswordButton).setOnClickListener(new OpenChangePasswordClickListener(this));
        findViewById(R.id.mutedUsersButton).setOnClickListener(new OpenMutedUsersClickListener(this));
        findViewById(R.id.logOutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogOutDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AccountManager.getInstance().hasCredentials(this)) {
            finish();
            return;
        }
        showUser();
        showSocialParticipation();
        showOrganizations();
        showMutedUsers();

        notifyMessagesSwitch.setOnCheckedChangeListener(null);
        notifyMessagesSwitch.setChecked(PreferenceStore.getNotifySocialMessages(this));
        notifyMessagesSwitch.setOnCheckedChangeListener(new ProfileToggleListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Changes still waiting for their delay are sent now.
        if (socialTimer != null) {
            socialTimer.cancel();
            socialTimer = null;
            uploadSocialStatus();
        }
        if (profileTimer != null) {
            profileTimer.cancel();
            profileTimer = null;
            reprocessKnownRegions();
        }
    }

    private void showUser() {
        UserProfile profile = AccountManager.getInstance().getProfile(this);
        if (profile != null) {
            nameText.setText(profile.getGivenName() + " " + profile.getFamilyName());
            emailText.setText(profile.getEmailAddress());
        } else {
            nameText.setText(null);
            emailText.setText(null);
        }
    }

    private void showSocialParticipation() {
        currentUser = getSessionId().getSelectedEvent();
        Notification2 participation = null;
        if (currentUser != null) {
            participation = getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                    .where(SocialParticipationDao.Properties.EventId.eq(currentUser.getId())).unique();
        }
        if (participation == null) {
            socialParticipationContainer.setVisibility(View.GONE);
            return;
        }
        socialParticipationContainer.setVisibility(View.VISIBLE);
        directorySwitch.setOnCheckedChangeListener(null);
        showEmailSwitch.setOnCheckedChangeListener(null);
        messagingSwitch.setOnCheckedChangeListener(null);
        directorySwitch.setChecked(Boolean.TRUE.equals(participation.getDirectoryOption()));
        showEmailSwitch.setChecked(Boolean.TRUE.equals(participation.getShowEmail()));
        messagingSwitch.setChecked(Boolean.TRUE.equals(participation.getMessagingOption()));
        directorySwitch.setOnCheckedChangeListener(new SocialParticipationFirstToggleListener(this));
        showEmailSwitch.setOnCheckedChangeListener(new SocialParticipationSecondToggleListener(this));
        messagingSwitch.setOnCheckedChangeListener(new SocialParticipationThirdToggleListener(this));
    }

    private void showOrganizations() {
        organizationsContainer.removeAllViews();
        List<Reminder2> selectedOrgs = getSessionId().getDaoSession().getSelectedTenantDao().loadAll();
        for (Reminder2 selectedOrg : selectedOrgs) {
            Tenant tenant = getSessionId().getDaoSession().getTenantDao().load(selectedOrg.getTenantId());
            SwitchCompat orgSwitch = new SwitchCompat(this);
            orgSwitch.setText(tenant != null ? tenant.getName() : String.valueOf(selectedOrg.getTenantId()));
            orgSwitch.setTag(selectedOrg.getTenantId());
            orgSwitch.setChecked(Boolean.TRUE.equals(selectedOrg.getIsActive()));
            orgSwitch.setOnCheckedChangeListener(new ProfileCheckChangeListener(this));
            organizationsContainer.addView(orgSwitch);
        }
    }

    private void showMutedUsers() {
        mutedUserCount = getSessionId().getDaoSession().getMutedUserDao().queryBuilder()
                .where(MutedUserDao.Properties.IsActive.eq(true)).count();
        mutedUsersCountText.setText(String.valueOf(mutedUserCount));
    }

    /**
     * Restarts the delay after which the social participation switches are sent.
     */
    void startSocialPolling() {
        if (socialTimer != null) {
            socialTimer.cancel();
        }
        socialTimer = new ProfileCountdownTimer(this, SYNC_DELAY, SYNC_DELAY);
        socialTimer.start();
    }

    /**
     * Restarts the delay after which the followed organisations are sent.
     */
    void startProfilePolling() {
        if (profileTimer != null) {
            profileTimer.cancel();
        }
        profileTimer = new ProfileCountDownTimer(this, SYNC_DELAY, SYNC_DELAY);
        profileTimer.start();
    }

    /**
     * Sends the selected event's stored social participation to the server.
     */
    void uploadSocialStatus() {
        socialTimer = null;
        if (currentUser == null) {
            return;
        }
        Notification2 participation = getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                .where(SocialParticipationDao.Properties.EventId.eq(currentUser.getId())).unique();
        if (participation != null) {
            new SaveParticipationTask(getApplicationContext(), participation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sends the changed followed organisations to the server.
     */
    void reprocessKnownRegions() {
        profileTimer = null;
        AccountManager.getInstance().syncSelectedOrgs(getApplicationContext());
    }

    private void showLogOutDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.ProfileLogOutDialogTitle));
        args.putString("message", getString(R.string.ProfileLogOutDialogMessage));
        args.putString("yesButtonText", getString(R.string.LogOut));
        args.putString("noButtonText", getString(R.string.Cancel));
        dialog.setArguments(args);
        dialog.setListener(new ProfileRefreshCallback(this));
        dialog.show(getSupportFragmentManager(), "LogOutDialogFragment");
    }

    void dismissLogOutDialog() {
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("LogOutDialogFragment");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Clears the user's data and starts the app again from the loader.
     */
    void logOut() {
        new LogOutTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SaveParticipationTask extends AsyncTask<Void, Void, ApiResponse2> {
        private final Context context;
        private final Notification2 participation;

        SaveParticipationTask(Context context, Notification2 participation) {
            this.context = context;
            this.participation = participation;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return AccountManager.getInstance().pushSocialParticipation(context, participation.getEventId(),
                    Boolean.TRUE.equals(participation.getDirectoryOption()), Boolean.TRUE.equals(participation.getMessagingOption()),
                    Boolean.TRUE.equals(participation.getShowEmail()), participation.getVersion());
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            if (response == null || !response.success) {
                Log.e("ProfileActivity", "Failed to save social participation");
            }
        }
    }

    private class LogOutTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;

        LogOutTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return AccountManager.getInstance().clearUserData(context, "User logged out");
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success != null && success) {
                Intent startIntent = new Intent(context, AppLoaderActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startIntent);
                Toast.makeText(context, R.string.ToastLoggedOut, Toast.LENGTH_SHORT).show();
                finishAffinity();
            } else {
                Toast.makeText(context, R.string.ErrorFailedToLogOut, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
