/*
 * Shows one exhibitor's details from the local greenDAO database and lets the user set an interest
 * level, keep notes, open contact links and resources, highlight booths on a floorplan, and share
 * text. The exhibitor id comes from the "ExhibitorID" argument or from setExhibitorId, and the
 * entity is cached in a field that getExhibitor fills lazily and that setExhibitorId and
 * reloadExhibitor clear. Views are bound in onCreateView, drawables and listeners are set up in
 * onActivityCreated, and onResume then tints icons and calls populateView; onActivityCreated must
 * run before onResume because onResume tints drawables created there. Each pause saves edited
 * notes and unregisters the update receiver that onResume registered. The floorplan menu item
 * depends on both the menu and the exhibitor, so both onCreateOptionsMenu and populateView refresh
 * it.
 */
package com.telrerix.eventsential.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Fields;
import com.telrerix.eventsential.Event3;
import com.telrerix.eventsential.Exhibitor2;
import com.telrerix.eventsential.ExhibitorContact;
import com.telrerix.eventsential.ExhibitorSession;
import com.telrerix.eventsential.Floorplan;
import com.telrerix.eventsential.Handout;
import com.telrerix.eventsential.R;
import com.telrerix.eventsential.Session2;
import com.telrerix.eventsential.Tag;
import com.telrerix.eventsential.TagGroup;
import com.telrerix.eventsential.activity.WebViewActivity;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.dao.ExhibitorBoothDao;
import com.telrerix.eventsential.dao.ExhibitorDao;
import com.telrerix.eventsential.dao.ExhibitorTagDao;
import com.telrerix.eventsential.dao.FloorplanDao;
import com.telrerix.eventsential.dao.HandoutDao;
import com.telrerix.eventsential.dao.SessionDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.dao.TagGroupDao;
import com.telrerix.eventsential.util.CommonTools;
import com.telrerix.eventsential.util.PicassoProvider;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TimeZone;

/**
 * The database session, the selected event, the tablet flag and the network check all come from
 * getAppManager(), which this class calls but does not declare, so it is inherited from
 * BaseFragment.
 */
public class ExhibitorDetailFragment extends BaseFragment {

    /**
     * Shows one of three interest drawables, chosen by the exhibitor's interest level, and carries
     * the exhibitor id and that level as keyed view tags for its click listener.
     */
    private ImageView interestToggle;
    private ImageView exhibitorLogoView;

    private ImageView emailIconView;
    private ImageView websiteIconView;
    private ImageView phoneIconView;
    private ImageView faxIconView;
    private ImageView addressIconView;

    /**
     * Each contact row is hidden with GONE in populateView when its value is missing, so the
     * layout closes up around it.
     */
    private RelativeLayout emailRow;
    private RelativeLayout websiteRow;
    private RelativeLayout phoneRow;
    private RelativeLayout faxRow;
    private RelativeLayout addressRow;

    private RelativeLayout custom1Row;
    private RelativeLayout custom2Row;

    /**
     * Only tablets show the editable notes field; phones show notesLinkView in its place.
     */
    private EditText notesField;
    private TextView notesLinkView;

    /**
     * Fetched in onActivityCreated; setInterestLevel checks it for null before sending events.
     */
    private Tracker analyticsTracker;

    private FrameLayout container;
    private LinearLayout innerContainer;
    private LinearLayout resourcesContainer;
    private ScrollView scrollView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView boothView;
    private TextView tagsView;
    private TextView featuredView;
    TextView emailView;
    private TextView websiteView;
    private TextView phoneView;
    private TextView faxView;
    private TextView addressView;

    private TextView custom1LabelView;
    private TextView custom2LabelView;
    private TextView custom1View;
    private TextView custom2View;

    private TextView resourcesHeaderView;

    /**
     * Three interest states matching levels 1, 2 and any other value; only the selected drawable
     * is tinted with the event colour in onResume.
     */
    Drawable unselectedInterestDrawable;
    Drawable selectedInterestDrawable;
    Drawable visitedInterestDrawable;
    private View spacerView;
    /**
     * These icons are kept as fields so onResume can re-tint the same instances each time the
     * fragment resumes.
     */
    private Drawable emailDrawable;
    private Drawable phoneDrawable;
    private Drawable websiteDrawable;
    private Drawable faxDrawable;
    private Drawable addressDrawable;

    private AppCompatButton facebookButton;
    private AppCompatButton linkedinButton;
    private AppCompatButton twitterButton;
    private AppCompatButton youtubeButton;

    /**
     * A value of 0 means no exhibitor is chosen; onResume and the update receiver skip
     * populateView in that case.
     */
    Long exhibitorId = 0l;
    /**
     * Cached entity filled by getExhibitor and set back to null by setExhibitorId and
     * reloadExhibitor, which forces the next read to go to the database.
     */
    private Exhibitor2 exhibitor = null;
    /**
     * The same instance must be registered in onResume and unregistered in onPause, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private ExhibitorUpdateReceiver updateReceiver = null;
    /**
     * Null until onCreateOptionsMenu runs; updateFloorplanMenu does nothing while it is null.
     */
    private Menu optionsMenu = null;

    /**
     * When true, saveNotes writes the field's text to the database and populateView leaves the
     * notes field alone so an unsaved edit is not overwritten; saveNotes resets it to false.
     */
    boolean notesEdited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not be called and the
        // floorplan and share items would never appear.
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getLong returns 0 when the key is absent, which keeps the "no exhibitor"
            // meaning of exhibitorId.
            exhibitorId = arguments.getLong("ExhibitorID");
        }

        // Created once here rather than in onResume so the instance unregistered in onPause is the
        // same one that was registered.
        updateReceiver = new ExhibitorUpdateReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container only an empty view is returned
        View view = null;
        if (container == null) {
            view = new View(getActivity());
        } else {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.fragment_exhibitordetail, container, false);

            // The parameter named container hides the field of the same name, so the field must be
            // reached through this.
            this.container = (FrameLayout) view.findViewById(R.id.container);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            innerContainer = (LinearLayout) view.findViewById(R.id.innerContainer);
            nameView = (TextView) view.findViewById(R.id.exhibitorName);
            spacerView = (View) view.findViewById(R.id.spacer);
            descriptionView = (TextView) view.findViewById(R.id.exhibitorDescription);
            boothView = (TextView) view.findViewById(R.id.exhibitorBooth);
            emailView = (TextView) view.findViewById(R.id.exhibitorEmail);
            websiteView = (TextView) view.findViewById(R.id.exhibitorWebsite);
            phoneView = (TextView) view.findViewById(R.id.exhibitorPhone);
            faxView = (TextView) view.findViewById(R.id.exhibitorFax);
            addressView = (TextView) view.findViewById(R.id.exhibitorAddress);

            custom1LabelView = (TextView) view.findViewById(R.id.exhibitorCustom1Label);
            custom2LabelView = (TextView) view.findViewById(R.id.exhibitorCustom2Label);
            custom1View = (TextView) view.findViewById(R.id.exhibitorCustom1);
            custom2View = (TextView) view.findViewById(R.id.exhibitorCustom2);

            interestToggle = (ImageView) view.findViewById(R.id.exhibitorToggle);
            featuredView = (TextView) view.findViewById(R.id.featured);
            tagsView = (TextView) view.findViewById(R.id.exhibitorTags);

            emailRow = (RelativeLayout) view.findViewById(R.id.exhibitorEmailRow);
            websiteRow = (RelativeLayout) view.findViewById(R.id.exhibitorWebsiteRow);
            phoneRow = (RelativeLayout) view.findViewById(R.id.exhibitorPhoneRow);
            faxRow = (RelativeLayout) view.findViewById(R.id.exhibitorFaxRow);
            addressRow = (RelativeLayout) view.findViewById(R.id.exhibitorAddressRow);
            custom1Row = (RelativeLayout) view.findViewById(R.id.exhibitorCustom1Row);
            custom2Row = (RelativeLayout) view.findViewById(R.id.exhibitorCustom2Row);

            emailIconView = (ImageView) view.findViewById(R.id.exhibitorEmailIcon);
            websiteIconView = (ImageView) view.findViewById(R.id.exhibitorWebsiteIcon);
            phoneIconView = (ImageView) view.findViewById(R.id.exhibitorPhoneIcon);
            faxIconView = (ImageView) view.findViewById(R.id.exhibitorFaxIcon);
            addressIconView = (ImageView) view.findViewById(R.id.exhibitorAddressIcon);
            exhibitorLogoView = (ImageView)view.findViewById(R.id.exhibitorLogo);

            notesField = (EditText) view.findViewById(R.id.notes);
            notesLinkView = (TextView) view.findViewById(R.id.notesLink);

            facebookButton = (AppCompatButton) view.findViewById(R.id.facebookLink);
            linkedinButton = (AppCompatButton) view.findViewById(R.id.linkedinLink);
            twitterButton = (AppCompatButton) view.findViewById(R.id.twitterLink);
            youtubeButton = (AppCompatButton) view.findViewById(R.id.youtubeLink);

            resourcesHeaderView = (TextView) view.findViewById(R.id.resourcesHeader);
            resourcesContainer = (LinearLayout) view.findViewById(R.id.resourcesItemsContainer);
        }

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The default tracker is fetched once per activity creation and reused by
        // setInterestLevel.
        analyticsTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();

        // Setup images
        unselectedInterestDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.exhibitor_unselected_selector);
        selectedInterestDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.exhibitor_selected_selector);
        visitedInterestDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.exhibitor_visited_selector);
        emailDrawable= ContextCompat.getDrawable(getActivity(), R.drawable.profile_email);
        websiteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_website);
        phoneDrawable= ContextCompat.getDrawable(getActivity(), R.drawable.profile_phone);
        faxDrawable= ContextCompat.getDrawable(getActivity(), R.drawable.profile_fax);
        addressDrawable= ContextCompat.getDrawable(getActivity(), R.drawable.profile_address);

        // Setup click listeners
        final ExhibitorUrlClickListener linkClickListener = new ExhibitorUrlClickListener(this);
        // The phone, fax and address rows get their values as view tags in populateView; the email
        // row's listener is attached there too, and only when an email is shown.
        phoneRow.setOnClickListener(new ExhibitorFaxDialClickListener(this));
        faxRow.setOnClickListener(new FaxDialClickListener(this));
        websiteRow.setOnClickListener(linkClickListener);
        addressRow.setOnClickListener(new MapClickListener(this));

        Drawable facebookDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_facebook);
        Drawable linkedinDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_linkedin);
        Drawable twitterDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_twitter);
        Drawable youtubeDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_youtube);

        // SRC_ATOP keeps the icon's alpha and paints its visible pixels with the filter colour, so
        // each social icon becomes white while the button background is tinted with the brand
        // colour from resources.
        facebookDrawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        facebookButton.setCompoundDrawablesWithIntrinsicBounds(facebookDrawable, null, null, null);
        facebookButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(ContextCompat.getColor(getActivity(), R.color.FacebookBranding)));
        facebookButton.setOnClickListener(linkClickListener);

        linkedinDrawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        linkedinButton.setCompoundDrawablesWithIntrinsicBounds(linkedinDrawable, null, null, null);
        linkedinButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(ContextCompat.getColor(getActivity(), R.color.LinkedInBranding)));
        linkedinButton.setOnClickListener(linkClickListener);

        twitterDrawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        twitterButton.setCompoundDrawablesWithIntrinsicBounds(twitterDrawable, null, null, null);
        twitterButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(ContextCompat.getColor(getActivity(), R.color.TwitterBranding)));
        twitterButton.setOnClickListener(linkClickListener);

        youtubeDrawable.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        youtubeButton.setCompoundDrawablesWithIntrinsicBounds(youtubeDrawable, null, null, null);
        youtubeButton.setSupportBackgroundTintList(CommonTools.buildColorStateList(ContextCompat.getColor(getActivity(), R.color.YouTubeBranding)));
        youtubeButton.setOnClickListener(linkClickListener);

        // Registered once per activity creation; the notes field itself is only visible on
        // tablets.
        notesField.addTextChangedListener(new NotesWatcher(this));
    }



    @Override
    public void onResume() {
        super.onResume();

        // Register for update notifications
        getActivity().registerReceiver(updateReceiver, new IntentFilter("RD_Palermo_ExhibitorsUpdated"));

        // Ensure the display is up-to-date
        int eventBrandingColor = ContextCompat.getColor(getActivity(), R.color.ESBlue);
        if (this.getAppManager().getSelectedEvent() != null && this.getAppManager().getSelectedEvent().getBrandingColor() != null) {
            eventBrandingColor = this.getAppManager().getSelectedEvent().getBrandingColor();
        }
        // The unselected and visited interest drawables keep their own colours; only the selected
        // state and the contact icons take the event colour.
        selectedInterestDrawable.setColorFilter(eventBrandingColor, PorterDuff.Mode.SRC_ATOP);
        emailDrawable.setColorFilter(eventBrandingColor, PorterDuff.Mode.SRC_ATOP);
        phoneDrawable.setColorFilter(eventBrandingColor, PorterDuff.Mode.SRC_ATOP);
        websiteDrawable.setColorFilter(eventBrandingColor, PorterDuff.Mode.SRC_ATOP);
        faxDrawable.setColorFilter(eventBrandingColor, PorterDuff.Mode.SRC_ATOP);
        addressDrawable.setColorFilter(eventBrandingColor, PorterDuff.Mode.SRC_ATOP);
        // The tinted drawables are assigned again so the icon views show the current colour
        // filter.
        emailIconView.setImageDrawable(emailDrawable);
        phoneIconView.setImageDrawable(phoneDrawable);
        websiteIconView.setImageDrawable(websiteDrawable);
        faxIconView.setImageDrawable(faxDrawable);
        addressIconView.setImageDrawable(addressDrawable);

        if (exhibitorId != 0l) {
            // If data already exists, show it immediately.
            this.populateView();
        }
    }

    @Override
    public void onPause() {
        // Notes are saved before the receiver is removed and before super.onPause, so an edit is
        // stored on every pause while the fragment and its views are still intact.
        saveNotes();
        getActivity().unregisterReceiver(updateReceiver);

        super.onPause();
    }

    /**
     * Rebuilds every section from the cached exhibitor and may be called many times (from onResume
     * and from the update receiver), so each branch sets visibility both ways instead of assuming
     * an earlier state. It does nothing while the fragment has no activity. A missing exhibitor
     * hides the whole container. Both outcomes finish by refreshing the floorplan menu item.
     */
    public void populateView() {
        if (this.getActivity() != null) {
            int navigationColor = ContextCompat.getColor(getActivity(), R.color.ESBlue);

            if (this.getAppManager().getSelectedEvent() != null && this.getAppManager().getSelectedEvent().getBrandingColor() != null) {
                navigationColor = this.getAppManager().getSelectedEvent().getBrandingColor();
            }
            Exhibitor2 item = this.getExhibitor();
            if (item != null) {
                // Setup the contents of the screen
                container.setVisibility(View.VISIBLE );
                nameView.setText(item.getName());

                // Description
                if (!TextUtils.isEmpty(item.getAboutContent()) && !item.getAboutContent().equals("null")) {
                    descriptionView.setText(CommonTools.trimWhitespace(Html.fromHtml(item.getAboutContent())));
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }

                // Booth
                if (!TextUtils.isEmpty(item.getBooth()) && !item.getBooth().equals("null")) {
                    // The string resource holds a "[booth]" placeholder that is replaced with the
                    // booth value, so a resource like "Booth [booth]" with booth "A12" shows
                    // "Booth A12".
                    boothView.setText(getString(R.string.ExhibitorBooth).replace("[booth]", item.getBooth()));
                    boothView.setVisibility(View.VISIBLE);
                } else {
                    boothView.setVisibility(View.INVISIBLE);
                }

                // Featured flag
                featuredView.setVisibility(View.GONE);
                TagDao tagDao = getAppManager().getDaoSession().getTagDao();
                for (ExhibitorSession exhibitorSession : getAppManager().getDaoSession().getExhibitorTagDao().queryBuilder().where(ExhibitorTagDao.Properties.ExhibitorId.eq(item.getId())).list()) {
                    Tag tag = tagDao.load(exhibitorSession.getTagId());
                    if (tag == null) {
                        continue;
                    }
                    try {
                        TagGroup group = getAppManager().getDaoSession().getTagGroupDao().load(tag.getGroupId());
                        if (group != null && group.getRole() != null) {
                            if (group.getRole().equals("featured")) {
                                featuredView.setText(tag.getName());
                                featuredView.getBackground().setColorFilter(navigationColor, PorterDuff.Mode.SRC_ATOP);
                                featuredView.setTextColor(navigationColor);
                                featuredView.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.w("ExhibitorDetailFragment", "Unable to check tag featured status: " + e.getMessage());
                        // The stack trace is printed only when the exception has no message, which
                        // is the case where the warning line carries no detail; the same pattern
                        // is used in the other catch blocks.
                        if (e.getMessage() == null) {
                            e.printStackTrace();
                        }
                    }
                }

                // Legacy featured flag
                if (featuredView.getVisibility() == View.GONE && item.getIsFeatured() != null && item.getIsFeatured()) {
                    featuredView.setText(R.string.ExhibitorOldFeaturedLabel);
                    featuredView.getBackground().setColorFilter(navigationColor, PorterDuff.Mode.SRC_ATOP);
                    featuredView.setTextColor(navigationColor);
                    featuredView.setVisibility(View.VISIBLE);
                }

                // Tags
                tagsView.setVisibility(View.GONE);
                try {
                    // Runs a count query first and only runs the list query and builds the text
                    // when the exhibitor has at least one tag row.
                    if (getAppManager().getDaoSession().getExhibitorTagDao().queryBuilder().where(ExhibitorTagDao.Properties.ExhibitorId.eq(item.getId())).count() > 0) {
                        SortedMap tagGroups = new TreeMap();
                        TagGroupDao tagGroupsForEvent = getAppManager().getDaoSession().getTagGroupDao();
                        for (ExhibitorSession exhibitorSession : getAppManager().getDaoSession().getExhibitorTagDao().queryBuilder().where(ExhibitorTagDao.Properties.ExhibitorId.eq(item.getId())).list()) {

                            Tag tag = tagDao.load(exhibitorSession.getTagId());
                            if (tag != null) {
                                TagGroup group = tagGroupsForEvent.load(tag.getGroupId());
                                if (group != null) {
                                    if (tagGroups.containsKey(group.getName())) {
                                        tagGroups.put(group.getName(), (String)tagGroups.get(group.getName()) + ", " + tag.getName());
                                    } else {
                                        tagGroups.put(group.getName(), tag.getName());
                                    }
                                } else {
                                    // A tag whose group cannot be loaded is left out of the text,
                                    // and a warning is logged.
                                    Log.w("ExhibitorDetailFragment", "TagGroup is null");
                                }
                            }
                        }

                        if (tagGroups.size() > 0) {
                            String exhibitorTags = "";
                            Iterator entryIterator = tagGroups.entrySet().iterator();

                            while (entryIterator.hasNext()) {
                                Map.Entry tagEntry = (Map.Entry)entryIterator.next();
                                exhibitorTags += tagEntry.getKey() + ": " + tagEntry.getValue();
                                // Map keys are unique, so matching lastKey identifies the final
                                // entry; every line but the last gets a newline, which leaves no
                                // trailing line break.
                                if (!tagEntry.getKey().equals(tagGroups.lastKey())) {
                                    exhibitorTags += "\n";
                                }
                            }

                            tagsView.setText(exhibitorTags);
                            tagsView.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    Log.e("ExhibitorDetailFragment", "Exception caught while attempting to build list of tags: " + e.getMessage());
                    if (e.getMessage() == null) {
                        e.printStackTrace();
                    }
                }

                if (boothView.getVisibility() == View.GONE
                        && tagsView.getVisibility() == View.GONE
                        && featuredView.getVisibility() == View.GONE) {
                    spacerView.setVisibility(View.VISIBLE);
                } else {
                    spacerView.setVisibility(View.GONE);
                }

                // Email
                if (!TextUtils.isEmpty(item.getEmail()) && item.getEmail().trim().length() > 1 && !item.getEmail().equals("null")) {
                    emailView.setText(item.getEmail());

                    emailRow.setVisibility(View.VISIBLE);
                    emailRow.setOnClickListener(new EmailClickListener(this));
                } else {
                    emailRow.setVisibility(View.GONE);
                }

                // The raw website value is stored as the row's tag, the same way the phone, fax
                // and address rows below receive theirs.
                if (!TextUtils.isEmpty(item.getWebsiteUrl()) && item.getWebsiteUrl().trim().length() > 1 && !item.getWebsiteUrl().equals("null")) {
                    websiteView.setText(item.getWebsiteUrl());

                    websiteRow.setVisibility(View.VISIBLE);
                    websiteRow.setTag(item.getWebsiteUrl());
                } else {
                    websiteRow.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getPhone()) && item.getPhone().trim().length() > 1 && !item.getPhone().equals("null")) {
                    phoneView.setText(item.getPhone());

                    phoneRow.setTag(item.getPhone());
                    phoneRow.setVisibility(View.VISIBLE);
                } else {
                    phoneRow.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getFax()) && item.getFax().trim().length() > 1 && !item.getFax().equals("null")) {
                    faxView.setText(item.getFax());

                    faxRow.setTag(item.getFax());
                    faxRow.setVisibility(View.VISIBLE);
                } else {
                    faxRow.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(item.getAddress()) && item.getAddress().trim().length() > 1 && !item.getAddress().equals("null")) {
                    addressView.setText(item.getAddress());

                    addressRow.setTag(item.getAddress());
                    addressRow.setVisibility(View.VISIBLE);
                } else {
                    addressRow.setVisibility(View.GONE);
                }

                // A custom row appears only when the selected event defines a label and the
                // exhibitor has a non-empty value; unlike the contact rows there is no "null" text
                // check here.
                if (!TextUtils.isEmpty(getAppManager().getSelectedEvent().getExhibitorCustom1Label()) && !TextUtils.isEmpty(item.getCustom1())) {
                    custom1View.setText(item.getCustom1());
                    custom1LabelView.setText(getAppManager().getSelectedEvent().getExhibitorCustom1Label());
                    custom1Row.setVisibility(View.VISIBLE);
                } else {
                    custom1Row.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(getAppManager().getSelectedEvent().getExhibitorCustom2Label()) && !TextUtils.isEmpty(item.getCustom2())) {
                    custom2View.setText(item.getCustom2());
                    custom2LabelView.setText(getAppManager().getSelectedEvent().getExhibitorCustom2Label());
                    custom2Row.setVisibility(View.VISIBLE);
                } else {
                    custom2Row.setVisibility(View.GONE);
                }

                // Picasso loads the logo into the view; the length check here is on the untrimmed
                // URL.
                if (!TextUtils.isEmpty(item.getLogoUrl()) && item.getLogoUrl().length() > 1 && !item.getLogoUrl().equals("null")) {
                    PicassoProvider.getPicasso(this.getActivity().getApplicationContext()).load(item.getLogoUrl()).into(exhibitorLogoView);
                    exhibitorLogoView.setVisibility(View.VISIBLE);
                } else {
                    exhibitorLogoView.setVisibility(View.GONE);
                }

                // Social buttons check only for emptiness; the URL becomes the tag of the button,
                // which is the view the shared click listener receives.
                if (!TextUtils.isEmpty(item.getFacebookUrl())) {
                    facebookButton.setTag(item.getFacebookUrl());
                    facebookButton.setVisibility(View.VISIBLE);
                } else {
                    facebookButton.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getLinkedinUrl())) {
                    linkedinButton.setTag(item.getLinkedinUrl());
                    linkedinButton.setVisibility(View.VISIBLE);
                } else {
                    linkedinButton.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getTwitterUrl())) {
                    twitterButton.setTag(item.getTwitterUrl());
                    twitterButton.setVisibility(View.VISIBLE);
                } else {
                    twitterButton.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getYoutubeUrl())) {
                    youtubeButton.setTag(item.getYoutubeUrl());
                    youtubeButton.setVisibility(View.VISIBLE);
                } else {
                    youtubeButton.setVisibility(View.GONE);
                }



                // Setup "Resources" section
                List<Handout> handouts = getAppManager().getDaoSession().getHandoutDao()
                        .queryBuilder()
                        .where(HandoutDao.Properties.SessionId.eq(exhibitorId),
                                HandoutDao.Properties.IsActive.eq(Boolean.TRUE))
                        .orderAsc(HandoutDao.Properties.Name)
                        .list();

                if (handouts.size() > 0) {
                    // Old rows are removed before new ones are added so repeated populateView
                    // calls do not duplicate entries.
                    resourcesContainer.removeAllViews();

                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (final Handout handout : handouts) {
                        // Handouts with a null file URL or the literal text "null" get no row.
                        if (handout.getFileUrl() != null && !handout.getFileUrl().equals("null")) {
                            // The inner container is passed only so the inflated row gets matching
                            // layout parameters; attachToRoot is false and the row is added to
                            // resourcesContainer below.
                            final LinearLayout handoutView = (LinearLayout) inflater.inflate(R.layout.listitem_inline_resource, innerContainer, false);

                            TextView handoutName = (TextView)handoutView.findViewById(R.id.handoutName);
                            TextView handoutDetails = (TextView)handoutView.findViewById(R.id.handoutDetails);

                            handoutName.setText(handout.getName());

                            if (!TextUtils.isEmpty(handout.getAboutContent()) && !handout.getAboutContent().equals("null")) {
                                handoutDetails.setText(handout.getAboutContent());
                                handoutDetails.setVisibility(View.VISIBLE);
                            } else {
                                handoutDetails.setVisibility(View.GONE);
                            }

                            handoutView.setFocusable(true);
                            // The file URL is stored as the row's tag, and the row is made
                            // focusable so it can take focus and clicks like the other rows.
                            handoutView.setTag(handout.getFileUrl());

                            handoutView.setOnClickListener(new WebsiteClickListener(this));
                            resourcesContainer.addView(handoutView);
                        }
                    }

                    resourcesHeaderView.setVisibility(View.VISIBLE);
                    resourcesContainer.setVisibility(View.VISIBLE);
                } else {
                    resourcesHeaderView.setVisibility(View.GONE);
                    resourcesContainer.setVisibility(View.GONE);
                }

                // Setup interest toggle
                String nameToSend = item.getName();

                // Level 1 shows the selected drawable, 2 the visited one, and any other value,
                // including 0, shows the unselected one.
                int sortorder = item.getInterestLevel();

                switch (sortorder) {
                    case 1:
                        interestToggle.setImageDrawable(selectedInterestDrawable);
                        break;
                    case 2:
                        interestToggle.setImageDrawable(visitedInterestDrawable);
                        break;
                    default:
                        interestToggle.setImageDrawable(unselectedInterestDrawable);
                }

                // The id and level are stored under separate resource-id keys so both can sit on
                // one view; the name travels with the listener itself.
                interestToggle.setTag(R.id.exhibitorListItemExhibitorId, item.getId());
                interestToggle.setTag(R.id.exhibitorListItemInterestLevel, item.getInterestLevel());
                interestToggle.setOnClickListener(new InterestToggleListener(this, nameToSend));


                // Setup "Notes" section
                if (getAppManager().isTablet()) {
                    notesField.setVisibility(View.VISIBLE);
                    notesLinkView.setVisibility(View.GONE);

                    if (!notesEdited) {
                        notesField.setText(item.getNotes());
                    }
                } else {
                    notesField.setVisibility(View.GONE);
                    notesLinkView.setVisibility(View.VISIBLE);
                    notesLinkView.setOnClickListener(new NoteClickListener(this));

                    // On phones the link shows the saved notes in the primary text colour, or the
                    // placeholder string in the hint colour when there are no notes.
                    if (!TextUtils.isEmpty(item.getNotes())) {
                        notesLinkView.setText(item.getNotes());
                        notesLinkView.setTextColor(ContextCompat.getColor(getActivity(), R.color.MaterialPrimaryTextColor));
                    } else {
                        notesLinkView.setText(R.string.SessionNotesLink);
                        notesLinkView.setTextColor(ContextCompat.getColor(getActivity(), R.color.MaterialHintTextColor));
                    }
                }
            } else {
                // When the exhibitor cannot be loaded, the whole detail container is hidden and an
                // error toast is shown only on phones.
                container.setVisibility(View.GONE);
                if (!getAppManager().isTablet() && this.getActivity() != null) {
                    Toast.makeText(this.getActivity(), getString(R.string.ErrorUnableToLoadItem), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs in both branches so the floorplan item always matches the exhibitor that was
            // just loaded, or is left alone when none was found.
            updateFloorplanMenu();
        }
    }

    private void saveNotes() {
        // Writes the edited notes into the stored exhibitor's notes and then drops the
        // cached copy, so later reads in this fragment see the saved text rather than the stale
        // entity.
        if (exhibitorId != null && notesEdited) {
            // A fresh entity is loaded from the DAO instead of the cached one; after the update,
            // reloadExhibitor replaces the cache with the saved row.
            ExhibitorDao dao = getAppManager().getDaoSession().getExhibitorDao();
            Exhibitor2 exhibitor = dao.load(exhibitorId);
            if (exhibitor != null) {
                exhibitor.setNotes(notesField.getText().toString());
                dao.update(exhibitor); // Save changes

                // Refresh the cached exhibitor
                reloadExhibitor();
            }
            // The flag is cleared even when the exhibitor is not found, so in that case the edit
            // is dropped instead of being retried.
            notesEdited = false;
        }
    }


    final void openWebsite(String websiteToThis) {
        try {
            if (!TextUtils.isEmpty(websiteToThis)) {
                if (!websiteToThis.startsWith("http")) {
                    websiteToThis = "http://" + websiteToThis;
                }

                if (CommonTools.shouldOpenExternally(websiteToThis)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(websiteToThis)));
                } else {
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("URL", websiteToThis);
                    startActivity(i);
                }
            }
        } catch (Exception e) {
            Log.w("ExhibitorDetailFragment", "Unable to open exhibitor's website: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }

            if (getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /*
     * Setters
     */
    public void setExhibitorId(Long id) {
        saveNotes();

        this.exhibitorId = id;
        this.exhibitor = null;

        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }


    /*
     * Exhibitor loading
     */
    private Exhibitor2 getExhibitor() {
        if (exhibitor == null) {
            exhibitor = getAppManager().getDaoSession().getExhibitorDao().load(exhibitorId);
        }
        return exhibitor;
    }

    /**
     * Forces a database read by clearing the cache and then calling getExhibitor.
     */
    public void reloadExhibitor() {
        exhibitor = null;
        getExhibitor();
    }

    /**
     * Logs the change to Flurry and, when a tracker and event exist, to Google Analytics before
     * saving it through the app manager. Custom dimensions 1 to 3 carry the event id, organizer id
     * and package name. Custom metric 1 is +1 for level 1, -1 for level 0 and 0 otherwise, so
     * setting level 2 sends an event value of 2 with metric 0.
     */
    final void setInterestLevel(Long exhibitorId, String exhibitorName,
            Integer interestLevel) {
        // Log to analytics
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("eventID", String.valueOf(getAppManager().getSelectedEvent().getId()));
        articleParams.put("eventName", getAppManager().getSelectedEvent().getTitle());
        articleParams.put("itemID", String.valueOf(exhibitorId));
        articleParams.put("itemName", exhibitorName);
        articleParams.put("newInterest", String.valueOf(interestLevel));

        FlurryAgent.logEvent("Set Interest Level", articleParams);

        if (analyticsTracker != null && getAppManager().getSelectedEvent() != null) {
            analyticsTracker.set(Fields.customDimension(1), String.valueOf(getAppManager().getSelectedEvent().getId()));
            analyticsTracker.set(Fields.customDimension(2), String.valueOf(getAppManager().getSelectedEvent().getOrganizerId()));
            analyticsTracker.set(Fields.customDimension(3), getAppManager().getPackageName());

            if (interestLevel ==1 ) {

            analyticsTracker.send(MapBuilder.createEvent("agenda", "interest", "exhibitor|" + exhibitorId, Long.valueOf(interestLevel.longValue()))
                            .set(Fields.customMetric(1), String.valueOf(1))
                            .build());
            }
            else if (interestLevel == 0) {
                analyticsTracker.send(MapBuilder.createEvent("agenda", "interest", "exhibitor|" + exhibitorId, Long.valueOf(interestLevel.longValue()))
                                .set(Fields.customMetric(1), String.valueOf(-1))
                                .build());

            }
            else  {
                analyticsTracker.send(MapBuilder.createEvent("agenda", "interest", "exhibitor|" + exhibitorId, Long.valueOf(interestLevel.longValue()))
                        .set(Fields.customMetric(1), String.valueOf(0))
                                .build());
            }


        }
    // Persisting the level happens after the analytics calls and takes the selected event's id
    // along with the exhibitor id.
    getAppManager().updateExhibitorInterest(exhibitorId, getAppManager().getSelectedEvent().getId(), interestLevel);
    }

    /**
     * MimeTypeMap reads the extension from the URL and maps it to a type, so a path ending in
     * ".pdf" gives "application/pdf"; an unknown or missing extension gives null, and the viewer
     * intent then carries no type.
     */
    static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * The highlight item is enabled and shown only when the exhibitor has a booth that is not
     * empty or "null", the selected event has a default map, and at least one exhibitor-booth row
     * exists. Otherwise it is disabled and hidden.
     */
    private void updateFloorplanMenu() {
        if (optionsMenu != null && getExhibitor() != null) {
            Event3 event = getAppManager().getSelectedEvent();
            long floorplans = getAppManager().getDaoSession().getExhibitorBoothDao().queryBuilder().where(ExhibitorBoothDao.Properties.ExhibitorId.eq(getExhibitor().getId()), new WhereCondition[0]).count();
            if (!TextUtils.isEmpty(getExhibitor().getBooth()) && !getExhibitor().getBooth().equals("null") && event.getDefaultMap() != null && floorplans > 0) {
                optionsMenu.findItem(R.id.floorplanHighlight).setEnabled(true);
                optionsMenu.findItem(R.id.floorplanHighlight).setVisible(true);
            } else {
                optionsMenu.findItem(R.id.floorplanHighlight).setEnabled(false);
                optionsMenu.findItem(R.id.floorplanHighlight).setVisible(false);
            }
        }
    }

    /*
     * Options Menu handling
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is stored before updateFloorplanMenu runs, because that method does nothing
        // while optionsMenu is null.
        inflater.inflate(R.menu.exhibitordetail, menu);
        this.optionsMenu = menu;
        updateFloorplanMenu();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The floorplan item and the three share items are handled here; any other item falls
        // through to the superclass.
        boolean handled = false;

        if (item.getItemId() == R.id.floorplanHighlight) {
            this.showFloorplan();
            handled = true;

        } else if (item.getItemId() == R.id.shareAsText) {
            shareExhibitor(ShareType.SUMMARY);
            handled = true;

        } else if (item.getItemId() == R.id.shareNotes) {
            shareExhibitor(ShareType.NOTES);
            handled = true;

        } else if (item.getItemId() == R.id.shareAllNotes) {
            shareExhibitor(ShareType.ALL_NOTES);
            handled = true;

        }

        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Acts only when the exhibitor has booth rows and an event is selected, and needs the network
     * for every branch. With several booths a dialog lists them. With one booth, the choice
     * depends on its map id: a real id opens that floorplan, either as a dynamic map or as a file
     * viewer; the literal "null" opens the event's default map; an empty or null id falls to the
     * final branch, which uses the selected event's default map. In every case the booth
     * identifier is passed as the "booths" query parameter.
     */
    private void showFloorplan() {
        final Exhibitor2 exhibitor = getExhibitor();

        if(getAppManager().getDaoSession().getExhibitorBoothDao().queryBuilder().where(ExhibitorBoothDao.Properties.ExhibitorId.eq(exhibitor.getId())).count() > 0 && getAppManager().getSelectedEvent() != null) {
            if(getAppManager().isNetworkAvailable()) {
                ArrayList<ExhibitorContact> contacts = (ArrayList<ExhibitorContact>)getAppManager().getDaoSession().getExhibitorBoothDao().queryBuilder().where(ExhibitorBoothDao.Properties.ExhibitorId.eq(exhibitor.getId())).list();
                // Booths are sorted case-insensitively by their identifier, which holds the booth
                // label; a null label would throw here.
                Collections.sort(contacts, new BoothComparator());
                // Each row of the dialog carries its map data in tags set by BoothAdapter, which
                // the item click listener receives with the clicked row.
                if(contacts.size() > 1) {
                    ListView lv = new ListView(getActivity());
                    BoothAdapter listAdapter = new BoothAdapter(getActivity(), R.layout.listitem_exhibitordetail_booth, contacts);
                    lv.setAdapter(listAdapter);
                    lv.setOnItemClickListener(new FloorplanItemClickListener2(this));
                    (new AlertDialog.Builder(getActivity()))
                            .setTitle(R.string.ExhibitorDetailsDialogTitle)
                            .setMessage(R.string.ExhibitorDetailsDialogMessage)
                            .setView(lv)
                            .setNegativeButton(android.R.string.cancel, new DialogNoOpClickListener(this))
                            .show();
                } else if(contacts.size() == 1 && !TextUtils.isEmpty(contacts.get(0).getMapId()) && !contacts.get(0).getMapId().equals("null")) {
                    // The booth's map id is looked up; a dynamic map is tried
                    // first.
                    Floorplan area = getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(exhibitor.getEventId()), new WhereCondition[]{FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(Boolean.valueOf(true)), FloorplanDao.Properties.Type.eq("Dynamic"), FloorplanDao.Properties.MapId.eq(contacts.get(0).getMapId())}).unique();
                    boolean exhibitorFloorplan = true;
                    if(area == null) {
                        // Fall back to a floorplan that is not dynamic
                        Floorplan location = getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(exhibitor.getEventId()), new WhereCondition[]{FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(Boolean.valueOf(true)), FloorplanDao.Properties.Type.notEq("Dynamic"), FloorplanDao.Properties.MapId.eq(contacts.get(0).getMapId())}).unique();
                        exhibitorFloorplan = false;
                        area = location;
                    }

                    if(area == null) {
                        Toast.makeText(this.getActivity(), R.string.ErrorUnableToLoadFloorplan, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Concatenating with "" turns a null identifier into the text "null"; a booth
                    // "B7" on a dynamic map produces the map URL followed by "?booths=B7".
                    String location1 = "" + contacts.get(0).getIdentifier();
                    if(exhibitorFloorplan) {
                        Toast.makeText(this.getActivity(), this.getString(R.string.LoadingMap), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this.getActivity(), WebViewActivity.class);
                        intent.putExtra("URL", area.getUrl() + "?booths=" + location1);
                        if(!TextUtils.isEmpty(area.getName())) {
                            intent.putExtra("Title", area.getName());
                        }

                        this.startActivity(intent);
                    } else {
                        // A non-dynamic floorplan is opened as a file with ACTION_VIEW, and its
                        // MIME type comes from the same source as its path.
                        File intent2;
                        // A local file path stored in the local path takes priority; otherwise
                        // the path part of the map URL is used.
                        if(!TextUtils.isEmpty(area.getLocalPath()) && !area.getLocalPath().equals("null")) {
                            intent2 = new File(area.getLocalPath());
                        } else {
                            // Only the path component of the URL, such as /files/map.pdf, becomes
                            // the file, so the host part is dropped.
                            Uri e = Uri.parse(area.getUrl());
                            intent2 = new File(e.getPath());
                        }

                        Intent intent1 = new Intent("android.intent.action.VIEW");
                        if(!TextUtils.isEmpty(area.getLocalPath()) && !area.getLocalPath().equals("null")) {
                            intent1.setDataAndType(Uri.fromFile(intent2), getMimeType(area.getLocalPath()));
                        } else {
                            intent1.setDataAndType(Uri.fromFile(intent2), getMimeType(area.getUrl()));
                        }

                        this.startActivity(intent1);
                    }
                } else if(contacts.size() == 1 && !TextUtils.isEmpty(contacts.get(0).getMapId()) && contacts.get(0).getMapId().equals("null")) {
                    // The event is loaded by the exhibitor's event id, and its default map URL is
                    // used twice: to find a dynamic floorplan whose Url equals it, which supplies
                    // the title, and as the base of the web view URL.
                    Floorplan eventFloorplan = getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(exhibitor.getEventId()), new WhereCondition[]{FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(Boolean.valueOf(true)), FloorplanDao.Properties.Type.eq("Dynamic"), FloorplanDao.Properties.Url.eq(getAppManager().getDaoSession().getEventDao().load(exhibitor.getEventId()).getDefaultMap())}).unique();
                    String boothParam = "";
                    if(!TextUtils.isEmpty(contacts.get(0).getIdentifier())) {
                        boothParam = "" + contacts.get(0).getIdentifier();
                    }

                    Toast.makeText(this.getActivity(), this.getString(R.string.LoadingMap), Toast.LENGTH_SHORT).show();
                    Intent mapIntent = new Intent(this.getActivity(), WebViewActivity.class);
                    // The map still opens without a title when no matching floorplan is found.
                    mapIntent.putExtra("URL", getAppManager().getDaoSession().getEventDao().load(exhibitor.getEventId()).getDefaultMap() + "?booths=" + boothParam);
                    if(eventFloorplan != null) {
                        mapIntent.putExtra("Title", eventFloorplan.getName());
                    }

                    this.startActivity(mapIntent);
                } else {
                    String booths = "";
                    if(!TextUtils.isEmpty(contacts.get(0).getIdentifier())) {
                        booths = booths + contacts.get(0).getIdentifier();
                    }

                    // When the booth has no identifier there is nothing to highlight, so an error
                    // toast is shown instead of opening the map.
                    if(TextUtils.isEmpty(booths)) {
                        Toast.makeText(this.getActivity(), R.string.ErrorUnableToLoadFloorplan, Toast.LENGTH_SHORT).show();
                    } else {
                        String mapUrl = getAppManager().getSelectedEvent().getDefaultMap();
                        // Keeps the trailing number of the map URL as the map id, so
                        // "maps/123" becomes "123".
                        String mapId = mapUrl.replaceAll(".*[^0-9]", "");
                        Floorplan floorplan = getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), new WhereCondition[]{FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(Boolean.valueOf(true)), FloorplanDao.Properties.MapId.eq(mapId), FloorplanDao.Properties.Type.eq("Dynamic")}).unique();
                        Toast.makeText(this.getActivity(), this.getString(R.string.LoadingMap), Toast.LENGTH_SHORT).show();
                        Intent intent3 = new Intent(this.getActivity(), WebViewActivity.class);
                        intent3.putExtra("URL", mapUrl + "?booths=" + booths);
                        // The title is set only when a matching dynamic floorplan exists for that id.
                        if(floorplan != null) {
                            intent3.putExtra("Title", floorplan.getName());
                        }
                        this.startActivity(intent3);
                    }
                }
            } else {
                Toast.makeText(this.getActivity(), R.string.ErrorUnableToLoadFloorplan, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The date and time formats use the event's time zone (an unrecognised id gives GMT) and are
     * used only by ALL_NOTES for session entries. SUMMARY builds plain text from the name, the
     * description with HTML removed, and the email, website and phone lines, using the same
     * presence rules as the screen. NOTES and ALL_NOTES call saveNotes first so text still being
     * typed is included.
     */
    private void shareExhibitor(final ShareType shareType) {
        Event3 event = getAppManager().getSelectedEvent();
        if (event != null && shareType != null) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

            dateFormat.setTimeZone(TimeZone.getTimeZone(event.getTimeZoneId()));
            timeFormat.setTimeZone(TimeZone.getTimeZone(event.getTimeZoneId()));
            if (shareType == ShareType.SUMMARY) {
                try {
                    Exhibitor2 exhibitor = getExhibitor();
                    // Build the text to send
                    if (exhibitor != null) {
                        StringBuilder exhibitorText = new StringBuilder();

                        // Build the intent for sharing
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");

                        if (!TextUtils.isEmpty(exhibitor.getName()) && !exhibitor.getName().equals("null")) {
                            exhibitorText.append(exhibitor.getName()).append("\n");
                        }

                        if (!TextUtils.isEmpty(exhibitor.getAboutContent()) && !exhibitor.getAboutContent().equals("null")) {
                            exhibitorText.append(Html.fromHtml(exhibitor.getAboutContent()).toString()).append("\n\n");
                        }

                        if (!TextUtils.isEmpty(exhibitor.getEmail()) && exhibitor.getEmail().trim().length() > 1 && !exhibitor.getEmail().equals("null")) {
                            exhibitorText.append(getString(R.string.ExhibitorEmailHeading)).append(" ").append(exhibitor.getEmail()).append("\n");
                        }

                        if (!TextUtils.isEmpty(exhibitor.getWebsiteUrl()) && exhibitor.getWebsiteUrl().trim().length() > 1 && !exhibitor.getWebsiteUrl().equals("null")) {
                            exhibitorText.append(getString(R.string.ExhibitorWebsiteHeading)).append(" ").append(exhibitor.getWebsiteUrl()).append("\n");
                        }

                        if (!TextUtils.isEmpty(exhibitor.getPhone()) && exhibitor.getPhone().trim().length() > 1 && !exhibitor.getPhone().equals("null")) {
                            exhibitorText.append(getString(R.string.ExhibitorPhoneHeading)).append(" ").append(exhibitor.getPhone()).append("\n");
                        }

                        sendIntent.putExtra(Intent.EXTRA_TEXT, exhibitorText.toString());

                        startActivity(Intent.createChooser(sendIntent, getString(R.string.MenuItemShareAsSummary)));
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the share is reported with the
                    // missing-feature toast.
                    Toast.makeText(getActivity(), R.string.ErrorMissingFeature, Toast.LENGTH_LONG).show();
                }
            } else if (shareType == ShareType.NOTES) {
                StringBuilder exhibitorText = new StringBuilder();

                saveNotes();
                Exhibitor2 exhibitor = getExhibitor();

                // Build the text to send
                if (exhibitor != null) {
                    // Notes are stored in the notes column, so an empty value means there is
                    // nothing to share.
                    if (!TextUtils.isEmpty(exhibitor.getNotes())) {
                        // CommonTools formats the exhibitor entry; the same helper builds
                        // exhibitor entries in ALL_NOTES below.
                        exhibitorText = CommonTools.appendExhibitorInfo(getActivity(), exhibitorText, exhibitor);

                        // Build the intent for sharing
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, exhibitorText.toString());

                        startActivity(Intent.createChooser(sendIntent, getString(R.string.MenuItemShareNotes)));
                    } else {
                        Toast.makeText(getActivity(), R.string.ErrorExhibitorEmptyNotes, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (shareType == ShareType.ALL_NOTES) {
                StringBuilder emailBody = new StringBuilder();
                saveNotes();

                // Add notes for all sessions and exhibitors
                List<Session2> sessions = getAppManager().getDaoSession().getSessionDao()
                    .queryBuilder()
                    .where(SessionDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                            SessionDao.Properties.Notes.isNotNull(),
                            SessionDao.Properties.Notes.notEq(""))
                    .list();

                List<Exhibitor2> exhibitors = getAppManager().getDaoSession().getExhibitorDao()
                    .queryBuilder()
                    .where(ExhibitorDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()),
                            ExhibitorDao.Properties.Notes.isNotNull(),
                            ExhibitorDao.Properties.Notes.notEq(""))
                    .list();

                for (Session2 sessionItem : sessions) {
                    emailBody = CommonTools.appendEventInfo(getActivity(), emailBody, sessionItem, dateFormat, timeFormat);
                }

                for (Exhibitor2 exhibitorItem : exhibitors) {
                    emailBody = CommonTools.appendExhibitorInfo(getActivity(), emailBody, exhibitorItem);
                }

                String emailText = emailBody.toString();
                // An empty result means no session or exhibitor in the event has notes, so a toast
                // is shown instead of a share sheet.
                if (TextUtils.isEmpty(emailText)) {
                    Toast.makeText(getActivity(), R.string.ErrorEmptyNotebook, Toast.LENGTH_SHORT).show();
                } else {
                    // Build the intent for sharing
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, emailText);

                    startActivity(Intent.createChooser(sendIntent, getString(R.string.MenuItemShareAllNotes)));
                }
            }
        }
    }


    /*
     * Listeners and Receivers
     */
    public class ExhibitorUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity()!= null && getAppManager().getSelectedEvent()!= null && intent.getLongExtra("EventID", 0) == getAppManager().getSelectedEvent().getId().longValue()
                    && getActivity() != null) {
                Log.v("ExhibitorDetailFragment", "Received broadcast notification for exhibitors update");
                if (intent.getBooleanExtra("Success", false)) {
                    if (exhibitorId != 0l) {
                        populateView();
                    }
                }
            }
        }
    }

    /**
     * Orders booth contacts by their identifier, which holds the booth label, ignoring case.
     */
    private class BoothComparator implements Comparator {

        public BoothComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareBooths((ExhibitorContact)o1, (ExhibitorContact)o2);
        }

        /**
         * compareToIgnoreCase compares character by character, so "a12" sorts before "A3" because
         * '1' precedes '3'.
         */
        public int compareBooths(ExhibitorContact one, ExhibitorContact two) {
            return one.getIdentifier().compareToIgnoreCase(two.getIdentifier());
        }
    }


    /**
     * Builds rows for the multi-booth dialog. Each row shows the booth identifier and carries tags
     * for the map URL, local path, title, map type, the booth id and whether the event's default
     * map is used; the dialog's item click listener receives the row with these tags.
     */
    private class BoothAdapter extends ArrayAdapter<ExhibitorContact> {
        private final int layoutResId;
        private LayoutInflater inflater;
        private Context context;

        public BoothAdapter(Context context, int layoutResource, ArrayList<ExhibitorContact> contacts) {
            super(context, layoutResource, contacts);
            this.context = context;
            this.layoutResId = layoutResource;
            this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View returnView = null;
            final ExhibitorContact contact = getItem(position);
            // Sanity check for bad data
            if(contact == null) {
                returnView = new View(context);
            } else {
                LinearLayout row;
                // A new row is a LinearLayout wrapper with the layout inflated into it
                // (attachToRoot true), so a recycled convertView can be cast back to LinearLayout.
                if(convertView == null) {
                    row = new LinearLayout(getContext());
                    this.inflater.inflate(layoutResId, row, true);
                } else {
                    row = (LinearLayout)convertView;
                }
                returnView = row;
                TextView booth = (TextView)returnView.findViewById(R.id.booth);
                booth.setText(contact.getIdentifier());
                // The default map id is the trailing number of the registration URL of the event looked up
                // by the contact's exhibitor id; a contact whose name holds a map id overrides it.
                String mapId = (((Event3)getAppManager().getDaoSession().getEventDao().queryBuilder().where(EventDao.Properties.Id.eq(contact.getEventId()), new WhereCondition[0]).unique()).getDefaultMap()).replaceAll(".*[^0-9]", "");
                // A map id that is null or the literal "null" keeps the event default, and the row
                // is marked as default.
                if(contact.getMapId() != null && !contact.getMapId().equals("null")) {
                    mapId = contact.getMapId();
                    row.setTag(R.id.boothListItemIsDefault, Boolean.valueOf(false));
                } else {
                    row.setTag(R.id.boothListItemIsDefault, Boolean.valueOf(true));
                }

                // Floorplans for the map id are looked up for the selected event in the order
                // Dynamic, PDF, Image, and type records which kind matched; it stays empty when
                // none does.
                String type = "";
                Floorplan area = getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), new WhereCondition[]{FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(Boolean.valueOf(true)), FloorplanDao.Properties.MapId.eq(mapId), FloorplanDao.Properties.Type.eq("Dynamic")}).unique();
                if(area != null) {
                    type = "Dynamic";
                }

                if (area == null) {
                    area = getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), new WhereCondition[]{FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(Boolean.valueOf(true)), FloorplanDao.Properties.MapId.eq(mapId), FloorplanDao.Properties.Type.eq("PDF")}).unique();
                    if(area != null) {
                        type = "PDF";
                    }

                    if (area == null) {
                        area = getAppManager().getDaoSession().getFloorplanDao().queryBuilder().where(FloorplanDao.Properties.EventId.eq(getAppManager().getSelectedEvent().getId()), new WhereCondition[]{FloorplanDao.Properties.Area.eq("Exhibitors"), FloorplanDao.Properties.IsActive.eq(Boolean.valueOf(true)), FloorplanDao.Properties.MapId.eq(mapId), FloorplanDao.Properties.Type.eq("Image")}).unique();
                        if(area != null) {
                            type = "Image";
                        }
                    }
                }

                if (area != null) {
                    row.setTag(R.id.boothListItemMapUrl, area.getUrl());
                    row.setTag(R.id.boothListItemMapPath, area.getLocalPath());
                    row.setTag(R.id.boothListItemMapTitle, area.getName());
                    row.setTag(R.id.boothListItemMapType, type);
                } else {
                    // Every tag is written in both branches because rows are recycled; leaving a
                    // tag unset would keep the value from the booth the row showed before.
                    row.setTag(R.id.boothListItemMapUrl, "");
                    row.setTag(R.id.boothListItemMapPath, "");
                    row.setTag(R.id.boothListItemMapTitle, "");
                    row.setTag(R.id.boothListItemMapType, type);
                }

                row.setTag(R.id.boothListItemId, contact.getIdentifier());

            }
            return returnView;
        }
    }


    /**
     * One mode per share menu item: the exhibitor's summary, the exhibitor's notes, or the notes
     * of every session and exhibitor in the event.
     */
    private static enum ShareType {
        SUMMARY,
        NOTES,
        ALL_NOTES;
    }
}
