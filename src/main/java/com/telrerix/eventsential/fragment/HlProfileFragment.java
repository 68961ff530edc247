/*
 * Shows one contact's profile for a provider, loading it over the network in up to two steps
 * before filling the layout. onResume finds a community key in the stored auth token, in a saved
 * key, or through a CommunityLoadTask, and then starts a ProfileLoadTask with the provider,
 * community key and contact key. On success, parseProfile maps the task's raw JSON into the shared
 * profile field, using EventRecord's setters as slots for name, company, email, phones, address,
 * bio, education, work history, picture and demographic notes. bindProfileViews then fills or
 * hides each section from that record. Both tasks show a loading dialog under one shared tag, and
 * onPause cancels them and dismisses it.
 */
package com.telrerix.eventsential.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.account.ApiResponse2;
import com.telrerix.eventsential.account.AuthStorage;
import com.telrerix.eventsential.account.NetworkDelegate;
import com.telrerix.eventsential.account.NetworkDelegate2;
import com.telrerix.eventsential.activity.HLLoginActivity;
import com.telrerix.eventsential.dialogs.LoadingDialogFragment;
import com.telrerix.eventsential.model.AuthToken2;
import com.telrerix.eventsential.model.Credentials;
import com.telrerix.eventsential.model.EventRecord;
import com.telrerix.eventsential.util.AvatarLayout;
import com.telrerix.eventsential.util.CommonTools;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment's arguments must carry "ContactKey" and "Provider" strings. Its tasks are
 * non-static inner classes, so they read and write this fragment's fields and use its fragment
 * manager directly.
 */
public class HlProfileFragment extends BaseFragment {
    //Currently displayed profile.
    private EventRecord profile = null;
    /**
     * Provider id from the arguments, passed to every AuthStorage lookup, to both network tasks
     * and to the login intent.
     */
    private String provider;
    /**
     * Key of the contact to display, read once in onCreate and handed to each ProfileLoadTask.
     */
    private String contactKey;
    /**
     * Community key the profile request needs. It comes from the auth token, from the key saved in
     * AuthStorage, or from the "iamKey" member of the community response, and it stays in this
     * field across resumes.
     */
    private String communityKey;
    /**
     * Avatar sizes in pixels, left at -1 until onResume reads the dimension resources.
     */
    private int photoSize = -1;
    private int initialsTextSize = -1;
    /**
     * True when stored credentials exist and report valid. It is recomputed on every resume and
     * decides whether the login prompt shows.
     */
    private boolean profileLinked = false;
    /**
     * Set by startLogin and cleared at the end of a bind that had a profile. While it is set,
     * onResume fetches again even though a profile is already held.
     */
    private boolean returningFromLogin = false;
    /**
     * Row icons, reloaded and tinted with the event branding color on every resume;
     * bindProfileViews only reads them.
     */
    private Drawable phoneDrawable;
    private Drawable websiteDrawable;
    private Drawable emailDrawable;
    private Drawable addressDrawable;
    //UI elements
    private LinearLayout outerContainer;
    private LinearLayout profileSection;
    private LinearLayout emailContainer;
    private LinearLayout phoneContainer;
    private LinearLayout demographicsContainer;
    private FrameLayout educationContainer;
    private FrameLayout jobHistoryContainer;
    private RelativeLayout addressRow;
    private RelativeLayout websiteRow;
    private AvatarLayout avatar;
    private TextView nameText, titleText, companyText, bioText, profileHeader, addressText;
    private TextView websiteText, educationHeader, educationText, jobHistoryHeader, jobHistoryText;
    private TextView loginPrompt;
    private ImageView addressIcon, websiteIcon;
    //Async Tasks
    private CommunityLoadTask communityTask;
    private ProfileLoadTask profileTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments() is read with no null check, so the fragment must be created with an
        // arguments bundle.
        contactKey = this.getArguments().getString("ContactKey");
        provider = this.getArguments().getString("Provider");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = null;
        // Without a parent container a bare View is returned, and none of the view fields below
        // get bound.
        if (container == null)
            fragmentView = new View(getActivity());
        else {
            fragmentView = inflater.inflate(R.layout.fragment_hl_profile, container, false);
            outerContainer = (LinearLayout) fragmentView.findViewById(R.id.outerContainer);
            profileSection = (LinearLayout) fragmentView.findViewById(R.id.profileSection);
            profileHeader = (TextView) fragmentView.findViewById(R.id.profileHeader);
            emailContainer = (LinearLayout) fragmentView.findViewById(R.id.emailContainer);
            phoneContainer = (LinearLayout) fragmentView.findViewById(R.id.phoneContainer);
            addressRow = (RelativeLayout) fragmentView.findViewById(R.id.addressRow);
            websiteRow = (RelativeLayout) fragmentView.findViewById(R.id.websiteRow);
            educationContainer = (FrameLayout) fragmentView.findViewById(R.id.educationContainer);
            jobHistoryContainer = (FrameLayout) fragmentView.findViewById(R.id.jobHistoryContainer);
            demographicsContainer = (LinearLayout) fragmentView.findViewById(R.id.demographicsContainer);
            avatar = (AvatarLayout) fragmentView.findViewById(R.id.avatar);
            nameText = (TextView) fragmentView.findViewById(R.id.name);
            titleText = (TextView) fragmentView.findViewById(R.id.title);
            companyText = (TextView) fragmentView.findViewById(R.id.company);
            bioText = (TextView) fragmentView.findViewById(R.id.bio);
            addressText = (TextView) fragmentView.findViewById(R.id.address);
            addressIcon = (ImageView) fragmentView.findViewById(R.id.addressIcon);
            websiteText = (TextView) fragmentView.findViewById(R.id.website);
            websiteIcon = (ImageView) fragmentView.findViewById(R.id.websiteIcon);
            educationHeader = (TextView) fragmentView.findViewById(R.id.educationHeader);
            educationText = (TextView) fragmentView.findViewById(R.id.education);
            jobHistoryHeader = (TextView) fragmentView.findViewById(R.id.jobHistoryHeader);
            jobHistoryText = (TextView) fragmentView.findViewById(R.id.jobHistory);
            loginPrompt = (TextView) fragmentView.findViewById(R.id.loginPrompt);
            // The login prompt is the only view wired here; every other click listener is attached
            // during each bind in bindProfileViews.
            loginPrompt.setOnClickListener(new DetailRefreshClickListener(this));
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        phoneDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_phone);
        websiteDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_website);
        emailDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_email);
        addressDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.profile_address);
        photoSize = (int) getResources().getDimension(R.dimen.detail_photo_size);
        initialsTextSize = (int) getResources().getDimension(R.dimen.detail_initials_text_size);
        // SRC_ATOP keeps each icon's shape and paints its opaque pixels in the selected event's
        // branding color.
        int drawableColor = getAppManager().getSelectedEvent().getBrandingColor();
        phoneDrawable.setColorFilter(drawableColor, PorterDuff.Mode.SRC_ATOP);
        websiteDrawable.setColorFilter(drawableColor, PorterDuff.Mode.SRC_ATOP);
        emailDrawable.setColorFilter(drawableColor, PorterDuff.Mode.SRC_ATOP);
        addressDrawable.setColorFilter(drawableColor, PorterDuff.Mode.SRC_ATOP);

        //Load the credentials to see if this is a read-only profile or not.
        Credentials credentials = AuthStorage.loadCredentials(getActivity(), provider);
        // A missing credential record counts as not linked.
        profileLinked = credentials != null && credentials.isValid();

        //Attempt to find the IamKey for the community we're looking at.
        AuthToken2 authToken = AuthStorage.loadAuthToken(getActivity(), provider);
        // A token key overwrites any key kept from an earlier resume. An empty or missing token
        // key leaves the field as it was.
        if (authToken != null && !TextUtils.isEmpty(authToken.getIamKey()))
            communityKey = authToken.getIamKey();
        //If the IamKey isn't known yet, we need to load the community details from HL.
        if (TextUtils.isEmpty(communityKey)) {
            // With no key known, loadProfileData either reuses a saved key or starts the community
            // request, and both paths lead to fetchProfile.
            loadProfileData();
        } else {
            //If we already have a copy of the profile, don't fetch it unless we're resuming from the login activity.
            if (this.profile == null || returningFromLogin)
                fetchProfile();
        }
    }

    @Override
    public void onPause() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so cancelling here
        // stops a parse and bind into a paused fragment. cancelTasks also dismisses the loading
        // dialog.
        cancelTasks();
        super.onPause();
    }

    private void loadProfileData() {
        // Returns without doing anything when detached, because both AuthStorage and the task need
        // the activity as their context.
        if (getActivity() == null)
            return;
        //Attempt to retrieve the saved iambKey before we load the community profile over the network.
        String iambKey = AuthStorage.loadIamKey(getActivity(), provider);
        // A saved key skips the community request entirely and goes straight to the profile fetch.
        if (!TextUtils.isEmpty(iambKey)) {
            this.communityKey = iambKey;
            fetchProfile();
        } else {
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // on the default serial executor.
            communityTask = new CommunityLoadTask(getActivity(), provider);
            communityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Starts a profile request with the communityKey current at this moment. The task keeps its
     * own copy, so later changes to the field do not affect it.
     */
    private void fetchProfile() {
        if (getActivity() == null)
            return;
        profileTask = new ProfileLoadTask(getActivity(), this.provider, this.communityKey, this.contactKey);
        profileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * After the profile has finished being loaded, you can call bindProfileViews to begin displaying
     * all of the information to the user. Before calling this function, the profile must be set
     * and the layout must exist.
     */
    public void bindProfileViews() {
        Activity activity = getActivity();
        // Leaves the views untouched when the fragment is detached.
        if (activity == null)
            return;
        //Show the base layout only if a profile is loaded.
        outerContainer.setVisibility(this.profile != null ? View.VISIBLE : View.GONE);
        if (this.profile != null) {
            // Title
            String title = null;
            // The display name wins. Otherwise first and last name are joined with a space, and
            // the title stays null if either part is null. Example: no display name, first name
            // Ann and last name Lee give "Ann Lee".
            if (this.profile.getVenue() != null)
                title = this.profile.getVenue();
            else if (this.profile.getTitle() != null && this.profile.getSubtitle() != null)
                title = this.profile.getTitle() + " " + this.profile.getSubtitle();
            getActivity().setTitle(title);

            // The record's address field holds the picture URL from parseProfile and is passed as
            // the avatar URL, with first and last name for the initials.
            avatar.setAvatarUrlAndName(profile.getAddress(), profile.getTitle(), profile.getSubtitle(),
                photoSize, initialsTextSize, false);
            nameText.setText(title);
            // The city and state fields hold the company title and company name that parseProfile
            // stored there.
            titleText.setText(profile.getCity());
            companyText.setText(profile.getState());

            // Emails
            emailContainer.removeAllViews();
            List<String> tags = profile.getTags();
            // The zip-code field holds the primary email address. The section shows when that
            // address or any tag exists, and the primary address goes in before the tags, which
            // keep their list order.
            if (!TextUtils.isEmpty(profile.getZipCode()) || (tags != null && !tags.isEmpty())) {
                emailContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(profile.getZipCode())) {
                    RelativeLayout viewRow = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.listitem_socialprofile_item, null);
                    TextView emailValue = (TextView) viewRow.findViewById(R.id.text);
                    emailValue.setText(profile.getZipCode());
                    TextView emailKey = (TextView) viewRow.findViewById(R.id.header);
                    emailKey.setText(R.string.SocialProfileEmail);
                    ImageView emailIcon = (ImageView) viewRow.findViewById(R.id.icon);
                    emailIcon.setImageDrawable(this.emailDrawable);

                    viewRow.setTag(this.profile.getZipCode());
                    // The primary address row and the tag rows all use TagClickListener. Each
                    // row's tag carries the address it acts on.
                    viewRow.setOnClickListener(new TagClickListener(HlProfileFragment.this));

                    emailContainer.addView(viewRow);
                    emailContainer.invalidate();
                }
                if (this.profile.getTags() != null) {
                    for (String email : this.profile.getTags()) {
                        RelativeLayout viewRow = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.listitem_socialprofile_item, null);

                        TextView emailValue = (TextView) viewRow.findViewById(R.id.text);
                        emailValue.setText(email);
                        TextView emailKey = (TextView) viewRow.findViewById(R.id.header);
                        emailKey.setText(R.string.SocialProfileEmail);
                        ImageView emailIcon = (ImageView) viewRow.findViewById(R.id.icon);
                        emailIcon.setImageDrawable(this.emailDrawable);

                        viewRow.setTag(email);
                        viewRow.setOnClickListener(new TagClickListener(HlProfileFragment.this));

                        emailContainer.addView(viewRow);
                        emailContainer.invalidate();
                    }
                }
            }
            else {
                emailContainer.setVisibility(View.GONE);
            }

            // Phone
            ////////
            phoneContainer.removeAllViews();
            // In each pair the key is the phone number and the value is the phone type, both from
            // parseProfile.
            List<EventRecord.Pair> customFields = this.profile.getCustomFields();
            if (customFields != null && !customFields.isEmpty()) {
                phoneContainer.setVisibility(View.VISIBLE);
                String exValue;

                for (EventRecord.Pair field : this.profile.getCustomFields()) {
                    RelativeLayout viewRow = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.listitem_socialprofile_item, null);
                    TextView phoneValue = (TextView) viewRow.findViewById(R.id.text);
                    TextView phoneKey = (TextView) viewRow.findViewById(R.id.header);
                    ImageView phoneIcon = (ImageView) viewRow.findViewById(R.id.icon);

                    phoneValue.setText(field.key);
                    // The type labels the row header, falling back to the generic phone label when
                    // the type is empty.
                    if (!TextUtils.isEmpty(field.value))
                        phoneKey.setText(field.value);
                    else
                        phoneKey.setText(getString(R.string.SocialProfilePhone));
                    phoneIcon.setImageDrawable(this.phoneDrawable);

                    exValue = field.key;
                    // Everything from the first lowercase x onward is dropped as an extension
                    // before only the digits are kept. Example: "(555) 010-2000 x89" becomes
                    // "(555) 010-2000 " and then "5550102000".
                    int exIdx = exValue.indexOf("x");
                    if (exIdx > -1)
                        exValue = exValue.substring(0, exIdx);
                    String phone = exValue.replaceAll("[^\\d]", "");
                    // The digit string, not the displayed text, becomes the row tag.
                    viewRow.setTag(phone);
                    viewRow.setOnClickListener(new PhoneDialClickListener(HlProfileFragment.this));

                    phoneContainer.addView(viewRow);
                    phoneContainer.invalidate();
                }
            }
            else {
                phoneContainer.setVisibility(View.GONE);
            }

            // Addresses
            //////////////
            if (!TextUtils.isEmpty(this.profile.getImageUrl())) {
                String address = "";
                if (!TextUtils.isEmpty(this.profile.getImageUrl()))
                    address = this.profile.getImageUrl();

                // Street lines two and three each go on their own line.
                if (!TextUtils.isEmpty(this.profile.getStartTime()))
                    address = address + "\n" + this.profile.getStartTime();
                if (!TextUtils.isEmpty(this.profile.getEndTime()))
                    address = address + "\n" + this.profile.getEndTime();
                // The last line holds city, state code, postal code and country, from the time
                // zone, organizer, contact email and contact phone slots. The comma after the city
                // appears only if one of the other three is present. Example: Springfield, IL,
                // 62701 and USA give "Springfield, IL 62701 USA".
                if (!TextUtils.isEmpty(this.profile.getTimeZone())
                    || !TextUtils.isEmpty(this.profile.getOrganizer())
                    || !TextUtils.isEmpty(this.profile.getContactEmail())
                    || !TextUtils.isEmpty(this.profile.getContactPhone())) {

                    address = address + "\n";
                    if (!TextUtils.isEmpty(this.profile.getTimeZone())) {
                        address = address + this.profile.getTimeZone();
                        if (!TextUtils.isEmpty(this.profile.getOrganizer())
                            || !TextUtils.isEmpty(this.profile.getContactEmail())
                            || !TextUtils.isEmpty(this.profile.getContactPhone())) {
                            address = address + ", ";
                        }
                    }
                    if (!TextUtils.isEmpty(this.profile.getOrganizer()))
                        address = address + this.profile.getOrganizer() + " ";
                    if (!TextUtils.isEmpty(this.profile.getContactEmail()))
                        address = address + this.profile.getContactEmail() + " ";
                    if (!TextUtils.isEmpty(this.profile.getContactPhone()))
                        address = address + this.profile.getContactPhone();
                }

                addressText.setText(address);
                addressIcon.setImageDrawable(this.addressDrawable);
                // The composed text is stored as the tag of the text view, while the listener is
                // attached to the surrounding row.
                addressText.setTag(address);
                addressRow.setOnClickListener(new MapAddressClickListener(HlProfileFragment.this));
                addressRow.setVisibility(View.VISIBLE);
            }
            else {
                addressRow.setVisibility(View.GONE);
            }

            // Websites
            ///////////
            if (!TextUtils.isEmpty(this.profile.getWebsite())) {
                websiteText.setText(this.profile.getWebsite());
                websiteIcon.setImageDrawable(this.websiteDrawable);
                // As with the address, the URL is tagged on the text view and the listener sits on
                // the row.
                websiteText.setTag(this.profile.getWebsite());
                websiteRow.setOnClickListener(new WebLinkClickListener(HlProfileFragment.this));
                websiteRow.setVisibility(View.VISIBLE);
            }
            else {
                websiteRow.setVisibility(View.GONE);
            }

            // Bio
            //////
            if (!TextUtils.isEmpty(this.profile.getCountry())) {
                // The country field carries the profile description, rendered as HTML.
                bioText.setText(Html.fromHtml(this.profile.getCountry()));
                bioText.setVisibility(View.VISIBLE);
            }
            else {
                bioText.setVisibility(View.GONE);
            }

            // Education
            ////////////////
            if (!TextUtils.isEmpty(this.profile.getDescription())) {
                // The description field holds the education text built by parseProfile.
                educationText.setText(this.profile.getDescription());
                educationContainer.setVisibility(View.VISIBLE);
                educationHeader.setVisibility(View.VISIBLE);
            }
            else {
                educationContainer.setVisibility(View.GONE);
                educationHeader.setVisibility(View.GONE);
            }

            // Job History
            //////////////
            if (!TextUtils.isEmpty(this.profile.getCategory())) {
                // The category field holds the work history text built by parseProfile.
                jobHistoryText.setText(this.profile.getCategory());
                jobHistoryContainer.setVisibility(View.VISIBLE);
                jobHistoryHeader.setVisibility(View.VISIBLE);
            }
            else {
                jobHistoryContainer.setVisibility(View.GONE);
                jobHistoryHeader.setVisibility(View.GONE);
            }

            // Demographics
            ///////////////
            if (this.profile.getNotes() != null && !this.profile.getNotes().isEmpty()) {
                demographicsContainer.setVisibility(View.VISIBLE);
                demographicsContainer.removeAllViews();
                for (EventRecord.Note note : this.profile.getNotes()) {
                    // A note whose values were all empty has an empty body and gets no row.
                    if (note == null || TextUtils.isEmpty(note.body))
                        continue;
                    RelativeLayout viewRow = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.listitem_socialprofile_item, null);
                    TextView val = (TextView) viewRow.findViewById(R.id.text);
                    TextView hdr = (TextView) viewRow.findViewById(R.id.header);
                    ImageView icon = (ImageView) viewRow.findViewById(R.id.icon);
                    // Parsing as HTML and then taking the plain string drops markup from the
                    // values.
                    val.setText(Html.fromHtml(note.body).toString());
                    hdr.setText(note.title);
                    icon.setVisibility(View.GONE);
                    demographicsContainer.addView(viewRow);
                    demographicsContainer.invalidate();
                }
            }

            //Hide the entire profile section if we didn't have address, phone #, email, etc.
            if (phoneContainer.getVisibility() == View.VISIBLE || addressRow.getVisibility() == View.VISIBLE
                || websiteRow.getVisibility() == View.VISIBLE || emailContainer.getVisibility() == View.VISIBLE) {
                profileSection.setVisibility(View.VISIBLE);
                profileHeader.setVisibility(View.VISIBLE);
            }
            else {
                profileSection.setVisibility(View.GONE);
                profileHeader.setVisibility(View.GONE);
            }

            //Hide the login prompt if the profile is linked.
            if (this.profileLinked)
                loginPrompt.setVisibility(View.GONE);
            else
                loginPrompt.setVisibility(View.VISIBLE);
            // The flag is cleared only here, so a failed refetch after login leaves it set and the
            // next resume fetches again.
            returningFromLogin = false;
        }
    }

    /**
     * Always replaces the profile with a new record. On null input or JSON that fails to parse, it
     * shows a toast and leaves profile null, which bindProfileViews turns into a hidden layout.
     */
    private void parseProfile(String rawJson) {
        String e, v;
        profile = new EventRecord();
        if (rawJson != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(rawJson);
            }
            catch (JSONException ex) {
                Log.e("HLProfileFragment", "Error trying to parse JSON data: " + ex.getMessage());
            }

            if (json != null) {
                // JSON members go into EventRecord fields by slot, not by meaning: first name into
                // title, last name into subtitle, company title into city, company name into state
                // and email into zip code.
                profile.setVenue(CommonTools.getOptionalString(json, "DisplayName"));
                profile.setTitle(CommonTools.getOptionalString(json, "FirstName"));
                profile.setSubtitle(CommonTools.getOptionalString(json, "LastName"));
                profile.setCity(CommonTools.getOptionalString(json, "CompanyTitle"));
                profile.setState(CommonTools.getOptionalString(json, "CompanyName"));
                profile.setZipCode(CommonTools.getOptionalString(json, "EmailAddress"));
                profile.setWebsite(CommonTools.getOptionalString(json, "WebsiteUrl"));

                // Up to four numbered phones become pairs of number and type. Empty numbers are
                // skipped, so the list keeps the numbering order without gaps.
                List<EventRecord.Pair> customFields = new ArrayList<>();
                e = CommonTools.getOptionalString(json, "Phone1");
                v = CommonTools.getOptionalString(json, "Phone1Type");
                if (!TextUtils.isEmpty(e))
                    customFields.add(profile.new Pair(e, v));
                e = CommonTools.getOptionalString(json, "Phone2");
                v = CommonTools.getOptionalString(json, "Phone2Type");
                if (!TextUtils.isEmpty(e))
                    customFields.add(profile.new Pair(e, v));
                e = CommonTools.getOptionalString(json, "Phone3");
                v = CommonTools.getOptionalString(json, "Phone3Type");
                if (!TextUtils.isEmpty(e))
                    customFields.add(profile.new Pair(e, v));
                e = CommonTools.getOptionalString(json, "Phone4");
                v = CommonTools.getOptionalString(json, "Phone4Type");
                if (!TextUtils.isEmpty(e))
                    customFields.add(profile.new Pair(e, v));
                profile.setCustomFields(customFields);

                //Get the first address.
                try {
                    // Only the first address is read. A missing Addresses array or an empty one
                    // throws before any setter runs, leaving every address field unset.
                    JSONArray addresses = json.getJSONArray("Addresses");
                    JSONObject address = addresses.getJSONObject(0);
                    // Street lines fill the image-url, start-time and end-time slots; city, state
                    // code, postal code and country fill time zone, organizer, contact email and
                    // contact phone.
                    profile.setImageUrl(CommonTools.getOptionalString(address, "Address1"));
                    profile.setStartTime(CommonTools.getOptionalString(address, "Address2"));
                    profile.setEndTime(CommonTools.getOptionalString(address, "Address3"));
                    profile.setTimeZone(CommonTools.getOptionalString(address, "City"));
                    profile.setOrganizer(CommonTools.getOptionalString(address, "StateProvinceCode"));
                    profile.setContactEmail(CommonTools.getOptionalString(address, "PostalCode"));
                    profile.setContactPhone(CommonTools.getOptionalString(address, "CountryName"));
                }
                catch (JSONException ex) {
                }

                // optJSONObject gives null when Profile is missing, which leaves the bio unset.
                JSONObject profileJson = json.optJSONObject("Profile");
                if (profileJson != null) {
                    profile.setCountry(CommonTools.getOptionalString(profileJson, "Description"));
                }

                //Parse education
                try {
                    e = "";
                    JSONArray educationJson = json.getJSONArray("EducationEntries");
                    for (int i = 0; i < educationJson.length(); i++) {
                        try {
                            JSONObject obj = educationJson.getJSONObject(i);
                            // optString returns an empty string for a missing member, so the
                            // length checks below treat absent fields as empty.
                            String sName = obj.optString("SchoolName");
                            String sCity = obj.optString("City");
                            String sState = obj.optString("StateCode");
                            String sFrom = obj.optString("FromYear");
                            String sTo = obj.optString("ToYear");
                            String sDeg = obj.optString("Degree");
                            String sField = obj.optString("FieldOfStudy");
                            // Entries after the first are separated by a blank line.
                            if (i > 0)
                                e = e + "\n\n";
                            if (sName.length() > 0)
                                e = e + sName;
                            if (sCity.length() > 0) {
                                e = e + "\n" + sCity;
                                if (sState.length() > 0)
                                    e = e + ", " + sState;
                            }
                            // A year of "0" counts as missing. Example: SchoolName State U, City
                            // Ames, StateCode IA, FromYear 2001 and ToYear 0 give "State U", then
                            // "Ames, IA", then "2001" on three lines.
                            if ((sFrom.length() > 0 && !sFrom.equals("0")) ||
                                (sTo.length() > 0 && !sTo.equals("0")))
                                e = e + "\n";
                            if (sFrom.length() > 0 && !sFrom.equals("0")) {
                                e = e + sFrom;
                                if (sTo.length() > 0 && !sTo.equals("0"))
                                    e = e + " - ";
                            }
                            if (sTo.length() > 0 && !sTo.equals("0"))
                                e = e + sTo;
                            // Degree and field of study share one line, joined by a comma when
                            // both exist.
                            if (sDeg.length() > 0 || sField.length() > 0) {
                                e = e + "\n";
                                if (sDeg.length() > 0) {
                                    e = e + sDeg;
                                    if (sField.length() > 0)
                                        e = e + ", ";
                                }
                                if (sField.length() > 0)
                                    e = e + sField;
                            }
                        }
                        catch (JSONException ex) {
                        }
                    }
                    // The text is set even when it is empty, so an empty EducationEntries array
                    // still gives an empty description, which bindProfileViews hides.
                    profile.setDescription(e);
                }
                catch (JSONException ex) {
                }

                //Parse work history
                try {
                    e = "";
                    JSONArray workJson = json.getJSONArray("WorkHistory");
                    for (int i = 0; i < workJson.length(); i++) {
                        try {
                            JSONObject obj = workJson.getJSONObject(i);
                            String sTitle = obj.optString("Title");
                            String sOrganization = obj.optString("OrganizationName");
                            String sFrom = obj.optString("FromDate");
                            String sTo = obj.optString("ToDate");
                            // Dates are read by position: characters 0 to 4 are the year and 5 to
                            // 7 the month number, so values must start like "2015-03". A shorter
                            // date or a non-numeric month throws before anything is appended, and
                            // the RuntimeException catch below skips that entry.
                            String sFromYr = sFrom.substring(0, 4);
                            String sToYr = sTo.substring(0, 4);
                            // An end year of "1753" is shown as present, and when the start year
                            // is also "1753" both years are blanked.
                            if (sToYr.equals("1753")) {
                                if (sFromYr.equals("1753")) {
                                    sFromYr = "";
                                    sToYr = "";
                                }
                                else {
                                    sToYr = "present";
                                }
                            }
                            int sFromMo = Integer.parseInt(sFrom.substring(5, 7));
                            int sToMo = Integer.parseInt(sTo.substring(5, 7));
                            // Month numbers are 1-based in the data and become full month names in
                            // the default locale; a month of 0 throws and its entry is skipped.
                            String sFromMoStr = new DateFormatSymbols().getMonths()[sFromMo - 1];
                            String sToMoStr = new DateFormatSymbols().getMonths()[sToMo - 1];
                            if (i > 0)
                                e = e + "\n\n";
                            // An entry without an organization name adds nothing, not even its
                            // title or dates.
                            if (sOrganization.length() > 0) {
                                e = e + sOrganization;
                                if (sTitle.length() > 0)
                                    e = e + "\n" + sTitle;
                                // Example: Lakeside Clinic, Engineer, FromDate 2015-03 and ToDate
                                // 1753-01 give "Lakeside Clinic", "Engineer", then "March 2015"
                                // and a dash followed by present, with no end month.
                                if (sFromMoStr.length() > 0 && sFromYr.length() > 0) {
                                    e = e + "\n" + sFromMoStr;
                                    e = e + " " + sFromYr;
                                }
                                else if (sFromYr.length() > 0) {
                                    e = e + "\n" + sFromYr;
                                }
                                if (sToMoStr.length() > 0 && sToYr.length() > 0) {
                                    e = e + " - " + (sToYr.equals("present") ? "" : sToMoStr);
                                    e = e + " " + sToYr;
                                }
                                else if (sToYr.length() > 0) {
                                    e = e + " - " + sToYr;
                                }
                            }
                        }
                        catch (JSONException | RuntimeException ex) {
                        }
                    }
                    profile.setCategory(e);
                }
                catch (JSONException ex) {
                }

                // The large picture wins over the regular one. A protocol-relative URL starting
                // with // gets "http:" prepended before it is stored in the address field used for
                // the avatar.
                e = CommonTools.getOptionalString(json, "LargePictureUrl");
                if (e == null)
                    e = CommonTools.getOptionalString(json, "PictureUrl");
                if (e != null) {
                    if (e.startsWith("//"))
                        e = "http:" + e;
                    profile.setAddress(e);
                }

                //Parse demographic notes
                JSONArray array = json.optJSONArray("Demographics");
                if (array != null) {
                    List<EventRecord.Note> notes = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            EventRecord.Note note = profile.new Note();
                            note.title = CommonTools.getOptionalString(obj, "DemographicType");
                            note.body = "";
                            JSONArray vals = obj.optJSONArray("Values");
                            if (vals != null) {
                                for (int j = 0; j < vals.length(); j++) {
                                    String valObj = vals.optString(j);
                                    if (!TextUtils.isEmpty(valObj))
                                        note.body += valObj + "\n";
                                }
                            }
                            notes.add(note);
                        }
                    }
                    profile.setNotes(notes);
                }
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadProfile), Toast.LENGTH_SHORT).show();
                profile = null;
            }
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoadProfile), Toast.LENGTH_SHORT).show();
            profile = null;
        }
    }

    /**
     * Marks the return so the next onResume fetches again, then opens the login activity for this
     * provider with AutoLinkProfile set to false.
     */
    final void startLogin() {
        if (getActivity() == null)
            return;
        returningFromLogin = true;
        Intent intent = new Intent(getActivity(), HLLoginActivity.class);
        intent.putExtra("Provider", provider);
        intent.putExtra("AutoLinkProfile", false);
        startActivity(intent);
    }

    /**
     * Cancels each running task with interruption and nulls its handle, dismissing the shared
     * loading dialog for each task it finds.
     */
    protected void cancelTasks() {
        if (this.communityTask != null) {
            this.communityTask.cancel(true);
            this.communityTask = null;
            dismissLoadingDialog();
        }
        if (this.profileTask != null) {
            this.profileTask.cancel(true);
            this.profileTask = null;
            dismissLoadingDialog();
        }
    }

    /**
     * Looks the dialog up by the tag both tasks use when they show it, so one call closes
     * whichever dialog is up. dismissAllowingStateLoss avoids the state-loss exception when this
     * runs after the state has been saved.
     */
    private void dismissLoadingDialog() {
        if (getFragmentManager() == null)
            return;
        LoadingDialogFragment loadingDialog = (LoadingDialogFragment) getFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialog != null)
            loadingDialog.dismissAllowingStateLoss();
    }

    /**
     * Requests the external identity provider record for this provider. On success it stores the
     * record's "iamKey" as the community key and chains into fetchProfile.
     */
    public class CommunityLoadTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String provider;

        public CommunityLoadTask(Context context, String provider) {
            this.context = context;
            this.provider = provider;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown under the same tag as the profile dialog, which is how dismissLoadingDialog
            // finds it.
            LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.HLLoadingCommunityDetails));
            loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
        }

        protected ApiResponse2 doInBackground(Void... args) {
            NetworkDelegate2 del = NetworkDelegate2.getInstance();
            // Runs off the main thread, passing a fixed provider type string together with the
            // provider id.
            return del.getExternalIdentityProvider(this.context, "HigherLogic", this.provider);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            super.onPostExecute(result);
            // A detached fragment drops the result without dismissing the dialog or starting the
            // profile fetch.
            if (getActivity() == null)
                return;

            dismissLoadingDialog();
            // A failed response is only logged, with no toast and no profile fetch. A body that is
            // not a JSON string lands in the catch, which shows a toast.
            if (result.success) {
                try {
                    JSONObject json = new JSONObject((String) result.body);
                    communityKey = CommonTools.getOptionalString(json, "iamKey");
                    fetchProfile();
                }
                catch (Exception ex) {
                    Log.e("HLProfileFragment", "Failed to retrieve Higher Logic community details: " + ex.getMessage());
                    Toast.makeText(getActivity(), R.string.ErrorFailedToLoadCommunity, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Log.e("HLProfileFragment", "GetCommunityDetailsTask failed: " + result.statusCode);
            }
        }
    }

    /**
     * Fetches one contact with the provider, community key and contact key captured at
     * construction, then parses and binds it on the main thread.
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, ApiResponse2> {
        private Context context;
        private String provider;
        private String communityKey;
        private String contactKey;

        public ProfileLoadTask(Context context, String provider, String communityKey, String contactKey) {
            this.context = context;
            this.provider = provider;
            this.communityKey = communityKey;
            this.contactKey = contactKey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialogFragment loadingDialog = LoadingDialogFragment.newInstance(getString(R.string.DialogMessageLoadingProfile));
            loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
        }

        protected ApiResponse2 doInBackground(Void... args) {
            NetworkDelegate del = NetworkDelegate.getInstance();
            // The contact request goes through NetworkDelegate, while the community request uses
            // NetworkDelegate2; both return an ApiResponse2.
            return del.getContact(this.context, this.provider, this.communityKey, this.contactKey);
        }

        @Override
        protected void onPostExecute(ApiResponse2 result) {
            super.onPostExecute(result);
            if (getActivity() == null)
                return;

            dismissLoadingDialog();
            // The parse must come before the bind, because bindProfileViews only reads the profile
            // field that parseProfile replaces.
            if (result.success) {
                parseProfile((String) result.body);
                bindProfileViews();
            }
            else {
                // On failure any profile already shown stays on screen and returningFromLogin
                // stays set.
                Log.e("HLProfileFragment", "GetProfileTask failed: " + result.statusCode);
                Toast.makeText(getActivity(), R.string.ErrorUnableToLoadProfile, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
