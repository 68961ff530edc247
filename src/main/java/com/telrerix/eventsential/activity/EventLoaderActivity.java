/*
 * Loads one event's details and then hands the user over to MainActivity for that event, with
 * social participation settings shown while the download runs. onCreate reads the EventID and
 * SchemaChangeForceUpdate extras and calls loadEvent, which either closes the screen, enters the
 * event at once, or asks the session to refresh the event's details. EventLoadedReceiver is
 * registered from onResume to onPause and reacts to broadcasts for this eventId by showing
 * completion, refreshing the switches, redirecting to a login or authentication screen, or
 * offering a retry. The loading and loadingFinished flags decide what onPause rolls back and what
 * onSaveInstanceState stores. When the user has touched a switch, enterEvent first saves the
 * participation record locally and pushes it through SaveParticipationTask, and only a successful
 * push lets it go on into the event.
 */
package com.telrerix.eventsential.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.dao.SelectedTenantDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.BlurTransformation;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.EnhancedSwitch;
import com.telrerix.eventsential.util.PicassoProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EventLoaderActivity extends BaseActivity {

    /**
     * The most recent participation push. startSaveTask checks its status so that a second push is
     * not started while this one is still running.
     */
    private SaveParticipationTask loadTask = null;

    /**
     * Created in onCreate and then registered and unregistered on every resume and pause.
     * Broadcasts that arrive while the activity is paused are not seen.
     */
    private EventLoadedReceiver eventReceiver = null;

    /**
     * Taken from the EventID extra, or 0 when the extra is absent. It is the key for every event
     * row lookup, and the receiver compares each broadcast's EventID against it.
     */
    Long eventId = 0L;

    private com.google.analytics.tracking.android.Tracker analytics;

    /**
     * Set only when loadEvent starts a full download or when saved state is restored.
     * onSaveInstanceState uses it to bring the indeterminate spinner back after recreation.
     */
    private boolean loading = false;

    /**
     * Becomes true in showLoadingComplete or when loadEvent enters an already loaded event. While
     * it is false, enterEvent does nothing and onPause resets the stored event. Once it is true,
     * failure broadcasts are ignored.
     */
    private boolean loadingFinished = false;

    /**
     * Read from the SchemaChangeForceUpdate extra. loadEvent checks it before the already-selected
     * test, so a forced update downloads again even for an event that could be entered directly.
     */
    private boolean schemaChangeForceUpdate = false;

    private TextView taglineText;
    private TextView bodyText;

    /**
     * Hold the last value chosen for each switch. All three start false. saveParticipation reads
     * them, either only for touched switches or all at once for a new record.
     */
    boolean directoryChecked = false;
    boolean messagingChecked = false;
    boolean emailChecked = false;

    /**
     * Set in onResume for a logged-in user on a social event and cleared after a successful push.
     * While it is true, enterEvent saves any touched switches before it will enter the event.
     */
    private boolean socialParticipationPending = false;

    private RelativeLayout userProfileLayout;
    private RelativeLayout loggedInSocialOnLayout;
    private RelativeLayout loggedOutSocialOnLayout;
    private ImageView socialParticipationImage;
    private EnhancedSwitch directorySwitch;
    /**
     * Each touched flag marks a switch the user changed. Touched switches are written by
     * saveParticipation and left alone by refreshParticipationSwitches.
     */
    boolean directoryTouched = false;
    private EnhancedSwitch showEmailSwitch;
    boolean emailTouched = false;
    private EnhancedSwitch messagingSwitch;
    boolean messagingTouched = false;

    private AvatarLayout userPhotoLayout;
    private TextView userNameText;
    private TextView userEmailText;

    ProgressBar progressBar;
    TextView loadingLabel;
    AppCompatButton retryButton;
    private AppCompatButton continueButton;
    private ImageView backdropImage;

    Event3 event;

    /**
     * Lets onResume skip the loadEvent call on the resume that directly follows onCreate.
     */
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // NOSENSOR is applied first, and devices whose resources set allowForcePortrait then
        // switch to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // Force portrait display where the resources ask for it.
        if (getResources().getBoolean(R.bool.allowForcePortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_eventloader);

        eventReceiver = new EventLoadedReceiver();

        com.google.analytics.tracking.android.GoogleAnalytics ga = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this);
        analytics = ga.getDefaultTracker();

        // A missing extra gives 0, and loadEvent then finishes the screen if no event row has that
        // id.
        eventId = getIntent().getLongExtra("EventID", 0);
        schemaChangeForceUpdate = getIntent().getBooleanExtra("SchemaChangeForceUpdate", false);

        // On the already-loaded path, loadEvent calls enterEvent here before any view has been
        // looked up. This works because socialParticipationPending is still false at this point,
        // so enterEvent never reaches saveParticipation.
        loadEvent();
        // When the event row is missing, loadEvent has already called finish().
        // Returning here skips every findViewById, so the view fields stay null for this instance.
        if (event == null) {
            return;
        }

        bodyText = (TextView)findViewById(R.id.body);
        taglineText = (TextView)findViewById(R.id.tagline);

        userProfileLayout = (RelativeLayout)findViewById(R.id.userProfile);
        loggedInSocialOnLayout = (RelativeLayout)findViewById(R.id.loggedInSocialOnContainer);
        loggedOutSocialOnLayout = (RelativeLayout)findViewById(R.id.loggedOutSocialOnContainer);

        socialParticipationImage = (ImageView)findViewById(R.id.socialParticipationCheckbox);
        directorySwitch = (EnhancedSwitch)findViewById(R.id.directorySwitch);
        showEmailSwitch = (EnhancedSwitch)findViewById(R.id.showEmailSwitch);
        messagingSwitch = (EnhancedSwitch)findViewById(R.id.messagingSwitch);

        userPhotoLayout = (AvatarLayout)findViewById(R.id.userPhoto);
        userNameText = (TextView)findViewById(R.id.userName);
        userEmailText = (TextView)findViewById(R.id.userEmail);

        progressBar = (ProgressBar)findViewById(R.id.progress);
        loadingLabel = (TextView)findViewById(R.id.loadingLabel);
        retryButton = (AppCompatButton)findViewById(R.id.retryButton);
        continueButton = (AppCompatButton)findViewById(R.id.continueButton);

        backdropImage = (ImageView)findViewById(R.id.backdrop);

        // ESBlue is the fallback. An event's branding color, when it has one, tints the toolbar,
        // both buttons and the progress bar.
        int color = ContextCompat.getColor(this, R.color.ESBlue);
        if (event.getBrandingColor() != null) {
            color = event.getBrandingColor();
        }
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        ActionBar actionBar = setupToolbar(toolbar, color, false);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        if (getSessionId().useTransparentStatusBar()) {
            applyStatusBarColor(Color.TRANSPARENT);
        }
        ColorStateList colorStateList = CommonTools.buildColorStateList(color);
        retryButton.setSupportBackgroundTintList(colorStateList);
        continueButton.setSupportBackgroundTintList(colorStateList);

        // ProgressBar tint lists and tint modes are only available from API 21, so older devices
        // keep the default progress colors.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.setIndeterminateTintList(colorStateList);
            progressBar.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP);
            progressBar.setProgressTintList(colorStateList);
            progressBar.setProgressTintMode(PorterDuff.Mode.SRC_ATOP);
        }

        retryButton.setOnClickListener(new EventRetryClickListener(this));
        continueButton.setOnClickListener(new EventLoaderCancelClickListener(this));

        // Not every layout has a backdrop view. When one exists, the event logo is loaded into it
        // through BlurTransformation.
        if (backdropImage != null) {
            PicassoProvider.getPicasso(getApplicationContext())
                    .load(event.getLogoUrl())
                    .transform(new BlurTransformation(this, 12))
                    .into(backdropImage);
        }

        // Restore UI state if we're recreating this activity from a previous instance.
        if (savedInstanceState != null) {
            // Loading brings back the spinning state and LoadingFinished brings back the continue
            // button. After a schema-change load neither key is stored, so nothing is restored.
            if (savedInstanceState.getBoolean("Loading", false)) {
                loading = true;
                progressBar.setIndeterminate(true);
            } else if (savedInstanceState.getBoolean("LoadingFinished", false)) {
                showLoadingComplete();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with the unregisterReceiver call in onPause. Both happen on every
        // resume and pause cycle.
        registerReceiver(eventReceiver, new IntentFilter("RD_Palermo_EventLoaded"));

        // Don't do this the first time the activity is loaded, because we already set everything up in onCreate.
        // OnResume will be called then but immediately after onCreate, so this work would be repetitive.
        if (!firstResume) {
            // On later resumes the event row is read again. If onPause has rolled it back,
            // loadEvent takes the full download branch again. If the row is selected and has nav
            // menu items, the event is entered straight away.
            loadEvent();
        } else {
            firstResume = false;
        }

        // A null profile means the user is treated as logged out. The header is hidden and the
        // logged-out texts are used.
        final UserProfile userProfile = AccountManager.getInstance().getProfile(this);
        if (userProfile != null) {
            userPhotoLayout.setAvatarUrlOrName(userProfile.getPictureUrl(), userProfile.getGivenName(), userProfile.getFamilyName());
            userNameText.setText(userProfile.getName());
            userEmailText.setText(userProfile.getEmailAddress());
            userProfileLayout.setVisibility(View.VISIBLE);
        } else {
            userProfileLayout.setVisibility(View.GONE);
        }

        // There are four combinations. For example, a social event with a logged-in user shows the
        // switches and hides the tagline, a social event with no profile shows the logged-out
        // prompt and the tagline, and a non-social event only changes the body text.
        if (event.getHasSocial() != null && event.getHasSocial()) {
            if (userProfile != null) {
                bodyText.setText(R.string.EventLoaderLoggedInSocialOnBody);
                loggedInSocialOnLayout.setVisibility(View.VISIBLE);
                loggedOutSocialOnLayout.setVisibility(View.GONE);
                taglineText.setVisibility(View.GONE);

                try {
                    // Setting this before the query means enterEvent will push any touched
                    // switches before it leaves, whichever branch below runs.
                    socialParticipationPending = true;

                    // unique() throws a DaoException when more than one record matches this event
                    // id. The catch below handles that case.
                    final Notification2 participation = getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                            .where(SocialParticipationDao.Properties.EventId.eq(event.getId()))
                            .unique();

                    // Use the stored participation settings for this event if there are any.
                    if (participation != null) {
                        // The approval icon shows the done drawable only when isApproved is
                        // non-null and true. Null or false shows the incomplete drawable.
                        socialParticipationImage.setImageResource((participation.getIsApproved() != null && participation.getIsApproved())
                                ? R.drawable.profile_progress_done
                                : R.drawable.profile_progress_incomplete);
                        // Each stored option sets the switch of its name. saveParticipation,
                        // refreshParticipationSwitches and the save task rely on the same mapping.
                        directorySwitch.setCheckedWithoutNotify(participation.getDirectoryOption() != null && participation.getDirectoryOption());
                        showEmailSwitch.setCheckedWithoutNotify(participation.getShowEmail() != null && participation.getShowEmail());
                        messagingSwitch.setCheckedWithoutNotify(participation.getMessagingOption() != null && participation.getMessagingOption());
                    } else {
                        // Set defaults - share normal profile info to directory and allow messaging, but don't
                        // share email address.
                        socialParticipationImage.setImageResource(R.drawable.profile_progress_incomplete);
                        directorySwitch.setCheckedWithoutNotify(true);
                        showEmailSwitch.setCheckedWithoutNotify(false);
                        messagingSwitch.setCheckedWithoutNotify(true);
                    }

                    // The listeners are attached only after the initial values have been set. They
                    // are reattached on every resume.
                    directorySwitch.setOnCheckedChangeListener(new EventLoaderCheckedListener(this));
                    showEmailSwitch.setOnCheckedChangeListener(new EventLoaderSecondCheckedListener(this));
                    messagingSwitch.setOnCheckedChangeListener(new EventLoaderThirdCheckedListener(this));
                } catch (de.greenrobot.dao.DaoException nre) {
                    // Deleting every record for the event means the next query returns null, so
                    // the defaults will be shown next time.
                    Log.e("EventLoaderActivity", "Unable to load social participation data: SocialParticipation record was not unique. Deleting all SocialParticipation records for this event.");
                    getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                            .where(SocialParticipationDao.Properties.EventId.eq(event.getId()))
                            .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
                }
            } else {
                bodyText.setText(R.string.EventLoaderLoggedOutSocialOnBody);
                loggedInSocialOnLayout.setVisibility(View.GONE);
                loggedOutSocialOnLayout.setVisibility(View.VISIBLE);
                taglineText.setVisibility(View.VISIBLE);
            }
        } else {
            if (userProfile != null) {
                bodyText.setText(R.string.EventLoaderLoggedInSocialOffBody);
                loggedInSocialOnLayout.setVisibility(View.GONE);
                loggedOutSocialOnLayout.setVisibility(View.GONE);
                taglineText.setVisibility(View.GONE);
            } else {
                bodyText.setText(R.string.EventLoaderLoggedOutSocialOffBody);
                loggedInSocialOnLayout.setVisibility(View.GONE);
                loggedOutSocialOnLayout.setVisibility(View.GONE);
                taglineText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here balances the register call in onResume.
        unregisterReceiver(eventReceiver);

        // Any pause before showLoadingComplete has run rolls the stored event back to a not-loaded
        // state: not selected, no last version, catch-up-from 1, no caught-up-through. The next
        // loadEvent then takes the full load branch instead of treating a
        // half-downloaded event as ready.
        if (!loadingFinished) {
            // Loading was interrupted, so reset the event's stored load state.
            EventDao dao = getSessionId().getDaoSession().getEventDao();
            // The four values reset here are the same ones the full download branch in loadEvent
            // passes as null, 1 and null. The reset row therefore looks like an event that has
            // never been loaded.
            Event3 theEvent = dao.load(eventId);
            theEvent.setIsSelected(false);
            theEvent.setLastVersion(null);
            theEvent.setCatchUpFrom(1);
            theEvent.setCaughtUpThrough(null);
            dao.update(theEvent);
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A running load saves Loading. A finished load saves LoadingFinished. A schema-change
        // load saves neither, because it leaves loading false.
        if (loading && !loadingFinished) {
            outState.putBoolean("Loading", true);
        } else if (loadingFinished) {
            outState.putBoolean("LoadingFinished", true);
        }
    }


    /**
     * The first branch that matches decides the outcome. A missing row finishes the screen. A
     * forced update refreshes using the stored version fields. A selected event with at least one
     * nav menu item is entered at once. Anything else starts a full download. For example, a
     * selected event with an empty nav menu list is downloaded again.
     */
    private void loadEvent() {
        // Load the event and start downloading it unless it is already loaded.
        event = getSessionId().getDaoSession().getEventDao().load(eventId);
        if (event == null) {
            Log.e("EventLoaderActivity", "Event data not found");
            Toast.makeText(EventLoaderActivity.this, R.string.ErrorUnableToLoadEvent, Toast.LENGTH_SHORT).show();
            finish();
        } else if (schemaChangeForceUpdate) {
            // A schema-change reload keeps the stored last version, catch-up-from and caught-up-through. The
            // normal load below passes null, 1 and null instead. In this branch loading stays
            // false, so a restore after rotation does not show the indeterminate spinner.
            getSessionId().refreshEventDetails(eventId, event.getIsPreview(), event.getPreviewCode(), event.getLastVersion(), true, true, event.getCatchUpFrom(), event.getCaughtUpThrough());
            Toast.makeText(EventLoaderActivity.this, R.string.EventLoaderIsForced, Toast.LENGTH_SHORT).show();
        } else if (event.getIsSelected() != null && event.getIsSelected() == true && event.getNavMenuItems() != null && event.getNavMenuItems().size() > 0) {
            loadingFinished = true;
            enterEvent();
        } else {
            loading = true;
            // Last version null, catch-up-from 1 and caught-up-through null ask for the details
            // from the start. EventLoadedReceiver handles broadcasts that carry this eventId.
            getSessionId().refreshEventDetails(eventId, event.getIsPreview(), event.getPreviewCode(), null, true, true, 1, null);
        }
    }

    // Enters the event once loading has finished.
    final void enterEvent() {
        if (loadingFinished) {
            // Save the participation choices the user changed before entering the event.
            if (socialParticipationPending && (directoryTouched || emailTouched || messagingTouched)) {
                saveParticipation();
                return;
            }

            // Flurry gets the event id and title under the Enter Event name.
            Map<String, String> params = new HashMap<>();
            params.put("eventID", String.valueOf(eventId));
            params.put("eventName", event.getTitle());
            FlurryAgent.logEvent("Enter Event", params);

            if (analytics != null && event != null) {
                // Custom dimensions 1 to 3 carry the event id, the organizer id and the session's
                // package name. They are set before the entry event is sent.
                analytics.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(eventId));
                analytics.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(String.valueOf(event.getOrganizerId())));
                analytics.set(com.google.analytics.tracking.android.Fields.customDimension(3), getSessionId().getPackageName());
                analytics.send(com.google.analytics.tracking.android.MapBuilder.createEvent("event", "entry", event.getTitle(), null).build());
            }

            // Add a selected tenant record for the event's organizer if there isn't one yet.
            Long tenant = event.getOrganizerId();
            // An event with no organizer id cannot be entered. The activity closes without marking
            // the event as selected.
            if (tenant == null) {
                Log.e("EventLoaderActivity", "TenantID was null, unable to load event");
                Toast.makeText(EventLoaderActivity.this, R.string.ErrorUnableToLoadEvent, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A selected-tenant row is inserted only when none exists for this organizer. An
                // existing row is left unchanged.
                Reminder2 selectedTenant = getSessionId().getDaoSession().getSelectedTenantDao().queryBuilder()
                        .where(SelectedTenantDao.Properties.TenantId.eq(tenant))
                        .unique();

                if (selectedTenant == null) {
                    selectedTenant = new Reminder2(tenant, true, new Date(), true);
                    getSessionId().getDaoSession().getSelectedTenantDao().insert(selectedTenant);
                }

                // Marking the event as selected is what lets a later loadEvent enter
                // directly instead of downloading again, provided tickets are present.
                event.setIsSelected(true);
                // The update has to happen before the event becomes current. Otherwise a later
                // loadEvent would see isSelected as false and download again.
                getSessionId().getDaoSession().getEventDao().update(event);

                // Make this the current event.
                getSessionId().setSelectedEvent(event);

                // Push tags are updated after setSelectedEvent, so they are based on the event
                // just selected.
                getSessionId().updatePushTags();

                // MainActivity receives the same EventID. finish() removes this loader screen from
                // the back stack.
                Intent nextIntent = new Intent(EventLoaderActivity.this, MainActivity.class);
                nextIntent.putExtra("EventID", eventId);
                startActivity(nextIntent);
                finish();
            }
        }
    }

    /**
     * An existing record gets only the touched switches copied into it. For example, a stored
     * record of directory true, email false and messaging true, with only email touched and turned
     * on, becomes true, true, true. A new record takes all three checked flags as they are,
     * whether touched or not.
     */
    private void saveParticipation() {
        try {
            Notification2 participation = getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                    .where(SocialParticipationDao.Properties.EventId.eq(event.getId()))
                    .unique();

            // If there is already a social participation record for this event, update it.  If the
            // record doesn't already exist we need to create one.
            if (participation != null) {
                // Only copy the settings of switches the user touched.
                if (directoryTouched) {
                    participation.setDirectoryOption(directoryChecked);
                }
                if (emailTouched) {
                    participation.setShowEmail(emailChecked);
                }
                if (messagingTouched) {
                    participation.setMessagingOption(messagingChecked);
                }
            } else {
                // The constructor order is event id, then directory, messaging and email.
                // Messaging comes before email here, unlike the order of the setters above.
                participation = new Notification2(
                        event.getId(),
                        null,
                        directoryChecked,
                        messagingChecked,
                        emailChecked,
                        new Date(),
                        null
                );
            }

            // Save the settings locally, then send them to the server.
            getSessionId().getDaoSession().getSocialParticipationDao().insertOrReplace(participation);

            // The push runs only after the local save succeeds. A duplicate-record exception skips
            // both the push and entry into the event.
            startSaveTask(participation);
        } catch (de.greenrobot.dao.DaoException nre) {
            Log.e("EventLoaderActivity", "Unable to set directory preference: SocialParticipation record was not unique. Deleting all SocialParticipation records for this event.");
            getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                    .where(SocialParticipationDao.Properties.EventId.eq(event.getId()))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Any save requested while a push is still running is dropped. Its values are already stored
     * locally by the caller, but they will not be pushed by this call.
     */
    private void startSaveTask(Notification2 participation) {
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask = new SaveParticipationTask(this, participation);
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it on the default
            // serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called when a details broadcast arrives for a user with credentials. It brings the approval
     * icon and untouched switches in line with the stored record, while switches the user already
     * changed keep their values.
     */
    private void refreshParticipationSwitches() {
        try {
            Notification2 matchingDirectoryRecord = getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                    .where(SocialParticipationDao.Properties.EventId.eq(event.getId()))
                    .unique();

            if (matchingDirectoryRecord != null) {
                socialParticipationImage.setImageResource((matchingDirectoryRecord.getIsApproved() != null && matchingDirectoryRecord.getIsApproved())
                        ? R.drawable.profile_progress_done
                        : R.drawable.profile_progress_incomplete);

                // If the user has not touched the directory switch yet, we need to make sure it is still set properly.
                if (!directoryTouched) {
                    directorySwitch.setCheckedWithoutNotify(matchingDirectoryRecord.getDirectoryOption() != null && matchingDirectoryRecord.getDirectoryOption());
                } else {
                    Log.v("EventLoaderActivity", "Directory switch has been touched by the user, so leaving it alone");
                }

                // If the user has not touched the show email switch yet, we need to make sure it is still set properly.
                if (!emailTouched) {
                    showEmailSwitch.setCheckedWithoutNotify(matchingDirectoryRecord.getShowEmail() != null && matchingDirectoryRecord.getShowEmail());
                } else {
                    Log.v("EventLoaderActivity", "Email privacy switch has been touched by the user, so leaving it alone");
                }

                // If the user has not touched the messaging switch yet, we need to make sure it is still set properly.
                if (!messagingTouched) {
                    messagingSwitch.setCheckedWithoutNotify(matchingDirectoryRecord.getMessagingOption() != null && matchingDirectoryRecord.getMessagingOption());
                } else {
                    Log.v("EventLoaderActivity", "Messaging switch has been touched by the user, so leaving it alone");
                }
            } else {
                // A missing record leaves the icon and the switches exactly as they were.
                Log.e("EventLoaderActivity", "Unable to set social participation preferences: no SocialParticipation record exists.");
            }
        } catch (de.greenrobot.dao.DaoException nre) {
            Log.e("EventLoaderActivity", "Unable to set directory preference: SocialParticipation record was not unique. Deleting all SocialParticipation records for this event.");
            getSessionId().getDaoSession().getSocialParticipationDao().queryBuilder()
                    .where(SocialParticipationDao.Properties.EventId.eq(event.getId()))
                    .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    private void showLoadingComplete() {
        // Setting this first means a pause after this point no longer rolls the stored event back,
        // and enterEvent is allowed to run.
        loadingFinished = true;

        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(100);

        loadingLabel.setText(R.string.EventLoaderComplete);

        continueButton.setVisibility(View.VISIBLE);

        // The continue button starts 100dp below its place, converted to pixels, and slides up to
        // 0 over 750 ms.
        float startingYPos = CommonTools.dipToPixels(this, 100);
        continueButton.setTranslationY(startingYPos);
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(continueButton, View.TRANSLATION_Y, startingYPos, 0);
        slideIn.setInterpolator(new FastOutSlowInInterpolator());
        slideIn.setDuration(750);
        slideIn.start();
    }

    /**
     * Broadcasts for other event ids are ignored. Success with EventDetailsLoaded only refreshes
     * the switches. Success without it marks loading complete. A failure is handled only while
     * loading has not finished, and its handling depends on the Reason extra.
     */
    public class EventLoadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra("EventID", 0) == eventId) {
                if (intent.getBooleanExtra("Success", false)) {
                    // For example, a broadcast with Success true and EventDetailsLoaded true
                    // leaves the spinner running, while one with Success true alone shows the
                    // continue button.
                    if (intent.getBooleanExtra("EventDetailsLoaded", false)) {
                        // Refresh the participation switches for a logged-in user.
                        AccountManager accountManager = AccountManager.getInstance();
                        if (accountManager.hasCredentials(EventLoaderActivity.this)) {
                            refreshParticipationSwitches();
                        }
                    } else {
                        showLoadingComplete();
                    }
                } else if (!loadingFinished) {
                    String reason = intent.getStringExtra("Reason");

                    // A LoginRequired failure opens AccountSalesPitchActivity with the
                    // RestrictedEvent message and closes this screen.
                    if (reason != null && reason.equals("LoginRequired")) {
                        // The event requires the user to log in.
                        Intent nextIntent = new Intent(EventLoaderActivity.this, AccountSalesPitchActivity.class);
                        nextIntent.putExtra("LoginMessage", "RestrictedEvent");
                        startActivity(nextIntent);
                        finish();
                    } else if (reason != null && reason.equals("AuthFailed")) {
                        // Send the user to the event's authentication screen.
                        if (event.getAuthentication() != null && event.getAuthentication().equalsIgnoreCase("External")) {
                            Intent nextIntent = new Intent(EventLoaderActivity.this, EventAuthExternalActivity.class);
                            nextIntent.putExtra("EventID", eventId);
                            startActivity(nextIntent);
                            finish();
                        } else if (event.getAuthentication() != null && !event.getAuthentication().equals("null")) {
                            Intent nextIntent = new Intent(EventLoaderActivity.this, EventAuthAddEmailActivity.class);

                            AccountManager accountManager = AccountManager.getInstance();
                            if (accountManager.hasCredentials(context)) {
                                UserProfile user = accountManager.getProfile(context);
                                // The address is passed only when the user has credentials, a
                                // profile, a non-empty email and that email is not verified.
                                if (user != null && !TextUtils.isEmpty(user.getEmailAddress()) && !accountManager.isEmailVerified(user.getEmailAddress())) {
                                    nextIntent.putExtra("EmailAddress", user.getEmailAddress());
                                }
                            }

                            nextIntent.putExtra("EventID", eventId);
                            startActivity(nextIntent);
                            finish();
                        }
                    } else {
                        Log.e("EventLoaderActivity", "Event details download failed");
                        // A generic failure empties the progress bar, turns the label opaque red,
                        // shows the retry button and keeps the screen open.
                        progressBar.setIndeterminate(false);
                        progressBar.setMax(100);
                        progressBar.setProgress(0);
                        loadingLabel.setTextColor(0xFFFF0000);
                        Toast.makeText(EventLoaderActivity.this, R.string.ErrorUnableToLoadEvent, Toast.LENGTH_LONG).show();
                        loadingLabel.setText(R.string.EventLoaderFailed);
                        retryButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Pushes one participation record to the server while a loading dialog is shown. It works with
     * the record given to the constructor and ignores the execute varargs.
     */
    private class SaveParticipationTask extends AsyncTask<Notification2, Void, ApiResponse2> {
        private Context context;
        private Notification2 participation = null;

        public SaveParticipationTask(Context context, Notification2 participation) {
            this.context = context;
            this.participation = participation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown under the tag that onPostExecute uses to find and remove it.
            LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(EventLoaderActivity.this.getString(R.string.DialogMessageSavingParticipation));
            loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Notification2... notifications) {
            AccountManager accountManager = AccountManager.getInstance();

            return accountManager.pushSocialParticipation(
                    context,
                    participation.getEventId(),
                    participation.getDirectoryOption(),
                    participation.getMessagingOption(),
                    participation.getShowEmail() != null ? participation.getShowEmail() : false,
                    participation.getVersion()
            );
        }

        @Override
        protected void onPostExecute(ApiResponse2 apiResponse2) {
            super.onPostExecute(apiResponse2);

            LoadingDialogFragment loadingDialog = (LoadingDialogFragment)getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if (loadingDialog != null && loadingDialog.getActivity() != null) {
                // commitAllowingStateLoss lets the dialog be removed even after the activity has
                // saved its state.
                getSupportFragmentManager().beginTransaction().remove(loadingDialog).commitAllowingStateLoss();
            }

            // Clearing socialParticipationPending first is what lets this enterEvent call pass its
            // save check and go on into the event.
            if (apiResponse2.success) {
                socialParticipationPending = false;

                enterEvent();
            } else {
                try {
                    String message;

                    // Status codes -999 and -996 each get their own message. Any other code shows
                    // the generic failed-to-save text.
                    switch (apiResponse2.statusCode) {
                        case -999:
                            message = getString(R.string.ErrorUnableToConnectFatalShort);
                            break;
                        case -996:
                            message = getString(R.string.ErrorPermissionDeniedInternet);
                            break;
                        default:
                            message = getString(R.string.ErrorFailedToSave);
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.e("EventLoaderActivity", "Unable to show error message: " + ex.getMessage());
                }
            }
        }
    }
}
