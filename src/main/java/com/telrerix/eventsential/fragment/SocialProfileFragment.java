/*
 * Shows one attendee's details for the selected event. It combines a social profile found by user
 * ID with a roster record found by contact ID or by email, and offers messaging, favoriting,
 * muting and adding the person to the device contacts. onCreate reads the IDs, onCreateView binds
 * the views, and onActivityCreated tints the icons with the event's branding color. onResume then
 * loads the participation record and calls refreshProfile, which clears and refills the shared
 * fields that the click listeners, options menu and contact intent read later. A receiver
 * registered between onResume and onPause repeats the refresh on a matching directory broadcast,
 * and an AsyncTask pulls the approval status again on request.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.Attendee;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dialogs.ConfirmCallback;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.Details;
import com.telrerix.eventsential.dao.SocialExternalIdentityDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.util.AvatarLayout;

import java.util.List;

import de.greenrobot.dao.query.WhereCondition;

/**
 * Extends BaseFragment, whose getAppManager() supplies the selected event, the DAO session and the
 * network check used by every method here.
 */
public class SocialProfileFragment extends BaseFragment {
    private static final String TAG = "SocialProfileFragment";
    /* member variables */
    private String contactId = null;
    /**
     * User ID from the "UserID" argument or setProfileIds; it selects the social profile, its
     * external identities, the message recipient and the mute target.
     */
    String userId = null;
    /**
     * Address that links the two records and keys favorites and the own-profile check; the social
     * profile's address wins, else the roster record's. Empty means no favorite item and no
     * refresh on broadcasts.
     */
    private String email = null;
    /**
     * Social profile row (typed "Profile", or untyped) for userId in the selected event; null when
     * no row matched or userId is empty.
     */
    Session profile = null;
    /**
     * Roster row found by contactId, or by email when that gave nothing; null hides the roster
     * section.
     */
    private Session rosterProfile = null;
    /**
     * Participation record for the selected event, reloaded in onResume and after a successful
     * approval check; messaging is allowed only when its approved flag is TRUE.
     */
    Notification2 participation = null;
    /**
     * Assigned in onCreateOptionsMenu; while it is null, updateMenuItems returns at once and
     * setMuted changes only the card.
     */
    private Menu optionsMenu = null;
    /**
     * Reused across refreshes: cleared at the start of each refreshProfile and turned into notes
     * at its end.
     */
    private StringBuilder notesBuilder = null;
    /**
     * Contact fields handed to the add-contact intent; social profile values are set first and
     * roster values fill only those still empty.
     */
    private String fullName = null;
    private String jobTitle = null;
    private String company = null;
    private String emailAddress = null;
    private String phoneNumber = null;
    /**
     * Text built from websites and custom roster fields, passed as the contact's notes.
     */
    private String notes = null;
    /**
     * Created once in onCreate; registered only between onResume and onPause.
     */
    private ProfileUpdateReceiver muteReceiver = null;
    /**
     * Most recent approval check; kept so a second check is not started while this one runs.
     */
    private ApprovalStatusTask approvalTask;

    /**
     * True whenever a new layout has been inflated; onResume refreshes only while it is set and
     * then clears it.
     */
    private boolean needsRefresh = true;
    /* the toolbar title the send-message form replaces, shown again when the profile returns */
    private CharSequence title = null;
    /**
     * Whether the viewer is looking at their own profile; recomputed at the end of each refresh
     * and read by updateMenuItems.
     */
    private boolean isOwnProfile = false;
    /**
     * Reset to true on each refresh with a profile and set false only when the profile's
     * ShowInDirectory is TRUE; the bio and contact block runs only when it is false.
     */
    private boolean showDetails = true;

    /* The scroll view for the layout */
    private ScrollView scrollView;

    /* layout objects */
    private TextView profileNameView;
    private TextView profileTitleView;
    private TextView profileCompanyView;
    private TextView profileBioView;
    TextView profileEmailView;
    TextView profilePhoneView;
    TextView profileWebsiteView;
    private TextView contactInfoHeader;

    /**
     * Roster section views, filled from rosterProfile and hidden as a group when it is null.
     */
    private TextView rosterNameView;
    private TextView rosterTitleView;
    private TextView rosterCompanyView;
    TextView rosterEmailView;
    TextView rosterPhoneView;
    TextView rosterWebView;
    private TextView rosterCustom1View;
    private TextView rosterCustom1LabelView;
    private TextView rosterCustom2View;
    private TextView rosterCustom2LabelView;
    private TextView rosterHeaderView;

    /**
     * Action rows whose left icons are set in onActivityCreated; only sendMessageView gets a click
     * listener here.
     */
    private TextView sendMessageView;
    private TextView likedItemsView;
    private TextView postsView;

    /**
     * Icon views; each tinted drawable is shared by the matching profile and roster icon.
     */
    private ImageView profileEmailIconView;
    private ImageView profilePhoneIconView;
    private ImageView profileWebIconView;
    private ImageView rosterEmailIconView;
    private ImageView rosterPhoneIconView;
    private ImageView rosterWebIconView;
    
    /**
     * Avatars for the two sections; both take the favorite flag when it is toggled from the menu.
     */
    private AvatarLayout profileAvatar;
    private AvatarLayout rosterAvatar;
    
    /**
     * Clickable rows, each hidden when its value is empty and otherwise given a listener that
     * starts an intent.
     */
    private RelativeLayout profileEmailContainer;
    private RelativeLayout profilePhoneContainer;
    private RelativeLayout profileWebsiteContainer;
    private RelativeLayout rosterEmailContainer;
    private RelativeLayout rosterPhoneContainer;
    private RelativeLayout rosterWebsiteContainer;
    
    private LinearLayout outerContainer;
    private LinearLayout contactInfoContainer;
    private LinearLayout rosterSection;
    private LinearLayout headerContainer;
    private LinearLayout externalIdentitiesContainer;
    private LinearLayout rosterCustom1Container;
    private LinearLayout rosterCustom2Container;

    /**
     * Shown while this user is muted; tapping it offers to unmute.
     */
    private CardView mutedCard;
    
    /* drawables */
    private Drawable messageDrawable;
    /**
     * Loaded and tinted with the event's branding color in onActivityCreated, before any refresh
     * uses them.
     */
    private Drawable likesDrawable;
    private Drawable postsDrawable;
    private Drawable phoneDrawable;
    private Drawable websiteDrawable;
    private Drawable emailDrawable;
    private Drawable twitterDrawable;
    private Drawable facebookDrawable;
    private Drawable higherLogicDrawable;
    private Drawable linkedInDrawable;

    /**
     * Pixel sizes read from dimension resources and truncated to int, passed to both avatars.
     */
    private int photoSize;
    private int initialsTextSize;

    /* Google Analytics */
    private com.google.analytics.tracking.android.Tracker session;

    /**
     * Reads the roster contact ID from the "id" argument and the social user ID from "UserID";
     * without arguments both stay null and a refresh shows neither section. setHasOptionsMenu
     * makes the host call onCreateOptionsMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            contactId = arguments.getString("id");
            userId = arguments.getString("UserID");
        }

        /* create receiver so we can refresh when the directory is updated */
        muteReceiver = new ProfileUpdateReceiver();
    }

    /**
     * Inflates the layout and caches every child view; the IDs must exist in
     * fragment_socialprofile, since a missing one leaves its field null and later calls on it
     * fail.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (container == null) {
            /* We have a null container, which means we're being called as part of the activity restore
             * process and we can't use the layout's LayoutParams, so just return a generic View.
             */
            return new View(getActivity());
        }

        /* Otherwise, inflate the layout for this fragment and find all child views by ID */
        View rootView = inflater.inflate(R.layout.fragment_socialprofile, container, false);
        // A fresh layout holds no data, so the next onResume must fill it even if nothing in the
        // database changed.
        needsRefresh = true;
        // title stays non-null after the first send-message tap, so each later rebuild of this
        // view sets the toolbar title back to that saved value.
        if (title != null) {
            ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(title);
        }
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        outerContainer = (LinearLayout)rootView.findViewById(R.id.outerContainer);
        mutedCard = (CardView)rootView.findViewById(R.id.mutedCard);
        sendMessageView = (TextView)rootView.findViewById(R.id.sendMessage);
        likedItemsView = (TextView)rootView.findViewById(R.id.likedItems);
        postsView = (TextView)rootView.findViewById(R.id.posts);
        headerContainer = (LinearLayout)rootView.findViewById(R.id.headerContainer);
        externalIdentitiesContainer = (LinearLayout)rootView.findViewById(R.id.externalIdentitiesContainer);
        contactInfoContainer = (LinearLayout)rootView.findViewById(R.id.contactInfoContainer);
        contactInfoHeader = (TextView) rootView.findViewById(R.id.contactInfoHeader);
        profileAvatar = (AvatarLayout)rootView.findViewById(R.id.profileAvatar);
        profileNameView = (TextView)rootView.findViewById(R.id.profileName);
        profileTitleView = (TextView)rootView.findViewById(R.id.profileTitle);
        profileCompanyView = (TextView)rootView.findViewById(R.id.profileCompany);
        profileBioView = (TextView)rootView.findViewById(R.id.profileBio);
        profileEmailView = (TextView)rootView.findViewById(R.id.profileEmail);
        profilePhoneView = (TextView)rootView.findViewById(R.id.profilePhone);
        profileWebsiteView = (TextView)rootView.findViewById(R.id.profileWebsite);
        profileEmailIconView = (ImageView)rootView.findViewById(R.id.profileEmailIcon);
        profilePhoneIconView = (ImageView)rootView.findViewById(R.id.profilePhoneIcon);
        profileWebIconView = (ImageView)rootView.findViewById(R.id.profileWebIcon);
        profileEmailContainer = (RelativeLayout) rootView.findViewById(R.id.profileEmailContainer);
        profilePhoneContainer = (RelativeLayout) rootView.findViewById(R.id.profilePhoneContainer);
        profileWebsiteContainer = (RelativeLayout) rootView.findViewById(R.id.profileWebsiteContainer);
        rosterSection = (LinearLayout)rootView.findViewById(R.id.rosterSection);
        rosterHeaderView = (TextView)rootView.findViewById(R.id.rosterHeader);
        rosterAvatar = (AvatarLayout)rootView.findViewById(R.id.rosterAvatar);
        rosterNameView = (TextView)rootView.findViewById(R.id.rosterName);
        rosterTitleView = (TextView)rootView.findViewById(R.id.rosterTitle);
        rosterCompanyView = (TextView)rootView.findViewById(R.id.rosterCompany);
        rosterEmailView = (TextView)rootView.findViewById(R.id.rosterEmail);
        rosterPhoneView = (TextView)rootView.findViewById(R.id.rosterPhone);
        rosterWebView = (TextView)rootView.findViewById(R.id.rosterWeb);
        rosterCustom1View = (TextView)rootView.findViewById(R.id.rosterCustom1);
        rosterCustom1LabelView = (TextView) rootView.findViewById(R.id.rosterCustom1Label);
        rosterCustom2View = (TextView)rootView.findViewById(R.id.rosterCustom2);
        rosterCustom2LabelView = (TextView) rootView.findViewById(R.id.rosterCustom2Label);
        rosterEmailIconView = (ImageView)rootView.findViewById(R.id.rosterEmailIcon);
        rosterPhoneIconView = (ImageView)rootView.findViewById(R.id.rosterPhoneIcon);
        rosterWebIconView = (ImageView)rootView.findViewById(R.id.rosterWebIcon);
        rosterEmailContainer = (RelativeLayout) rootView.findViewById(R.id.rosterEmailContainer);
        rosterPhoneContainer = (RelativeLayout) rootView.findViewById(R.id.rosterPhoneContainer);
        rosterWebsiteContainer = (RelativeLayout) rootView.findViewById(R.id.rosterWebsiteContainer);
        rosterCustom1Container = (LinearLayout) rootView.findViewById(R.id.rosterCustom1Container);
        rosterCustom2Container = (LinearLayout) rootView.findViewById(R.id.rosterCustom2Container);

        return rootView;
    }

    /**
     * Loads the icon drawables, tints each one with the selected event's branding color, and sets
     * them on the action rows and contact icons. It runs after onCreateView, so the view fields
     * are already bound unless the placeholder was returned.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        messageDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_message);
        likesDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_likes);
        postsDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_posts);
        phoneDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_phone);
        websiteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_website);
        emailDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_email);
        twitterDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_twitter);
        facebookDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_facebook);
        higherLogicDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_higherlogic);
        linkedInDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_linkedin);

        // getDimension converts the resource to pixels for the current screen density; the cast
        // drops any fraction.
        photoSize = (int)getResources().getDimension(R.dimen.detail_photo_size);
        initialsTextSize = (int)getResources().getDimension(R.dimen.detail_initials_text_size);

        // SRC_ATOP draws the color only over the drawable's opaque pixels, so each icon keeps its
        // shape and takes the branding color.
        int themeColor = getAppManager().getSelectedEvent().getBrandingColor();
        messageDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        likesDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        postsDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        phoneDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        websiteDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        emailDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        twitterDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        facebookDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        higherLogicDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        linkedInDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

        // sendMessageView is null when onCreateView returned the placeholder View for a null
        // container; the calls below would then fail, so they are skipped.
        if (sendMessageView == null) {
            return;
        }
        sendMessageView.setCompoundDrawablesWithIntrinsicBounds(messageDrawable, null, null, null);
        likedItemsView.setCompoundDrawablesWithIntrinsicBounds(likesDrawable, null, null, null);
        postsView.setCompoundDrawablesWithIntrinsicBounds(postsDrawable, null, null, null);

        // The same drawable object is set on both the profile and the roster icon.
        profilePhoneIconView.setImageDrawable(phoneDrawable);
        rosterPhoneIconView.setImageDrawable(phoneDrawable);

        profileWebIconView.setImageDrawable(websiteDrawable);
        rosterWebIconView.setImageDrawable(websiteDrawable);

        profileEmailIconView.setImageDrawable(emailDrawable);
        rosterEmailIconView.setImageDrawable(emailDrawable);
    }

    /**
     * Registers the receiver, reloads the participation record and refreshes the screen once per
     * new layout.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* register a broadcast receiver */
        getActivity().registerReceiver(muteReceiver, new IntentFilter("RD_Palermo_Directory"));

        /* get the appropriate Social Participation record */
        participation = null;
        // greenDAO's unique() throws when more than one row matches; that is caught and logged
        // here, leaving participation null. With no match it simply returns null.
        try {
            // The empty array fills where()'s varargs, so the query filters on the event ID alone.
            WhereCondition[] conditions = new WhereCondition[0];
            participation = getAppManager().getDaoSession().getSocialParticipationDao().queryBuilder()
                        .where(SocialParticipationDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), conditions)
                        .unique();
        } catch (Exception e) {
            Log.e(TAG, "Social participation record was not unique!");
        }

        /* only refresh the view if we've got new data */
        if (needsRefresh) {
            // Runs only after onCreateView; resuming with the same views skips it, and a broadcast
            // sent while paused is not received because the receiver is unregistered then.
            refreshProfile();
            needsRefresh = false;
        }
    }

    /**
     * Unregisters the receiver added in onResume; Android throws IllegalArgumentException for a
     * receiver that is not registered, so the two calls must stay paired.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(muteReceiver);
        super.onPause();
    }

    /**
     * Rebuilds the whole screen from the database. It finds the social profile and the roster
     * record, fills or hides each section, collects the contact fields and notes for the
     * add-contact intent, decides whether this is the viewer's own profile, and updates the menu.
     * Called from onResume, from the receiver, and by outside callers after setProfileIds.
     */
    public void refreshProfile() {
        // externalIdentitiesContainer is null before onCreateView runs and when the placeholder
        // View was returned, so there is nothing to fill.
        if (getActivity() == null || externalIdentitiesContainer == null) {
            return;
        }
        Event3 event = getAppManager().getSelectedEvent();
        if (event == null) {
            return;
        }

        // Every derived field is cleared first, so a refresh for another person keeps nothing from
        // the previous one.
        profile = null;
        rosterProfile = null;
        notes = null;
        phoneNumber = null;
        emailAddress= null;
        company = null;
        jobTitle = null;
        fullName = null;
        email = null;

        // Identity rows added by the last refresh are removed before new ones are inflated, so
        // repeated refreshes do not stack duplicates.
        externalIdentitiesContainer.removeAllViews();
        if(notesBuilder == null) {
            /* create the string builder if we don't already have it */
            notesBuilder = new StringBuilder();
        }
        else {
            /* if we already have a buffer, just clear it */
            notesBuilder.setLength(0);
        }

        SocialProfileDao dao = getAppManager().getDaoSession().getSocialProfileDao();

        // Only a non-empty userId selects a social profile; with an empty userId, profile stays
        // null and the header and contact sections are hidden.
        if(!TextUtils.isEmpty(userId)) {
            profile = (Session) dao.queryBuilder()
                    .where(SocialProfileDao.Properties.EventId.eq(event.getId()),
                            SocialProfileDao.Properties.Type.eq("Profile"),
                            SocialProfileDao.Properties.UserId.eq(userId))
                    .unique();

            if(profile == null) {
                /* if we didn't find a profile with the expected type, look for one without a type and the expected user ID */
                profile = (Session) dao.queryBuilder()
                        .where(SocialProfileDao.Properties.EventId.eq(event.getId()),
                                SocialProfileDao.Properties.Type.isNull(),
                                SocialProfileDao.Properties.UserId.eq(userId))
                        .unique();
            }

            // The social profile's address takes priority as email; the roster step below fills
            // email only while it is still empty.
            if (profile != null && !TextUtils.isEmpty(profile.getEmailAddress())) {
                email = profile.getEmailAddress();
            }
        }
        // The roster row is matched on its own row ID, so contactId must be a roster ID, not a
        // user ID.
        if(!TextUtils.isEmpty(contactId)) {
            rosterProfile = (Session) dao.queryBuilder()
                    .where(SocialProfileDao.Properties.EventId.eq(event.getId()),
                            SocialProfileDao.Properties.Type.eq("Roster"),
                            SocialProfileDao.Properties.Id.eq(contactId))
                    .unique();

            if(TextUtils.isEmpty(email) && rosterProfile != null && !TextUtils.isEmpty(rosterProfile.getEmailAddress())) {
                email = rosterProfile.getEmailAddress();
            }
        }

        // With no roster row from contactId, the roster record is found through the email; opening
        // with only a userId whose profile has an address also shows the roster row with that same
        // address.
        if(rosterProfile == null && !TextUtils.isEmpty(email)) {
            rosterProfile = (Session) dao.queryBuilder()
                    .where(SocialProfileDao.Properties.EventId.eq(event.getId()),
                            SocialProfileDao.Properties.Type.eq("Roster"),
                            SocialProfileDao.Properties.EmailAddress.eq(email))
                    .unique();
        }

        if (profile != null) {

            /* Check the visibility flag for the profile fields */
            showDetails = true;
            // Only a ShowInDirectory of TRUE sets showDetails false; null and FALSE leave it true,
            // and the bio and contact block further down then runs only in the TRUE case.
            if (profile.getShowInDirectory() != null && profile.getShowInDirectory()) {
                showDetails = false;
            }

            /* make the header container visible again */
            headerContainer.setVisibility(View.VISIBLE);

            // The favorite flag is looked up by email, which may come from the roster record when
            // the profile itself has no address.
            profileAvatar.setAvatarUrlAndName(profile.getPictureUrl(),
                    profile.getGivenName(),
                    profile.getFamilyName(),
                    photoSize,
                    initialsTextSize,
                    AccountManager.getInstance().isFavoritePerson(email));

            // Both names must be non-empty: given "Ann" and family "Lee" give "Ann Lee", while a
            // missing family name hides the view and leaves fullName for the roster to fill.
            if (!TextUtils.isEmpty(profile.getGivenName()) && !TextUtils.isEmpty(profile.getFamilyName())) {
                String name = profile.getGivenName() + " " + profile.getFamilyName();
                profileNameView.setText(name);
                profileNameView.setVisibility(View.VISIBLE);

                /* set the full name to be included when adding a contact */
                fullName = name;
            }
            else {
                profileNameView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(profile.getTitle())) {
                profileTitleView.setText(profile.getTitle());
                profileTitleView.setVisibility(View.VISIBLE);

                /* set the job title to be included when adding a contact */
                jobTitle = profile.getTitle();
            }
            else {
                profileTitleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(profile.getOrganization())) {
                profileCompanyView.setText(profile.getOrganization());
                profileCompanyView.setVisibility(View.VISIBLE);

                /* set the company name to be included when adding a contact */
                company = profile.getOrganization();
            }
            else {
                profileCompanyView.setVisibility(View.GONE);
            }

            /* check the access flags to see if we should hide the ability to send message */
            if (profile.getMessagingOption() != null && !profile.getMessagingOption()) {
                // A null messaging option counts as allowed; only an explicit FALSE hides the row.
                sendMessageView.setVisibility(View.GONE);
            }
            else {
                /* show the message option and set the listener */
                sendMessageView.setVisibility(View.VISIBLE);
                // Approval is checked when the row is tapped, against the participation field, so
                // a record loaded later by onResume or by the approval task takes effect without a
                // refresh.
                sendMessageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (participation == null || participation.getIsApproved() == null || !participation.getIsApproved()) {
                            /* messaging is only available once the user has been approved */
                            showUnapprovedDialog();
                            return;
                        }
                        // The recipient is userId as it stands at tap time, and the event ID is
                        // read again from the selected event.
                        Fragment sendMessageFragment = new SendMessageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("eventId", getAppManager().getSelectedEvent().getId());
                        bundle.putString("recipientId", userId);
                        sendMessageFragment.setArguments(bundle);
                        // The current toolbar title is saved in title before being replaced, so
                        // onCreateView can restore it when this fragment's view is rebuilt.
                        Toolbar toolbar = ((Toolbar) getActivity().findViewById(R.id.toolbar));
                        title = toolbar.getTitle();
                        toolbar.setTitle(getString(R.string.SendMessageFragmentTitle));
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.slide_fragment_left_in, R.anim.slide_fragment_left_out,
                                        R.anim.slide_fragment_left_in, R.anim.slide_fragment_left_out);
                        // On Jelly Bean (API 16) and newer the replacement goes on the back stack;
                        // older versions replace without a back stack entry.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ft.addToBackStack(null);
                        }
                        // Replacing the content of fragmentStub destroys this fragment's view;
                        // while on the back stack the instance and its fields, including title,
                        // are kept, and popping it runs onCreateView again.
                        ft.replace(R.id.fragmentStub, sendMessageFragment, "SendMessageFragment").commit();
                    }
                });
            }

            /* set the onClick listener for the muted cardView */
            mutedCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnmuteDialog();
                }
            });

            /* check to see if this person has been muted */
            if (AccountManager.getInstance().isUserMuted(profile.getUserId())) {
                // The card follows AccountManager's mute state for the profile's user ID, which
                // equals userId because the lookup matched on it.
                mutedCard.setVisibility(View.VISIBLE);
            }
            else {
                mutedCard.setVisibility(View.GONE);
            }

            /* the details are only shown once the visibility flag has been seen */
            if (!showDetails) {
                // An empty bio and the literal text "null" both hide the view; other text is
                // parsed as HTML, so markup in the bio is rendered rather than shown.
                if (!TextUtils.isEmpty(profile.getBio()) && !profile.getBio().equals("null")) {
                    profileBioView.setText(Html.fromHtml(profile.getBio()));
                    profileBioView.setVisibility(View.VISIBLE);
                } else {
                    profileBioView.setVisibility(View.GONE);
                }

                /* track whether we get any contact info */
                boolean hasContactInfo = false;

                // Email shows only when hideEmail is explicitly FALSE; null counts as hidden here,
                // unlike the messaging option, where null counts as allowed.
                if (profile.getHideEmail() != null && !profile.getHideEmail() && !TextUtils.isEmpty(profile.getEmailAddress())) {
                    profileEmailView.setText(profile.getEmailAddress());
                    profileEmailContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The address comes from the email field at tap time, which holds this
                            // profile's address because the profile's address takes priority.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            emailIntent.setType("text/plain");
                            // createChooser always shows the app picker with this title instead of
                            // opening a default email app.
                            startActivity(Intent.createChooser(emailIntent, getString(R.string.dialog_title_select_application)));
                        }
                    });
                    profileEmailContainer.setVisibility(View.VISIBLE);
                    hasContactInfo = true;

                    /* set the email address to be included when adding a contact */
                    emailAddress = profile.getEmailAddress();
                } else {
                    profileEmailContainer.setVisibility(View.GONE);
                }

                // Unlike email, the phone has no hide flag; any non-empty number is shown.
                if (!TextUtils.isEmpty(profile.getPhoneNumber())) {
                    profilePhoneView.setText(profile.getPhoneNumber());
                    profilePhoneContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number filled in and needs no
                            // call permission. The number is the phoneNumber field at tap time,
                            // which is set to this profile's number just below.
                            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                            phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
                            startActivity(phoneIntent);
                        }
                    });
                    profilePhoneContainer.setVisibility(View.VISIBLE);
                    hasContactInfo = true;

                    /* set the phone number to be included when adding a contact */
                    phoneNumber = profile.getPhoneNumber();
                } else {
                    profilePhoneContainer.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(profile.getWebsiteUrl())) {
                    profileWebsiteView.setText(profile.getWebsiteUrl());
                    profileWebsiteContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri url = Uri.parse(profile.getWebsiteUrl());
                            if (url.getScheme() == null || !url.getScheme().contains("http")) {
                                /* add the HTTP prefix if it wasn't included in the URL */
                                url = Uri.parse("http://" + profile.getWebsiteUrl());
                            }
                            Intent profileWebsiteIntent = new Intent(Intent.ACTION_VIEW, url);
                            startActivity(profileWebsiteIntent);
                        }
                    });
                    profileWebsiteContainer.setVisibility(View.VISIBLE);
                    hasContactInfo = true;

                    /* add the website to the notes */
                    notesBuilder.append(profile.getWebsiteUrl()).append("\n");
                } else {
                    profileWebsiteContainer.setVisibility(View.GONE);
                }

                /* add the user's external identities (social accounts) */
                List<Attendee> externalIdentities = getAppManager().getDaoSession().getSocialExternalIdentityDao().queryBuilder()
                        .where(SocialExternalIdentityDao.Properties.UserId.eq(userId),
                                SocialExternalIdentityDao.Properties.EventId.eq(event.getId()))
                        .orderDesc(SocialExternalIdentityDao.Properties.Provider)
                        .orderAsc(SocialExternalIdentityDao.Properties.Name)
                        .list();

                // Identities are sorted by provider descending, then name ascending; any non-empty
                // list shows the container, even for rows with an unrecognized source.
                if (externalIdentities.size() > 0) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // identity is final so the click listeners created inside the loop can read
                    // it.
                    for (final Attendee identity : externalIdentities) {
                        // Inflated with headerContainer as parent only for layout params, not
                        // attached; the row is added to externalIdentitiesContainer below.
                        RelativeLayout identityContainer = (RelativeLayout) inflater.inflate(R.layout.listitem_socialprofile_item, headerContainer, false);
                        ImageView icon = (ImageView) identityContainer.findViewById(R.id.icon);
                        TextView header = (TextView) identityContainer.findViewById(R.id.header);
                        TextView identityUrl = (TextView) identityContainer.findViewById(R.id.text);

                        header.setText(identity.getName());
                        identityUrl.setText(identity.getValue());

                        if (identity.getSource() != null) {

                            if (identity.getSource().equalsIgnoreCase("HigherLogic")) {
                                icon.setImageDrawable(higherLogicDrawable);
                                // The first recognized source gets a ProfileClickListener3 built
                                // with this fragment instead of an inline URL handler.
                                identityContainer.setOnClickListener(new ProfileClickListener3(SocialProfileFragment.this));
                            } else if (identity.getSource().equalsIgnoreCase("Twitter")) {
                                icon.setImageDrawable(twitterDrawable);
                                identityContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The same scheme rule as the website row, applied to the
                                        // identity's URL at tap time.
                                        Uri url = Uri.parse(identity.getUrl());
                                        if (url.getScheme() == null || !url.getScheme().contains("http")) {
                                            /* add the HTTP prefix if it wasn't included in the URL */
                                            url = Uri.parse("http://" + identity.getUrl());
                                        }
                                        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, url);
                                        startActivity(twitterIntent);
                                    }
                                });
                            } else if (identity.getSource().equalsIgnoreCase("Facebook")) {
                                icon.setImageDrawable(facebookDrawable);
                                identityContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri url = Uri.parse(identity.getUrl());
                                        if (url.getScheme() == null || !url.getScheme().contains("http")) {
                                            /* add the HTTP prefix if it wasn't included in the URL */
                                            url = Uri.parse("http://" + identity.getUrl());
                                        }
                                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, url);
                                        startActivity(facebookIntent);
                                    }
                                });
                            } else if (identity.getSource().equalsIgnoreCase("LinkedIn")) {
                                icon.setImageDrawable(linkedInDrawable);
                                identityContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri url = Uri.parse(identity.getUrl());
                                        if (url.getScheme() == null || !url.getScheme().contains("http")) {
                                            /* add the HTTP prefix if it wasn't included in the URL */
                                            url = Uri.parse("http://" + identity.getUrl());
                                        }
                                        Intent linkedInIntent = new Intent(Intent.ACTION_VIEW, url);
                                        startActivity(linkedInIntent);
                                    }
                                });
                            }

                            // Any non-null source makes the icon visible; an unrecognized source
                            // gets no drawable or listener set here.
                            icon.setVisibility(View.VISIBLE);
                        }
                        else icon.setVisibility(View.INVISIBLE);

                        // Focusable lets the row be reached and activated without touch, such as
                        // by keyboard or D-pad.
                        identityContainer.setFocusable(true);
                        // Key, provider and URL are stored as view tags, so a listener given only
                        // the view can read them back.
                        identityContainer.setTag(R.id.key, identity.getKey());
                        identityContainer.setTag(R.id.provider, identity.getProvider());
                        identityContainer.setTag(R.id.url, identity.getUrl());

                        externalIdentitiesContainer.addView(identityContainer);
                    }

                    externalIdentitiesContainer.setVisibility(View.VISIBLE);
                    // Identities alone are enough to show the contact section.
                    hasContactInfo = true;
                } else {
                    externalIdentitiesContainer.setVisibility(View.GONE);
                }

                // The header and container show or hide together, depending on whether any email,
                // phone, website or identity row was made visible.
                if (hasContactInfo) {
                    contactInfoHeader.setVisibility(View.VISIBLE);
                    contactInfoContainer.setVisibility(View.VISIBLE);
                } else {
                    contactInfoHeader.setVisibility(View.GONE);
                    contactInfoContainer.setVisibility(View.GONE);
                }

            } else {
                // When ShowInDirectory is not TRUE, only the contact header and container are
                // hidden; the bio and contact rows are not updated in this branch.
                contactInfoHeader.setVisibility(View.GONE);
                contactInfoContainer.setVisibility(View.GONE);
            }
        }
        else {
            /* we don't have a profile in the database at all, so hide those containers */
            headerContainer.setVisibility(View.GONE);
            // Without a profile, the contact section is hidden as well, since it holds only
            // profile data.
            contactInfoHeader.setVisibility(View.GONE);
            contactInfoContainer.setVisibility(View.GONE);
        }

        // The roster section is filled whenever a roster record was found, whether or not a social
        // profile exists.
        if (rosterProfile != null) {
            rosterHeaderView.setVisibility(View.VISIBLE);
            rosterSection.setVisibility(View.VISIBLE);

            rosterAvatar.setAvatarUrlAndName(rosterProfile.getPictureUrl(),
                    rosterProfile.getGivenName(),
                    rosterProfile.getFamilyName(),
                    photoSize,
                    initialsTextSize,
                    AccountManager.getInstance().isFavoritePerson(rosterProfile.getEmailAddress()));

            // The names are joined without checks, so a null name appears as the text "null", for
            // example "Ann null".
            String name = rosterProfile.getGivenName() + " " + rosterProfile.getFamilyName();
            rosterNameView.setText(name);

            /* if we don't have a full name yet, set the name to be included when adding a contact */
            if (TextUtils.isEmpty(fullName)) {
                fullName = name;
            }

            /* verify that title, company, and email are visible */
            if (!TextUtils.isEmpty(rosterProfile.getTitle())) {
                rosterTitleView.setText(rosterProfile.getTitle());
                rosterTitleView.setVisibility(View.VISIBLE);

                /* set the job title if we don't have one yet */
                if (TextUtils.isEmpty(jobTitle)) {
                    jobTitle = rosterProfile.getTitle();
                }
            }
            else {
                rosterTitleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rosterProfile.getOrganization())) {
                rosterCompanyView.setText(rosterProfile.getOrganization());
                rosterCompanyView.setVisibility(View.VISIBLE);

                /* set the company name if we don't already have one */
                if (TextUtils.isEmpty(company)) {
                    company = rosterProfile.getOrganization();
                }
            }
            else {
                rosterCompanyView.setVisibility(View.GONE);
            }

            // Same explicit-FALSE rule for hideEmail as the social profile; the tap reads the
            // address from rosterProfile rather than from email.
            if (rosterProfile.getHideEmail() != null && !rosterProfile.getHideEmail() && !TextUtils.isEmpty(rosterProfile.getEmailAddress())) {
                rosterEmailView.setText(rosterProfile.getEmailAddress());
                rosterEmailContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent rosterEmailIntent = new Intent(Intent.ACTION_SEND);
                        rosterEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{rosterProfile.getEmailAddress()});
                        rosterEmailIntent.setType("text/plain");
                        startActivity(Intent.createChooser(rosterEmailIntent, getString(R.string.dialog_title_select_application)));
                    }
                });
                rosterEmailContainer.setVisibility(View.VISIBLE);

                /* set the email address if we don't already have one */
                if(TextUtils.isEmpty(emailAddress)) {
                    // Filled only when the social profile gave no visible address, so the contact
                    // gets at most one email.
                    emailAddress = rosterProfile.getEmailAddress();
                }
            }
            else {
                rosterEmailContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rosterProfile.getPhoneNumber())) {
                rosterPhoneView.setText(rosterProfile.getPhoneNumber());
                rosterPhoneContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                        // Dials the roster's own number rather than the phoneNumber field, which
                        // may hold the social profile's number.
                        phoneIntent.setData(Uri.parse("tel:" + rosterProfile.getPhoneNumber()));
                        startActivity(phoneIntent);
                    }
                });
                rosterPhoneContainer.setVisibility(View.VISIBLE);

                /* set the phone number if we don't already have one */
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = rosterProfile.getPhoneNumber();
                }
            }
            else {
                rosterPhoneContainer.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rosterProfile.getWebsiteUrl())) {
                rosterWebView.setText(rosterProfile.getWebsiteUrl());
                rosterWebsiteContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same scheme rule as the social website, applied to the roster URL at
                        // tap time.
                        Uri rosterWebIntentURL = Uri.parse(rosterProfile.getWebsiteUrl());
                        if(rosterWebIntentURL.getScheme() == null || !rosterWebIntentURL.getScheme().contains("http")) {
                            rosterWebIntentURL = Uri.parse("http://" + rosterProfile.getWebsiteUrl());
                        }
                        Intent rosterWebIntent = new Intent(Intent.ACTION_VIEW, rosterWebIntentURL);
                        startActivity(rosterWebIntent);
                    }
                });
                rosterWebsiteContainer.setVisibility(View.VISIBLE);

                /* add the website URL to the notes */
                notesBuilder.append(rosterProfile.getWebsiteUrl()).append("\n");
            }
            else {
                rosterWebsiteContainer.setVisibility(View.GONE);
            }

            /* show custom fields if they're available */
            if (!TextUtils.isEmpty(rosterProfile.getCustom1())) {
                // The label comes from the event, so every roster record of this event shows the
                // same label for this field.
                rosterCustom1View.setText(rosterProfile.getCustom1());
                rosterCustom1LabelView.setText(event.getSocialDirectoryCustom1Label());
                rosterCustom1Container.setVisibility(View.VISIBLE);

                /* add the custom 1 field to the notes */
                notesBuilder.append(event.getSocialDirectoryCustom1Label()).append(": ").append(rosterProfile.getCustom1()).append("\n");
            }
            else {
                rosterCustom1Container.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rosterProfile.getCustom2())) {
                // No newline follows the second custom field, so it ends the notes; website
                // "x.org" and both fields give "x.org\nBooth: 12\nDiet: none".
                rosterCustom2View.setText(rosterProfile.getCustom2());
                rosterCustom2LabelView.setText(event.getSocialDirectoryCustom2Label());
                rosterCustom2Container.setVisibility(View.VISIBLE);

                /* add the custom 2 field to the notes */
                notesBuilder.append(event.getSocialDirectoryCustom2Label()).append(": ").append(rosterProfile.getCustom2());
            }
            else {
                rosterCustom2Container.setVisibility(View.GONE);
            }
        }
        else {
            // No roster record was found, so the roster header and section are hidden.
            rosterHeaderView.setVisibility(View.GONE);
            rosterSection.setVisibility(View.GONE);
        }

        /* finish building the notes to be added to a contact */
        notes = notesBuilder.toString();

        /* find out if this user is viewing their own profile */
        isOwnProfile = false;
        // The viewer matches when the emails are equal ignoring case, or the user IDs are; both
        // sides must be non-empty, so two empty values never match.
        AccountManager manager = AccountManager.getInstance();
        // Without stored credentials there is no viewer profile to compare, and isOwnProfile stays
        // false.
        if (manager.hasCredentials(getActivity())) {
            UserProfile myProfile = manager.getProfile(getActivity());
            if ((myProfile != null &&
                    ((!TextUtils.isEmpty(email) && !TextUtils.isEmpty(myProfile.getEmailAddress()) && email.equalsIgnoreCase(myProfile.getEmailAddress())) ||
                            (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(myProfile.getId()) && userId.equalsIgnoreCase(myProfile.getId()))))) {
                isOwnProfile = true;
            }
        }
        /* don't allow the user to send themselves a message */
        if (isOwnProfile && sendMessageView.getVisibility() == View.VISIBLE) {
            // Only the message row is hidden here; the favorite and mute items are hidden by
            // updateMenuItems through isOwnProfile.
            sendMessageView.setVisibility(View.GONE);
        }

        /* update the menu items */
        updateMenuItems();
    }

    /**
     * Sets or clears the mute status for this user.
     * 
     * @param setMute - true means the user should be muted; false means un-mute
     */
    final void setMuted(boolean setMute) {
        // Needs a loaded profile with a user ID. The name stored with the mute entry is given plus
        // family name, for example "Ann Lee".
        if (profile != null && !TextUtils.isEmpty(profile.getUserId())) {
            AccountManager.getInstance().setUserMuted(profile.getUserId(), profile.getGivenName() + " " + profile.getFamilyName(), setMute);
            // The menu may not exist yet; then only the card changes, and onCreateOptionsMenu
            // later sets the icon from the stored mute state.
            MenuItem muteItem = null;
            if (optionsMenu != null) {
                muteItem = optionsMenu.findItem(R.id.mute);
            }
            if (setMute) {
                if (muteItem != null) {
                    /* change the icon and title to reflect that clicking on the menu item will unmute the user */
                    muteItem.setIcon(R.drawable.ic_action_social_unmute);
                    muteItem.setTitle(R.string.MenuItemUnmuteUser);
                }
                mutedCard.setVisibility(View.VISIBLE);
            }
            else {
                if (muteItem != null) {
                    /* change the icon and title to reflect that clicking on the menu item will mute the user */
                    muteItem.setIcon(R.drawable.ic_action_social_mute);
                    muteItem.setTitle(R.string.MenuItemMuteUser);
                }
                mutedCard.setVisibility(View.GONE);
            }
        }
        else {
            Log.e(TAG, "User ID not found; can't set mute status.");
        }
    }

    /**
     * Asks before muting; only confirming calls setMuted(true), and cancelling changes nothing.
     */
    private void showMuteDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.SocialProfileMuteDialogTitle));
        args.putString("message", getString(R.string.SocialProfileMuteDialogMessage));
        args.putString("yesButtonText", getString(R.string.SocialProfileMuteDialogYesButton));
        args.putString("noButtonText", getString(R.string.Cancel));
        dialog.setArguments(args);
        dialog.setListener(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                setMuted(true);
            }

            @Override
            public void onCancel() {
                /* nothing to do - the mute will be cancelled */
            }
        });
        // All three dialogs here are shown under this same tag.
        dialog.show(getFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * Asks before unmuting; reached from the muted card and from the menu when the user is already
     * muted. Only confirming calls setMuted(false).
     */
    final void showUnmuteDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.SocialProfileUnmuteDialogTitle));
        args.putString("message", getString(R.string.SocialProfileUnmuteDialogMessage));
        args.putString("yesButtonText", getString(R.string.SocialProfileUnmuteDialogYesButton));
        args.putString("noButtonText", getString(R.string.Cancel));
        dialog.setArguments(args);
        dialog.setListener(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                setMuted(false);
            }

            @Override
            public void onCancel() {
                /* nothing to do - the unmute will be cancelled */
            }
        });
        dialog.show(getFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * The positive button is OK and only closes the dialog; the negative button, labeled for
     * checking status, is the one that runs startApprovalCheck.
     */
    final void showUnapprovedDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.DialogUnapprovedTitle));
        args.putString("message", getString(R.string.DialogUnapprovedMessageMessaging));
        args.putString("yesButtonText", getString(android.R.string.ok));
        args.putString("noButtonText", getString(R.string.DialogUnapprovedCheckStatus));
        dialog.setArguments(args);
        dialog.setListener(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                /* nothing to do - the dialog just closes */
            }

            @Override
            public void onCancel() {
                startApprovalCheck();
            }
        });
        dialog.show(getFragmentManager(), "YesNoDialogFragment");
    }

    /**
     * Starts an approval task unless one is running; an earlier task that is pending or finished
     * is replaced by a new one.
     */
    final void startApprovalCheck() {
        if (getActivity() == null) {
            //  No activity to run under
            return;
        }
        if (getAppManager().getSelectedEvent() == null) {
            //  No event
            return;
        }
        if (approvalTask != null && approvalTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            //  Already running
            return;
        }
        //  Start the async task
        approvalTask = new ApprovalStatusTask(getActivity(), getAppManager().getSelectedEvent().getId());
        // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead of queuing on the
        // default serial executor.
        approvalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the favorite and mute items from email, userId, isOwnProfile and AccountManager state.
     * It runs from onCreateOptionsMenu and at the end of each refresh, so whichever of the two
     * comes later brings the menu up to date.
     */
    private void updateMenuItems() {
        if (optionsMenu == null || getActivity() == null) {
            /* The optionsMenu object is null so do nothing */
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        MenuItem favoriteItem = optionsMenu.findItem(R.id.favorite);
        if (favoriteItem != null) {
            // Favorites are keyed by email, so a person with no address in either record gets no
            // favorite item.
            if (!isOwnProfile && !TextUtils.isEmpty(email)) {
                favoriteItem.setVisible(true);
                favoriteItem.setEnabled(true);
                if(accountManager.isFavoritePerson(email)) {
                    favoriteItem.setIcon(R.drawable.ic_action_social_favorite_on);
                }
                else {
                    favoriteItem.setIcon(R.drawable.ic_action_social_favorite_off);
                }
            }
            else {
                /* we don't have the email address so we can't track favorites or we're viewing our own profile */
                favoriteItem.setVisible(false);
                favoriteItem.setEnabled(false);
            }
        }
        MenuItem muteItem = optionsMenu.findItem(R.id.mute);
        if (muteItem != null) {
            Details userDetails = accountManager.getAccountInfo(getActivity());
            // Mute is hidden when logged out, on the viewer's own profile, without a userId, or
            // when userId equals the account's user ID ignoring case.
            if (!accountManager.hasCredentials(getActivity()) || isOwnProfile || TextUtils.isEmpty(userId) ||
                    (!TextUtils.isEmpty(userDetails.getUserId()) && userId.equalsIgnoreCase(userDetails.getUserId()))) {
                /* we aren't logged in, don't have the user ID or would mute ourself so hide the mute menu item */
                muteItem.setVisible(false);
                muteItem.setEnabled(false);
            }
            else {
                /* we have the user ID and it isn't ours so show the menu item */
                muteItem.setVisible(true);
                muteItem.setEnabled(true);
                // Muted state is read for userId, the same key the menu handler uses.
                if (accountManager.isUserMuted(userId)) {
                    /* the user is already hidden so the icon will reflect that clicking this menu item would un-mute */
                    muteItem.setIcon(R.drawable.ic_action_social_unmute);
                    muteItem.setTitle(R.string.MenuItemUnmuteUser);
                }
                else {
                    /* the user is currently shown so the icon will reflect that clicking this menu item would mute */
                    muteItem.setIcon(R.drawable.ic_action_social_mute);
                    muteItem.setTitle(R.string.MenuItemMuteUser);
                }
            }
        }
    }

    /**
     * Inflates the menu and keeps a reference so refreshes and setMuted can update its items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.socialprofile, menu);
        optionsMenu = menu;
        updateMenuItems();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the favorite, add-to-contacts and mute items; any other item goes to the superclass,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.favorite) {
            if(TextUtils.isEmpty(email)) {
                Log.w("SocialProfileFragment", "Email address is empty; unable to set favorites preference");
            }
            else {
                AccountManager accountManager = AccountManager.getInstance();
                // Toggles the stored state: the new value is the opposite of the current one,
                // saved first, then shown in the icon and on both avatars.
                boolean isFavorite = !accountManager.isFavoritePerson(email);
                accountManager.setFavoritePerson(email, isFavorite);
                if (isFavorite) {
                    item.setIcon(R.drawable.ic_action_social_favorite_on);
                }
                else {
                    item.setIcon(R.drawable.ic_action_social_favorite_off);
                }
                profileAvatar.setIsFavorite(isFavorite);
                rosterAvatar.setIsFavorite(isFavorite);

                //  Reload the list to see the results
                DirectoryFragment directoryFragment = (DirectoryFragment)getFragmentManager().findFragmentByTag("DirectoryFragment");
                if (directoryFragment != null) {
                    directoryFragment.refreshList();
                }
            }
        }
        else if (item.getItemId() == R.id.addToContacts) {
            // Opens the contact editor prefilled with the fields collected during the last
            // refresh; fields that refresh left null are passed as null.
            Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
            addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, fullName);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress);
            // Email and phone are both marked as work entries.
            addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            addContactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, notes);
            startActivity(addContactIntent);
        }
        else if (item.getItemId() == R.id.mute) {
            AccountManager accountManager = AccountManager.getInstance();
            Details userDetails = accountManager.getAccountInfo(getActivity());
            // Checks the same cases as updateMenuItems: an empty user ID logs a warning, and the
            // viewer's own ID shows a toast instead of a dialog.
            if(TextUtils.isEmpty(userId)) {
                Log.w(TAG, "User ID is empty; unable to set mute preference");
            } else if (userDetails != null && !TextUtils.isEmpty(userDetails.getUserId()) && userDetails.getUserId().equalsIgnoreCase(userId)) {
                /* can't mute yourself */
                Toast.makeText(getActivity(), "You cannot mute yourself.", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog follows the stored state at tap time, so the item toggles between
                // mute and unmute.
                if (accountManager.isUserMuted(userId)) {
                    showUnmuteDialog();
                }
                else {
                    showMuteDialog();
                }
            }
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Sets the IDs of the profile to be displayed. This method resets the
     * profiles and scrolls back to the top.
     * @param newId - the ID of the roster profile
     * @param newUserId - the user ID of the social profile
     */
    public void setProfileIds(String newId, String newUserId) {
        // Neither refreshes nor sets needsRefresh, so the caller must call refreshProfile for the
        // new IDs to show; email and the contact fields are cleared only by that refresh.
        contactId = newId;
        userId = newUserId;
        profile = null;
        rosterProfile = null;

        // scrollView is null before onCreateView runs and when the placeholder view was returned.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Refreshes on a directory broadcast for the selected event that reports success. Broadcasts
     * for other events, without success, or arriving while email is empty are ignored.
     */
    public class ProfileUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /* make sure it's for us */
            if(getActivity() == null) {
                return;
            }
            else if (getAppManager().getSelectedEvent() == null) {
                return;
            }
            else if(intent.getLongExtra("EventID", 0L) != getAppManager().getSelectedEvent().getId()) {
                // Reached when the broadcast's EventID, read as 0L when missing, differs from the
                // selected event's ID.
                return;
            }
            else if (getActivity() == null) {
                return;
            }
            else if (!intent.getBooleanExtra("Success", false)) {
                return;
            }
            else if (email == null || email.length() <= 0) {
                // Without an email the refresh is skipped, so a profile shown only by user ID with
                // no address does not react to directory updates.
                return;
            }

            refreshProfile();
        }
    }

    /**
     * Checks the user's social approval status by pulling the social participation record.
     */
    private class ApprovalStatusTask extends AsyncTask<Void,Void,ApiResponse2> {
        //  Member variables
        private Context context;
        /**
         * Event whose participation record is pulled and then loaded by that ID.
         */
        private Long eventId;

        /**
         * Keeps the activity as the context for the pull and for the toasts.
         */
        public ApprovalStatusTask(Context context, Long eventId) {
            this.context = context;
            this.eventId = eventId;
        }

        /**
         * Shows a loading dialog tagged "LoadingDialogFragment"; onPostExecute finds it by that
         * tag to dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //  Fire up a progress dialog
            LoadingDialogFragment.newInstance(getString(R.string.DialogMessageCheckingApprovalStatus)).show(getFragmentManager(), "LoadingDialogFragment");
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            //  Check for connectivity
            if (!getAppManager().isNetworkAvailable()) {
                // -999 marks no network without trying the pull; onPostExecute maps it to the
                // no-connection message.
                return new ApiResponse2(false, -999);
            }
            //  Perform the task
            return AccountManager.getInstance().pullSocialParticipation(context, eventId);
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);
            //  Dismiss the progress dialog
            LoadingDialogFragment dialog = (LoadingDialogFragment)getFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if(dialog != null) {
                // dismissAllowingStateLoss avoids an exception if the activity state was already
                // saved when the task finishes.
                dialog.dismissAllowingStateLoss();
            }
            //  Check for errors
            if (response != null && response.success) {
                //  Get approval status from DB
                participation = getAppManager().getDaoSession().getSocialParticipationDao().load(eventId);
                // The record is loaded with eventId as its key and stored in participation, so the
                // next message tap uses it without waiting for onResume.
                if (participation != null && participation.getIsApproved() != null && participation.getIsApproved()) {
                    Toast.makeText(context, R.string.ApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.NotYetApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                }
            } else if (response != null) {
                String reason;
                // Example: -998 shows the invalid-session message; any code other than -999, -998
                // or -996 shows service unavailable.
                switch(response.statusCode) {
                    case -999:
                        reason = getString(R.string.ErrorNoConnection);
                        break;
                    case -998:
                        reason = getString(R.string.ErrorInvalidSession);
                        break;
                    case -996:
                        reason = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    default:
                        reason = getString(R.string.ErrorServiceUnavailable);
                        break;
                }
                Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
            } else {
                // A null response also shows service unavailable.
                Toast.makeText(context, R.string.ErrorServiceUnavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
