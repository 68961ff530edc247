/*
 * Drives the event search screen: a text field searches locally stored events and organizers,
 * groups matching events under their organizer and shows them in a list. The idle screen
 * crossfades three background images and, in the express package, shows a strip of the user's
 * selected organizations. Search mode is switched on by enableBeaconScanning and off by
 * reprocessKnownRegions, and both share the searchActive flag with the text watcher, onResume and
 * onBackPressed. Typing runs no query; searchEvents runs only on the keyboard's search action and
 * fills searchResults, which EventAdapter and EventHolder render. A preview code is looked up in
 * the local database first and, when absent, verified over the network by PreviewLoadTask, which
 * opens the returned event and caches it.
 */
package com.telrerix.eventsential.activity;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Reminder2;
import com.telrerix.eventsential.Tenant;
import com.telrerix.eventsential.UserProfile;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.dao.SelectedTenantDao;
import com.telrerix.eventsential.dao.TenantDao;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.Group;
import com.telrerix.eventsential.util.AnimatedLayoutTransition;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class EventSearchActivity extends BaseActivity {
    /**
     * Alpha 138 of 255 is about 54% black and 204 of 255 is 80%; the top bar starts on the light
     * shade and darkens to the dark one while search mode is on.
     */
    private static final int lightScrim = Color.argb(138, 0, 0, 0);
    private static final int darkScrim = Color.argb(204, 0, 0, 0);
    private RelativeLayout container;
    private LinearLayout topContainer;
    private LinearLayout userOrgsContainer;
    private FrameLayout loginContainer;
    private ImageView esLogo;
    private ImageView background1;
    private ImageView background2;
    private ImageView background3;
    private AvatarLayout userPhoto;
    EditText searchField;
    TextView eventCodeView;
    private TextView loginView;
    RecyclerView resultsList;
    private RecyclerView userOrgsList;
    private CrossfadeTask refreshTask;
    /**
     * One Group per organizer, each holding up to two events; EventAdapter reads this same list
     * object, so it is cleared and refilled in place, never reassigned.
     */
    List<Group> searchResults = new ArrayList<>();
    /**
     * Organizations shown in the horizontal strip; userOrgAdapter reads this list object, so
     * onResume refills it in place.
     */
    private List<Tenant> userOrgs = new ArrayList<>();
    EventAdapter eventAdapter = new EventAdapter();
    private UserOrgAdapter userOrgAdapter = new UserOrgAdapter();
    /**
     * Two-layer drawable from the light to the dark scrim; it is run forward on entering search
     * mode and reversed on leaving it.
     */
    private TransitionDrawable backgroundTransition = null;
    /**
     * True while the screen is in search mode; onBackPressed uses it to leave search mode instead
     * of closing, and onResume keeps the org strip hidden while it is set.
     */
    boolean searchActive = false;
    private boolean isExpress = true;
    /**
     * Keeps a preview code that was neither opened nor handed to a new PreviewLoadTask; set back
     * to null whenever either of those succeeds.
     */
    String pendingPreviewCode = null;
    /**
     * The second argument makes the timer thread a daemon, so it does not keep the process alive;
     * onDestroy cancels it.
     */
    private Timer crossfadeTimer = new Timer("crossfadeTimer", true);
    /**
     * Which of the three background images (1 to 3) is currently shown; sendBeaconMessages
     * advances it before each crossfade.
     */
    private int backgroundIndex = 1;
    /**
     * Last preview task started; a new one is created only when this is null or the old one is no
     * longer running.
     */
    private PreviewLoadTask previewTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventsearch);
        applyStatusBarColor(Color.TRANSPARENT);
        // The package name alone picks the variant: only the express package keeps the logo and
        // the organization strip.
        isExpress = getPackageName().equals("com.telrerix.eventsential.express");

        // Initialize views
        container = (RelativeLayout)findViewById(R.id.container);
        topContainer = (LinearLayout)findViewById(R.id.topContainer);
        userOrgsContainer = (LinearLayout)findViewById(R.id.userOrgsContainer);
        loginContainer = (FrameLayout)findViewById(R.id.loginContainer);
        esLogo = (ImageView)findViewById(R.id.esLogo);
        userPhoto = (AvatarLayout)findViewById(R.id.userPhoto);
        background1 = (ImageView)findViewById(R.id.background1);
        background2 = (ImageView)findViewById(R.id.background2);
        background3 = (ImageView)findViewById(R.id.background3);
        loginView = (TextView)findViewById(R.id.login);
        searchField = (EditText)findViewById(R.id.search);
        eventCodeView = (TextView)findViewById(R.id.eventCode);
        resultsList = (RecyclerView)findViewById(R.id.results);
        userOrgsList = (RecyclerView)findViewById(R.id.userOrgs);
        if (!isExpress) {
            // Only the express app shows the logo and the user's orgs
            esLogo.setVisibility(View.GONE);
            userOrgsContainer.setVisibility(View.GONE);
        }

        // Set up the background animation task
        refreshTask = new CrossfadeTask();
        // First run after 10 seconds, then every 10 seconds; the task runs on the timer thread and
        // only posts work to the UI thread.
        crossfadeTimer.scheduleAtFixedRate(refreshTask, 10000, 10000);

        // Set up the toolbar fader
        ColorDrawable[] color = {new ColorDrawable(lightScrim), new ColorDrawable(darkScrim)};
        // A TransitionDrawable starts out showing its first layer, so the bar begins on the light
        // scrim.
        backgroundTransition = new TransitionDrawable(color);
        topContainer.setBackground(backgroundTransition);

        // Give the search box functionality
        searchField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key runs a query; other actions return false so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEvents(searchField.getText().toString());
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    // Hiding the keyboard and moving focus to the list leaves the whole screen to
                    // the results.
                    resultsList.requestFocus();
                    return true;
                }
                return false;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing, this isn't used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count is read before the list is cleared so the removal notice covers
                // exactly the rows that were on screen; every edit drops the old results and new
                // ones appear only after the next search action.
                int currentSize = resultsList.getAdapter().getItemCount();
                // An emptied field stays in search mode and shows the event-code link where the
                // list was; any text shows the list and hides the link.
                if(s.length() == 0) {
                    enableBeaconScanning();
                    resultsList.setVisibility(View.GONE);
                    eventCodeView.setVisibility(View.VISIBLE);
                } else {
                    searchActive = false;
                    resultsList.setVisibility(View.VISIBLE);
                    eventCodeView.setVisibility(View.GONE);
                }
                searchResults.clear();
                resultsList.getAdapter().notifyItemRangeRemoved(0, currentSize);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing, this isn't used
            }
        });

        // Set up the event display
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setAdapter(eventAdapter);
        resultsList.setItemAnimator(new DefaultItemAnimator());

        // Set up the user's orgs display
        LinearLayoutManager orgLayoutManager = new LinearLayoutManager(this);
        // Horizontal layout turns the org list into a single scrolling row of logos.
        orgLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userOrgsList.setLayoutManager(orgLayoutManager);
        userOrgsList.setAdapter(userOrgAdapter);
        userOrgsList.setItemAnimator(new DefaultItemAnimator());

        // Give functionality to the views
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field and tapping it both enter search mode, so a tap on an already
                // focused field still switches the screen.
                if(hasFocus) {
                    // Turn on search mode
                    enableBeaconScanning();
                }
            }
        });
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turn on search mode
                enableBeaconScanning();
            }
        });
        eventCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EventCodeDialogClickListener(EventSearchActivity.this).onClick(v);
            }
        });
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ProfileClickListener(EventSearchActivity.this).onClick(v);
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SalesPitchClickListener(EventSearchActivity.this).onClick(v);
            }
        });

        // Fix the layout transitions
        LayoutTransition transition = new AnimatedLayoutTransition(this);
        // Views added to the container wait 500 ms before their appearing animation starts.
        transition.setStartDelay(LayoutTransition.APPEARING, 500);
        container.setLayoutTransition(transition);

        // Refresh unless the caller asked not to
        if (getIntent().getBooleanExtra("Refresh", true)) {
            getSessionId().refreshUpcomingEvents();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show the user's photo
        UserProfile userProfile = AccountManager.getInstance().getProfile(this);
        if (userProfile != null) {
            userPhoto.setAvatarUrlOrName(userProfile.getPictureUrl(), userProfile.getGivenName(), userProfile.getFamilyName());
            userPhoto.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        } else {
            userPhoto.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        }

        // Refresh the user's orgs list
        if (isExpress) {
            // Only selection rows whose IsActive flag is set and true count; the tenant each one
            // points to is then loaded by ID.
            List<Reminder2> selectedTenants =
                    getSessionId().getDaoSession().getSelectedTenantDao().queryBuilder().where(SelectedTenantDao.Properties.IsActive.isNotNull(),
                            SelectedTenantDao.Properties.IsActive.eq(true)).list();
            List<Tenant> dbTenants = new ArrayList<>();
            if (selectedTenants.size() > 0) {
                TenantDao tenantDao = getSessionId().getDaoSession().getTenantDao();
                Tenant tenant;
                for (Reminder2 selectedTenant : selectedTenants) {
                    // A failure on one row is logged and skipped so the rest still load; rows with
                    // no tenant ID, or whose tenant is not stored, are skipped too.
                    try {
                        if (selectedTenant.getTenantId() != null) {
                            tenant = tenantDao.load(selectedTenant.getTenantId());
                            if (tenant != null) {
                                dbTenants.add(tenant);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("EventSearchAct", "Failed to load tenant: " + ex.getMessage());
                    }
                }
            }
            Collections.sort(dbTenants, new EventNameComparator(this));
            // Cleared and refilled instead of reassigned, because userOrgAdapter reads this list.
            userOrgs.clear();
            userOrgs.addAll(dbTenants);

            // Show or hide the UI accordingly
            if (userOrgs.size() > 0 && !searchActive) {
                userOrgsContainer.setVisibility(View.VISIBLE);
            } else {
                userOrgsContainer.setVisibility(View.GONE);
            }
            userOrgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Queries only the local database; a null keyword does nothing, while an empty or blank one
     * runs with no keyword filter.
     */
    void searchEvents(String keyword) {
        if(keyword != null) {
            Calendar cal = Calendar.getInstance();
            // Events qualify while their end date is later than this moment minus 24 hours.
            // Example: searched at noon, an event that ended at 13:00 the day before still
            // appears, one that ended at 11:00 the day before does not.
            cal.add(Calendar.DAY_OF_YEAR, -1);
            Date oneDayAgo = cal.getTime();
            QueryBuilder<Event3> eventsQb = getSessionId().getDaoSession().getEventDao().queryBuilder();
            // When searching, we are only interested in returning active, not yet ended events with matching keywords
            WhereCondition[] searchConditions;
            List<WhereCondition> conditionsList = new ArrayList<>();
            // StringTokenizer splits on whitespace, so "jazz  fest" gives the tokens jazz and
            // fest, each becoming a LIKE %token% test on the event's keywords.
            StringTokenizer tokens = new StringTokenizer(keyword);
            while(tokens.hasMoreTokens()) {
                conditionsList.add(EventDao.Properties.SearchKeywords.like("%" + tokens.nextToken() + "%"));
            }
            searchConditions = conditionsList.toArray(new WhereCondition[conditionsList.size()]);
            eventsQb.where(EventDao.Properties.IsActive.eq(true),
                    EventDao.Properties.EndDate.gt(oneDayAgo));
            // Keyword tests are ORed together and ANDed with the active and end-date filters.
            // whereOr takes two conditions plus a varargs rest, hence the three cases. Example:
            // "jazz fest" matches an event whose keywords contain either word; a blank keyword
            // gives zero tests and returns every active recent event.
            if(searchConditions.length == 1) {
                eventsQb.where(searchConditions[0]);
            } else if(searchConditions.length == 2) {
                eventsQb.whereOr(searchConditions[0],searchConditions[1]);
            } else if(searchConditions.length > 2){
                eventsQb.whereOr(searchConditions[0],
                        searchConditions[1],
                        Arrays.copyOfRange(searchConditions, 2,
                                searchConditions.length));
            }
            // Sorted by start date, ties by name; the grouping below keeps this order inside each
            // organizer's group.
            eventsQb.orderAsc(EventDao.Properties.StartDate,
                        EventDao.Properties.Name);
            List<Event3> events = eventsQb.list();

            // Collect the organizers of the events in our results set
            List<Long> orgsWithEvents = new ArrayList<>();
            // Distinct organizer IDs in result order; events with no organizer add nothing.
            for(Event3 event : events) {
                if(event.getOrganizerId() != null  &&  !orgsWithEvents.contains(event.getOrganizerId())) {
                    orgsWithEvents.add(event.getOrganizerId());
                }
            }

            // Tenant results are filtered by the organizers above and the keywords, and only active ones are kept
            QueryBuilder<Tenant> orgsQb = getSessionId().getDaoSession().getTenantDao().queryBuilder();
            List<WhereCondition> orgsWhere = new ArrayList<>();
            WhereCondition[] orgsConditions;
            // Each token adds two tests, organizer-ID membership and a keyword LIKE, and all of
            // them are ORed, then ANDed with IsActive. Example: the single token jazz returns
            // active tenants that organize a matched event or whose keywords contain jazz; a blank
            // keyword adds no tests and returns every active tenant.
            StringTokenizer tokens2 = new StringTokenizer(keyword);
            while(tokens2.hasMoreTokens()) {
                orgsWhere.add(TenantDao.Properties.Id.in(orgsWithEvents));
                orgsWhere.add(TenantDao.Properties.SearchKeywords.like("%" + tokens2.nextToken() + "%"));
            }
            orgsConditions = orgsWhere.toArray(new WhereCondition[orgsWhere.size()]);
            if(orgsConditions.length == 1) {
                orgsQb.where(orgsConditions[0]);
            } else if(orgsConditions.length == 2) {
                orgsQb.whereOr(orgsConditions[0], orgsConditions[1]);
            } else if(orgsConditions.length > 2){
                orgsQb.whereOr(orgsConditions[0], orgsConditions[1],
                        Arrays.copyOfRange(orgsConditions, 2,
                                orgsConditions.length));
            }
            orgsQb.where(TenantDao.Properties.IsActive.eq(true));
            // Descending by name because each tenant-only group is inserted at index 0 below,
            // which reverses the order on screen.
            orgsQb.orderDesc(TenantDao.Properties.Name);
            List<Tenant> orgs = orgsQb.list();

            // Now build the UI list
            searchResults.clear();
            boolean isUiPresent = false;
            for(Event3 event : events) {
                isUiPresent = false;
                // An event joins its organizer's group only while that group holds fewer than two
                // events; later events of the same organizer are dropped, matching the two rows
                // EventHolder can show. Example: one organizer with E1, E2, E3 in date order gives
                // one group of E1 and E2.
                for (Group group : searchResults) {
                    if(group.getGroupId() == event.getOrganizerId()) {
                        if(group.getMembers().size() < 2) {
                            group.addMember(event);
                            isUiPresent = true;
                        }
                        isUiPresent = true;
                        break;
                    }
                }
                if (!isUiPresent) {
                    // A group is started from the event's organizer. An event whose organizer
                    // is not stored locally is left out.
                    Tenant tenant = getSessionId().getDaoSession().getTenantDao().load(event.getOrganizerId());
                    if (tenant != null) {
                        Group group = new Group(tenant.getId(), tenant.getName(), tenant.getIconUrl(), event);
                        searchResults.add(group);
                    }
                }
            }
            // Tenants from the org query that have no event group yet are added with no events at
            // the front. Example: orgs arrive as C, B, A; inserting each at index 0 leaves A, B, C
            // ahead of all event groups.
            for(Tenant tenant : orgs) {
                isUiPresent = false;
                for (Group group : searchResults) {
                    if (group.getGroupId() == tenant.getId()) {
                        isUiPresent = true;
                        break;
                    }
                }
                if(!isUiPresent) {
                    // only add if not already in list
                    searchResults.add(0, new Group(tenant.getId(), tenant.getName(), tenant.getIconUrl()));
                }
            }
            // A full refresh because the list was rebuilt from scratch; scrolling to the top
            // happens only when there is a first row.
            eventAdapter.notifyDataSetChanged();
            resultsList.setVisibility(View.VISIBLE);
            if(searchResults.size() > 0) {
                resultsList.scrollToPosition(0);
            }
        }
    }

    // Switches the screen into search mode
    final void enableBeaconScanning() {
        // Hides the logo (express only), the org strip and the login area, shows the event-code
        // link and darkens the scrim over 1000 ms; called on focus, on tap and when the field is
        // emptied.
        searchActive = true;
        if (isExpress) {
            esLogo.setVisibility(View.GONE);
        }
        userOrgsContainer.setVisibility(View.GONE);
        eventCodeView.setVisibility(View.VISIBLE);
        loginContainer.setVisibility(View.GONE);
        backgroundTransition.startTransition(1000);
    }

    // Leaves search mode and restores the idle screen
    void reprocessKnownRegions() {
        // If the field held text, clearing it fires the text watcher, which calls
        // enableBeaconScanning; the lines after it then set the idle state, so the clear has to
        // come first.
        searchField.getText().clear();
        searchActive = false;
        resultsList.setVisibility(View.GONE);
        eventCodeView.setVisibility(View.GONE);
        loginContainer.setVisibility(View.VISIBLE);
        // Runs the scrim from dark back to light over 1000 ms.
        backgroundTransition.reverseTransition(1000);
        if (isExpress) {
            esLogo.setVisibility(View.VISIBLE);
            // The org strip returns only in the express package and only when there are orgs to
            // show.
            if (userOrgs.size() > 0) {
                userOrgsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null ID opens nothing. On Lollipop and later, with a tapped icon, the icon is shared with
     * the next screen under the transition name orgIcon; otherwise the screen starts plainly.
     */
    void openOrganization(Long accountId, ImageView tappedIcon) {
        if (accountId != null) {
            Intent eventsActivity = new Intent(this, EventsActivity.class);
            eventsActivity.putExtra("TenantID", accountId);
            eventsActivity.putExtra("SearchPerformed", true);
            eventsActivity.putExtra("FromOrgsList", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && tappedIcon != null) {

                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, tappedIcon, "orgIcon");
                startActivity(eventsActivity, options.toBundle());
            } else {
                startActivity(eventsActivity);
            }
        }
    }

    void openEvent(Event3 event, ImageView rlSender) {
        // The selected flag takes precedence over the selected-in-API flag. Only the plain detail screen gets
        // the "logo" shared-element transition.
        if (event != null && event.getId() != null) {
            // A null event or one with no ID opens nothing, which is what happens when
            // PreviewLoadTask hands over a null result. Selected events go to MainActivity, those
            // selected in the API to EventLoaderActivity, the rest to the detail screen.
            if (event.getIsSelected() != null && event.getIsSelected()) {
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                mainActivityIntent.putExtra("EventID", event.getId());
                startActivity(mainActivityIntent);
            } else if (event.getIsSelectedInApi() != null && event.getIsSelectedInApi()) {
                Intent eventLoaderIntent = new Intent(this, EventLoaderActivity.class);
                eventLoaderIntent.putExtra("EventID", event.getId());
                startActivity(eventLoaderIntent);
            } else {
                Intent eventActivity = new Intent(this, EventDetailActivity.class);
                eventActivity.putExtra("EventID", event.getId());
                // The shared-element transition needs Lollipop or later and a logo view; callers
                // passing null, such as the preview code paths, get a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && rlSender != null) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, rlSender, "logo");
                    startActivity(eventActivity, options.toBundle());
                } else {
                    startActivity(eventActivity);
                }
            }
        }
    }

    /**
     * A null or empty code does nothing. A code matching one cached event opens it; with no cached
     * match a PreviewLoadTask is started unless one is already running, in which case the no-match
     * toast shows. Only the toast and exception paths fall through and keep the code in
     * pendingPreviewCode.
     */
    void lookupPreviewCode(String eventCode) {
        if(!TextUtils.isEmpty(eventCode)) {
            try {
                // isNotNull plus eq leaves out events with no preview code; unique() returns null
                // when nothing matches and throws when more than one row does, which the catch
                // below reports.
                Event3 event = getSessionId().getDaoSession().getEventDao().queryBuilder().where(EventDao.Properties.PreviewCode.isNotNull(), EventDao.Properties.PreviewCode.eq(eventCode)).unique();
                if (event != null) {
                    openEvent(event, null);
                    pendingPreviewCode = null;
                    return;
                } else if (previewTask == null || !previewTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    // Since the code wasn't in the local cache, we'll need to verify it, which requires a
                    // network API call, so we'll execute the task off the UI thread
                    previewTask = new PreviewLoadTask(eventCode);
                    previewTask.execute();
                    pendingPreviewCode = null;
                    return;
                }else {
                    Toast.makeText(this, R.string.EventCodeNoMatch, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // Any exception from the lookup lands here, not only a duplicate match; the user
                // sees the no-match toast and the code is kept as pending.
                Log.w("EventSearchAct", "More than one event was found matching preview code [" + eventCode + "]");
                Toast.makeText(this, R.string.EventCodeNoMatch, Toast.LENGTH_SHORT).show();
            }
            pendingPreviewCode = eventCode;
        }
    }

    // Crossfades from the current background image to the next of the three
    final void sendBeaconMessages() {
        // Cycles 1, 2, 3, 1: moving to 2 fades background1 out and background2 in, moving to 1
        // fades background3 out. Both animations run together for 2000 ms so the images blend
        // rather than cut; the default branch is unreachable while the index stays in 1 to 3.
        backgroundIndex++;
        if (backgroundIndex > 3) {
            backgroundIndex = 1;
        }
        final ImageView fadeOut;
        final ImageView fadeIn;
        switch (backgroundIndex) {
            case 1:
                fadeOut = background3;
                fadeIn = background1;
                break;
            case 2:
                fadeOut = background1;
                fadeIn = background2;
                break;
            case 3:
                fadeOut = background2;
                fadeIn = background3;
                break;
            default:
                return;
        }
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(fadeOut, View.ALPHA, 1f, 0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fadeIn, View.ALPHA, 0f, 1f);
        anim1.setDuration(2000);
        anim2.setDuration(2000);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(anim1, anim2);
        as.start();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode; only from the idle screen does it close the activity.
        if (searchActive) {
            reprocessKnownRegions();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from posting further background work after the activity is
        // gone.
        crossfadeTimer.cancel();
        super.onDestroy();
    }

    /**
     * Adapter over searchResults: one row per organizer Group, whose group ID serves as the item
     * ID.
     */
    class EventAdapter extends RecyclerView.Adapter {
        @Override
        public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createEventHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEventHolder((EventHolder) holder, position);
        }

        @Override
        public long getItemId(int position) {
            // Each row's ID is its organizer's ID.
            return searchResults.get(position).getGroupId();
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }

        private EventAdapter() {
            super();
        }

        /**
         * Creates the ViewHolder object to maintain the UI for each row in the search
         * results list.
         */
        public EventHolder createEventHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.listitem_eventsearch, parent, false);
            EventHolder holder = new EventHolder(v);
            return holder;
        }

        /**
         * This method is invoked to assign the event data for the current result row.
         */
        public void bindEventHolder(EventHolder holder, int position) {
            // The holder keeps the group, so its click listeners work on the row currently bound.
            Group group = searchResults.get(position);
            holder.bind(group);
        }
    }

    /**
     * Adapter over userOrgs: one logo per organization, with the tenant ID as the item ID.
     */
    private class UserOrgAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createUserOrgHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUserOrgHolder((UserOrgHolder) holder, position);
        }

        @Override
        public long getItemId(int position) {
            return userOrgs.get(position).getId();
        }

        @Override
        public int getItemCount() {
            return userOrgs.size();
        }

        public UserOrgHolder createUserOrgHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.listitem_eventsearch_userorg, parent, false);
            UserOrgHolder holder = new UserOrgHolder(v);
            return holder;
        }

        public void bindUserOrgHolder(UserOrgHolder holder, int position) {
            // When the position is out of range or the entry is null, the bind is logged and
            // skipped and the holder keeps what it showed before.
            if (userOrgs == null || position >= userOrgs.size() || userOrgs.get(position) == null) {
                Log.e("EventSearchAct", "Unable to bind view holder: item at position " + position + " was missing or invalid");
            } else {
                holder.bind(userOrgs.get(position));
            }
        }
    }

    /**
     * ViewHolder for the search results list. Has the actual
     * UI elements and values for each list item.
     */
    class EventHolder extends RecyclerView.ViewHolder {
        RoundedImageView orgLogo;
        private TextView orgName;
        private LinearLayout eventContainer1;
        private LinearLayout eventContainer2;
        ImageView eventLogo1;
        ImageView eventLogo2;
        private TextView eventTitle1;
        private TextView eventTitle2;
        private TextView eventDetails1;
        private TextView eventDetails2;
        private ImageView status1;
        private ImageView status2;
        private View divider1;
        private View divider2;
        /**
         * The group last bound; kept on the holder because the click listeners below receive the
         * holder itself, not a group.
         */
        Group group;

        public EventHolder(View itemView) {
            super(itemView);
            orgLogo = (RoundedImageView) itemView.findViewById(R.id.orgLogo);
            orgName = (TextView) itemView.findViewById(R.id.orgName);
            eventContainer1 = (LinearLayout) itemView.findViewById(R.id.eventContainer1);
            eventContainer2 = (LinearLayout) itemView.findViewById(R.id.eventContainer2);
            eventLogo1 = (ImageView) itemView.findViewById(R.id.eventLogo1);
            eventLogo2 = (ImageView) itemView.findViewById(R.id.eventLogo2);
            eventTitle1 = (TextView) itemView.findViewById(R.id.eventTitle1);
            eventTitle2 = (TextView) itemView.findViewById(R.id.eventTitle2);
            eventDetails1 = (TextView) itemView.findViewById(R.id.eventDateAndLocation1);
            eventDetails2 = (TextView) itemView.findViewById(R.id.eventDateAndLocation2);
            status1 = (ImageView) itemView.findViewById(R.id.status1);
            status2 = (ImageView) itemView.findViewById(R.id.status2);
            divider1 = itemView.findViewById(R.id.divider1);
            divider2 = itemView.findViewById(R.id.divider2);

            // Listeners are built once per holder, not on every bind, and each is given this
            // holder and the activity.
            orgName.setOnClickListener(new SearchOrgIconClickListener(this, EventSearchActivity.this));
            eventContainer1.setOnClickListener(new SearchLogoClickListener(this, EventSearchActivity.this));
            eventContainer2.setOnClickListener(new SearchSecondLogoClickListener(this, EventSearchActivity.this));
        }

        public void bind(Group group) {
            this.group = group;

            // Load the org logo, or hide it when there is none
            if (TextUtils.isEmpty(group.getCode()) || group.getCode().equals("null")) {
                orgLogo.setVisibility(View.GONE);
            } else {
                orgLogo.setOval(true);
                orgLogo.setBackgroundColor(Color.WHITE);
                // Size parameters are appended with "?" or "&" depending on whether the URL
                // already has a query. Example: "logo.png" becomes "logo.png?width=W&height=W" and
                // "logo.png?v=2" becomes "logo.png?v=2&width=W&height=W", where W is the dimension
                // in pixels.
                StringBuilder builder = new StringBuilder(group.getCode());
                if (builder.indexOf("?") == -1) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                // getDimension returns pixels as a float and the cast drops the fraction; the org
                // logo is square, so one value serves for both sides.
                int width = (int) getResources().getDimension(R.dimen.event_search_org_logo_size);
                int height = width;
                builder.append("width=").append(width);
                builder.append("&height=").append(height);
                orgLogo.setVisibility(View.VISIBLE);
                PicassoProvider.getPicasso(getApplicationContext()).load(builder.toString())
                        .into(orgLogo);
            }
            orgName.setText(group.getName());

            // Load the logo for the first event if possible
            if (group.getMembers().size() > 0) {
                Event3 event = group.getMember(0);
                if (TextUtils.isEmpty(event.getLogoUrl()) || event.getLogoUrl().equals("null")) {
                    eventLogo1.setVisibility(View.GONE);
                } else {
                    // Same size query as the org logo, but with separate width and height
                    // dimensions for event logos.
                    StringBuilder builder = new StringBuilder(event.getLogoUrl());
                    if (builder.indexOf("?") == -1) {
                        builder.append("?");
                    } else {
                        builder.append("&");
                    }
                    int width = (int) getResources().getDimension(R.dimen.event_search_event_logo_width);
                    int height = (int) getResources().getDimension(R.dimen.event_search_event_logo_height);
                    builder.append("width=").append(width);
                    builder.append("&height=").append(height);
                    eventLogo1.setVisibility(View.VISIBLE);
                    PicassoProvider.getPicasso(getApplicationContext()).load(builder.toString()).into(eventLogo1);
                }
                eventTitle1.setText(event.getTitle());
                eventDetails1.setText(Html.fromHtml(CommonTools.formatEventDate(event)));
                // Only one badge shows. Selected comes first, then selected in the API, then a non-empty
                // description that is not the text "null".
                if (event.getIsSelected() != null && event.getIsSelected()) {
                    status1.setImageResource(R.drawable.event_icon_selected);
                    status1.setVisibility(View.VISIBLE);
                } else if (event.getIsSelectedInApi() != null && event.getIsSelectedInApi()) {
                    status1.setImageResource(R.drawable.event_icon_download);
                    status1.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(event.getAuthentication()) && !event.getAuthentication().equals("null")) {
                    status1.setImageResource(R.drawable.event_icon_protected);
                    status1.setVisibility(View.VISIBLE);
                } else {
                    status1.setVisibility(View.GONE);
                }
                eventContainer1.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
            } else {
                eventContainer1.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
            }

            // Load the logo for the second event if possible
            if (group.getMembers().size() > 1) {
                // The second member is filled exactly like the first, with its own logo, texts,
                // badge and divider.
                Event3 event = group.getMember(1);
                if (TextUtils.isEmpty(event.getLogoUrl()) || event.getLogoUrl().equals("null")) {
                    eventLogo2.setVisibility(View.GONE);
                } else {
                    StringBuilder builder = new StringBuilder(event.getLogoUrl());
                    if (builder.indexOf("?") == -1) {
                        builder.append("?");
                    } else {
                        builder.append("&");
                    }
                    int width = (int) getResources().getDimension(R.dimen.event_search_event_logo_width);
                    int height = (int) getResources().getDimension(R.dimen.event_search_event_logo_height);
                    builder.append("width=").append(width);
                    builder.append("&height=").append(height);
                    eventLogo2.setVisibility(View.VISIBLE);
                    PicassoProvider.getPicasso(getApplicationContext()).load(builder.toString()).into(eventLogo2);
                }
                eventTitle2.setText(event.getTitle());
                eventDetails2.setText(Html.fromHtml(CommonTools.formatEventDate(event)));
                // Same badge order as the first row: selected, then selected in the API, then an
                // authentication value.
                if (event.getIsSelected() != null && event.getIsSelected()) {
                    status2.setImageResource(R.drawable.event_icon_selected);
                    status2.setVisibility(View.VISIBLE);
                } else if (event.getIsSelectedInApi() != null && event.getIsSelectedInApi()) {
                    status2.setImageResource(R.drawable.event_icon_download);
                    status2.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(event.getAuthentication()) && !event.getAuthentication().equals("null")) {
                    status2.setImageResource(R.drawable.event_icon_protected);
                    status2.setVisibility(View.VISIBLE);
                } else {
                    status2.setVisibility(View.GONE);
                }
                eventContainer2.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            } else {
                eventContainer2.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holder for one logo in the org strip; the click listener is given this holder and the tenant
     * is stored on each bind.
     */
    class UserOrgHolder extends RecyclerView.ViewHolder {
        RoundedImageView logo;
        Tenant org;

        public UserOrgHolder(View itemView) {
            super(itemView);
            logo = (RoundedImageView)itemView.findViewById(R.id.logo);
            logo.setOnClickListener(new EventSearchItemClickListener(this, EventSearchActivity.this));
        }

        public void bind(Tenant tenant) {
            this.org = tenant;

            // Load each org logo as it comes into view
            if (TextUtils.isEmpty(org.getIconUrl()) || org.getIconUrl().equals("null")) {
                // Show the placeholder since there is no icon image
                logo.setImageResource(R.drawable.org_icon_placeholder);
            } else {
                logo.setOval(true);
                logo.setBackgroundColor(Color.WHITE);
                // Same size query as the event rows, using the strip's logo dimension for both
                // width and height.
                StringBuilder builder = new StringBuilder(org.getIconUrl());
                if (builder.indexOf("?") == -1) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }
                int width = (int)getResources().getDimension(R.dimen.event_search_userorg_logo_size);
                int height = width;
                builder.append("width=").append(width);
                builder.append("&height=").append(height);
                PicassoProvider.getPicasso(getApplicationContext()).load(builder.toString()).into(logo);
            }
        }
    }

    /**
     * Runs on the timer thread, so it touches no views itself and hands a runnable to the UI
     * thread on each tick.
     */
    class CrossfadeTask extends TimerTask {
        /**
         * Reference to the enclosing activity kept on the task.
         */
        final EventSearchActivity outer = EventSearchActivity.this;

        private CrossfadeTask() {}

        @Override
        public void run() {
            runOnUiThread(new SearchRefreshRunnable(this));
        }
    }

    /**
     * Verifies a preview code over the network. onPreExecute shows a spinner and reads any cached
     * event with that code; doInBackground builds a new event from the response, carrying over
     * locally stored fields when a cached event exists; onPostExecute opens it, dismisses the
     * spinner, and caches it or shows an error.
     */
    private class PreviewLoadTask extends AsyncTask<Void, Void, Event3> {
        private String previewCode;
        private Event3 loadedEvent = null;

        public PreviewLoadTask(String previewCode) {
            this.previewCode = previewCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Start an infinite spinner dialog
            LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(getString(R.string.DialogMessageLoading));
            dialog.show(getSupportFragmentManager(), "LoadingDialogFragment");

            // Look for a local cache of the event
            try {
                // The cached event lets doInBackground keep local fields; any query failure,
                // including more than one match, leaves it null so a fresh event is built.
                loadedEvent = getSessionId().getDaoSession().getEventDao().queryBuilder().where(EventDao.Properties.PreviewCode.eq(previewCode)).unique();
            } catch (Exception ex) {
                Log.e("EventSearchAct", "Exception caught while attempting to search for an existing event with the preview code " + previewCode + ": " + ex.getMessage());
                if (ex.getMessage() == null) {
                    ex.printStackTrace();
                }
                loadedEvent = null;
            }
        }

        @Override
        protected Event3 doInBackground(Void ... params) {
            Event3 previewEvent = null;

            // With no network no request is made and the task returns null, which onPreviewLoaded
            // turns into an error toast.
            if (!getSessionId().isNetworkAvailable()) {
                Log.v("EventSearchAct", "Tried to add preview event but no internet connection was found");
            } else {
                ApiResponse2 result = NetworkDelegate2.getInstance().verifyPreview(EventSearchActivity.this, previewCode);
                // An unsuccessful response also leaves the result null.
                if (result.success) {
                    try {
                        JSONObject json = new JSONObject((String)result.body);
                        JSONObject orgJson = json.optJSONObject("organization");
                        JSONObject configJson = json.optJSONObject("socialDefaults");
                        Tenant organizer = null;
                        // The organizer is stored only when the response carries an organization
                        // with an id; insertOrReplace overwrites any stored tenant with the same
                        // key, and ESBlue is passed as the color fallback.
                        if (orgJson != null  &&  orgJson.has("id")) {
                            organizer = new Tenant(orgJson.optLong("id"),
                                    orgJson.optString("name"),
                                    orgJson.optString("iconURL"),
                                    orgJson.optString("logoURL"),
                                    CommonTools.parseHexColor(
                                            CommonTools.getOptionalString(orgJson, "brandingColor"),
                                            ContextCompat.getColor(EventSearchActivity.this, R.color.ESBlue)),
                                    orgJson.optString("searchKeywords"),
                                    orgJson.optBoolean("complete"),
                                    orgJson.optBoolean("isActive"),
                                    orgJson.optBoolean("isPreview"));
                            getSessionId().getDaoSession().getTenantDao().insertOrReplace(organizer);
                        }

                        // new Date() is passed as the fallback for each date.
                        Date startDate = CommonTools.parseDateWithFormat(json.optString("startDate"), "yyyy-MM-dd", new Date());
                        Date endDate = CommonTools.parseDateWithFormat(json.optString("endDate"), "yyyy-MM-dd", new Date());
                        String brandingColor = json.optString("brandingColor");
                        int color = ContextCompat.getColor(EventSearchActivity.this, R.color.ThemeColor);
                        // Color falls back to ThemeColor. Example: "FF8800" is parsed as
                        // "#FF8800", "#FF8800" is used as is, the text "null" is skipped, and
                        // anything Color.parseColor rejects is logged and leaves the fallback.
                        if (brandingColor != null && !brandingColor.equals("null")) {
                            try {
                                if (brandingColor.startsWith("#")) {
                                    color = Color.parseColor(brandingColor);
                                } else {
                                    color = Color.parseColor("#" + brandingColor);
                                }
                            } catch (Exception ex) {
                                Log.w("EventSearchAct", "Unable to parse branding color: " + json.optString("brandingColor"));
                            }
                        }

                        // Grab the social feature defaults
                        boolean directory = false;
                        boolean msgs = false;
                        boolean showUserDetails = false;
                        // All three social flags stay false without a socialDefaults object;
                        // otherwise optBoolean reads each one, false when a key is missing.
                        if (configJson != null) {
                            directory = configJson.optBoolean("directoryOption");
                            msgs = configJson.optBoolean("messagingOption");
                            showUserDetails = configJson != null && configJson.optBoolean("showEmail");
                        }
                        // Update the cached event if there is one, keeping its locally stored values
                        if (loadedEvent != null) {
                            // Server-side fields come from the response; images, feature flags,
                            // map, labels and timeline state come from the cached event.
                            // Selected-in-API is true when the server reports selectedByUser and
                            // otherwise keeps the cached flag.
                            previewEvent = new Event3(json.optLong("id"),
                                    json.optLong("organizationID"),
                                    json.optString("name"),
                                    startDate,
                                    endDate,
                                    json.optString("venue"),
                                    json.optString("locality"),
                                    json.optString("timeZoneName"),
                                    json.optString("aboutContent"),
                                    json.optString("logoURL"),
                                    loadedEvent.getSecondaryImageUrl(),
                                    loadedEvent.getHashtag(),
                                    loadedEvent.getTwitterContentUrl(),
                                    color,
                                    loadedEvent.getSearchKeywords(),
                                    json.optString("authentication"),
                                    json.optString("authInstructions"),
                                    json.optString("externalAuthLoginURL"),
                                    json.optString("externalAuthSuccessURL"),
                                    loadedEvent.getHasSessions(),
                                    loadedEvent.getHasExhibitors(),
                                    loadedEvent.getHasSpeakerArea(),
                                    loadedEvent.getHasTwitter(),
                                    loadedEvent.getHasConcierge(),
                                    loadedEvent.getConciergeEmail(),
                                    loadedEvent.getConciergeSms(),
                                    loadedEvent.getHasAdvertising(),
                                    loadedEvent.getAdSpaceUrl(),
                                    loadedEvent.getHasMemberCentric(),
                                    loadedEvent.getMemberCentricAppName(),
                                    loadedEvent.getMemberCentricPackageId(),
                                    loadedEvent.getMemberCentricTenantCode(),
                                    loadedEvent.getMemberCentricLabel(),
                                    loadedEvent.getMemberCentricIconUrl(),
                                    loadedEvent.getMemberCentricPlayStoreUrl(),
                                    loadedEvent.getHasBeacons(),
                                    loadedEvent.getLatitude(),
                                    loadedEvent.getLongitude(),
                                    loadedEvent.getVenueRegionRadius(),
                                    Boolean.valueOf(json.optBoolean("isActive")),
                                    loadedEvent.getLastVersion(),
                                    new Date(),
                                    loadedEvent.getIsSelected(),
                                    loadedEvent.getSyncEnabled(),
                                    json.optString("eventCode"),
                                    Boolean.valueOf(json.optBoolean("isPreview")),
                                    loadedEvent.getDefaultMap(),
                                    Boolean.valueOf(json.optBoolean("hasSocial")),
                                    directory,
                                    msgs,
                                    showUserDetails,
                                    loadedEvent.getSocialDirectoryCustom1Label(),
                                    loadedEvent.getSocialDirectoryCustom2Label(),
                                    loadedEvent.getSessionCustom1Label(),
                                    loadedEvent.getSessionCustom2Label(),
                                    loadedEvent.getSpeakerCustom1Label(),
                                    loadedEvent.getSpeakerCustom2Label(),
                                    loadedEvent.getExhibitorCustom1Label(),
                                    loadedEvent.getExhibitorCustom2Label(),
                                    Boolean.valueOf(json.optBoolean("selectedByUser") ? true : loadedEvent.getIsSelectedInApi().booleanValue()),
                                    loadedEvent.getTwitterTimelineType(),
                                    loadedEvent.getTwitterTimelineKeyword(),
                                    loadedEvent.getTwitterTimelineResultsType(),
                                    loadedEvent.getTwitterTimelineIncludeReplies(),
                                    loadedEvent.getTwitterTimelineIncludeRetweets(),
                                    loadedEvent.getSocialTimelinePageSize(),
                                    loadedEvent.getSocialTimelineCursor(),
                                    loadedEvent.getLastSocialTimelineDiscontinuity(),
                                    loadedEvent.getCatchUpFrom(),
                                    loadedEvent.getCaughtUpThrough()
                                    );
                        } else {
                            // With no cached event, fields the response lacks stay null or get
                            // fixed values, and selected-in-API follows selectedByUser alone.
                            previewEvent = new Event3(json.optLong("id"),
                                    json.optLong("organizationID"),
                                    json.optString("name"),
                                    startDate,
                                    endDate,
                                    json.optString("venue"),
                                    json.optString("locality"),
                                    json.optString("timeZoneName"),
                                    json.optString("aboutContent"),
                                    json.optString("logoURL"),
                                    null, null, null, color, json.optString("searchKeywords"),
                                    json.optString("authentication"),
                                    json.optString("authInstructions"),
                                    json.optString("externalAuthLoginURL"),
                                    json.optString("externalAuthSuccessURL"),
                                    null, null, null, null, null, null, null, null, null, null,
                                    null, null, null, null, null, null, null, null, null, null,
                                    Boolean.valueOf(json.optBoolean("isActive")), null, null, Boolean.valueOf(false), false,
                                    json.optString("eventCode"),
                                    Boolean.valueOf(json.optBoolean("isPreview")),
                                    null,
                                    Boolean.valueOf(json.optBoolean("hasSocial")),
                                    directory,
                                    msgs,
                                    showUserDetails,
                                    null, null, null, null, null, null, null, null,
                                    Boolean.valueOf(json.optBoolean("selectedByUser")),
                                    null, null, null, null, null, null, null, null,
                                    1,
                                    null);
                        }
                    } catch (Exception ex) {
                        // previewEvent is assigned only as the last step of the try, so a parse
                        // failure returns null.
                        Log.e("EventSearchAct", "Exception caught while attempting to parse preview event verification response: " + ex.getMessage());
                        if (ex.getMessage() == null) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            return previewEvent;
        }

        @Override
        protected void onPostExecute(Event3 previewEvent) {
            // onPostExecute runs on the UI thread, so opening screens and showing dialogs here is
            // allowed.
            onPreviewLoaded(previewEvent);
        }

        protected void onPreviewLoaded(Event3 previewEvent) {
            super.onPostExecute(previewEvent);

            // Get a reference to the dialog fragment
            LoadingDialogFragment dialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");

            // Switch the view
            openEvent(previewEvent, null);

            // Now that we're leaving the screen, don't forget to dismiss the spinner
            if (dialog != null  &&  dialog.getActivity() != null) {
                // Dismissed only while the dialog is still attached to an activity.
                dialog.dismiss();
            }

            // Cache the new event
            if (previewEvent != null) {
                // Stores the verified event, replacing any stored event with the same key.
                getSessionId().getDaoSession().getEventDao().insertOrReplace(previewEvent);
            } else {
                Toast.makeText(EventSearchActivity.this, R.string.ErrorUnableToLoadPreviewEvent, Toast.LENGTH_LONG).show();
            }
        }
    }
}
