/*
 * Shows one session of the selected event, read through the app's DAO session: its name, its times
 * in the event's time zone, location, hashtag, tags, speakers, handout count, notes and social
 * buttons. The session id comes from the "SessionID" argument or from setSessionId. onResume
 * reloads the cached Session2 and calls bindSession, which fills every view. A broadcast receiver,
 * registered from onResume to onPause, rebinds when the schedule of the selected event is updated.
 * Two AsyncTasks fetch social post counts and approval status in the background and write their
 * results back into fragment fields on the main thread.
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
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Event4;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.Notification2;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Seating;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.SessionTagLink;
import com.telrerix.eventsential.Speaker;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TagGroup;
import com.telrerix.eventsential.activity.SpeakerDetailActivity;
import com.telrerix.eventsential.account.AccountManager;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.dao.ExhibitorDao;
import com.telrerix.eventsential.dao.HandoutDao;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SessionSpeakerDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SpeakerDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.dao.TagGroupDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.dialogs.ConfirmDialogFragment;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Every data access goes through getAppManager, which the fragment inherits from BaseFragment.
 * That call gives it the selected event, the DAO session, the network and tablet checks, and the
 * package name.
 */
public class SessionDetailFragment extends BaseFragment {
    private final static String TAG = "SessionDetailFragment";
    /**
     * A value of 0 means no session is chosen yet. onResume and SessionUpdateReceiver both skip
     * binding while it is 0.
     */
    Long sessionId = 0L;

    private FrameLayout container;
    private ScrollView scrollView;
    private LinearLayout innerContainer;

    private TextView sessionNameView;
    private TextView sessionDateView;
    private TextView sessionTimeView;
    private TextView sessionLocationView;
    private TextView sessionHashtagView;
    private TextView sessionTagsView;
    private TextView sessionDetailsView;
    private TextView speakersHeaderView;
    private LinearLayout speakersContainer;
    private TextView notesLinkView;
    private EditText notesEditText;

    private AppCompatButton resourcesButton;
    private AppCompatButton postsButton;
    private ImageView toggleImage;
    private LinearLayout linksContainer;
    private AppCompatButton postButton;

    private TextView featuredView;

    /**
     * Filled lazily by getCachedSession. reloadSession and setSessionId set it back to null so
     * that the next read goes to the DAO again.
     */
    private Session2 session = null; //cached session object
    private Menu optionsMenu = null;
    /**
     * One instance is created in onCreate. The same object must be passed to registerReceiver in
     * onResume and to unregisterReceiver in onPause.
     */
    private SessionUpdateReceiver sessionReceiver = null;
    /**
     * Kept so that checkSocialApproval can see whether a previous approval check is still RUNNING
     * before it starts another one.
     */
    private SocialApprovalTask socialTask;
    private com.google.analytics.tracking.android.Tracker analyticsTracker;

    /**
     * Read in onResume by event id and replaced in handleApprovalResult after a successful
     * approval check.
     */
    Notification2 socialParticipation = null;

    /**
     * Loaded once in onActivityCreated. The selected icon gets the accent tint on each resume, and
     * bindSession picks one of the two icons from the session's interest level.
     */
    Drawable scheduleUnselectedIcon, scheduleSelectedIcon;
    private Drawable resourcesIcon;
    private Drawable resourcesDisabledIcon;
    private Drawable postsIcon;

    /**
     * True means the notes field holds edits that are not yet written. saveNotes writes them and
     * clears the flag. While it is true, bindSession leaves the tablet notes field alone, so a
     * rebind cannot overwrite text the user is typing.
     */
    boolean notesChanged = false;
    /**
     * A value of -1 means no server count has arrived yet. While postCount is -1, updatePostsLabel
     * counts posts in the local database instead. setSessionId resets both to -1 so that counts
     * from the previous session are not shown.
     */
    private int postCount = -1, likeCount = -1;
    /**
     * Set in onResume from the event branding colour, or from ESBlue when the event has none. It
     * tints the icons and the post button.
     */
    private int accentColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when the key is missing, which leaves the fragment in its "no
            // session" state.
            sessionId = args.getLong("SessionID");
        }

        sessionReceiver = new SessionUpdateReceiver();

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for the share
        // menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // When there is no parent, a bare View is returned and none of the view fields below are
        // assigned.
        if (container == null) {
            //no parent container: return an empty view
            return new View(getActivity());
        } else {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            v = inflater.inflate(R.layout.fragment_sessiondetail, container, false);
            // The this qualifier is needed because the container parameter hides the field of the
            // same name.
            this.container = (FrameLayout)v.findViewById(R.id.container);
            scrollView = (ScrollView)v.findViewById(R.id.scrollView);
            innerContainer = (LinearLayout)v.findViewById(R.id.innerContainer);

            sessionNameView = (TextView)v.findViewById(R.id.sessionName);
            sessionDateView = (TextView)v.findViewById(R.id.sessionDate);
            sessionTimeView = (TextView)v.findViewById(R.id.sessionTime);
            sessionLocationView = (TextView)v.findViewById(R.id.sessionLocation);
            sessionHashtagView = (TextView)v.findViewById(R.id.sessionHashtag);
            featuredView = (TextView)v.findViewById(R.id.featured);
            sessionTagsView= (TextView)v.findViewById(R.id.sessionTags);
            sessionDetailsView = (TextView)v.findViewById(R.id.sessionDetails);
            speakersHeaderView = (TextView)v.findViewById(R.id.speakersHeader);
            speakersContainer = (LinearLayout)v.findViewById(R.id.speakersItemsContainer);
            resourcesButton = (AppCompatButton)v.findViewById(R.id.resourcesLink);
            postsButton = (AppCompatButton)v.findViewById(R.id.postsLink);
            linksContainer = (LinearLayout)v.findViewById(R.id.linksContainer);
            postButton = (AppCompatButton)v.findViewById(R.id.postButton);
            notesEditText = (EditText)v.findViewById(R.id.notes);
            notesLinkView = (TextView)v.findViewById(R.id.notesLink);
            toggleImage = (ImageView)v.findViewById(R.id.sessionToggle);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        analyticsTracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();

        scheduleUnselectedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.schedule_unselected_selector);
        scheduleSelectedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.schedule_selected_selector);

        resourcesIcon = ContextCompat.getDrawable(getActivity(), R.drawable.session_resources);
        // A new drawable is built from the shared constant state and then mutated. This lets the
        // DisabledColor filter applied in onResume tint only this copy and leave resourcesIcon's
        // accent tint alone.
        resourcesDisabledIcon = resourcesIcon.getConstantState().newDrawable().mutate();

        postsIcon = ContextCompat.getDrawable(getActivity(), R.drawable.session_posts);

        // Click and text listeners are attached once here, after onCreateView has found the views.
        // Each listener is constructed with this fragment.
        resourcesButton.setOnClickListener(new OpenResourcesClickListener(this));
        postsButton.setOnClickListener(new OpenTimelineClickListener(this));
        postButton.setOnClickListener(new PostTimelineClickListener(this));
        notesEditText.addTextChangedListener(new NotesTextWatcher(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregisterReceiver in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        getActivity().registerReceiver(sessionReceiver, new IntentFilter("RD_Palermo_ScheduleUpdated"));

        // retrieve the most recent social approval status
        try {
            // Looks up the record by the selected event's id. Any exception here, which the log
            // treats as more than one matching row, leaves socialParticipation null.
            socialParticipation = getAppManager().getDaoSession().getSocialParticipationDao().queryBuilder().where(SocialParticipationDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId())).unique();
        } catch (Exception ex) {
            Log.e(TAG, "Social participation record was not unique!");
            socialParticipation = null;
        }

        // The event's branding colour is used as the accent colour when it is set, with ESBlue
        // otherwise. The tints are reapplied on every resume, so the icons follow whatever event
        // is current.
        Integer eventColor = getAppManager().getSelectedEvent().getBrandingColor();
        accentColor = eventColor != null ? eventColor : ContextCompat.getColor(getActivity(), R.color.ESBlue);
        // SRC_ATOP colours only the opaque pixels, so each icon keeps its shape and takes on the
        // accent colour.
        scheduleSelectedIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        resourcesIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        // The disabled copy always gets DisabledColor, whatever the event colour is.
        resourcesDisabledIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.DisabledColor), PorterDuff.Mode.SRC_ATOP);
        postsIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);

        postsButton.setCompoundDrawablesWithIntrinsicBounds(postsIcon, null, null, null);
        postsButton.setTextColor(accentColor);
        postButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(accentColor));

        // reloadSession runs before bindSession so that database changes made while the fragment
        // was paused are shown. Notes saved by onPause are one example.
        if (sessionId != 0) {
            reloadSession();
            bindSession();
        }
    }

    @Override
    public void onPause() {
        saveNotes();
        getActivity().unregisterReceiver(sessionReceiver);

        super.onPause();
    }

    /**
     * Fills every view from the current session. It is called from onResume and from the
     * schedule-update receiver. The getActivity check guards calls that arrive after the fragment
     * has been detached. themeColor uses the same rule as accentColor, but with an extra null
     * check on the selected event.
     */
    public void bindSession() {
        if (getActivity() != null) {
            int themeColor = ContextCompat.getColor(getActivity(), R.color.ESBlue);
            if (getAppManager().getSelectedEvent() != null && getAppManager().getSelectedEvent().getBrandingColor() != null) {
                themeColor = getAppManager().getSelectedEvent().getBrandingColor();
            }
            Event3 event = getAppManager().getSelectedEvent();
            Session2 sessionObject = getCachedSession();

            // The details are shown only for a session that exists and whose getIsActive flag is
            // true. Otherwise the whole container is hidden (see the else branch).
            if (sessionObject != null && sessionObject.getIsActive()) {
                container.setVisibility(View.VISIBLE);
                sessionNameView.setText(sessionObject.getName());
                // Both formatters use the event's time zone, not the device's, so times show in
                // the event's local time. For example, a start of 9:00 and an end of 10:30 become
                // "9:00 AM – 10:30 AM", because Html.fromHtml turns &ndash; into a dash.
                DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
                DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
                df.setTimeZone(event.getTimeZone());
                tf.setTimeZone(event.getTimeZone());
                sessionDateView.setText(df.format(sessionObject.getStartTime()));

                sessionTimeView.setText(Html.fromHtml(tf.format(sessionObject.getStartTime()) + " &ndash; " + tf.format(sessionObject.getEndTime())));

                // A value equal to the literal string "null" is treated as missing, the same as an
                // empty value. This check repeats for every text field below.
                if (!TextUtils.isEmpty(sessionObject.getLocation()) && !sessionObject.getLocation().equals("null")) {
                    sessionLocationView.setText(sessionObject.getLocation());
                    sessionLocationView.setVisibility(View.VISIBLE);
                } else {
                    sessionLocationView.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(sessionObject.getHashtag()) && !sessionObject.getHashtag().equals("null")
                        && !TextUtils.isEmpty(event.getHashtag()) && !event.getHashtag().equals("null")) {
                    // Both the event's getHashtag value and the session's getHashtag value must
                    // be present. The label joins them with spaces, as "<label> <event hashtag>
                    // <session hashtag>".
                    sessionHashtagView.setText(getString(R.string.SessionHashtagLabel)+ " " + event.getHashtag() + " " + sessionObject.getHashtag());
                    sessionHashtagView.setVisibility(View.VISIBLE);
                } else {
                    sessionHashtagView.setVisibility(View.GONE);
                }

                // Hidden first, then shown for the first linked tag whose group role is
                // "featured", using that tag's name and the theme colour. The break stops at the
                // first match. An exception for one tag is logged and the loop moves on to the
                // next tag.
                featuredView.setVisibility(View.GONE);
                TagDao tagDao = getAppManager().getDaoSession().getTagDao();
                for (SessionTagLink tagLink : sessionObject.getAttendees()) {
                    Tag tag = tagDao.load(tagLink.getTagId());
                    if (tag != null) {
                        try {
                            TagGroup group = tag.getGroup();
                            if (group != null && group.getRole() != null) {
                                if (group.getRole().equals("featured")) {
                                    featuredView.setText(tag.getName());
                                    featuredView.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                                    featuredView.setTextColor(themeColor);
                                    featuredView.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            Log.w(TAG, "Unable to check tag featured status: " + ex.getMessage());
                            if (ex.getMessage() == null) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // Starts hidden and is shown only when some text was built. An exception anywhere
                // in the try block leaves it hidden.
                sessionTagsView.setVisibility(View.GONE);
                try {
                    StringBuilder tagsString = new StringBuilder();
                    // Each custom field adds one line, "label: value", followed by a newline. For
                    // example, label "Track" with value "Cloud" gives "Track: Cloud\n". A field is
                    // skipped when either the event label or the session value is empty.
                    if (!TextUtils.isEmpty(event.getSessionCustom1Label()) && !TextUtils.isEmpty(sessionObject.getCustom1())) {
                        tagsString.append(event.getSessionCustom1Label()).append(": ").append(sessionObject.getCustom1()).append("\n");
                    }

                    if (!TextUtils.isEmpty(event.getSessionCustom2Label()) && !TextUtils.isEmpty(sessionObject.getCustom2())) {
                        tagsString.append(event.getSessionCustom2Label()).append(": ").append(sessionObject.getCustom2()).append("\n");
                    }

                    if (sessionObject.getAttendees() != null && sessionObject.getAttendees().size() > 0) {
                        // Tags are grouped by group name in a TreeMap, so the groups come out in
                        // sorted order. Tags in the same group are joined with ", ". For example,
                        // tags A and B in "Level" and tag C in "Format" give "Format: C\nLevel: A,
                        // B".
                        TreeMap<String,String> tagMap = new TreeMap<>();
                        TagDao tDao = getAppManager().getDaoSession().getTagDao();
                        TagGroupDao gDao = getAppManager().getDaoSession().getTagGroupDao();

                        for (SessionTagLink tagLink : sessionObject.getAttendees()) {
                            Tag tag = tDao.load(tagLink.getTagId());
                            if (tag != null) {
                                TagGroup tagGroup = gDao.load(tag.getGroupId());
                                if (tagGroup == null) {
                                    // A tag whose group row is missing is logged and left out of
                                    // the text.
                                    Log.w(TAG, "TagGroup is null");
                                } else {
                                    if (tagMap.containsKey(tagGroup.getName())) {
                                        tagMap.put(tagGroup.getName(), tagMap.get(tagGroup.getName()) + ", " + tag.getName());
                                    } else {
                                        tagMap.put(tagGroup.getName(), tag.getName());
                                    }
                                }
                            }
                        }

                        for (Map.Entry<String,String> entry : tagMap.entrySet()) {
                            tagsString.append(entry.getKey()).append(": ").append(entry.getValue());
                            // Each entry except the last gets a newline, so the text has no
                            // trailing blank line. The test compares each key with lastKey.
                            if (!entry.getKey().equals(tagMap.lastKey())) {
                                tagsString.append("\n");
                            }
                        }
                    }

                    if (tagsString.length() > 0) {
                        sessionTagsView.setText(tagsString.toString());
                        sessionTagsView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception caught while attempting to build list of tags: " + ex.getMessage());
                    if (ex.getMessage() == null) {
                        ex.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(sessionObject.getAboutContent()) && !sessionObject.getAboutContent().equals("null")) {
                    // The about content is HTML. It is converted to styled text and passed through
                    // CommonTools.trimWhitespace before it is shown.
                    sessionDetailsView.setText(CommonTools.trimWhitespace(Html.fromHtml(sessionObject.getAboutContent())));
                    sessionDetailsView.setVisibility(View.VISIBLE);
                } else {
                    sessionDetailsView.setVisibility(View.GONE);
                }

                String sessionName = sessionObject.getName();

                // Only an interest level of 1 shows the selected icon. Any other value shows the
                // unselected one.
                if (sessionObject.getInterestLevel() == 1) {
                    toggleImage.setImageDrawable(scheduleSelectedIcon);
                } else {
                    toggleImage.setImageDrawable(scheduleUnselectedIcon);
                }
                // The session id and the current interest level are stored as view tags, so the
                // toggle click can read the state that was shown at bind time.
                toggleImage.setTag(R.id.scheduleListItemId, sessionObject.getId());
                toggleImage.setTag(R.id.scheduleListItemIsSelected, sessionObject.getInterestLevel());
                toggleImage.setOnClickListener(new SessionSelectionListener(this, sessionName));

                // prepare speakers section
                SessionSpeakerDao sessionSpeakerDao = getAppManager().getDaoSession().getSessionSpeakerDao();
                SpeakerDao speakerDao = getAppManager().getDaoSession().getSpeakerDao();
                // The speaker ids come from the link rows via getSpeakerId. The query that follows
                // keeps only active speakers with those ids.
                List<Seating> sessionSpeakers = sessionSpeakerDao.queryBuilder().where(SessionSpeakerDao.Properties.SessionId.eq(sessionId)).list();
                List<Long> speakerList = new ArrayList<>();
                for (Seating item : sessionSpeakers) {
                    speakerList.add(item.getSpeakerId());
                }
                // speakerList holds the speaker id from each link row for this session.
                List<Speaker> speakers = speakerDao.queryBuilder().where(SpeakerDao.Properties.Id.in(speakerList), SpeakerDao.Properties.IsActive.eq(true)).list();
                if (speakers.size() > 0) {
                    // Old rows are removed first, so binding again does not add the speakers
                    // twice.
                    speakersContainer.removeAllViews();
                    // The header takes the name of the event's navigation item whose icon is
                    // "speakers". When there is no such item, the header keeps its current text.
                    Event4 menuItem = getAppManager().getDaoSession().getNavMenuItemDao().queryBuilder().where(NavMenuItemDao.Properties.EventId.eq(sessionObject.getEventId()), NavMenuItemDao.Properties.Icon.eq("speakers")).unique();
                    if (menuItem != null) {
                        speakersHeaderView.setText(menuItem.getName());
                    }

                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (Speaker speaker : speakers) {
                        // innerContainer is given only so the inflater can produce layout params.
                        // The row is not attached here and is added to speakersContainer further
                        // down.
                        LinearLayout speakerItem = (LinearLayout)inflater.inflate(R.layout.listitem_sessiondetail_speaker, innerContainer, false);
                        AvatarLayout photoImage = (AvatarLayout)speakerItem.findViewById(R.id.photo);
                        TextView nameView = (TextView)speakerItem.findViewById(R.id.name);
                        TextView titleView = (TextView)speakerItem.findViewById(R.id.title);
                        TextView companyView = (TextView)speakerItem.findViewById(R.id.company);

                        photoImage.setAvatarUrlOrName(speaker.getPhotoUrl(), speaker.getFirstName(), speaker.getLastName());

                        // When getName has a value it is used as the display name. Otherwise the
                        // name is built from getFirstName and getLastName with a space between them.
                        if (!TextUtils.isEmpty(speaker.getName()) && !speaker.getName().equals("null")) {
                            nameView.setText(speaker.getName());
                        } else {
                            nameView.setText(speaker.getFirstName() + " " + speaker.getLastName());
                        }

                        if (!TextUtils.isEmpty(speaker.getTitle()) && !speaker.getTitle().equals("null")) {
                            titleView.setText(speaker.getTitle());
                            titleView.setVisibility(View.VISIBLE);
                        } else {
                            titleView.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(speaker.getCompany()) && !speaker.getCompany().equals("null")) {
                            companyView.setText(speaker.getCompany());
                            companyView.setVisibility(View.VISIBLE);
                        } else {
                            companyView.setVisibility(View.GONE);
                        }

                        speakerItem.setFocusable(true);
                        speakerItem.setOnClickListener(new ShowDetailListener(this));
                        // The row's tag holds the speaker id, which is the value openSpeakerDetail
                        // takes.
                        speakerItem.setTag(speaker.getId());

                        speakersContainer.addView(speakerItem);
                    }

                    speakersHeaderView.setVisibility(View.VISIBLE);
                    speakersContainer.setVisibility(View.VISIBLE);
                } else {
                    speakersHeaderView.setVisibility(View.GONE);
                    speakersContainer.setVisibility(View.GONE);
                }

                //set up resources button
                long handoutCount = getAppManager().getDaoSession().getHandoutDao().queryBuilder()
                        .where(HandoutDao.Properties.SessionId.eq(sessionId), HandoutDao.Properties.IsActive.eq(true))
                        .count();
                // Only active handouts of this session are counted. With 0, "[n]" becomes "0" and
                // the text and icon use the disabled colour. With 1, the singular string is used.
                // With 3, "[n]" becomes "3" and the theme colour is used.
                if (handoutCount <= 0) {
                    resourcesButton.setText(getString(R.string.ResourcesButton).replace("[n]", "0"));
                    resourcesButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.DisabledColor));
                    resourcesButton.setCompoundDrawablesWithIntrinsicBounds(resourcesDisabledIcon, null, null, null);
                } else if (handoutCount == 1){
                    resourcesButton.setText(R.string.ResourcesButtonSingle);
                    resourcesButton.setTextColor(themeColor);
                    resourcesButton.setCompoundDrawablesWithIntrinsicBounds(resourcesIcon, null, null, null);
                } else {
                    resourcesButton.setText(getString(R.string.ResourcesButton).replace("[n]", String.valueOf(handoutCount)));
                    resourcesButton.setTextColor(themeColor);
                    resourcesButton.setCompoundDrawablesWithIntrinsicBounds(resourcesIcon, null, null, null);
                }

                boolean isSocialEnabled = false;
                // A null getHasSocial value counts as disabled. Both social buttons follow
                // this single flag.
                if (getAppManager().getSelectedEvent().getHasSocial() != null && getAppManager().getSelectedEvent().getHasSocial()) {
                    isSocialEnabled = true;
                }
                if (isSocialEnabled) {
                    postsButton.setVisibility(View.VISIBLE);
                } else {
                    postsButton.setVisibility(View.GONE);
                }

                if (isSocialEnabled) {
                    postButton.setVisibility(View.VISIBLE);
                } else {
                    postButton.setVisibility(View.GONE);
                }

                // Tablets edit notes inline. Phones show a link instead, which displays the saved
                // notes in the primary text colour, or the prompt in the hint colour when there
                // are none.
                if (getAppManager().isTablet()) {
                    notesEditText.setVisibility(View.VISIBLE);
                    notesLinkView.setVisibility(View.GONE);

                    if (!notesChanged) {
                        notesEditText.setText(sessionObject.getNotes());
                    }
                } else {
                    notesEditText.setVisibility(View.GONE);
                    notesLinkView.setVisibility(View.VISIBLE);
                    notesLinkView.setOnClickListener(new NoteEntryListener(this));

                    if (!TextUtils.isEmpty(sessionObject.getNotes())) {
                        notesLinkView.setText(sessionObject.getNotes());
                        notesLinkView.setTextColor(ContextCompat.getColor(getActivity(), R.color.MaterialPrimaryTextColor));
                    } else {
                        notesLinkView.setText(R.string.SessionNotesLink);
                        notesLinkView.setTextColor(ContextCompat.getColor(getActivity(), R.color.MaterialHintTextColor));
                    }
                }

                // The label is drawn at once, from the server count if it is known or from the
                // local count otherwise. When social is enabled, SessionCountsTask then fetches
                // fresh counts and draws the label again.
                updatePostsLabel();

                if (getAppManager().getSelectedEvent().getHasSocial() != null && getAppManager().getSelectedEvent().getHasSocial()) {
                    new SessionCountsTask(getActivity(), sessionId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // On tablets the container is hidden without a message. Phones also show a short
                // toast.
                container.setVisibility(View.GONE);

                if (!getAppManager().isTablet()) {
                    Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the dialog from argument keys: icon id 0, a title, a message, OK as the yes button,
     * and the check-status text as the no button. A CallbackListener constructed with this
     * fragment is attached before the dialog is shown.
     */
    final void showUnapprovedDialog() {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putInt("iconId", 0);
        args.putString("title", getString(R.string.DialogUnapprovedTitle));
        args.putString("message", getString(R.string.DialogUnapprovedMessageTimeline));
        args.putString("yesButtonText", getString(android.R.string.ok));
        args.putString("noButtonText", getString(R.string.DialogUnapprovedCheckStatus));
        dialog.setArguments(args);
        dialog.setListener(new CallbackListener(this));
        dialog.show(this.getFragmentManager(), "YesNoDialogFragment");
    }

    final void checkSocialApproval() {
        // A new task starts unless the previous one is still RUNNING, so one in the PENDING or
        // FINISHED state is replaced. A check also needs an attached activity and a selected
        // event.
        if (getActivity() != null && getAppManager().getSelectedEvent() != null && (socialTask == null || !socialTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            socialTask = new SocialApprovalTask(getActivity(), getAppManager().getSelectedEvent().getId());
            socialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void saveNotes() {
        // The row is loaded fresh from the DAO, not taken from the cache. After the update,
        // reloadSession refreshes the cache. notesChanged is cleared even when the row is missing,
        // which drops those edits.
        if (sessionId != null && notesChanged) {
            Session2 sessionObject = getAppManager().getDaoSession().getSessionDao().load(sessionId);
            if (sessionObject != null) {
                sessionObject.setNotes(notesEditText.getText().toString());
                getAppManager().getDaoSession().getSessionDao().update(sessionObject);

                reloadSession();
            }

            notesChanged = false;
        }
    }

    private void updatePostsLabel() {
        if (getActivity() != null) {
            // The server count is used once it has arrived. Until then the local count is used:
            // posts on this session that are not removed, leaving out the signed-in account's own
            // posts.
            long count = postCount != -1 ? postCount : getAppManager().getDaoSession().getTimelinePostDao().queryBuilder().where(TimelinePostDao.Properties.EventItemId.eq(sessionId),
                    TimelinePostDao.Properties.IsRemoved.notEq(true),
                    TimelinePostDao.Properties.UserId.notEq(AccountManager.getInstance().getAccountInfo(getActivity()) == null ? "" : AccountManager.getInstance().getAccountInfo(getActivity()).getUserId())).count();
            // Exactly 1 uses the singular string. Any other count, such as 0 or 5, replaces "[n]"
            // in the plural string.
            if (count == 1) {
                postsButton.setText(R.string.SessionPostsButtonSingle);
            } else {
                postsButton.setText(getString(R.string.SessionPostsButton).replace("[n]", String.valueOf(count)));
            }
        }
    }

    final void openSpeakerDetail(Long speakerId) {
        if (getActivity() != null) {
            Intent i = new Intent(getActivity(), SpeakerDetailActivity.class);
            // Both the speaker id and this session's id are passed to the detail activity.
            i.putExtra("SpeakerID", speakerId);
            i.putExtra("SessionID", sessionId);
            startActivity(i);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sessiondetail, menu);
        // The menu is kept in optionsMenu after inflation.
        optionsMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sharing analytics event, with target "Session" and type "Email", is sent to Flurry
        // and to the tracker before the item id is checked. The four share items map to ShareType
        // values. Any other item goes to super, and its result is returned.
        boolean isProcessed = true;
        //sharing analytics
        Map<String,String> eventDetails = new HashMap<>();
        eventDetails.put("target", "Session");
        eventDetails.put("activityType", "Email");
        FlurryAgent.logEvent("Sharing Completed",eventDetails);
        if (analyticsTracker != null && getAppManager().getSelectedEvent() != null) {
            // Custom dimensions 1 to 3 carry the event id, the organizer id and the package name.
            // These are the same indexes setInterestLevel uses.
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId())));
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName());
            analyticsTracker.send(com.google.analytics.tracking.android.MapBuilder.createSocial("Sharing ", "Email", "Session").build());
        }

        if (item.getItemId() == R.id.shareAsEvent) {
            shareSession(ShareType.EVENT);
        } else if (item.getItemId() == R.id.shareAsText) {
            shareSession(ShareType.SUMMARY);
        } else if (item.getItemId() == R.id.shareNotes) {
            shareSession(ShareType.NOTES);
        } else if (item.getItemId() == R.id.shareAllNotes) {
            shareSession(ShareType.ALL_NOTES);
        } else {
            isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    public void setSessionId(Long sessionId) {
        // Pending edits are saved first, while sessionId still names the old session. The method
        // does not rebind. The views update the next time bindSession runs.
        saveNotes();

        this.sessionId = sessionId;
        this.session = null;
        this.postCount = -1;
        this.likeCount = -1;

        if (scrollView != null) {
            scrollView.scrollTo(0, 0); //back to the top
        }
    }

    /**
     * When the row does not exist, null is returned and the cache stays empty, so the next call
     * queries again.
     */
    private Session2 getCachedSession() {
        if (session == null) {
            session = getAppManager().getDaoSession().getSessionDao().load(sessionId);
        }
        return session;
    }

    public void reloadSession() {
        // Clears the cache and loads the row again right away. This is called after notes are
        // saved and on each resume.
        session = null;
        getCachedSession();
    }

    /**
     * Reacts only to broadcasts whose "EventID" extra equals the selected event's id and whose
     * "Success" extra is true, and only while a session is chosen.
     */
    public class SessionUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null && getAppManager().getSelectedEvent() != null) {
                //only react to updates for the current event
                if (intent.getLongExtra("EventID", 0L) == getAppManager().getSelectedEvent().getId() && getActivity() != null) {
                    Log.v(TAG, "Received broadcast notification for schedule update");
                    boolean success = intent.getBooleanExtra("Success", false);
                    if (success && sessionId != 0) {
                        // bindSession is called without reloadSession, so it reads the cached
                        // Session2. Speakers, tags and handouts are still queried again.
                        bindSession();
                    }
                }
            }
        }
    }

    /**
     * Fetches the post and like counts for one session in the background.
     */
    private class SessionCountsTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private Long sessionId;

        public SessionCountsTask(Context c, Long sessionId) {
            context = c;
            this.sessionId = sessionId;
        }

        protected ApiResponse2 loadCounts(Void... params) {
            ApiResponse2 response;
            // When no network is available, no request is made and a failed response with status
            // code -999 is returned instead.
            if (getAppManager().isNetworkAvailable()){
                response = AccountManager.getInstance().fetchEventItemSocialStats(context, sessionId);
            } else {
                response = new ApiResponse2(false, -999);
            }
            return response;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return loadCounts(params);
        }

        protected void parseCounts(ApiResponse2 response) {
            // This runs on the main thread, from onPostExecute. The fields and the posts label can
            // therefore be updated directly.
            super.onPostExecute(response);

            if (response != null && response.success) {
                try {
                    // The body is cast to String and parsed as JSON. optInt gives 0 for a missing
                    // key. For example, {"posts":4,"likes":2} sets postCount to 4, and the label
                    // then shows "[n]" replaced by "4".
                    JSONObject jsonObject = new JSONObject((String)response.body);
                    postCount = jsonObject.optInt("posts");
                    likeCount = jsonObject.optInt("likes");

                    updatePostsLabel();
                } catch (Exception ex) {
                    Log.e(TAG, "Unable to parse JSON response: " + ex.getMessage());
                }
            }
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            parseCounts(response);
        }
    }

    /**
     * Pulls the social participation status for one event and reports the outcome in a toast.
     */
    private class SocialApprovalTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private Long eventId;

        public SocialApprovalTask(Context c, Long eventId) {
            context = c;
            this.eventId = eventId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading dialog is shown under the tag "LoadingDialogFragment", which
            // handleApprovalResult uses later to find and dismiss it.
            LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(getString(R.string.DialogMessageCheckingApprovalStatus));
            loadingDialogFragment.show(getFragmentManager(), "LoadingDialogFragment");
        }

        protected ApiResponse2 loadApprovalStatus(Void... params) {
            ApiResponse2 response;
            if (getAppManager().isNetworkAvailable()){
                // When offline, this returns status code -999, which handleApprovalResult maps to
                // the no-connection message.
                response = AccountManager.getInstance().pullSocialParticipation(context, eventId);
            } else {
                response = new ApiResponse2(false, -999);
            }
            return response;
        }

        @Override
        protected ApiResponse2 doInBackground(Void... params) {
            return loadApprovalStatus(params);
        }

        protected void handleApprovalResult(ApiResponse2 response) {
            super.onPostExecute(response);
            LoadingDialogFragment fragment = (LoadingDialogFragment)getFragmentManager().findFragmentByTag("LoadingDialogFragment");
            if (fragment != null) {
                // dismissAllowingStateLoss lets the dismissal happen even when the result arrives
                // after the fragment state has been saved.
                fragment.dismissAllowingStateLoss();
            }
            if (response != null && response.success) {
                // After a successful call, the stored record is read again by event id. Approval
                // counts only when getIsApproved is non-null and true.
                socialParticipation = getAppManager().getDaoSession().getSocialParticipationDao().load(eventId);
                if (socialParticipation != null && socialParticipation.getIsApproved() != null && socialParticipation.getIsApproved()) {
                    Toast.makeText(context, R.string.ApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.NotYetApprovedForSocialFeatures, Toast.LENGTH_SHORT).show();
                }
            } else if (response != null) {
                String errorMessage = "";
                // Status codes -998, -999 and -996 each map to a specific message. Any other code,
                // and a null response, show the service-unavailable message.
                switch (response.statusCode) {
                    case -998:
                        errorMessage = getString(R.string.ErrorInvalidSession);
                        break;
                    case -999:
                        errorMessage = getString(R.string.ErrorNoConnection);
                        break;
                    case -996:
                        errorMessage = getString(R.string.ErrorPermissionDeniedInternet);
                        break;
                    default:
                        errorMessage = getString(R.string.ErrorServiceUnavailable);
                        break;
                }
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.ErrorServiceUnavailable, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(ApiResponse2 response) {
            handleApprovalResult(response);
        }
    }

    /**
     * Records the interest change with Flurry and with the analytics tracker, then passes it to
     * the app manager, which updates it for the session and event.
     */
    final void setInterestLevel(Long sessionId, String sessionTitle, Integer newInterestLevel) {
        //flurry tracking
        Map<String,String> eventDetails = new HashMap<>();
        eventDetails.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
        eventDetails.put("eventName", getAppManager().getSelectedEvent().getTitle());
        eventDetails.put("itemID", String.valueOf(sessionId));
        eventDetails.put("itemName", sessionTitle);
        eventDetails.put("newInterest", String.valueOf(newInterestLevel));
        FlurryAgent.logEvent("Set Interest Level",eventDetails);

        //Google Analytics CustomDimension
        if (analyticsTracker != null && getAppManager().getSelectedEvent() != null) {
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId())); //event ID, index 1
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(2), String.valueOf(String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()))); //client ID, index 2
            analyticsTracker.set(com.google.analytics.tracking.android.Fields.customDimension(3), getAppManager().getPackageName()); //package name, index 3

            // Level 1 sets custom metric 1 to 1, and level 0 sets it to -1. Other levels leave the
            // metric unchanged.
            if (newInterestLevel == 1) {
                analyticsTracker.set(com.google.analytics.tracking.android.Fields.customMetric(1), String.valueOf(1)); //Like, session counter, index 1
            } else if (newInterestLevel == 0) {
                analyticsTracker.set(com.google.analytics.tracking.android.Fields.customMetric(1), String.valueOf(-1)); //No Like, session counter, index 1
            }

            //GA: Events
            //Category: Agenda, Action: Interest (like/no like), Label: Item ID (desc)
            analyticsTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent("agenda", "interest", "session|" + sessionId, Long.valueOf(newInterestLevel.longValue())).build());
        }

        getAppManager().updateSessionInterest(sessionId, getAppManager().getSelectedEvent().getId(), newInterestLevel);
    }

    /**
     * Builds the share intent for the chosen type, using the event's time zone for dates and
     * times.
     */
    private void shareSession(ShareType type) {
        Event3 eventObject = getAppManager().getSelectedEvent();

        if (eventObject != null && type != null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
            DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
            df.setTimeZone(eventObject.getTimeZone());
            tf.setTimeZone(eventObject.getTimeZone());

            // EVENT sends ACTION_EDIT with the calendar event MIME type. SUMMARY sends ACTION_SEND
            // as plain text. Both carry the same calendar extras and the same EXTRA_TEXT summary.
            if (type == ShareType.EVENT || type == ShareType.SUMMARY) {
                try {
                    Session2 sessionObject = getCachedSession();
                    if (sessionObject != null) {
                        // The summary takes this form: name, newline, full date and start time, "
                        // -- " and end time, newline, location, blank line, then the about text as
                        // plain text. Any part that is missing is left out.
                        StringBuilder details = new StringBuilder();
                        Intent i = new Intent();

                        if (type == ShareType.EVENT) {
                            i.setAction(Intent.ACTION_EDIT);
                            i.setType("vnd.android.cursor.item/event");
                        } else {
                            i.setAction(Intent.ACTION_SEND);
                            i.setType("text/plain");
                        }

                        if (!TextUtils.isEmpty(sessionObject.getName()) && !sessionObject.getName().equals("null")) {
                            i.putExtra(CalendarContract.Events.TITLE, Html.fromHtml(sessionObject.getName()).toString());
                            details.append(sessionObject.getName()).append("\n");
                        }

                        if (sessionObject.getStartTime() != null) {
                            i.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, sessionObject.getStartTime().getTime());
                            details.append(df.format(sessionObject.getStartTime())).append(" ").append(Html.fromHtml(tf.format(sessionObject.getStartTime())));
                        }

                        if (sessionObject.getEndTime() != null) {
                            i.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, sessionObject.getEndTime().getTime());
                            details.append(" -- ").append(tf.format(sessionObject.getEndTime()));
                        }

                        if (!TextUtils.isEmpty(sessionObject.getLocation()) && !sessionObject.getLocation().equals("null")) {
                            i.putExtra(CalendarContract.Events.EVENT_LOCATION, Html.fromHtml(sessionObject.getLocation()).toString());
                            details.append("\n").append(sessionObject.getLocation());
                        }

                        if (!TextUtils.isEmpty(sessionObject.getAboutContent()) && !sessionObject.getAboutContent().equals("null")) {
                            // The description extra gets the raw about HTML, while the text
                            // summary gets the version with HTML removed.
                            i.putExtra(CalendarContract.Events.DESCRIPTION, sessionObject.getAboutContent());
                            details.append("\n\n").append(Html.fromHtml(sessionObject.getAboutContent()).toString());
                        }

                        i.putExtra(Intent.EXTRA_TEXT, details.toString());

                        if (type == ShareType.EVENT) {
                            startActivity(Intent.createChooser(i, getString(R.string.MenuItemShareAsEvent)));
                        } else {
                            startActivity(Intent.createChooser(i, getString(R.string.MenuItemShareAsSummary)));
                        }
                    }
                } catch (Exception ex) {
                    //sharing is not available on this device
                    Toast.makeText(getActivity(), R.string.ErrorMissingFeature, Toast.LENGTH_LONG).show();
                }
            } else if (type == ShareType.NOTES) {
                StringBuilder summary = new StringBuilder();
                // Saving first puts unsaved edits in the database and refreshes the cache, so the
                // shared text includes them.
                saveNotes();

                Session2 sessionObject = getCachedSession();
                if (sessionObject != null) {
                    if (TextUtils.isEmpty(sessionObject.getNotes())) {
                        Toast.makeText(getActivity(), R.string.ErrorSessionEmptyNotes, Toast.LENGTH_SHORT).show();
                    } else {
                        summary = CommonTools.appendEventInfo(getActivity(), summary, sessionObject, df, tf);

                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, summary.toString());
                        startActivity(Intent.createChooser(i, getString(R.string.MenuItemShareNotes)));
                    }
                }
            } else if (type == ShareType.ALL_NOTES) {
                StringBuilder summary = new StringBuilder();
                saveNotes();

                // Collects every session and exhibitor of the selected event whose notes are
                // neither null nor empty. The text lists sessions first and then exhibitors.
                List<Session2> sessions = getAppManager().getDaoSession().getSessionDao().queryBuilder().where(SessionDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), SessionDao.Properties.Notes.isNotNull(), SessionDao.Properties.Notes.notEq("")).list();
                List<Exhibitor2> exhibitors = getAppManager().getDaoSession().getExhibitorDao().queryBuilder().where(ExhibitorDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), ExhibitorDao.Properties.Notes.isNotNull(), ExhibitorDao.Properties.Notes.notEq("")).list();
                for (Session2 item : sessions) {
                    summary = CommonTools.appendEventInfo(getActivity(), summary, item, df, tf);
                }

                for (Exhibitor2 item : exhibitors) {
                    summary = CommonTools.appendExhibitorInfo(getActivity(), summary, item);
                }

                String output = summary.toString();
                // When nothing was appended, an empty-notebook toast is shown instead of the
                // chooser.
                if (TextUtils.isEmpty(output)) {
                    Toast.makeText(getActivity(), R.string.ErrorEmptyNotebook, Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, output);
                    startActivity(Intent.createChooser(i, getString(R.string.MenuItemShareAllNotes)));
                }
            }
        }
    }

    /**
     * One value for each share menu item, and shareSession branches on it.
     */
    private enum ShareType {
        EVENT, SUMMARY, NOTES, ALL_NOTES
    }
}
