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

    private Long id;
    private Long tenantId;
    private String name;
    private java.util.Date startDate;
    private java.util.Date endDate;
    private String venue;
    private String locality;
    private String timeZoneName;
    private String aboutContent;
    private String logoUrl;
    private String secondaryImageUrl;
    private String hashtag;
    private String twitterContentUrl;
    private Integer brandingColor;
    private String searchKeywords;
    private String authentication;
    private String authInstructions;
    private String externalAuthLoginUrl;
    private String externalAuthSuccessUrl;
    private Boolean hasSessions;
    private Boolean hasExhibitors;
    private Boolean hasSpeakerArea;
    private Boolean hasTwitter;
    private Boolean hasConcierge;
    private String conciergeEmail;
    private String conciergeSms;
    private Boolean hasAdvertising;
    private String adSpaceUrl;
    private Boolean hasMemberCentric;
    private String memberCentricAppName;
    private String memberCentricPackageId;
    private String memberCentricTenantCode;
    private String memberCentricLabel;
    private String memberCentricIconUrl;
    private String memberCentricPlayStoreUrl;
    private Boolean hasBeacons;
    private Float venueLatitude;
    private Float venueLongitude;
    private Integer venueRegionRadius;
    private Boolean isActive;
    private String lastVersion;
    private java.util.Date lastUpdated;
    private Boolean isSelected;
    private Boolean syncEnabled;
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
    private String twitterTimelineType;
    private String twitterTimelineKeyword;
    private String twitterTimelineResultsType;
    private Boolean twitterTimelineIncludeReplies;
    private Boolean twitterTimelineIncludeRetweets;
    private Integer socialTimelinePageSize;
    private Long socialTimelineCursor;
    private Long lastSocialTimelineDiscontinuity;
    private Integer catchUpFrom;
    private String caughtUpThrough;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventDao myDao;

    private List<Room> dashboardItems;
    private List<Event4> navMenuItems;

    public Event3(Long id) {
        this.id = id;
    }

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
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEventDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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
    public String getCity() {
        return venue;
    }

    public void setCity(String venue) {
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
        this.timeZoneName = timeZoneName;
    }

    /** The event's time zone, from TIME_ZONE_NAME; null when no name is stored. */
    public java.util.TimeZone getTimeZone() {
        return timeZoneName == null ? null : java.util.TimeZone.getTimeZone(timeZoneName);
    }

    /** Column ABOUT_CONTENT. */
    public String getVenue() {
        return aboutContent;
    }

    public void setVenue(String aboutContent) {
        this.aboutContent = aboutContent;
    }

    /** Column LOGO_URL. */
    public String getStreet() {
        return logoUrl;
    }

    public void setStreet(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /** Column SECONDARY_IMAGE_URL. */
    public String getZipCode() {
        return secondaryImageUrl;
    }

    public void setZipCode(String secondaryImageUrl) {
        this.secondaryImageUrl = secondaryImageUrl;
    }

    /** Column HASHTAG. */
    public String getCountry() {
        return hashtag;
    }

    public void setCountry(String hashtag) {
        this.hashtag = hashtag;
    }

    /** Column TWITTER_CONTENT_URL. */
    public String getWebsiteUrl() {
        return twitterContentUrl;
    }

    public void setWebsiteUrl(String twitterContentUrl) {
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
    public String getSummary() {
        return searchKeywords;
    }

    public void setSummary(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

    /** Column AUTHENTICATION. */
    public String getDescription() {
        return authentication;
    }

    public void setDescription(String authentication) {
        this.authentication = authentication;
    }

    /** Column AUTH_INSTRUCTIONS. */
    public String getContactEmail() {
        return authInstructions;
    }

    public void setContactEmail(String authInstructions) {
        this.authInstructions = authInstructions;
    }

    /** Column EXTERNAL_AUTH_LOGIN_URL. */
    public String getContactPhone() {
        return externalAuthLoginUrl;
    }

    public void setContactPhone(String externalAuthLoginUrl) {
        this.externalAuthLoginUrl = externalAuthLoginUrl;
    }

    /** Column EXTERNAL_AUTH_SUCCESS_URL. */
    public String getLogoUrl() {
        return externalAuthSuccessUrl;
    }

    public void setLogoUrl(String externalAuthSuccessUrl) {
        this.externalAuthSuccessUrl = externalAuthSuccessUrl;
    }

    /** Column HAS_SESSIONS. */
    public Boolean getPublished() {
        return hasSessions;
    }

    public void setPublished(Boolean hasSessions) {
        this.hasSessions = hasSessions;
    }

    /** Column HAS_EXHIBITORS. */
    public Boolean getFeatured() {
        return hasExhibitors;
    }

    public void setFeatured(Boolean hasExhibitors) {
        this.hasExhibitors = hasExhibitors;
    }

    /** Column HAS_SPEAKER_AREA. */
    public Boolean getCancelled() {
        return hasSpeakerArea;
    }

    public void setCancelled(Boolean hasSpeakerArea) {
        this.hasSpeakerArea = hasSpeakerArea;
    }

    /** Column HAS_TWITTER. */
    public Boolean getArchived() {
        return hasTwitter;
    }

    public void setArchived(Boolean hasTwitter) {
        this.hasTwitter = hasTwitter;
    }

    /** Column HAS_CONCIERGE. */
    public Boolean getFreeAdmission() {
        return hasConcierge;
    }

    public void setFreeAdmission(Boolean hasConcierge) {
        this.hasConcierge = hasConcierge;
    }

    /** Column CONCIERGE_EMAIL. */
    public String getHashtag() {
        return conciergeEmail;
    }

    public void setHashtag(String conciergeEmail) {
        this.conciergeEmail = conciergeEmail;
    }

    /** Column CONCIERGE_SMS. */
    public String getCodeName() {
        return conciergeSms;
    }

    public void setCodeName(String conciergeSms) {
        this.conciergeSms = conciergeSms;
    }

    /** Column HAS_ADVERTISING. */
    public Boolean getLive() {
        return hasAdvertising;
    }

    public void setLive(Boolean hasAdvertising) {
        this.hasAdvertising = hasAdvertising;
    }

    /** Column AD_SPACE_URL. */
    public String getSlug() {
        return adSpaceUrl;
    }

    public void setSlug(String adSpaceUrl) {
        this.adSpaceUrl = adSpaceUrl;
    }

    /** Column HAS_MEMBER_CENTRIC. */
    public Boolean getHidden() {
        return hasMemberCentric;
    }

    public void setHidden(Boolean hasMemberCentric) {
        this.hasMemberCentric = hasMemberCentric;
    }

    /** Column MEMBER_CENTRIC_APP_NAME. */
    public String getTicketUrl() {
        return memberCentricAppName;
    }

    public void setTicketUrl(String memberCentricAppName) {
        this.memberCentricAppName = memberCentricAppName;
    }

    /** Column MEMBER_CENTRIC_PACKAGE_ID. */
    public String getMapUrl() {
        return memberCentricPackageId;
    }

    public void setMapUrl(String memberCentricPackageId) {
        this.memberCentricPackageId = memberCentricPackageId;
    }

    /** Column MEMBER_CENTRIC_TENANT_CODE. */
    public String getFacebookUrl() {
        return memberCentricTenantCode;
    }

    public void setFacebookUrl(String memberCentricTenantCode) {
        this.memberCentricTenantCode = memberCentricTenantCode;
    }

    /** Column MEMBER_CENTRIC_LABEL. */
    public String getTwitterUrl() {
        return memberCentricLabel;
    }

    public void setTwitterUrl(String memberCentricLabel) {
        this.memberCentricLabel = memberCentricLabel;
    }

    /** Column MEMBER_CENTRIC_ICON_URL. */
    public String getLinkedinUrl() {
        return memberCentricIconUrl;
    }

    public void setLinkedinUrl(String memberCentricIconUrl) {
        this.memberCentricIconUrl = memberCentricIconUrl;
    }

    /** Column MEMBER_CENTRIC_PLAY_STORE_URL. */
    public String getYoutubeUrl() {
        return memberCentricPlayStoreUrl;
    }

    public void setYoutubeUrl(String memberCentricPlayStoreUrl) {
        this.memberCentricPlayStoreUrl = memberCentricPlayStoreUrl;
    }

    /** Column HAS_BEACONS. */
    public Boolean getRequiresLogin() {
        return hasBeacons;
    }

    public void setRequiresLogin(Boolean hasBeacons) {
        this.hasBeacons = hasBeacons;
    }

    /** Column VENUE_LATITUDE. */
    public Float getLatitude() {
        return venueLatitude;
    }

    public void setLatitude(Float venueLatitude) {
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
    public Integer getRating() {
        return venueRegionRadius;
    }

    public void setRating(Integer venueRegionRadius) {
        this.venueRegionRadius = venueRegionRadius;
    }

    /** Column IS_ACTIVE. */
    public Boolean getSendReminders() {
        return isActive;
    }

    public void setSendReminders(Boolean isActive) {
        this.isActive = isActive;
    }

    /** Column LAST_VERSION. */
    public String getNotes() {
        return lastVersion;
    }

    public void setNotes(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    /** Column LAST_UPDATED. */
    public java.util.Date getLastSyncDate() {
        return lastUpdated;
    }

    public void setLastSyncDate(java.util.Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** Column IS_SELECTED. */
    public Boolean getSponsored() {
        return isSelected;
    }

    public void setSponsored(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    /** Column SYNC_ENABLED. */
    public Boolean getExhibiting() {
        return syncEnabled;
    }

    public void setExhibiting(Boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    /** Column PREVIEW_CODE. */
    public String getSponsorLevel() {
        return previewCode;
    }

    public void setSponsorLevel(String previewCode) {
        this.previewCode = previewCode;
    }

    /** Column IS_PREVIEW. */
    public Boolean getAllowRegistration() {
        return isPreview;
    }

    public void setAllowRegistration(Boolean isPreview) {
        this.isPreview = isPreview;
    }

    /** Column DEFAULT_MAP. */
    public String getRegistrationUrl() {
        return defaultMap;
    }

    public void setRegistrationUrl(String defaultMap) {
        this.defaultMap = defaultMap;
    }

    /** Column HAS_SOCIAL. */
    public Boolean getSurveyEnabled() {
        return hasSocial;
    }

    public void setSurveyEnabled(Boolean hasSocial) {
        this.hasSocial = hasSocial;
    }

    /** Column SOCIAL_DIRECTORY_DEFAULT. */
    public Boolean getBadgePrinting() {
        return socialDirectoryDefault;
    }

    public void setBadgePrinting(Boolean socialDirectoryDefault) {
        this.socialDirectoryDefault = socialDirectoryDefault;
    }

    /** Column SOCIAL_MESSAGING_DEFAULT. */
    public Boolean getNetworking() {
        return socialMessagingDefault;
    }

    public void setNetworking(Boolean socialMessagingDefault) {
        this.socialMessagingDefault = socialMessagingDefault;
    }

    /** Column SOCIAL_SHOW_EMAIL_DEFAULT. */
    public Boolean getMobileApp() {
        return socialShowEmailDefault;
    }

    public void setMobileApp(Boolean socialShowEmailDefault) {
        this.socialShowEmailDefault = socialShowEmailDefault;
    }

    /** Column SOCIAL_DIRECTORY_CUSTOM1_LABEL. */
    public String getAppCode() {
        return socialDirectoryCustom1Label;
    }

    public void setAppCode(String socialDirectoryCustom1Label) {
        this.socialDirectoryCustom1Label = socialDirectoryCustom1Label;
    }

    /** Column SOCIAL_DIRECTORY_CUSTOM2_LABEL. */
    public String getPrimaryColor() {
        return socialDirectoryCustom2Label;
    }

    public void setPrimaryColor(String socialDirectoryCustom2Label) {
        this.socialDirectoryCustom2Label = socialDirectoryCustom2Label;
    }

    /** Column SESSION_CUSTOM1_LABEL. */
    public String getSecondaryColor() {
        return sessionCustom1Label;
    }

    public void setSecondaryColor(String sessionCustom1Label) {
        this.sessionCustom1Label = sessionCustom1Label;
    }

    /** Column SESSION_CUSTOM2_LABEL. */
    public String getBackgroundUrl() {
        return sessionCustom2Label;
    }

    public void setBackgroundUrl(String sessionCustom2Label) {
        this.sessionCustom2Label = sessionCustom2Label;
    }

    /** Column SPEAKER_CUSTOM1_LABEL. */
    public String getFontName() {
        return speakerCustom1Label;
    }

    public void setFontName(String speakerCustom1Label) {
        this.speakerCustom1Label = speakerCustom1Label;
    }

    /** Column SPEAKER_CUSTOM2_LABEL. */
    public String getHeaderText() {
        return speakerCustom2Label;
    }

    public void setHeaderText(String speakerCustom2Label) {
        this.speakerCustom2Label = speakerCustom2Label;
    }

    /** Column EXHIBITOR_CUSTOM1_LABEL. */
    public String getFooterText() {
        return exhibitorCustom1Label;
    }

    public void setFooterText(String exhibitorCustom1Label) {
        this.exhibitorCustom1Label = exhibitorCustom1Label;
    }

    /** Column EXHIBITOR_CUSTOM2_LABEL. */
    public String getLanguage() {
        return exhibitorCustom2Label;
    }

    public void setLanguage(String exhibitorCustom2Label) {
        this.exhibitorCustom2Label = exhibitorCustom2Label;
    }

    /** Column IS_SELECTED_IN_API. */
    public Boolean getRtl() {
        return isSelectedInApi;
    }

    public void setRtl(Boolean isSelectedInApi) {
        this.isSelectedInApi = isSelectedInApi;
    }

    /** Column TWITTER_TIMELINE_TYPE. */
    public String getDisplayName() {
        return twitterTimelineType;
    }

    public void setDisplayName(String twitterTimelineType) {
        this.twitterTimelineType = twitterTimelineType;
    }

    /** Column TWITTER_TIMELINE_KEYWORD. */
    public String getShortName() {
        return twitterTimelineKeyword;
    }

    public void setShortName(String twitterTimelineKeyword) {
        this.twitterTimelineKeyword = twitterTimelineKeyword;
    }

    /** Column TWITTER_TIMELINE_RESULTS_TYPE. */
    public String getLongName() {
        return twitterTimelineResultsType;
    }

    public void setLongName(String twitterTimelineResultsType) {
        this.twitterTimelineResultsType = twitterTimelineResultsType;
    }

    /** Column TWITTER_TIMELINE_INCLUDE_REPLIES. */
    public Boolean getDemo() {
        return twitterTimelineIncludeReplies;
    }

    public void setDemo(Boolean twitterTimelineIncludeReplies) {
        this.twitterTimelineIncludeReplies = twitterTimelineIncludeReplies;
    }

    /** Column TWITTER_TIMELINE_INCLUDE_RETWEETS. */
    public Boolean getVisible() {
        return twitterTimelineIncludeRetweets;
    }

    public void setVisible(Boolean twitterTimelineIncludeRetweets) {
        this.twitterTimelineIncludeRetweets = twitterTimelineIncludeRetweets;
    }

    /** Column SOCIAL_TIMELINE_PAGE_SIZE. */
    public Integer getSortOrder() {
        return socialTimelinePageSize;
    }

    public void setSortOrder(Integer socialTimelinePageSize) {
        this.socialTimelinePageSize = socialTimelinePageSize;
    }

    /** Column SOCIAL_TIMELINE_CURSOR. */
    public Long getColorId() {
        return socialTimelineCursor;
    }

    public void setColorId(Long socialTimelineCursor) {
        this.socialTimelineCursor = socialTimelineCursor;
    }

    /** Column LAST_SOCIAL_TIMELINE_DISCONTINUITY. */
    public Long getParentId() {
        return lastSocialTimelineDiscontinuity;
    }

    public void setParentId(Long lastSocialTimelineDiscontinuity) {
        this.lastSocialTimelineDiscontinuity = lastSocialTimelineDiscontinuity;
    }

    /** Column CATCH_UP_FROM. */
    public Integer getMaxAttendees() {
        return catchUpFrom;
    }

    public void setMaxAttendees(Integer catchUpFrom) {
        this.catchUpFrom = catchUpFrom;
    }

    /** Column CAUGHT_UP_THROUGH. */
    public String getExternalId() {
        return caughtUpThrough;
    }

    public void setExternalId(String caughtUpThrough) {
        this.caughtUpThrough = caughtUpThrough;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). The event's dashboard
     * modules, whatever their group.
     */
    public List<Room> getDashboardItems() {
        if (dashboardItems == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DashboardItemDao targetDao = daoSession.getDashboardItemDao();
            List<Room> dashboardItemsNew = targetDao._queryEvent3_DashboardItems(id);
            synchronized (this) {
                if (dashboardItems == null) {
                    dashboardItems = dashboardItemsNew;
                }
            }
        }
        return dashboardItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDashboardItems() {
        dashboardItems = null;
    }

    /**
     * The schema keeps every dashboard module, bar and grid alike, in DASHBOARD_ITEM, so these are
     * the event's dashboard items.
     */
    public List<Room> getDashboardBarItems() {
        return getDashboardItems();
    }

    public void resetDashboardBarItems() {
        resetDashboardItems();
    }

    /** The event's dashboard items, as getDashboardBarItems is. */
    public List<Room> getDashboardGridItems() {
        return getDashboardItems();
    }

    public void resetDashboardGridItems() {
        resetDashboardItems();
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Event4> getNavMenuItems() {
        if (navMenuItems == null) {
            if (daoSession == null) {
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
        return navMenuItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNavMenuItems() {
        navMenuItems = null;
    }

    /** Resets every to-many relationship, so each is read again from the database. */
    public void resetRelations() {
        resetDashboardItems();
        resetNavMenuItems();
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must
     * attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
