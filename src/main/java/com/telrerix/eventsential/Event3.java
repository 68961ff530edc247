/*
 * Holds one Event3 record as mutable fields and gives it on-demand access to related rows through
 * a persistence session. Plain getters and setters read and replace single fields with no checks,
 * and getTimeZone is the only field getter that converts its value. setDaoSession must run before
 * any relation getter or refresh: it stores the session and takes myDao from it. While either is
 * null, those calls throw DaoException (a relation getter only when its list is not yet cached).
 * Each relation list is loaded once through its DAO by id, cached, and loaded again only after a
 * reset.
 */
package com.telrerix.eventsential;

import com.telrerix.eventsential.dao.DaoSession;
import com.telrerix.eventsential.dao.DashboardItemDao;
import com.telrerix.eventsential.dao.EventDao;
import com.telrerix.eventsential.dao.NavMenuItemDao;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "EVENT": one event of an organization. Most columns are read and written
 * under the names EventDao uses for them, which differ from the column names (NAME is the title,
 * TENANT_ID the organizer id, and so on); each accessor's comment names its column.
 */
public class Event3 {

    /**
     * id is passed as the key to both relation queries.
     */
    private Long id;
    private Long tenantId;
    private String name;
    /**
     * startDate and endDate are independent Date instances shared with whoever passed them.
     * Nothing here checks their order or applies timeZoneName to them.
     */
    private java.util.Date startDate;
    private java.util.Date endDate;
    private String venue;
    private String locality;
    /**
     * timeZoneName is kept as text and is turned into a TimeZone only by getTimeZone, at each
     * call.
     */
    private String timeZoneName;
    private String aboutContent;
    private String logoUrl;
    private String secondaryImageUrl;
    private String hashtag;
    private String twitterContentUrl;
    /**
     * brandingColor is an Integer wrapper and may be null. Unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer brandingColor;
    private String searchKeywords;
    /**
     * authentication and the three auth strings after it are stored as text, with nothing here
     * linking them or checking their form.
     */
    private String authentication;
    private String authInstructions;
    private String externalAuthLoginUrl;
    private String externalAuthSuccessUrl;
    /**
     * The has-flags are independent Boolean wrappers, each possibly null. Nothing here links a
     * flag to the related fields beside it, for example hasConcierge to conciergeEmail.
     */
    private Boolean hasSessions;
    private Boolean hasExhibitors;
    private Boolean hasSpeakerArea;
    private Boolean hasTwitter;
    private Boolean hasConcierge;
    /**
     * conciergeEmail and conciergeSms are plain text, and no format check happens here.
     */
    private String conciergeEmail;
    private String conciergeSms;
    private Boolean hasAdvertising;
    private String adSpaceUrl;
    private Boolean hasMemberCentric;
    /**
     * The memberCentric strings are stored independently of hasMemberCentric, so setting the flag
     * false leaves them in place.
     */
    private String memberCentricAppName;
    private String memberCentricPackageId;
    private String memberCentricTenantCode;
    private String memberCentricLabel;
    private String memberCentricIconUrl;
    private String memberCentricPlayStoreUrl;
    private Boolean hasBeacons;
    /**
     * venueLatitude and venueLongitude are Floats, which hold roughly seven significant decimal
     * digits. Nothing here checks their ranges.
     */
    private Float venueLatitude;
    private Float venueLongitude;
    /**
     * venueRegionRadius is an Integer with no unit or range enforced here.
     */
    private Integer venueRegionRadius;
    private Boolean isActive;
    /**
     * lastVersion and lastUpdated change only through their setters or the constructor; this class
     * never updates them by itself.
     */
    private String lastVersion;
    private java.util.Date lastUpdated;
    /**
     * isSelected and isSelectedInApi are separate flags, so setting one leaves the other as it
     * was.
     */
    private Boolean isSelected;
    private Boolean syncEnabled;
    /**
     * previewCode and isPreview are independent, and nothing here sets one from the other.
     */
    private String previewCode;
    private Boolean isPreview;
    private String defaultMap;
    private Boolean hasSocial;
    private Boolean socialDirectoryDefault;
    private Boolean socialMessagingDefault;
    private Boolean socialShowEmailDefault;
    private String socialDirectoryCustom1Label;
    private String socialDirectoryCustom2Label;
    private String sessionCustom1Label;
    private String sessionCustom2Label;
    private String speakerCustom1Label;
    private String speakerCustom2Label;
    private String exhibitorCustom1Label;
    private String exhibitorCustom2Label;
    private Boolean isSelectedInApi;
    /**
     * The twitterTimeline settings are held as text and Booleans, with no list of allowed values
     * checked here.
     */
    private String twitterTimelineType;
    private String twitterTimelineKeyword;
    private String twitterTimelineResultsType;
    private Boolean twitterTimelineIncludeReplies;
    private Boolean twitterTimelineIncludeRetweets;
    /**
     * socialTimelinePageSize is an Integer that may be null or zero; nothing here enforces a
     * minimum.
     */
    private Integer socialTimelinePageSize;
    /**
     * socialTimelineCursor and lastSocialTimelineDiscontinuity are Long wrappers that stay null
     * until set.
     */
    private Long socialTimelineCursor;
    private Long lastSocialTimelineDiscontinuity;
    /**
     * catchUpFrom is an Integer while caughtUpThrough is a String, and the two are stored
     * independently.
     */
    private Integer catchUpFrom;
    private String caughtUpThrough;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventDao myDao;

    /**
     * These are the cached relation lists. Null means not yet loaded or reset, and the next getter
     * call then queries the database. The dashboard bar and grid getters both read this one
     * dashboardItems cache.
     */
    private List<Room> dashboardItems;
    private List<Event4> navMenuItems;

    /**
     * Builds an event with only its key. Every other field is null, so the relation getters still
     * need setDaoSession first, and getTimeZone returns null.
     */
    public Event3(Long id) {
        this.id = id;
    }

    /**
     * Takes every column value in field order. Runs of adjacent Strings and Booleans mean a
     * misplaced argument compiles and lands in the wrong field. The relation lists and the session
     * are not set here.
     */
    public Event3(Long id,
            Long tenantId,
            String name,
            java.util.Date startDate,
            java.util.Date endDate,
            String venue,
            String locality,
            String timeZoneName,
            String aboutContent,
            String logoUrl,
            String secondaryImageUrl,
            String hashtag,
            String twitterContentUrl,
            Integer brandingColor,
            String searchKeywords,
            String authentication,
            String authInstructions,
            String externalAuthLoginUrl,
            String externalAuthSuccessUrl,
            Boolean hasSessions,
            Boolean hasExhibitors,
            Boolean hasSpeakerArea,
            Boolean hasTwitter,
            Boolean hasConcierge,
            String conciergeEmail,
            String conciergeSms,
            Boolean hasAdvertising,
            String adSpaceUrl,
            Boolean hasMemberCentric,
            String memberCentricAppName,
            String memberCentricPackageId,
            String memberCentricTenantCode,
            String memberCentricLabel,
            String memberCentricIconUrl,
            String memberCentricPlayStoreUrl,
            Boolean hasBeacons,
            Float venueLatitude,
            Float venueLongitude,
            Integer venueRegionRadius,
            Boolean isActive,
            String lastVersion,
            java.util.Date lastUpdated,
            Boolean isSelected,
            Boolean syncEnabled,
            String previewCode,
            Boolean isPreview,
            String defaultMap,
            Boolean hasSocial,
            Boolean socialDirectoryDefault,
            Boolean socialMessagingDefault,
            Boolean socialShowEmailDefault,
            String socialDirectoryCustom1Label,
            String socialDirectoryCustom2Label,
            String sessionCustom1Label,
            String sessionCustom2Label,
            String speakerCustom1Label,
            String speakerCustom2Label,
            String exhibitorCustom1Label,
            String exhibitorCustom2Label,
            Boolean isSelectedInApi,
            String twitterTimelineType,
            String twitterTimelineKeyword,
            String twitterTimelineResultsType,
            Boolean twitterTimelineIncludeReplies,
            Boolean twitterTimelineIncludeRetweets,
            Integer socialTimelinePageSize,
            Long socialTimelineCursor,
            Long lastSocialTimelineDiscontinuity,
            Integer catchUpFrom,
            String caughtUpThrough) {
        this.id = id;
        this.tenantId = tenantId;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.venue = venue;
        this.locality = locality;
        this.timeZoneName = timeZoneName;
        this.aboutContent = aboutContent;
        this.logoUrl = logoUrl;
        this.secondaryImageUrl = secondaryImageUrl;
        this.hashtag = hashtag;
        this.twitterContentUrl = twitterContentUrl;
        this.brandingColor = brandingColor;
        this.searchKeywords = searchKeywords;
        this.authentication = authentication;
        this.authInstructions = authInstructions;
        this.externalAuthLoginUrl = externalAuthLoginUrl;
        this.externalAuthSuccessUrl = externalAuthSuccessUrl;
        this.hasSessions = hasSessions;
        this.hasExhibitors = hasExhibitors;
        this.hasSpeakerArea = hasSpeakerArea;
        this.hasTwitter = hasTwitter;
        this.hasConcierge = hasConcierge;
        this.conciergeEmail = conciergeEmail;
        this.conciergeSms = conciergeSms;
        this.hasAdvertising = hasAdvertising;
        this.adSpaceUrl = adSpaceUrl;
        this.hasMemberCentric = hasMemberCentric;
        this.memberCentricAppName = memberCentricAppName;
        this.memberCentricPackageId = memberCentricPackageId;
        this.memberCentricTenantCode = memberCentricTenantCode;
        this.memberCentricLabel = memberCentricLabel;
        this.memberCentricIconUrl = memberCentricIconUrl;
        this.memberCentricPlayStoreUrl = memberCentricPlayStoreUrl;
        this.hasBeacons = hasBeacons;
        this.venueLatitude = venueLatitude;
        this.venueLongitude = venueLongitude;
        this.venueRegionRadius = venueRegionRadius;
        this.isActive = isActive;
        this.lastVersion = lastVersion;
        this.lastUpdated = lastUpdated;
        this.isSelected = isSelected;
        this.syncEnabled = syncEnabled;
        this.previewCode = previewCode;
        this.isPreview = isPreview;
        this.defaultMap = defaultMap;
        this.hasSocial = hasSocial;
        this.socialDirectoryDefault = socialDirectoryDefault;
        this.socialMessagingDefault = socialMessagingDefault;
        this.socialShowEmailDefault = socialShowEmailDefault;
        this.socialDirectoryCustom1Label = socialDirectoryCustom1Label;
        this.socialDirectoryCustom2Label = socialDirectoryCustom2Label;
        this.sessionCustom1Label = sessionCustom1Label;
        this.sessionCustom2Label = sessionCustom2Label;
        this.speakerCustom1Label = speakerCustom1Label;
        this.speakerCustom2Label = speakerCustom2Label;
        this.exhibitorCustom1Label = exhibitorCustom1Label;
        this.exhibitorCustom2Label = exhibitorCustom2Label;
        this.isSelectedInApi = isSelectedInApi;
        this.twitterTimelineType = twitterTimelineType;
        this.twitterTimelineKeyword = twitterTimelineKeyword;
        this.twitterTimelineResultsType = twitterTimelineResultsType;
        this.twitterTimelineIncludeReplies = twitterTimelineIncludeReplies;
        this.twitterTimelineIncludeRetweets = twitterTimelineIncludeRetweets;
        this.socialTimelinePageSize = socialTimelinePageSize;
        this.socialTimelineCursor = socialTimelineCursor;
        this.lastSocialTimelineDiscontinuity = lastSocialTimelineDiscontinuity;
        this.catchUpFrom = catchUpFrom;
        this.caughtUpThrough = caughtUpThrough;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        // The two fields must change together, because refresh checks myDao while the relation
        // getters check daoSession.
        this.daoSession = daoSession;
        // Passing null detaches the entity and also nulls myDao. refresh then throws DaoException,
        // as does any relation getter whose list is not yet cached. Lists cached before detaching
        // stay readable.
        myDao = daoSession != null ? daoSession.getEventDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        // Changing the id does not reset cached relation lists. They stay the ones loaded for the
        // old id until resetRelations runs.
        this.id = id;
    }

    /** Column TENANT_ID. */
    public Long getOrganizerId() {
        return tenantId;
    }

    public void setOrganizerId(Long tenantId) {
        this.tenantId = tenantId;
    }

    /** Column NAME. */
    public String getTitle() {
        return name;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
    }

    /** Column VENUE. */
    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    /** Column LOCALITY. */
    public String getRegion() {
        return locality;
    }

    public void setRegion(String locality) {
        this.locality = locality;
    }

    /** Column TIME_ZONE_NAME. */
    public String getTimeZoneId() {
        return timeZoneName;
    }

    public void setTimeZoneId(String timeZoneName) {
        // The change takes effect at the next getTimeZone call, since the zone is looked up each
        // time.
        this.timeZoneName = timeZoneName;
    }

    /** The event's time zone, from TIME_ZONE_NAME; null when no name is stored. */
    public java.util.TimeZone getTimeZone() {
        // TimeZone.getTimeZone does not fail on an unknown name. For example, "Europe/Paris" gives
        // that zone, but a misspelt "Europe/Pariss" gives GMT with no error. The lookup happens on
        // every call, and nothing is cached.
        return timeZoneName == null ? null : java.util.TimeZone.getTimeZone(timeZoneName);
    }

    /** Column ABOUT_CONTENT. */
    public String getAboutContent() {
        return aboutContent;
    }

    public void setAboutContent(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    /** Column LOGO_URL. */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /** Column SECONDARY_IMAGE_URL. */
    public String getSecondaryImageUrl() {
        return secondaryImageUrl;
    }

    public void setSecondaryImageUrl(String secondaryImageUrl) {
        this.secondaryImageUrl = secondaryImageUrl;
    }

    /** Column HASHTAG. */
    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    /** Column TWITTER_CONTENT_URL. */
    public String getTwitterContentUrl() {
        return twitterContentUrl;
    }

    public void setTwitterContentUrl(String twitterContentUrl) {
        this.twitterContentUrl = twitterContentUrl;
    }

    /** Column BRANDING_COLOR. */
    public Integer getBrandingColor() {
        return brandingColor;
    }

    public void setBrandingColor(Integer brandingColor) {
        this.brandingColor = brandingColor;
    }

    /** Column SEARCH_KEYWORDS. */
    public String getSearchKeywords() {
        return searchKeywords;
    }

    public void setSearchKeywords(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

    /** Column AUTHENTICATION. */
    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    /** Column AUTH_INSTRUCTIONS. */
    public String getAuthInstructions() {
        return authInstructions;
    }

    public void setAuthInstructions(String authInstructions) {
        this.authInstructions = authInstructions;
    }

    /** Column EXTERNAL_AUTH_LOGIN_URL. */
    public String getExternalAuthLoginUrl() {
        return externalAuthLoginUrl;
    }

    public void setExternalAuthLoginUrl(String externalAuthLoginUrl) {
        this.externalAuthLoginUrl = externalAuthLoginUrl;
    }

    /** Column EXTERNAL_AUTH_SUCCESS_URL. */
    public String getExternalAuthSuccessUrl() {
        return externalAuthSuccessUrl;
    }

    public void setExternalAuthSuccessUrl(String externalAuthSuccessUrl) {
        this.externalAuthSuccessUrl = externalAuthSuccessUrl;
    }

    /** Column HAS_SESSIONS. */
    public Boolean getHasSessions() {
        return hasSessions;
    }

    public void setHasSessions(Boolean hasSessions) {
        this.hasSessions = hasSessions;
    }

    /** Column HAS_EXHIBITORS. */
    public Boolean getHasExhibitors() {
        return hasExhibitors;
    }

    public void setHasExhibitors(Boolean hasExhibitors) {
        this.hasExhibitors = hasExhibitors;
    }

    /** Column HAS_SPEAKER_AREA. */
    public Boolean getHasSpeakerArea() {
        return hasSpeakerArea;
    }

    public void setHasSpeakerArea(Boolean hasSpeakerArea) {
        this.hasSpeakerArea = hasSpeakerArea;
    }

    /** Column HAS_TWITTER. */
    public Boolean getHasTwitter() {
        return hasTwitter;
    }

    public void setHasTwitter(Boolean hasTwitter) {
        this.hasTwitter = hasTwitter;
    }

    /** Column HAS_CONCIERGE. */
    public Boolean getHasConcierge() {
        return hasConcierge;
    }

    public void setHasConcierge(Boolean hasConcierge) {
        this.hasConcierge = hasConcierge;
    }

    /** Column CONCIERGE_EMAIL. */
    public String getConciergeEmail() {
        return conciergeEmail;
    }

    public void setConciergeEmail(String conciergeEmail) {
        this.conciergeEmail = conciergeEmail;
    }

    /** Column CONCIERGE_SMS. */
    public String getConciergeSms() {
        return conciergeSms;
    }

    public void setConciergeSms(String conciergeSms) {
        this.conciergeSms = conciergeSms;
    }

    /** Column HAS_ADVERTISING. */
    public Boolean getHasAdvertising() {
        return hasAdvertising;
    }

    public void setHasAdvertising(Boolean hasAdvertising) {
        this.hasAdvertising = hasAdvertising;
    }

    /** Column AD_SPACE_URL. */
    public String getAdSpaceUrl() {
        return adSpaceUrl;
    }

    public void setAdSpaceUrl(String adSpaceUrl) {
        this.adSpaceUrl = adSpaceUrl;
    }

    /** Column HAS_MEMBER_CENTRIC. */
    public Boolean getHasMemberCentric() {
        return hasMemberCentric;
    }

    public void setHasMemberCentric(Boolean hasMemberCentric) {
        this.hasMemberCentric = hasMemberCentric;
    }

    /** Column MEMBER_CENTRIC_APP_NAME. */
    public String getMemberCentricAppName() {
        return memberCentricAppName;
    }

    public void setMemberCentricAppName(String memberCentricAppName) {
        this.memberCentricAppName = memberCentricAppName;
    }

    /** Column MEMBER_CENTRIC_PACKAGE_ID. */
    public String getMemberCentricPackageId() {
        return memberCentricPackageId;
    }

    public void setMemberCentricPackageId(String memberCentricPackageId) {
        this.memberCentricPackageId = memberCentricPackageId;
    }

    /** Column MEMBER_CENTRIC_TENANT_CODE. */
    public String getMemberCentricTenantCode() {
        return memberCentricTenantCode;
    }

    public void setMemberCentricTenantCode(String memberCentricTenantCode) {
        this.memberCentricTenantCode = memberCentricTenantCode;
    }

    /** Column MEMBER_CENTRIC_LABEL. */
    public String getMemberCentricLabel() {
        return memberCentricLabel;
    }

    public void setMemberCentricLabel(String memberCentricLabel) {
        this.memberCentricLabel = memberCentricLabel;
    }

    /** Column MEMBER_CENTRIC_ICON_URL. */
    public String getMemberCentricIconUrl() {
        return memberCentricIconUrl;
    }

    public void setMemberCentricIconUrl(String memberCentricIconUrl) {
        this.memberCentricIconUrl = memberCentricIconUrl;
    }

    /** Column MEMBER_CENTRIC_PLAY_STORE_URL. */
    public String getMemberCentricPlayStoreUrl() {
        return memberCentricPlayStoreUrl;
    }

    public void setMemberCentricPlayStoreUrl(String memberCentricPlayStoreUrl) {
        this.memberCentricPlayStoreUrl = memberCentricPlayStoreUrl;
    }

    /** Column HAS_BEACONS. */
    public Boolean getHasBeacons() {
        return hasBeacons;
    }

    public void setHasBeacons(Boolean hasBeacons) {
        this.hasBeacons = hasBeacons;
    }

    /** Column VENUE_LATITUDE. */
    public Float getLatitude() {
        return venueLatitude;
    }

    public void setLatitude(Float venueLatitude) {
        // Setting null clears the stored latitude. Nothing here requires latitude and longitude to
        // be set together.
        this.venueLatitude = venueLatitude;
    }

    /** Column VENUE_LONGITUDE. */
    public Float getLongitude() {
        return venueLongitude;
    }

    public void setLongitude(Float venueLongitude) {
        this.venueLongitude = venueLongitude;
    }

    /** Column VENUE_REGION_RADIUS. */
    public Integer getVenueRegionRadius() {
        return venueRegionRadius;
    }

    public void setVenueRegionRadius(Integer venueRegionRadius) {
        this.venueRegionRadius = venueRegionRadius;
    }

    /** Column IS_ACTIVE. */
    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /** Column LAST_VERSION. */
    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    /** Column LAST_UPDATED. */
    public java.util.Date getLastSyncDate() {
        // Returns the lastUpdated field's Date instance itself, so a caller that mutates it
        // changes the stored value.
        return lastUpdated;
    }

    public void setLastSyncDate(java.util.Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** Column IS_SELECTED. */
    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    /** Column SYNC_ENABLED. */
    public Boolean getSyncEnabled() {
        // May be null, so a caller testing it with a plain if unboxes it and gets
        // NullPointerException on null.
        return syncEnabled;
    }

    public void setSyncEnabled(Boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /** Column PREVIEW_CODE. */
    public String getPreviewCode() {
        return previewCode;
    }

    public void setPreviewCode(String previewCode) {
        this.previewCode = previewCode;
    }

    /** Column IS_PREVIEW. */
    public Boolean getIsPreview() {
        return isPreview;
    }

    public void setIsPreview(Boolean isPreview) {
        this.isPreview = isPreview;
    }

    /** Column DEFAULT_MAP. */
    public String getDefaultMap() {
        return defaultMap;
    }

    public void setDefaultMap(String defaultMap) {
        this.defaultMap = defaultMap;
    }

    /** Column HAS_SOCIAL. */
    public Boolean getHasSocial() {
        return hasSocial;
    }

    public void setHasSocial(Boolean hasSocial) {
        this.hasSocial = hasSocial;
    }

    /** Column SOCIAL_DIRECTORY_DEFAULT. */
    public Boolean getSocialDirectoryDefault() {
        return socialDirectoryDefault;
    }

    public void setSocialDirectoryDefault(Boolean socialDirectoryDefault) {
        this.socialDirectoryDefault = socialDirectoryDefault;
    }

    /** Column SOCIAL_MESSAGING_DEFAULT. */
    public Boolean getSocialMessagingDefault() {
        return socialMessagingDefault;
    }

    public void setSocialMessagingDefault(Boolean socialMessagingDefault) {
        this.socialMessagingDefault = socialMessagingDefault;
    }

    /** Column SOCIAL_SHOW_EMAIL_DEFAULT. */
    public Boolean getSocialShowEmailDefault() {
        return socialShowEmailDefault;
    }

    public void setSocialShowEmailDefault(Boolean socialShowEmailDefault) {
        this.socialShowEmailDefault = socialShowEmailDefault;
    }

    /** Column SOCIAL_DIRECTORY_CUSTOM1_LABEL. */
    public String getSocialDirectoryCustom1Label() {
        return socialDirectoryCustom1Label;
    }

    public void setSocialDirectoryCustom1Label(String socialDirectoryCustom1Label) {
        this.socialDirectoryCustom1Label = socialDirectoryCustom1Label;
    }

    /** Column SOCIAL_DIRECTORY_CUSTOM2_LABEL. */
    public String getSocialDirectoryCustom2Label() {
        return socialDirectoryCustom2Label;
    }

    public void setSocialDirectoryCustom2Label(String socialDirectoryCustom2Label) {
        this.socialDirectoryCustom2Label = socialDirectoryCustom2Label;
    }

    /** Column SESSION_CUSTOM1_LABEL. */
    public String getSessionCustom1Label() {
        return sessionCustom1Label;
    }

    public void setSessionCustom1Label(String sessionCustom1Label) {
        this.sessionCustom1Label = sessionCustom1Label;
    }

    /** Column SESSION_CUSTOM2_LABEL. */
    public String getSessionCustom2Label() {
        return sessionCustom2Label;
    }

    public void setSessionCustom2Label(String sessionCustom2Label) {
        this.sessionCustom2Label = sessionCustom2Label;
    }

    /** Column SPEAKER_CUSTOM1_LABEL. */
    public String getSpeakerCustom1Label() {
        return speakerCustom1Label;
    }

    public void setSpeakerCustom1Label(String speakerCustom1Label) {
        this.speakerCustom1Label = speakerCustom1Label;
    }

    /** Column SPEAKER_CUSTOM2_LABEL. */
    public String getSpeakerCustom2Label() {
        return speakerCustom2Label;
    }

    public void setSpeakerCustom2Label(String speakerCustom2Label) {
        this.speakerCustom2Label = speakerCustom2Label;
    }

    /** Column EXHIBITOR_CUSTOM1_LABEL. */
    public String getExhibitorCustom1Label() {
        return exhibitorCustom1Label;
    }

    public void setExhibitorCustom1Label(String exhibitorCustom1Label) {
        this.exhibitorCustom1Label = exhibitorCustom1Label;
    }

    /** Column EXHIBITOR_CUSTOM2_LABEL. */
    public String getExhibitorCustom2Label() {
        return exhibitorCustom2Label;
    }

    public void setExhibitorCustom2Label(String exhibitorCustom2Label) {
        this.exhibitorCustom2Label = exhibitorCustom2Label;
    }

    /** Column IS_SELECTED_IN_API. */
    public Boolean getIsSelectedInApi() {
        return isSelectedInApi;
    }

    public void setIsSelectedInApi(Boolean isSelectedInApi) {
        this.isSelectedInApi = isSelectedInApi;
    }

    /** Column TWITTER_TIMELINE_TYPE. */
    public String getTwitterTimelineType() {
        return twitterTimelineType;
    }

    public void setTwitterTimelineType(String twitterTimelineType) {
        this.twitterTimelineType = twitterTimelineType;
    }

    /** Column TWITTER_TIMELINE_KEYWORD. */
    public String getTwitterTimelineKeyword() {
        return twitterTimelineKeyword;
    }

    public void setTwitterTimelineKeyword(String twitterTimelineKeyword) {
        this.twitterTimelineKeyword = twitterTimelineKeyword;
    }

    /** Column TWITTER_TIMELINE_RESULTS_TYPE. */
    public String getTwitterTimelineResultsType() {
        return twitterTimelineResultsType;
    }

    public void setTwitterTimelineResultsType(String twitterTimelineResultsType) {
        this.twitterTimelineResultsType = twitterTimelineResultsType;
    }

    /** Column TWITTER_TIMELINE_INCLUDE_REPLIES. */
    public Boolean getTwitterTimelineIncludeReplies() {
        return twitterTimelineIncludeReplies;
    }

    public void setTwitterTimelineIncludeReplies(Boolean twitterTimelineIncludeReplies) {
        this.twitterTimelineIncludeReplies = twitterTimelineIncludeReplies;
    }

    /** Column TWITTER_TIMELINE_INCLUDE_RETWEETS. */
    public Boolean getTwitterTimelineIncludeRetweets() {
        return twitterTimelineIncludeRetweets;
    }

    public void setTwitterTimelineIncludeRetweets(Boolean twitterTimelineIncludeRetweets) {
        this.twitterTimelineIncludeRetweets = twitterTimelineIncludeRetweets;
    }

    /** Column SOCIAL_TIMELINE_PAGE_SIZE. */
    public Integer getSocialTimelinePageSize() {
        return socialTimelinePageSize;
    }

    public void setSocialTimelinePageSize(Integer socialTimelinePageSize) {
        this.socialTimelinePageSize = socialTimelinePageSize;
    }

    /** Column SOCIAL_TIMELINE_CURSOR. */
    public Long getSocialTimelineCursor() {
        // The cursor is only stored here. Advancing it falls to the caller through
        // setSocialTimelineCursor, which overwrites the old value with no ordering check.
        return socialTimelineCursor;
    }

    public void setSocialTimelineCursor(Long socialTimelineCursor) {
        this.socialTimelineCursor = socialTimelineCursor;
    }

    /** Column LAST_SOCIAL_TIMELINE_DISCONTINUITY. */
    public Long getLastSocialTimelineDiscontinuity() {
        return lastSocialTimelineDiscontinuity;
    }

    public void setLastSocialTimelineDiscontinuity(Long lastSocialTimelineDiscontinuity) {
        this.lastSocialTimelineDiscontinuity = lastSocialTimelineDiscontinuity;
    }

    /** Column CATCH_UP_FROM. */
    public Integer getCatchUpFrom() {
        return catchUpFrom;
    }

    public void setCatchUpFrom(Integer catchUpFrom) {
        this.catchUpFrom = catchUpFrom;
    }

    /** Column CAUGHT_UP_THROUGH. */
    public String getCaughtUpThrough() {
        return caughtUpThrough;
    }

    public void setCaughtUpThrough(String caughtUpThrough) {
        this.caughtUpThrough = caughtUpThrough;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). The event's dashboard
     * modules, whatever their group.
     */
    public List<Room> getDashboardItems() {
        // The first check, taken without the lock, keeps the path for an already-loaded list
        // cheap.
        if (dashboardItems == null) {
            // A detached entity can still return a list cached earlier. Only a load attempted with
            // no session fails.
            if (daoSession == null) {
                // DaoException is unchecked, so callers are not forced to catch it.
                throw new DaoException("Entity is detached from DAO context");
            }
            DashboardItemDao targetDao = daoSession.getDashboardItemDao();
            // The query runs outside the lock, keyed by the id current at this moment, so a later
            // setId does not touch an already cached list.
            List<Room> dashboardItemsNew = targetDao._queryEvent3_DashboardItems(id);
            // Two threads may both find the list missing and both query. The lock plus the second
            // null check lets the first thread to enter keep its list and drops the other's
            // result, so every caller after that sees the same list object.
            synchronized (this) {
                if (dashboardItems == null) {
                    dashboardItems = dashboardItemsNew;
                }
            }
        }
        // The cached list object itself is returned, so a caller's additions or removals change
        // what later calls see until a reset.
        return dashboardItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDashboardItems() {
        // Only drops the reference: lists already handed out keep their contents, and the next
        // getDashboardItems call queries again.
        dashboardItems = null;
    }

    /**
     * The schema keeps every dashboard module, bar and grid alike, in DASHBOARD_ITEM, so these are
     * the event's dashboard items.
     */
    public List<Room> getDashboardBarItems() {
        // Returns the same cached list as getDashboardItems and getDashboardGridItems, so a change
        // made through one is seen through the others.
        return getDashboardItems();
    }

    public void resetDashboardBarItems() {
        // Resetting here also clears what getDashboardGridItems returns, since both share the one
        // cache.
        resetDashboardItems();
    }

    /** The event's dashboard items, as getDashboardBarItems is. */
    public List<Room> getDashboardGridItems() {
        return getDashboardItems();
    }

    public void resetDashboardGridItems() {
        // Likewise clears the list that getDashboardBarItems and getDashboardItems return.
        resetDashboardItems();
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Event4> getNavMenuItems() {
        // Uses the same load pattern as getDashboardItems. It checks without the lock, loads
        // through NavMenuItemDao by id outside the lock, then rechecks under the lock so
        // concurrent loaders agree on one list.
        if (navMenuItems == null) {
            if (daoSession == null) {
                // Thrown only when no list is cached and no session is attached.
                throw new DaoException("Entity is detached from DAO context");
            }
            NavMenuItemDao targetDao = daoSession.getNavMenuItemDao();
            List<Event4> navMenuItemsNew = targetDao._queryEvent3_NavMenuItems(id);
            synchronized (this) {
                if (navMenuItems == null) {
                    navMenuItems = navMenuItemsNew;
                }
            }
        }
        // Returns the cached list itself, which is shared with every caller until
        // resetNavMenuItems runs.
        return navMenuItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNavMenuItems() {
        navMenuItems = null;
    }

    /** Resets every to-many relationship, so each is read again from the database. */
    public void resetRelations() {
        // The two resets take the lock one after the other, not together, so another thread may
        // load one list between them.
        resetDashboardItems();
        resetNavMenuItems();
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must
     * attached to an entity context.
     */
    public void refresh() {
        // refresh checks myDao, not daoSession. Both are set together by setDaoSession, so a call
        // made before it, or after passing null, fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // This method itself does not reset the cached relation lists; call resetRelations as well
        // if they may be stale.
        myDao.refresh(this);
    }

}
