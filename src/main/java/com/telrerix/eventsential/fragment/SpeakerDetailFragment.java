/*
 * Shows one speaker's profile from the local database: name, title, company, HTML bio, handouts,
 * contact rows, custom fields, photo and linked sessions. The speaker id comes from the fragment
 * arguments or setSpeakerId, and populateSpeaker fills every section. onActivityCreated loads
 * drawables and sizes, and onResume builds the event-time-zone formatters and tints the icons
 * before populating. So populateSpeaker depends on both having run first. A broadcast receiver,
 * registered in onResume and unregistered in onPause, repopulates when a matching update succeeds.
 * The share intent is rebuilt from the same speaker whenever the menu or the view is refreshed.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telrerix.eventsential.Handout;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Seating;
import com.telrerix.eventsential.SessionTagLink;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TagGroup;
import com.telrerix.eventsential.Event4;
import com.telrerix.eventsential.activity.SessionDetailActivity;
import com.telrerix.eventsential.dao.HandoutDao;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.SessionSpeakerDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A fragment that encapsulates the dynamic UI elements (title & detail) of the speaker detail view.
*/
public class SpeakerDetailFragment
extends BaseFragment {
	
	/**
	 * Assigned the event's default analytics tracker in onActivityCreated.
	 */
	private com.google.analytics.tracking.android.Tracker imageLoader;
	
	private int   accentColor; //We load up a special color for tinting the icons
	private Drawable  emailDrawable;
	private Drawable  phoneDrawable;
	private Drawable  websiteDrawable;
	private Drawable  twitterDrawable;
	/**
	 * Schedule toggle icons; only the selected one is tinted with the accent color in onResume,
	 * the unselected one keeps its own colors.
	 */
	Drawable scheduleUnselectedIcon;
	Drawable scheduleSelectedIcon;
	
	/**
	 * Created fresh on each onResume and set to the selected event's time zone, so session times
	 * always show in event time rather than device time.
	 */
	private DateFormat  dateFormat;
	private DateFormat  timeFormat;
	private DateFormat  weekdayFormat;
	/**
	 * Pixel sizes taken from dimension resources, truncated to int, and passed to the avatar
	 * layout.
	 */
	private int photoSize;
	private int initialsTextSize;
	
	/**
	 * All view fields stay null when onCreateView ran without a container; onResume and
	 * populateSpeaker test scrollView for that case.
	 */
	private ScrollView   scrollView;
	private LinearLayout innerContainer;
	private TextView     nameView;
	private TextView     titleView;
	private TextView     companyView;
	private TextView     bioView;
	private TextView     contactInfoHeader;
	private LinearLayout contactInfoContainer;
	TextView     emailView;
	private ImageView    emailIcon;
	private RelativeLayout emailRow;
	TextView     phoneView;
	private ImageView    phoneIcon;
	private RelativeLayout phoneRow;
	private TextView     twitterView;
	private ImageView    twitterIcon;
	private RelativeLayout twitterRow;
	TextView     websiteView;
	private ImageView    websiteIcon;
	private RelativeLayout websiteRow;
	private TextView         custom1LabelView;
	private TextView         custom1View;
	private RelativeLayout   custom1Row;
	private TextView         custom2LabelView;
	private TextView         custom2View;
	private RelativeLayout   custom2Row;
	private AvatarLayout     photo;
	private TextView     sessionsHeader;
	private LinearLayout sessionsContainer;
	private TextView     resourcesHeader;
	private LinearLayout resourcesContainer;
	
	/**
	 * 0 means "no speaker"; onResume and the receiver skip population while it is 0.
	 */
	private Long         speakerId = 0L;
	/**
	 * Non-zero when the screen was opened for a particular session, which changes whether a single
	 * linked session is listed.
	 */
	private Long         sessionId = 0L;
	/**
	 * Cached result of getSpeaker; cleared by setSpeakerId so the next access reloads from the
	 * DAO.
	 */
	private com.telrerix.eventsential.Speaker speaker = null;
	
	private MenuItem                shareMenuItem = null;
	private ShareActionProvider     shareProvider = null;
    private ScheduleUpdateReceiver  scheduleReceiver = null;
    
    /**
     * Reused scratch buffer for session date strings, shared by populateSpeaker and
     * updateShareIntent; each use starts with setLength(0).
     */
    private StringBuilder dateBuilder    = new StringBuilder();
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getLong returns 0 for a missing key, so absent ids fall back to the "none" value.
        Bundle args = getArguments();
        if(args != null) {
        	speakerId = args.getLong("SpeakerID");
        	sessionId = args.getLong("SessionID");
        }
        
        // Created once here, but registered and unregistered only across the resume/pause window.
        scheduleReceiver = new ScheduleUpdateReceiver();

        // Add entries to the options menu
    	setHasOptionsMenu(true);
        
    }
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = null;
		
		// Without a container an empty View is returned and no view fields are bound, so every
		// later method must tolerate a null scrollView.
		if (container == null) {
			
			// Currently in a layout without a container, so no
			// reason to create our view.
			rootView = new View(getActivity());
			return rootView;
			
		} else {
			rootView = inflater.inflate(R.layout.fragment_speakerdetail, container, false);
		}

		// Register view references
		scrollView          = (ScrollView)   rootView.findViewById(R.id.scrollView);
		innerContainer		= (LinearLayout) rootView.findViewById(R.id.innerContainer);
		
		nameView            = (TextView)     rootView.findViewById(R.id.speakerName);
		titleView           = (TextView)     rootView.findViewById(R.id.speakerTitle);
		companyView         = (TextView)     rootView.findViewById(R.id.speakerCompany);
		bioView             = (TextView)     rootView.findViewById(R.id.speakerBio);
		contactInfoHeader   = (TextView)     rootView.findViewById(R.id.contactInfoHeader);
		contactInfoContainer= (LinearLayout) rootView.findViewById(R.id.contactInfoContainer);
		emailView           = (TextView)     rootView.findViewById(R.id.speakerEmail);
		emailIcon           = (ImageView)    rootView.findViewById(R.id.speakerEmailIcon);
		emailRow            = (RelativeLayout)    rootView.findViewById(R.id.speakerEmailRow);
		phoneView           = (TextView)     rootView.findViewById(R.id.speakerPhone);
		phoneIcon           = (ImageView)    rootView.findViewById(R.id.speakerPhoneIcon);
		phoneRow            = (RelativeLayout)    rootView.findViewById(R.id.speakerPhoneRow);
		twitterView         = (TextView)     rootView.findViewById(R.id.speakerTwitter);
		twitterIcon         = (ImageView)    rootView.findViewById(R.id.speakerTwitterIcon);
		twitterRow          = (RelativeLayout)   rootView.findViewById(R.id.speakerTwitterRow);
		websiteView         = (TextView)     rootView.findViewById(R.id.speakerWebsite);
		websiteIcon         = (ImageView)    rootView.findViewById(R.id.speakerWebsiteIcon);
		websiteRow          = (RelativeLayout)   rootView.findViewById(R.id.speakerWebsiteRow);
		custom1View         = (TextView)         rootView.findViewById(R.id.speakerCustom1);
		custom1LabelView    = (TextView)         rootView.findViewById(R.id.speakerCustom1Label);
		custom1Row          = (RelativeLayout)   rootView.findViewById(R.id.speakerCustom1Row);
		custom2View         = (TextView)         rootView.findViewById(R.id.speakerCustom2);
		custom2LabelView    = (TextView)         rootView.findViewById(R.id.speakerCustom2Label);
		custom2Row          = (RelativeLayout)   rootView.findViewById(R.id.speakerCustom2Row);
		

		photo               = (AvatarLayout) rootView.findViewById(R.id.speakerPhoto);
		sessionsHeader      = (TextView)     rootView.findViewById(R.id.sessionsHeader);
		sessionsContainer   = (LinearLayout) rootView.findViewById(R.id.sessionsItemsContainer);
		resourcesHeader     = (TextView)     rootView.findViewById(R.id.resourcesHeader);
		resourcesContainer  = (LinearLayout) rootView.findViewById(R.id.resourcesItemsContainer);
		
		return rootView;
	}
	
	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Needs the activity, which is why it waits for onActivityCreated rather than onCreate.
        imageLoader = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        
        // Initialize all of our calendar drawables
		scheduleUnselectedIcon = ContextCompat.getDrawable(getActivity(), R.drawable.schedule_unselected_selector);
		scheduleSelectedIcon   = ContextCompat.getDrawable(getActivity(), R.drawable.schedule_selected_selector);
		
		// Load up some custom drawables
		emailDrawable   = ContextCompat.getDrawable(getActivity(), R.drawable.profile_email);
		websiteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_website);
		phoneDrawable   = ContextCompat.getDrawable(getActivity(), R.drawable.profile_phone);
		twitterDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_twitter);
		
		// Photo and initials sizes, scaled to the device's pixel density.
		photoSize = (int) getResources().getDimension(R.dimen.detail_photo_size);
		initialsTextSize = (int) getResources().getDimension(R.dimen.detail_initials_text_size);
    }
	
    
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Register for broadcast notification regarding schedule updates
		getActivity().registerReceiver(
		        scheduleReceiver,
		        new IntentFilter("RD_Palermo_SpeakersUpdated"));
		
		// Set up formatting
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		
		weekdayFormat = new SimpleDateFormat("E");
		
		// All times and dates are based off the Event Time Zone
		dateFormat.setTimeZone(getAppManager().getSelectedEvent().getTimeZone());
		timeFormat.setTimeZone(getAppManager().getSelectedEvent().getTimeZone());
		weekdayFormat.setTimeZone(getAppManager().getSelectedEvent().getTimeZone());
		
		// We colorize the drawables to match the event's accent color, which we
		// retrieve and store here as an int.
		accentColor    = getAppManager().getSelectedEvent().getBrandingColor();
		// SRC_ATOP replaces the drawable's color while keeping its alpha, so icon shapes stay
		// intact but take the event branding color.
		scheduleSelectedIcon.setColorFilter(accentColor,   PorterDuff.Mode.SRC_ATOP);
		emailDrawable.setColorFilter(accentColor,   PorterDuff.Mode.SRC_ATOP);
		phoneDrawable.setColorFilter(accentColor,   PorterDuff.Mode.SRC_ATOP);
		websiteDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		twitterDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
		
		// Without a container no view fields exist, so there is nothing to populate
		if (scrollView == null) {
			return;
		}
		
		// Set the appropriate drawables for our ImageViews
		emailIcon.setImageDrawable(emailDrawable);
		phoneIcon.setImageDrawable(phoneDrawable);
		websiteIcon.setImageDrawable(websiteDrawable);
		twitterIcon.setImageDrawable(twitterDrawable);
		
		//Populate 
		if (!speakerId.equals(0L)) {
			populateSpeaker();
		}
	}
	
	
	
	@Override
	public void onPause() {
		getActivity().unregisterReceiver(scheduleReceiver);
		super.onPause();
	}
	
	
	
	/**
	 * Refreshes every section from the cached speaker. Each optional field is hidden when empty or
	 * when it holds the literal text "null". It needs the formatters and tinted drawables from
	 * onResume. Without a view it does nothing; if the speaker can't be loaded, it hides the
	 * scroll view instead.
	 */
	public void populateSpeaker() {
		
		if (scrollView == null) {
			return;
		}
		
		// Returns the cached speaker, or loads it by speakerId; may be null if the row does not
		// exist.
		com.telrerix.eventsential.Speaker item = getSpeaker();
		
		// The fragment may not be attached to an activity yet.
		if (getActivity() != null  &&  item != null) {
			
			// Make sure the view is set to visible
			scrollView.setVisibility(View.VISIBLE);
			
			// Populate the name field, which is always present
			nameView.setText(item.getName());
			
			
			// Populate the title or hide it if it isn't specified
			if ( ! (    TextUtils.isEmpty(item.getTitle())
					 || item.getTitle().equals("null")) ) {
			
				titleView.setText(item.getTitle());
				titleView.setVisibility(View.VISIBLE);
				
			} else {
				titleView.setVisibility(View.GONE);
			}
			
			
			// Populate the company field or hide it if it isn't specified
			if ( ! (    TextUtils.isEmpty(item.getCompany())
					 || item.getCompany().equals("null")) ) {
			
				companyView.setText(item.getCompany());
				companyView.setVisibility(View.VISIBLE);
				
			} else {
				companyView.setVisibility(View.GONE);
			}
			
			
			// Populate the bio or hide it if it isn't specified
			if ( ! (    TextUtils.isEmpty(item.getAboutContent()) 
					 || item.getAboutContent().equals("null")) ) {

				// The bio is stored as HTML. It is rendered with Html.fromHtml and then passed
				// through CommonTools.trimWhitespace before display.
				bioView.setText(CommonTools.trimWhitespace(Html.fromHtml(item.getAboutContent())));
				bioView.setVisibility(View.VISIBLE);
				
			} else {
				bioView.setVisibility(View.GONE);
			}
			
			
			// Populate the resources
			List<com.telrerix.eventsential.Handout> handouts = getAppManager()
                    .getDaoSession()
					.getHandoutDao()
					.queryBuilder()
                    .where(HandoutDao.Properties.SessionId.eq(speakerId), HandoutDao.Properties.IsActive.eq(true))
                    .orderAsc(HandoutDao.Properties.Name)
                    .list();
			if (handouts.size() > 0) {
				
				// Cleared first so repeated population, for example after a broadcast, does not
				// duplicate rows.
				resourcesContainer.removeAllViews();
				
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            for (Handout handout : handouts) {
	            	
	            	// Handouts without a usable file URL are skipped, yet the section header still
	            	// shows because the check above is on list size only.
	            	if ( ! (handout.getFileUrl() == null  ||  handout.getFileUrl().equals("null")) ) {

	            		LinearLayout listItem = (LinearLayout) inflater.inflate(
	                            R.layout.listitem_inline_resource,
	                            innerContainer,
	                            false);
	                    
	                    TextView nameField         = (TextView)  listItem.findViewById(R.id.handoutName);
	                    TextView typeAndSizeField  = (TextView)  listItem.findViewById(R.id.handoutDetails);
	                    
	                    nameField.setText(handout.getName());
	                    if ( ! (   TextUtils.isEmpty(handout.getAboutContent())   ||   handout.getAboutContent().equals("null")) ) {
	                    	typeAndSizeField.setText(handout.getAboutContent());
		                    typeAndSizeField.setVisibility(View.VISIBLE);
	                    } else {
	                    	typeAndSizeField.setVisibility(View.GONE);
	                    }
	                    
	                    
	                    // We need to track the target so we can react to clicks
	                    listItem.setFocusable(true);
	                    // The file URL travels on the row's tag, so one listener class can serve
	                    // every row.
	                    listItem.setTag(handout.getFileUrl());
	                    listItem.setOnClickListener(new OnClickListener() {
	                		@Override
	                		public void onClick(View view) {
	                			
	                			// A new SpeakerLinkClickListener is created for each click and
	                			// handed this fragment and the clicked view.
	                			new SpeakerLinkClickListener(SpeakerDetailFragment.this).onClick(view);
	                			
	                		}
	                	});
	                    
	                    resourcesContainer.addView(listItem);
	            	}
	            }
	            
	            resourcesHeader.setVisibility(View.VISIBLE);
	            resourcesContainer.setVisibility(View.VISIBLE);
	            
			} else {
				resourcesHeader.setVisibility(View.GONE);
				resourcesContainer.setVisibility(View.GONE);
			}
			
			
			// Fill in 'Contact Information'
			
			if (   ! (item.getEmail()      == null  ||   item.getEmail().trim().length() <= 1
						  		     ||   item.getEmail().equals("null")) ) {
                
				emailView.setText(item.getEmail());
				emailRow.setVisibility(View.VISIBLE);
				emailRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new SpeakerEmailClickListener(SpeakerDetailFragment.this).onClick(v);
					}
				});
			} else {
				emailRow.setVisibility(View.GONE);
			}
			
			
			if (   ! (item.getPhone()     == null  ||   item.getPhone().trim().length() <= 1
						  		    ||   item.getPhone().equals("null")) ) {
				phoneView.setText(item.getPhone());
				phoneRow.setVisibility(View.VISIBLE);
				phoneRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new SpeakerPhoneClickListener(SpeakerDetailFragment.this).onClick(v);
					}
				});
			} else {
				phoneRow.setVisibility(View.GONE);
			}		
			
			if (   ! (item.getTwitter()    == null  ||   item.getTwitter().trim().length() <= 1
						  		   ||   item.getTwitter().equals("null")) ) {
				// Normalises the handle to exactly one leading "@": "@jdoe" becomes "jdoe" and
				// then "@jdoe", while "jdoe" also shows as "@jdoe".
				twitterView.setText( "@" + (item.getTwitter().startsWith("@")
                        ? item.getTwitter().substring(1, item.getTwitter().length())
                        : item.getTwitter()));
				
				// The tag holds the handle without "@", which the Twitter click listener reads
				// from the clicked row.
				String twitterId = (item.getTwitter().startsWith("@")
                        ? item.getTwitter().substring(1, item.getTwitter().length())
                        : item.getTwitter());
				twitterRow.setTag(twitterId);
				twitterRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new SpeakerTwitterClickListener(SpeakerDetailFragment.this).onClick(v);
					}
				});
				
				twitterRow.setVisibility(View.VISIBLE);
				
			} else {
				twitterView.setTag(null);
				twitterRow.setVisibility(View.GONE);
			}			
			
			if (   ! (item.getWebsiteUrl()  == null  ||   item.getWebsiteUrl().trim().length() <= 1
						  		 ||   item.getWebsiteUrl().equals("null")) ) {
				websiteView.setText(item.getWebsiteUrl());
				websiteRow.setVisibility(View.VISIBLE);
				websiteRow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new SpeakerWebsiteClickListener(SpeakerDetailFragment.this).onClick(v);
					}
				});
			} else {
				websiteRow.setVisibility(View.GONE);
			}
			
			// Custom fields
			if (!(TextUtils.isEmpty(getAppManager().getSelectedEvent().getSpeakerCustom1Label()) || TextUtils.isEmpty(item.getCustom1()))) {
				
				custom1View.setText(item.getCustom1());
				custom1LabelView.setText(getAppManager().getSelectedEvent().getSpeakerCustom1Label());
				
				custom1Row.setVisibility(View.VISIBLE);
				
			} else {
				custom1Row.setVisibility(View.GONE);
			}
			
			if (!(TextUtils.isEmpty(getAppManager().getSelectedEvent().getSpeakerCustom2Label()) || TextUtils.isEmpty(item.getCustom2()))) {
				
				custom2View.setText(item.getCustom2());
				custom2LabelView.setText(getAppManager().getSelectedEvent().getSpeakerCustom2Label());
				
				custom2Row.setVisibility(View.VISIBLE);
				
			} else {
				custom2Row.setVisibility(View.GONE);
			}
			
			// The section header should not appear if there is no information in the section
			if (    (emailRow.getVisibility()   == View.GONE)
			     && (phoneRow.getVisibility()   == View.GONE)
			     && (websiteRow.getVisibility() == View.GONE)
			     && (twitterRow.getVisibility() == View.GONE)
                 && (custom1Row.getVisibility() == View.GONE)
			     && (custom2Row.getVisibility() == View.GONE)) {
				contactInfoHeader.setVisibility(View.GONE);
				contactInfoContainer.setVisibility(View.GONE);
			} else {
				contactInfoHeader.setVisibility(View.VISIBLE);
                contactInfoContainer.setVisibility(View.VISIBLE);
			}
			
			
			// Populate the photo, if one has been set.  Otherwise,
			// show initials or the default icon
			photo.setAvatarUrlAndName(
					item.getPhotoUrl(),
					item.getFirstName(),
					item.getLastName(),
					photoSize,
					initialsTextSize,
                    false);
			
			
			// Populate the session links.
			SessionSpeakerDao speakerLinkDao   = getAppManager().getDaoSession().getSessionSpeakerDao();
			SessionDao             sessionDao     = getAppManager().getDaoSession().getSessionDao();
			
			// Two steps: collect session ids from the speaker's link rows, then fetch the active
			// sessions among them ordered by start time, then end time.
			List<Seating> speakerLinks =
                    speakerLinkDao.queryBuilder().where(SessionSpeakerDao.Properties.SpeakerId.eq(speakerId)).list();
			
			List<Long> sessionIds = new ArrayList<>();
			for (Seating sessionSpeakerLink : speakerLinks) {
				sessionIds.add(sessionSpeakerLink.getSessionId());
			}
			
			List<com.telrerix.eventsential.Session2> linkedSessions = sessionDao
					.queryBuilder()
					.where(SessionDao.Properties.Id.in(sessionIds), SessionDao.Properties.IsActive.eq(true))
                    .orderAsc(SessionDao.Properties.StartTime, SessionDao.Properties.EndTime)
					.list();
			// A single linked session is only listed when not opened from a session
			if ((linkedSessions.size() > 1) || ((linkedSessions.size() == 1)
					&& sessionId.equals(0L))) {
				
				sessionsContainer.removeAllViews();
				
				// The section header reuses the name of this event's navigation entry whose icon
				// is "schedule"; if none exists the header keeps its layout text.
				Event4 scheduleMenuItem = getAppManager()
                        .getDaoSession()
                        .getNavMenuItemDao()
						.queryBuilder()
                        .where(NavMenuItemDao.Properties.EventId.eq(item.getEventId()),
                                NavMenuItemDao.Properties.Icon.eq("schedule"))
						.unique();
				if (scheduleMenuItem != null) {
					sessionsHeader.setText(scheduleMenuItem.getName());
				}
				
				// Maps session id to the featured tag name, looked up once for the whole list
				// before building rows.
				Map<Long, String> featuredSessions = findFeaturedSessions(linkedSessions);
				
				
				LayoutInflater inflater = (LayoutInflater)
                        getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            for (com.telrerix.eventsential.Session2 session : linkedSessions) {
	            	
	            	// Create the list item view
	            	FrameLayout listItem = (FrameLayout) inflater.inflate(
	                            R.layout.listitem_schedule,
	                            sessionsContainer,
	                            false);
	            	
	            	ImageView toggle             = (ImageView) listItem.findViewById(R.id.sessionToggle);
	            	TextView  name               = (TextView)  listItem.findViewById(R.id.sessionName);
	            	TextView  date               = (TextView)  listItem.findViewById(R.id.sessionDate);
	            	TextView  location           = (TextView)  listItem.findViewById(R.id.sessionLocation);
	            	TextView  featured           = (TextView)  listItem.findViewById(R.id.featured);
	            	
	            	listItem.setFocusable(true);
	            	// The session id is stored under a resource key so the shared click handler
	            	// can read it back from whichever row was tapped.
	            	listItem.setTag(R.id.scheduleListItemId, session.getId());
	            	listItem.setOnClickListener( new OnClickListener() {
	        			@Override
	        			public void onClick(View view) {
	        				
	        				openSessionDetail((Long)view.getTag(R.id.scheduleListItemId));
	        			}
	        		});
	            	
	            	
	            	// Captured as final so the toggle's anonymous listener can pass it to
	            	// logInterestLevel.
	            	final String sessionName = session.getName();
	            	
	            	
	            	// Only interest level 1 counts as selected; any other value shows the
	            	// unselected icon.
	            	if (session.getInterestLevel() == 1) {
	            		toggle.setImageDrawable(scheduleSelectedIcon);
	            	} else {
	            		toggle.setImageDrawable(scheduleUnselectedIcon);
	            	}
	            	
	            	
	            	// Configure the session's toggle button
	            	toggle.setTag(R.id.scheduleListItemId,         session.getId());
	            	// The toggle carries its own current state in a tag, so repeated taps flip
	            	// between 1 and 0 without reloading the session.
	            	toggle.setTag(R.id.scheduleListItemIsSelected, session.getInterestLevel());
	            	toggle.setOnClickListener( new OnClickListener() {
	        			@Override
	        			public void onClick(View view) {
	        				
	        				long   scheduleListItemId = (Long)view.getTag(R.id.scheduleListItemId);
	        				int    isSelected         = (Integer)view.getTag(R.id.scheduleListItemIsSelected);
	        				
	        		    	// Example: tag 1 means the icon switches to unselected, level 0 is
	        		    	// logged and saved, and the tag becomes 0; the next tap reverses this.
	        		    	if (isSelected == 1) {
	        		    		
	        		    		((ImageView)view).setImageDrawable(scheduleUnselectedIcon);
	    			    		logInterestLevel(scheduleListItemId, sessionName, 0);
	    			    		view.setTag(R.id.scheduleListItemIsSelected, 0);
	        			    	
	        		    	} else {
	        		    		
	        		    		((ImageView)view).setImageDrawable(scheduleSelectedIcon);
	    			    		logInterestLevel(scheduleListItemId, sessionName, 1);
	    			    		view.setTag(R.id.scheduleListItemIsSelected, 1);
	        		    	}

	        			}
	        		});
	            	
	            	// Populate the session's title
	            	name.setText(session.getName());
	            	
	            	// Format the session's date & time
	            	dateBuilder.setLength(0);
	            	dateBuilder.append(weekdayFormat.format(session.getStartTime()));
	            	dateBuilder.append(" ");
	            	dateBuilder.append(dateFormat.format(session.getStartTime()));
	            	dateBuilder.append(" ");
	            	dateBuilder.append(timeFormat.format(session.getStartTime()));
	            	dateBuilder.append(" &ndash; ");
	            	dateBuilder.append(timeFormat.format(session.getEndTime()));
	            	
	            	date.setText(
	            			Html.fromHtml(dateBuilder.toString())
	            			);
	
	            	// Insert a location or hide the field
					if ( ! (session.getLocation()     == null  ||   session.getLocation().equals("null")) ) {

						location.setText(session.getLocation());
		            	location.setVisibility(View.VISIBLE);
					
					} else {
						location.setVisibility(View.GONE);
					}
	            	
					
					// Show the Featured header if the session is is in the Featured tag group
					if (featuredSessions.containsKey(session.getId())) {
						featured.setVisibility(View.VISIBLE);
						featured.setText(featuredSessions.get(session.getId()));
						// The badge background and text are both tinted with the branding color
						// read again from the selected event.
						featured.getBackground().setColorFilter(getAppManager().getSelectedEvent().getBrandingColor(), PorterDuff.Mode.SRC_ATOP);
						featured.setTextColor(getAppManager().getSelectedEvent().getBrandingColor());
					} else {
						featured.setVisibility(View.GONE);
					}
					
	            	
	            	sessionsContainer.addView(listItem);
	            }
	            
	            sessionsHeader.setVisibility(View.VISIBLE);
	            sessionsContainer.setVisibility(View.VISIBLE);
	            
			} else {
				sessionsHeader.setVisibility(View.GONE);
				sessionsContainer.setVisibility(View.GONE);
			}
			
			// Keeps the share action in step with what is on screen; it does nothing until the
			// menu has supplied a provider.
			updateShareIntent();
	
		} else {
			
			// Hide all UI elements since we have nothing to show
			scrollView.setVisibility(View.GONE);

			// Display a message that we cannot currently display the requested item
			if (!getAppManager().hasPendingRequests() && getActivity() != null) {
				Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_SHORT).show();
			}
		}	
	}
	
	
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
    	inflater.inflate(R.menu.speakerdetail, menu);
    	
    	shareMenuItem = menu.findItem(R.id.share);
        // If the speaker is already cached the intent is filled now; otherwise populateSpeaker
        // fills it later. This covers either order of menu creation and population.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        if (speaker != null) {
        	updateShareIntent();
        }
        
        super.onCreateOptionsMenu(menu, inflater);
   	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}
	
	
	
	/**
	 * Opens the session screen, passing the id under the same "SessionID" key this fragment reads
	 * from its own arguments.
	 */
	final void openSessionDetail(Long sessionId) {
        Intent detailIntent = new Intent(getActivity(), SessionDetailActivity.class);
        
        detailIntent.putExtra(
        		"SessionID",
        		sessionId);
        
        startActivity(detailIntent);
	}
	
	/**
	 * Records the change as an analytics event with event and item details, then persists the new
	 * level through the app manager for the selected event.
	 */
	final void logInterestLevel(Long id, String name, Integer interestLevel) {
		Map<String, String> properties = new HashMap<String, String>();
    	properties.put("eventID",         String.valueOf(getAppManager().getSelectedEvent().getId()));
    	properties.put("eventName",       getAppManager().getSelectedEvent().getTitle());
    	properties.put("itemID",          String.valueOf(id));
    	properties.put("itemName",        name);
    	properties.put("newInterest",     String.valueOf(interestLevel));
    	FlurryAgent.logEvent("Set Interest Level", properties);
    	
    	getAppManager().updateSessionInterest(
    			id,
    			getAppManager().getSelectedEvent().getId(),
    			interestLevel);
	}
	
	
	
	/**
	 * Knowing that not all tags are going to come from the featured group,
	 * we create a separate method to handle the determination of whether
	 * a tag is or is not from that group.
	 */
	public Map<Long, String> findFeaturedSessions(List<com.telrerix.eventsential.Session2> sessions) {
		
		if (sessions == null) {
			throw new IllegalArgumentException("Session list is required");
		}
		
		Map<Long, String> featuredSessions = new HashMap<>();
		
		TagDao tagDao= getAppManager().getDaoSession()
				.getTagDao();
		
		for (com.telrerix.eventsential.Session2 session : sessions) {
			for (SessionTagLink link : session.getAttendees()) {
				
				Tag tag = tagDao.load(link.getTagId());
				if (tag != null) {
					try {
						TagGroup tagGroup = tag.getGroup();
						
						if ((tagGroup != null) && (tagGroup.getRole() != null) && (tagGroup.getRole().equals("featured"))) {
							featuredSessions.put(session.getId(), tag.getName());
							break;
						}
					} catch (Exception ex) {
						Log.w("SpeakerDetailFragment", "Unable to check tag featured status: " + ex.getMessage());
						// Some exceptions carry no message, so the stack trace is printed to keep
						// the log useful.
						if (ex.getMessage() == null) {
							ex.printStackTrace();
						}
					}
				}
			}
		}
		
		return featuredSessions;
	}
	
	
	/**
	 * Swaps the speaker to show and drops the cached one; it does not repopulate, so the view
	 * changes only on the next populateSpeaker call.
	 */
	public void setSpeakerId(Long speakerId) {
		this.speakerId = speakerId;
		
		this.speaker = null;
		
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}
	
	private com.telrerix.eventsential.Speaker getSpeaker() {
		
		if (speaker == null) {
			
			speaker = getAppManager().getDaoSession()
                    .getSpeakerDao()
					.load(speakerId);
		}
		
		return speaker;
	}
	
	/**
	 * Builds a plain-text summary: name, then title and company, bio, contact lines and sessions.
	 * HTML fields pass through Html.fromHtml(...).toString() to drop markup. Fields use an
	 * empty-or-"null" test, which is looser than the one-character rule in populateSpeaker.
	 */
	private void updateShareIntent() {
		
		if (shareProvider != null) {
			com.telrerix.eventsential.Speaker item = getSpeaker();
			
			if (item != null) {
		        Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.getName());
				
				String body = item.getName() + "\n";
				if ( ! (TextUtils.isEmpty(item.getTitle()) || item.getTitle().equals("null"))) {
					body += Html.fromHtml(item.getTitle()).toString() + "\n";
				}
				if ( ! (TextUtils.isEmpty(item.getCompany()) || item.getCompany().equals("null"))) {
					body += Html.fromHtml(item.getCompany()).toString() + "\n";
				}
				body += "\n";
				
				if ( ! (TextUtils.isEmpty(item.getAboutContent())     || item.getAboutContent().equals("null"))) {
					body += Html.fromHtml(item.getAboutContent()).toString() + "\n\n";
				}
				
				
				if ( ! (TextUtils.isEmpty(item.getEmail())     || item.getEmail().equals("null"))) {
					body += getString(R.string.SpeakerEmailHeading)       + " " +  Html.fromHtml(item.getEmail()).toString() + "\n";        	
				}
				if ( ! (TextUtils.isEmpty(item.getPhone())     || item.getPhone().equals("null"))) {
					body += getString(R.string.SpeakerPhoneHeading)       + " " +  Html.fromHtml(item.getPhone()).toString() + "\n";        	
				}
				if ( ! (TextUtils.isEmpty(item.getTwitter())   || item.getTwitter().equals("null"))) {
					body += getString(R.string.SpeakerTwitterHeading)     + " " +  Html.fromHtml(item.getTwitter()).toString() + "\n";
				}
				if ( ! (TextUtils.isEmpty(item.getWebsiteUrl())   || item.getWebsiteUrl().equals("null"))) {
					body += getString(R.string.SpeakerWebsiteHeading)     + " " +  Html.fromHtml(item.getWebsiteUrl()).toString() + "\n";
				}
				body += "\nSession Participation" + "\n";
				
				SessionSpeakerDao speakerLinkDao = getAppManager().getDaoSession()
                        .getSessionSpeakerDao();
				SessionDao             sessionDao     = getAppManager().getDaoSession()
                        .getSessionDao();
				
				List<Seating> speakerLinks =
                        speakerLinkDao.queryBuilder().where(SessionSpeakerDao.Properties.SpeakerId.eq(speakerId)).list();
				
				List<Long> sessionIds = new ArrayList<>();
				for (Seating sessionSpeakerLink : speakerLinks) {
					sessionIds.add(sessionSpeakerLink.getSessionId());
				}
				
				// Same two-step id lookup as populateSpeaker, but with no sort, so sessions appear
				// in the order the query returns them.
				Iterator<com.telrerix.eventsential.Session2> linkedSessions = sessionDao
						.queryBuilder()
                        .where(SessionDao.Properties.Id.in(sessionIds), SessionDao.Properties.IsActive.eq(true))
                        .list()
						.iterator();
	            while (linkedSessions.hasNext()) {
	                com.telrerix.eventsential.Session2 linkedSession = linkedSessions.next();
	                body += linkedSession.getName() + "\n";
	                
	            	dateBuilder.setLength(0);
	            	dateBuilder.append(weekdayFormat.format(linkedSession.getStartTime()));
	            	dateBuilder.append(" ");
	            	dateBuilder.append(dateFormat.format(linkedSession.getStartTime()));
	            	dateBuilder.append(" ");
	            	dateBuilder.append(timeFormat.format(linkedSession.getStartTime()));
	            	// Uses a plain " -- " instead of the HTML entity because this text is sent as
	            	// text/plain without HTML rendering.
	            	dateBuilder.append(" -- ");
	            	dateBuilder.append(timeFormat.format(linkedSession.getEndTime()));
	                body += dateBuilder.toString();
	                
					if (linkedSession.getLocation()     != null &&   !linkedSession.getLocation().equals("null")) {
						body += "\n"  + linkedSession.getLocation();
					}
					body += "\n";
	            }
	            
				sendIntent.putExtra(Intent.EXTRA_TEXT, body);
				shareProvider.setShareIntent(sendIntent);
			}
		}
	}

	
	/**
	 * Reacts to the update broadcast registered in onResume and rebuilds the view when the update
	 * succeeded for the event being shown.
	 */
	public class ScheduleUpdateReceiver
	extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			//Detect if we are attempting to receive broadcast messages when we shouldn't be
			if (    getActivity()  == null
			     || getAppManager().getSelectedEvent()  == null
			     || intent.getLongExtra("EventID", 0)
					 != getAppManager().getSelectedEvent().getId()) {
				return;
			}
		
			// We should only execute this code if the detail view is active and the user 
			// has not moved away from it.
			if (getActivity() != null) {
				Log.v("SpeakerDetailFragment", "Received broadcast notification for schedule update");
				
				// A missing Success extra counts as failure, leaving the current view untouched.
				if (intent.getBooleanExtra("Success", false)) {
					if (!speakerId.equals(0L)) {
						populateSpeaker();
					}
				}
			}
		}
	}
}
