/*
 * Shows the selected event's attendee directory as a searchable list built from locally stored
 * profiles, optionally topped by a conversations row. onResume registers two broadcast receivers,
 * reads the event's settings and participation record, then calls refreshList and
 * updateConversationsMenu, and onPause unregisters the receivers. refreshList splits the event's
 * profiles into favorites and the rest, merges records sharing an email, sorts them and hands them
 * to DirectoryAdapter, whose DirectoryFilter narrows them from the search view. Conversation
 * counts computed by updateConversationsMenu are shared fields read by both the menu badge and the
 * adapter's conversations row.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.activity.AccountSalesPitchActivity;
import com.telrerix.eventsential.activity.BaseActivity;
import com.telrerix.eventsential.activity.ConversationsActivity;
import com.telrerix.eventsential.activity.SocialProfileActivity;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.Conversation;
import com.telrerix.eventsential.util.AvatarLayout;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The adapter and the people list outlive a rebuilt view, because onCreateView rebinds whatever
 * adapter already exists.
 */
public class DirectoryFragment extends BaseFragment {
    ListView listView;
    TextView noItemsView;
    DirectoryAdapter adapter = null;
    /**
     * Profiles from the last refreshList whose email is in the account's favorite set;
     * directoryProfiles holds the event's other directory entries.
     */
    List<Session> profiles = null;
    private Drawable checkIcon;
    private Drawable arrowIcon;
    private ImageView adBannerView;
    private TextView badgeView;
    private FrameLayout conversationsView = null;
    
    /**
     * Sum of unread messages over all conversations, set by updateConversationsMenu and read by
     * the menu badge and by getView for the conversations row.
     */
    private int unreadCount;
    /**
     * Number of conversations for the selected event, recomputed with the other two counts.
     */
    private int conversationCount;
    /**
     * Number of conversations that have at least one unread message, not a message count.
     */
    private int unreadParticipants;
    private List<Session> directoryProfiles = null;
    /**
     * The merged, sorted list the adapter shows. refreshList refills this same object, which is
     * also the list the ArrayAdapter was built on, so refilling it changes the visible rows.
     */
    private ArrayList<Session> people = null;
    /**
     * At most one approval check runs at a time: requestApprovalCheck starts a new task only when
     * this is null or not running, and onDestroy cancels it.
     */
    private ApprovalCheckTask loadTask;
    /**
     * Participation record for the selected event, loaded in onResume when the account has
     * credentials and reloaded after a successful approval check; null or an unset approval flag
     * counts as not approved.
     */
    private Notification2 participation = null;
    private Tracker tracker;
    private DirectoryReceiver directoryReceiver = null;
    private MessageReceiver messageReceiver = null;
    private List<Conversation> conversationSummaries = new ArrayList<>();
    /**
     * Kept so updateConversationsMenu can reach the conversations item outside the menu callbacks;
     * while it is null that method does nothing.
     */
    private Menu optionsMenu = null;
    private MenuItem searchItem = null;
    Filter.FilterListener filterListener = null;
    /**
     * The conversations menu item is shown only while this and socialEnabled are both true.
     */
    boolean conversationsEnabled = true;
    /**
     * Null until onResume reads the event. refreshList unboxes it, so onResume sets it before its
     * own refreshList call.
     */
    Boolean socialEnabled = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without this the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
        
        // The receivers are built once but registered only between onResume and onPause.
        directoryReceiver = new DirectoryReceiver();
        messageReceiver = new MessageReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView;
        
        // With no container the fragment gets an empty placeholder; listView stays null, so
        // refreshList returns at once.
        if (container == null) {
            fragmentView = new View(getActivity());
        } else {
            fragmentView = inflater.inflate(R.layout.fragment_directory, container, false);
            listView = (ListView) fragmentView.findViewById(R.id.listView);
            // A view rebuilt for a fragment that kept its adapter shows that adapter again.
            listView.setAdapter(adapter);
            noItemsView = (TextView) fragmentView.findViewById(R.id.noItems);
            adBannerView = (ImageView) fragmentView.findViewById(R.id.adbanner);
            listView.setOnItemClickListener(new DirectoryItemClickListener(this));
            listView.setOnScrollListener(new DirectoryScrollListener(this));
            // refreshList passes this listener when it re-applies an open search query.
            filterListener = new DirectoryFilterListener(this);
        }
        
        return fragmentView;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The tracker is fetched here, before onResume uses it, and may be null, which onResume
        // checks; the ad banner load that follows casts the host to BaseActivity and fails for any
        // other activity.
        tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        
        checkIcon = ContextCompat.getDrawable(getActivity(), R.drawable.check_simple);
        arrowIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_right);
        
        ((BaseActivity) getActivity()).loadAdBanner(adBannerView);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The receivers only act on broadcasts whose EventID extra matches the selected event and
        // whose Success extra is true.
        getActivity().registerReceiver(directoryReceiver, new IntentFilter("RD_Palermo_Directory"));
        getActivity().registerReceiver(messageReceiver, new IntentFilter("RD_Palermo_Messages"));
        
        Map<String, String> flurryParameters = new HashMap<>();
        if ((getAppManager().getSelectedEvent() != null)) {
            flurryParameters.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
            flurryParameters.put("eventName", getAppManager().getSelectedEvent().getTitle());
        }
        // Started as a timed event; onPause ends it by the same name, so the two strings must stay
        // equal.
        FlurryAgent.logEvent("Directory", flurryParameters, true);
        
        // The screen view is sent with the event id, organizer id and package name as custom
        // dimensions 1 to 3.
        if ((tracker != null) && (getAppManager().getSelectedEvent() != null)) {
            tracker.set("&cd", "Directory");
            tracker.set(Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            tracker.set(Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
            tracker.set(Fields.customDimension(3), getAppManager().getPackageName());
            tracker.send(MapBuilder.createAppView().build());
        }
        
        // SRC_ATOP keeps each icon's shape and paints it in the event's branding colour. arrowIcon
        // is the same drawable object every row's selection arrow uses, so all rows pick up the
        // tint.
        int primaryColour = getAppManager().getSelectedEvent().getBrandingColor();
        checkIcon.setColorFilter(primaryColour, PorterDuff.Mode.SRC_ATOP);
        arrowIcon.setColorFilter(primaryColour, PorterDuff.Mode.SRC_ATOP);
        
        // Without credentials participation keeps whatever value it had; unique() gives null when
        // the event has no participation row.
        if (AccountManager.getInstance().hasCredentials(getActivity())) {
            participation = getAppManager().getDaoSession().getSocialParticipationDao().queryBuilder()
                    .where(SocialParticipationDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()))
                    .unique();
        }
        
        // A null flag counts as no social features.
        socialEnabled = (getAppManager().getSelectedEvent().getHasSocial() != null) && getAppManager().getSelectedEvent().getHasSocial();
        
        // Runs after socialEnabled is set, since refreshList decides on the conversations row from
        // it.
        refreshList();
        updateConversationsMenu();
    }

    @Override
    public void onPause() {
        // Mirrors the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(directoryReceiver);
        getActivity().unregisterReceiver(messageReceiver);
        
        FlurryAgent.endTimedEvent("Directory");
        
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the approval task from reaching onPostExecute after the fragment is
        // gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }
    
    /**
     * Rebuilds the list from the local database: favorites and non-favorites are queried
     * separately, merged into one map, sorted, optionally prefixed with the conversations row, and
     * pushed into the adapter, with any open search re-applied.
     */
    public void refreshList() {
        // Returns early when detached or when onCreateView produced the placeholder view without a
        // list.
        if (getActivity() == null || listView == null)
            return;
        
        SocialProfileDao profileDao = getAppManager().getDaoSession().getSocialProfileDao();
        
        // A null favorite map is treated as an empty favorite set.
        ConcurrentHashMap<String, Boolean> favoriteMap = AccountManager.getInstance().getFavoriteEmailMap();
        Set<String> favoriteEmails;
        if (favoriteMap != null)
            favoriteEmails = favoriteMap.keySet();
        else
            favoriteEmails = new HashSet<>();
        
        // Favorites: event profiles that have a type, are flagged for the directory, and have an
        // email in the favorite set.
        profiles = profileDao
                .queryBuilder()
                .where(
                    SocialProfileDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                    SocialProfileDao.Properties.Type.isNotNull(),
                    SocialProfileDao.Properties.EmailAddress.isNotNull(),
                    SocialProfileDao.Properties.EmailAddress.in(favoriteEmails),
                    SocialProfileDao.Properties.ShowInDirectory.eq(true)
                )
                .list();
        
        // Everyone else: the same event, type and directory flag, but with no email or an email
        // outside the favorite set, so the two queries split the directory by favorite status.
        QueryBuilder<Session> directoryBuilder = profileDao.queryBuilder();
        directoryBuilder.where(
            SocialProfileDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
            SocialProfileDao.Properties.Type.isNotNull(),
            SocialProfileDao.Properties.ShowInDirectory.eq(true),
            directoryBuilder.or(
                SocialProfileDao.Properties.EmailAddress.isNull(),
                SocialProfileDao.Properties.EmailAddress.notIn(favoriteEmails)
            )
        );
        directoryProfiles = directoryBuilder.list();
            
        // Favorites go into the map first; the second call adds the rest to the same map, so a key
        // already present is merged or kept rather than added twice.
        HashMap<String, Session> profileMap = mergeProfiles(new HashMap<String, Session>(), profiles);
        profileMap = mergeProfiles(profileMap, directoryProfiles);
        // people is created once and refilled later, keeping the list object the adapter was built
        // on.
        if (people == null) {
            people = new ArrayList<>(profileMap.values());
        } else {
            people.clear();
            people.addAll(profileMap.values());
        }
        
        // Sorting happens before the conversations row is inserted, so the comparator only sees
        // real profiles.
        Collections.sort(people, new ProfileComparator(this));
        
        // Inserted at index 0 after sorting so it always stays on top; its id is the marker
        // getView checks to draw the conversations layout instead of a person.
        if (socialEnabled) {
            Session conversationsItem = new Session();
            conversationsItem.setId("__ID_CONVERSATIONS");
            people.add(0, conversationsItem); //The "Conversations" tab goes at the top of the directory
        }
        
        // The first call builds the adapter over people; later calls hand it a fresh unfiltered
        // copy and notify.
        if (adapter == null) {
            adapter = new DirectoryAdapter(getActivity(), R.layout.listitem_directory_person, people);
            listView.setAdapter(adapter);
            
            // When the search field is open, the current query is run again so the new data
            // appears filtered instead of in full.
            if ((searchItem != null) && MenuItemCompat.isActionViewExpanded(searchItem)) {
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                if ((adapter != null) && (adapter.getFilter() != null))
                    adapter.getFilter().filter(searchView.getQuery(), filterListener);
            }
        } else {
            // setItems replaces only the filter's source copy; the rows come from people, which
            // was refilled above.
            adapter.setItems(people);
            adapter.notifyDataSetChanged();
            
            if ((searchItem != null) && MenuItemCompat.isActionViewExpanded(searchItem)) {
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                if ((adapter != null) && (adapter.getFilter() != null))
                    adapter.getFilter().filter(searchView.getQuery(), filterListener);
            }
        }
    }

    /**
     * Adds each profile to the map keyed by email, or by id when the email is empty. On a key
     * clash, a Roster and a Profile record are combined with the Profile object as survivor,
     * whichever arrived first; any other pair keeps the existing entry and drops the new one.
     * Example: a Roster entry then a Profile entry for the same email call mergeProfile(roster,
     * profile), and the filled-in Profile replaces the map value.
     */
    @NonNull
    private HashMap<String, Session> mergeProfiles(@NonNull HashMap<String, Session> profileMap, @NonNull List<Session> newProfiles) {
        for (Session newProfile : newProfiles) {
            if (profileMap.containsKey(newProfile.getEmailAddress())) {
                Session existingProfile = profileMap.get(newProfile.getEmailAddress());
                if ((existingProfile.getType() != null) &&
                        existingProfile.getType().equals("Roster") &&
                        (newProfile.getType() != null) &&
                        newProfile.getType().equals("Profile")) {
                    Session mergedProfile = mergeProfile(existingProfile, newProfile);
                    profileMap.put(mergedProfile.getEmailAddress(), mergedProfile);
                } else if ((existingProfile.getType() != null) &&
                        existingProfile.getType().equals("Profile") &&
                        (newProfile.getType() != null) &&
                        newProfile.getType().equals("Roster")) {
                    Session mergedProfile = mergeProfile(newProfile, existingProfile);
                    profileMap.put(mergedProfile.getEmailAddress(), mergedProfile);
                }
            } else {
                if (!TextUtils.isEmpty(newProfile.getEmailAddress())) {
                    profileMap.put(newProfile.getEmailAddress(), newProfile);
                } else {
                    // Profiles without an email are keyed by id, so they do not all collide under
                    // one empty key.
                    profileMap.put(newProfile.getId(), newProfile);
                }
            }
        }
        
        return profileMap;
    }
    
    /**
     * Fills each empty text field of primaryProfile from backupProfile and returns primaryProfile
     * itself, changing that object in place. Custom1 and Custom2 are always copied from the
     * backup, even when the backup's values are empty. Example: a primary with an empty title and
     * a set bio takes the backup's title and keeps its own bio.
     */
    @NonNull
    private Session mergeProfile(@NonNull Session backupProfile, @NonNull Session primaryProfile) {
        if (TextUtils.isEmpty(primaryProfile.getTitle()))
            primaryProfile.setTitle(backupProfile.getTitle());
        if (TextUtils.isEmpty(primaryProfile.getOrganization()))
            primaryProfile.setOrganization(backupProfile.getOrganization());
        if (TextUtils.isEmpty(primaryProfile.getWebsiteUrl()))
            primaryProfile.setWebsiteUrl(backupProfile.getWebsiteUrl());
        if (TextUtils.isEmpty(primaryProfile.getPhoneNumber()))
            primaryProfile.setPhoneNumber(backupProfile.getPhoneNumber());
        if (TextUtils.isEmpty(primaryProfile.getBio()))
            primaryProfile.setBio(backupProfile.getBio());
        if (TextUtils.isEmpty(primaryProfile.getPictureUrl()))
            primaryProfile.setPictureUrl(backupProfile.getPictureUrl());
        primaryProfile.setCustom1(backupProfile.getCustom1());
        primaryProfile.setCustom2(backupProfile.getCustom2());
        
        return primaryProfile;
    }

    /**
     * Phones open a separate profile activity; tablets show the profile in the detail pane,
     * reusing a SocialProfileFragment already there by tag and only refreshing its ids. Both paths
     * pass the same two ids under the keys id and UserID.
     */
    void openProfile(String directoryId, String scheduleId) {
        if (!getAppManager().isTablet()) {
            Intent profileIntent = new Intent(getActivity(), SocialProfileActivity.class);
            profileIntent.putExtra("id", directoryId);
            profileIntent.putExtra("UserID", scheduleId);
            startActivity(profileIntent);
        } else {
            SocialProfileFragment profileFragment = (SocialProfileFragment) (getActivity().getSupportFragmentManager().findFragmentByTag("SocialProfileFragment"));
            if (profileFragment == null) {
                profileFragment = new SocialProfileFragment();
                Bundle args = new Bundle();
                args.putString("id", directoryId);
                args.putString("UserID", scheduleId);
                profileFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.detailFragmentStub, profileFragment, "SocialProfileFragment").commit();
            } else {
                profileFragment.setProfileIds(directoryId, scheduleId);
                profileFragment.refreshProfile();
            }
        }
    }
    
    /**
     * The negative button is labelled for checking approval status; DirectoryUpdateCallback gets
     * this fragment and receives the dialog's answer.
     */
    private void showUnapprovedDialog() {
        ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance();
        Bundle arguments = new Bundle();
        arguments.putInt("iconId", 0);
        arguments.putString("title", getString(R.string.DialogUnapprovedTitle));
        arguments.putString("message", getString(R.string.DialogUnapprovedMessageMessaging));
        arguments.putString("yesButtonText", getString(android.R.string.ok));
        arguments.putString("noButtonText", getString(R.string.DialogUnapprovedCheckStatus));
        fragment.setArguments(arguments);
        fragment.setListener(new DirectoryUpdateCallback(this));
        fragment.show(getFragmentManager(), "YesNoDialogFragment");
    }
    
    /**
     * Skipped when detached or with no selected event. A pending or finished task is replaced,
     * while a running one is left alone so repeated requests don't stack checks; the thread pool
     * executor lets it run alongside other tasks instead of waiting in the default serial queue.
     */
    final void requestApprovalCheck() {
        if (getActivity() == null)
            return;
            
        if (getAppManager().getSelectedEvent() == null)
            return;
        
        if ((loadTask == null) || !loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            loadTask = new ApprovalCheckTask(getActivity(), getAppManager().getSelectedEvent().getId());
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    /**
     * The feature name travels as the LoginMessage extra.
     */
    private void openSalesPitch(String feature) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), AccountSalesPitchActivity.class);
            intent.putExtra("LoginMessage", feature);
            startActivity(intent);
        }
    }

    /**
     * Opens the search field only; it does not reload the list.
     */
    @Override
    public void refresh() {
        if (searchItem != null) {
            MenuItemCompat.expandActionView(searchItem);
        }
    }
    
    /**
     * Three outcomes: without credentials the sales pitch opens for messaging, with an approved
     * participation record the conversations screen opens, and otherwise the unapproved dialog is
     * shown.
     */
    final void onConversationsClicked() {
        if (getActivity() != null) {
            if (!AccountManager.getInstance().hasCredentials(getActivity())) {
                openSalesPitch("Messaging");
            } else if ((participation != null) && (participation.getIsApproved() != null) && (participation.getIsApproved() == true)) { //approved
                startActivity(new Intent(getActivity(), ConversationsActivity.class));
            } else {
                showUnapprovedDialog(); //Not yet approved
            }
        }
    }

    
    /**
     * Recounts conversations after a successful message sync for the selected event. The EventID
     * extra defaults to 0 when absent, so such a broadcast only matches an event whose id is 0.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId()) && intent.getBooleanExtra("Success", false)) {
                updateConversationsMenu();
            }
        }
    }
    
    /**
     * Reloads the list after a successful directory sync for the selected event; the activity
     * check matters because refreshList needs an attached fragment.
     */
    public class DirectoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((getAppManager().getSelectedEvent() != null) &&
                    (intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId()) &&
                    (getActivity() != null) &&
                    intent.getBooleanExtra("Success", false)) {
                refreshList();
            }
        }
    }
    
    /**
     * Shows a loading dialog, fetches the event's participation from the server off the main
     * thread, then dismisses the dialog and reports the outcome in a toast. eventId is fixed at
     * creation, so changing the selected event later does not change which record is checked.
     */
    private class ApprovalCheckTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private Long eventId;
        
        public ApprovalCheckTask(Context context, Long eventId) {
            this.context = context;
            this.eventId = eventId;
        }
        
        /**
         * The dialog tag must match the lookup in onPostExecute, or the dialog is never dismissed.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            LoadingDialogFragment.newInstance(getString(R.string.DialogMessageCheckingApprovalStatus))
                    .show(getFragmentManager(), "LoadingDialogFragment");
        }
        
        @Override
        protected ApiResponse2 doInBackground(Void[] parameters) {
            ApiResponse2 response = null;
            
            // When offline no request is made; the local status -999 maps to the no-connection
            // message below.
            if (!getAppManager().isNetworkAvailable())
                response = new ApiResponse2(false, -999);
            else
                response = AccountManager.getInstance().pullSocialParticipation(context, eventId);
            
            return response;
        }
        
        @Override
        protected void onPostExecute(ApiResponse2 response) {
            super.onPostExecute(response);
            
            LoadingDialogFragment dialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("LoadingDialogFragment");
            // dismissAllowingStateLoss still works if the activity saved its state while the task
            // ran.
            if (dialog != null)
                dialog.dismissAllowingStateLoss();
                        
            if ((response != null) && response.success) {
                // Reloads participation from the local database with eventId as key, so
                // onConversationsClicked sees the new approval flag.
                participation = getAppManager().getDaoSession().getSocialParticipationDao().load(eventId);
                if ((participation != null) && (participation.getIsApproved() != null) && (participation.getIsApproved() == true)) { //approved
                    Toast.makeText(context, R.string.ApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.NotYetApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                }
            } else if ((response != null)) {
                String message;
                // Known codes: -998 shows the invalid-session message, -996 the
                // internet-permission message, -999 the no-connection message; any other code,
                // like a null response, shows the service-unavailable message.
                switch (response.statusCode) {
                    case -998:
                        message = getString(R.string.ErrorInvalidSession);
                        break;
                    case -996:
                        message = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    case -999:
                        message = getString(R.string.ErrorNoConnection);
                        break;
                    default:
                        message = getString(R.string.ErrorServiceUnavailable);
                        break;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.ErrorServiceUnavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Caches a row's subviews under the viewHolder tag so findViewById runs only once per inflated
     * row.
     */
    private static class ViewHolder {
        RelativeLayout personLayout;
        RelativeLayout conversationsLayout;
        AvatarLayout avatar;
        TextView nameView;
        TextView titleView;
        TextView companyView;
        ImageView arrowView;
        TextView badgeView;
        TextView totalView;
        TextView unreadView;
    }
    
    /**
     * Rows come from the ArrayAdapter's own list, the people list passed in; items is a separate
     * copy used as the filter's unfiltered source, and filteredItems holds the last filter result.
     */
    class DirectoryAdapter extends ArrayAdapter<Session> {
        private Context context;
        private final int resourceId;
        public ArrayList<Session> items;
        public ArrayList<Session> filteredItems;
        /**
         * On tablets the row whose id or userId equals this shows the selection arrow.
         */
        public String currentUserId = null;
        private Filter filter;
        private LayoutInflater inflater;
        /**
         * Reused for every name to avoid a new builder per row.
         */
        private StringBuilder nameBuilder;
        
        public DirectoryAdapter(Context context, int resourceId, ArrayList<Session> items) {
            super(context, resourceId, items);
            
            this.context = context;
            this.resourceId = resourceId;
            setItems(items);
            filter = new DirectoryFilter();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nameBuilder = new StringBuilder(0);
        }

        public void setItems(ArrayList<Session> items) {
            // The clone is shallow: a new list holding the same Session objects, so later changes
            // to people do not change items.
            this.items = (ArrayList<Session>) items.clone();
        }
        
        /**
         * Any failure fetching the item is logged locally and to the crash log, and a bare View is
         * returned instead of throwing, keeping the list alive.
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Session item = null;
            
            try {
                item = getItem(position);
            } catch (NullPointerException nulEx) {
                Log.e("DirFrag$DirAdapter", "List item was null (position: " + position + ")");
                Crashlytics.log(Log.ERROR, "DirFrag$DirAdapter", "NullPointerException when attempting to load list item from backing array (position: " + position + ")");
                
                if (getActivity() != null)
                    return new View(getActivity());
                else
                    return new View(getAppManager().getApplicationContext()); //Something's really wrong here, just return some view, any view, to avoid the app crashing
            } catch (IndexOutOfBoundsException outOfBoundsEx) {
                Log.e("DirFrag$DirAdapter", "Index out of bounds: " + outOfBoundsEx.getMessage());
                Crashlytics.log(Log.ERROR, "DirFrag$DirAdapter", "IndexOutOfBoundsException when attempting to load list item from backing array (position: " + position + ", size: " + items.size() + ")");
                if (getActivity() != null)
                    return new View(getActivity());
                else
                    return new View(getAppManager().getApplicationContext()); //Something's really wrong here, just return some view, any view, to avoid the app crashing
            } catch (Exception ex) {
                Log.e("DirFrag$DirAdapter", "Unknown exception: " + ex.getMessage());
                if (ex.getMessage() == null)
                    ex.printStackTrace();
                Crashlytics.log(Log.ERROR, "DirFrag$DirAdapter", "Unrecognized exception when attempting to load list item from backing array: " + ex.getMessage());
                if (getActivity() != null)
                    return new View(getActivity());
                else
                    return new View(getAppManager().getApplicationContext()); //Something's really wrong here, just return some view, any view, to avoid the app crashing
            }
            
            // A recycled row is reused as is; a new one is a RelativeLayout wrapper with the item
            // layout inflated into it, which is why convertView is cast to RelativeLayout.
            RelativeLayout listItemView = (RelativeLayout) convertView;
            if (listItemView == null) {
                listItemView = new RelativeLayout(getContext());
                inflater.inflate(resourceId, listItemView, true);
            }

            RelativeLayout personLayout;
            RelativeLayout conversationsLayout;
            AvatarLayout avatar;
            TextView nameView;
            TextView titleView;
            TextView companyView;
            ImageView arrowView;
            TextView conversationsBadge;
            TextView conversationsTotal;
            TextView conversationsUnread;

            // A row built earlier carries its holder, so its subviews are not looked up again.
            if (listItemView.getTag(R.id.viewHolder) != null) {
                ViewHolder holder = (ViewHolder) listItemView.getTag(R.id.viewHolder);
                personLayout = holder.personLayout;
                conversationsLayout = holder.conversationsLayout;
                avatar = holder.avatar;
                nameView = holder.nameView;
                titleView = holder.titleView;
                companyView = holder.companyView;
                arrowView = holder.arrowView;
                conversationsBadge = holder.badgeView;
                conversationsTotal = holder.totalView;
                conversationsUnread = holder.unreadView;
            } else {
                personLayout = (RelativeLayout) listItemView.findViewById(R.id.person);
                conversationsLayout = (RelativeLayout) listItemView.findViewById(R.id.conversations);
                avatar = (AvatarLayout) listItemView.findViewById(R.id.avatar);
                nameView = (TextView) listItemView.findViewById(R.id.name);
                titleView = (TextView) listItemView.findViewById(R.id.title);
                companyView = (TextView) listItemView.findViewById(R.id.company);
                arrowView = (ImageView) listItemView.findViewById(R.id.selectionArrow);
                // Set only when the row is first built; the shared drawable already carries the
                // branding tint from onResume.
                arrowView.setImageDrawable(arrowIcon);
                conversationsBadge = (TextView) listItemView.findViewById(R.id.conversationsBadge);
                conversationsTotal = (TextView) listItemView.findViewById(R.id.conversationsTotal);
                conversationsUnread = (TextView) listItemView.findViewById(R.id.conversationsUnread);

                ViewHolder holder = new ViewHolder();
                holder.personLayout = personLayout;
                holder.conversationsLayout = conversationsLayout;
                holder.avatar = avatar;
                holder.nameView = nameView;
                holder.titleView = titleView;
                holder.companyView = companyView;
                holder.arrowView = arrowView;
                holder.badgeView = conversationsBadge;
                holder.totalView = conversationsTotal;
                holder.unreadView = conversationsUnread;

                listItemView.setTag(R.id.viewHolder, holder);
            }

            // A null item leaves the recycled row showing its previous content.
            if (item != null) {
                // The marker row swaps the person layout for the conversations layout, and its
                // text comes from the fragment's shared counts.
                if ((item.getId() != null) && item.getId().equals("__ID_CONVERSATIONS")) {
                    personLayout.setVisibility(View.GONE);
                    conversationsLayout.setVisibility(View.VISIBLE);

                    // Logged-in users see the unread badge and both counts; others see only the
                    // not-logged-in text.
                    if (AccountManager.getInstance().hasCredentials(context)) {
                        if (unreadCount > 0) {
                            conversationsBadge.setText(String.valueOf(unreadCount));
                            conversationsBadge.setVisibility(View.VISIBLE);
                        } else {
                            conversationsBadge.setVisibility(View.GONE);
                        }
                        
                        // The [n] placeholder is replaced by the count; with 4 conversations and 2
                        // unread participants, the total text gets 4 and the unread text gets 2.
                        conversationsTotal.setText(
                                getString(R.string.DirectoryConversationsTotal).replace("[n]", String.valueOf(conversationCount))
                        );
                        conversationsUnread.setText(
                                getString(R.string.DirectoryConversationsUnread).replace("[n]", String.valueOf(unreadParticipants))
                        );
                        conversationsUnread.setVisibility(View.VISIBLE);
                    } else {
                        conversationsBadge.setVisibility(View.GONE);
                        conversationsTotal.setText(
                                getString(R.string.DirectoryConversationsNotLoggedIn).replace("[n]", String.valueOf(conversationCount))
                        );
                        conversationsUnread.setVisibility(View.GONE);
                    }

                    // The row carries the marker in place of a user id.
                    listItemView.setTag(R.id.userId, "__ID_CONVERSATIONS");
                } else {
                    // Both layouts are set each time because a recycled row may have been the
                    // conversations row.
                    personLayout.setVisibility(View.VISIBLE);
                    conversationsLayout.setVisibility(View.GONE);

                    //set values for person layout
                    avatar.setAvatarUrlAndName(item.getPictureUrl(), item.getGivenName(), item.getFamilyName(), -1, -1, AccountManager.getInstance().isFavoritePerson(item.getEmailAddress()));
                    // The avatar's last argument marks favorites by email. Name parts are joined
                    // with one space, and a null part is appended as the text null.
                    nameBuilder.setLength(0);
                    nameBuilder.append(item.getGivenName()).append(" ").append(item.getFamilyName());
                    nameView.setText(nameBuilder.toString());

                    if (!TextUtils.isEmpty(item.getTitle())) {
                        titleView.setText(item.getTitle());
                        titleView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(item.getOrganization())) {
                        companyView.setText(item.getOrganization());
                        companyView.setVisibility(View.VISIBLE);
                    } else {
                        companyView.setVisibility(View.GONE);
                    }

                    // Only tablets touch the arrow, since they show the selected profile beside
                    // the list.
                    if (getAppManager().isTablet()) {
                        if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(currentUserId)) {
                            arrowView.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(item.getUserId()) && item.getUserId().equals(currentUserId)) {
                            arrowView.setVisibility(View.VISIBLE);
                        } else {
                            arrowView.setVisibility(View.GONE);
                        }
                    }

                    // Each row carries both ids, the same pair openProfile takes.
                    listItemView.setTag(R.id.directoryId, item.getId());
                    listItemView.setTag(R.id.userId, item.getUserId());
                }
            }
            
            return listItemView;
        }
        
        @Override
        public Filter getFilter() {
            // A filter is rebuilt here if the constructor's one is ever null.
            if (filter == null) {
                filter = new DirectoryFilter();
            }
            
            return filter;
        }
        
        /**
         * Filters run performFiltering on a worker thread and publishResults on the main thread.
         */
        private class DirectoryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Items match when their toString text contains the lowercased query.
                String filterText = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // An empty query returns the whole unfiltered copy, the conversations row
                // included.
                if (TextUtils.isEmpty(filterText)) {
                    synchronized (this) {
                        results.values = items;
                        results.count = items.size();
                    }
                } else {
                    ArrayList<Session> filteredList = new ArrayList<>();
                    ArrayList<Session> workingCopy = new ArrayList<>();
                    // The source list is copied under the lock and scanned outside it, so the lock
                    // is held only for the copy.
                    synchronized (this) {
                        workingCopy.addAll(items);
                    }
                    
                    Session curItem;
                    for (int i = 0, z = workingCopy.size(); i < z; i++) {
                        curItem = workingCopy.get(i);
                        if (curItem.toString().contains(filterText)) {
                            filteredList.add(curItem);
                        }
                    }
                    
                    results.count = filteredList.size();
                    results.values = filteredList;
                }
                
                return results;
            }
            
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter's contents with the result; with 10 items and 3 matches,
                // the list is cleared and the 3 matches added back.
                filteredItems = (ArrayList<Session>) results.values;
                
                notifyDataSetChanged();
                clear();
                int filteredSize = filteredItems.size();
                for (int i = 0; i < filteredSize; i++) {
                    add(filteredItems.get(i));
                }
                notifyDataSetInvalidated();
            }
        }
    }
    
    /**
     * Shows or hides the conversations menu item, wires its action view, and recounts
     * conversations for the badge and the list's conversations row. Example: unread counts of 3, 0
     * and 2 give conversationCount 3, unreadCount 5 and unreadParticipants 2.
     */
    final void updateConversationsMenu() {
        if ((optionsMenu == null) || (getActivity() == null))
            return;
        
        MenuItem conversationsItem = optionsMenu.findItem(R.id.conversations);
        // A hidden item still has its action view and badge set up below; only a missing item
        // stops here.
        if ((conversationsItem == null) || !conversationsEnabled || (socialEnabled == null) || !socialEnabled) {
            if (conversationsItem != null) {
                conversationsItem.setEnabled(false);
                conversationsItem.setVisible(false);
            }
            
            if (conversationsItem == null)
                return;
        } else {
            conversationsItem.setEnabled(true);
            conversationsItem.setVisible(true);
        }
        
        // The action view is expected to be a FrameLayout holding a badge TextView.
        conversationsView = (FrameLayout) conversationsItem.getActionView();
        badgeView = (TextView) conversationsView.findViewById(R.id.badge);
        conversationsView.setOnClickListener(new RetryClickListener(this));
        
        // Counting needs both credentials and participation in the event; otherwise the badge is
        // hidden and the counts keep their old values.
        if (AccountManager.getInstance().hasCredentials(getActivity()) && AccountManager.getInstance().isSocialParticipating(getAppManager().getSelectedEvent().getId())) {
            long oldUnreadCount = unreadCount;
            long oldConversationCount = conversationCount;
            long oldUnreadParticipants = unreadParticipants;
            
            conversationSummaries = AccountManager.getInstance().getConversations(getAppManager().getSelectedEvent().getId());
            conversationCount = conversationSummaries.size();
            unreadCount = 0;
            unreadParticipants = 0;
            for (Conversation conversation : conversationSummaries) {
                if (conversation.getUnreadCount() > 0) {
                    unreadCount += conversation.getUnreadCount();
                    unreadParticipants++;
                }
            }
            
            // The list is renotified only when a count changed, because only the conversations row
            // shows these numbers.
            boolean shouldRefresh = ((unreadCount != oldUnreadCount) || (oldConversationCount != conversationCount) ||
                    (oldUnreadParticipants != unreadParticipants));
            
            badgeView.setVisibility(View.VISIBLE);
            if (unreadCount == 0) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(String.valueOf(unreadCount));
            }
            
            // The adapter may not exist yet if the menu is prepared before the first refreshList.
            if ((adapter != null) && shouldRefresh)
                adapter.notifyDataSetChanged();
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Search setup failures are logged and swallowed; the menu is still kept for
     * updateConversationsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.directory, menu);
        
        try {
            searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                searchView.setQueryHint(getString(R.string.MenuItemSearch));
                searchView.setOnQueryTextListener(new SearchQueryListener(this));
            }
            
            // SearchCollapseListener receives this fragment and is called when the search item
            // expands or collapses.
            MenuItemCompat.setOnActionExpandListener(searchItem, new SearchCollapseListener(this));
        } catch (Exception ex) {
            Log.e("DirectoryFragment", "Unable to set up search view: " + ex.getMessage());
            if (ex.getMessage() == null)
                ex.printStackTrace();
        }
        
        // Stored after search setup so updateConversationsMenu can find the conversations item.
        optionsMenu = menu;
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Runs whenever the menu is prepared, so the item and badge follow the latest counts.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        optionsMenu = menu;
        updateConversationsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == R.id.conversations) {
            onConversationsClicked();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
