/*
 * Maps rows of the SQLite table EVENT to Event3 objects and back, as the hooks that greenDAO's
 * AbstractDao calls. Writes go through bindValues, which copies each nullable field into a reused
 * statement, with booleans as 1 or 0 and dates as epoch milliseconds. Reads go through readKey and
 * the two readEntity methods, which turn each cursor column back into its Java type, or null. The
 * Properties ordinals, createTable's column list, bindValues' parameter indexes and the readers'
 * offsets share one 70-column layout. After an insert the row id is written into the entity, and
 * each attached entity gets this DAO's session.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Event3;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EVENT".
*/
public class EventDao extends AbstractDao<Event3, Long> {

    /**
     * Only dropTable and createTable's table statement name the table, and they spell "EVENT"
     * literally instead of reading this constant; the two index statements also write ON EVENT.
     * Renaming the table means editing all of those strings along with this value.
     */
    public static final String TABLENAME = "EVENT";

    /**
     * Column properties of the Event3 entity.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It must equal the cursor index used in
         * both readEntity methods, and be one less than the parameter index in bindValues.
         * The last argument must match the quoted column name in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * TENANT_ID is written from getOrganizerId and read back through setOrganizerId, so the
         * property, column and accessor names differ while holding one value. This column has its
         * own index, IDX_EVENT_TENANT_ID, created in createTable.
         */
        public final static Property TenantId = new Property(1, Long.class, "tenantId", false, "TENANT_ID");
        /**
         * NAME is filled from getTitle and restored with setTitle, so a query on this property
         * filters by the entity's title accessor value.
         */
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Date properties occupy INTEGER columns holding epoch milliseconds, so comparisons and
         * ordering on START_DATE work numerically; START_DATE also has its own index,
         * IDX_EVENT_START_DATE.
         */
        public final static Property StartDate = new Property(3, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(4, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property Venue = new Property(5, String.class, "venue", false, "VENUE");
        /**
         * LOCALITY is written from getRegion and read back with setRegion; the names differ but
         * the value is the same string.
         */
        public final static Property Locality = new Property(6, String.class, "locality", false, "LOCALITY");
        /**
         * TIME_ZONE_NAME is a TEXT column fed by getTimeZoneId and restored with setTimeZoneId;
         * nothing here parses or checks the string.
         */
        public final static Property TimeZoneName = new Property(7, String.class, "timeZoneName", false, "TIME_ZONE_NAME");
        public final static Property AboutContent = new Property(8, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property LogoUrl = new Property(9, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property SecondaryImageUrl = new Property(10, String.class, "secondaryImageUrl", false, "SECONDARY_IMAGE_URL");
        public final static Property Hashtag = new Property(11, String.class, "hashtag", false, "HASHTAG");
        public final static Property TwitterContentUrl = new Property(12, String.class, "twitterContentUrl", false, "TWITTER_CONTENT_URL");
        /**
         * Integer properties are bound with bindLong and read with getInt, so every int value
         * round-trips unchanged; for example -1 is stored as the long -1 and read back as -1.
         */
        public final static Property BrandingColor = new Property(13, Integer.class, "brandingColor", false, "BRANDING_COLOR");
        public final static Property SearchKeywords = new Property(14, String.class, "searchKeywords", false, "SEARCH_KEYWORDS");
        public final static Property Authentication = new Property(15, String.class, "authentication", false, "AUTHENTICATION");
        public final static Property AuthInstructions = new Property(16, String.class, "authInstructions", false, "AUTH_INSTRUCTIONS");
        public final static Property ExternalAuthLoginUrl = new Property(17, String.class, "externalAuthLoginUrl", false, "EXTERNAL_AUTH_LOGIN_URL");
        public final static Property ExternalAuthSuccessUrl = new Property(18, String.class, "externalAuthSuccessUrl", false, "EXTERNAL_AUTH_SUCCESS_URL");
        /**
         * Boolean properties sit in INTEGER columns as 1 or 0, and a null Boolean stays SQL NULL,
         * so each flag has three states: true, false and unset.
         */
        public final static Property HasSessions = new Property(19, Boolean.class, "hasSessions", false, "HAS_SESSIONS");
        public final static Property HasExhibitors = new Property(20, Boolean.class, "hasExhibitors", false, "HAS_EXHIBITORS");
        public final static Property HasSpeakerArea = new Property(21, Boolean.class, "hasSpeakerArea", false, "HAS_SPEAKER_AREA");
        public final static Property HasTwitter = new Property(22, Boolean.class, "hasTwitter", false, "HAS_TWITTER");
        public final static Property HasConcierge = new Property(23, Boolean.class, "hasConcierge", false, "HAS_CONCIERGE");
        public final static Property ConciergeEmail = new Property(24, String.class, "conciergeEmail", false, "CONCIERGE_EMAIL");
        public final static Property ConciergeSms = new Property(25, String.class, "conciergeSms", false, "CONCIERGE_SMS");
        public final static Property HasAdvertising = new Property(26, Boolean.class, "hasAdvertising", false, "HAS_ADVERTISING");
        public final static Property AdSpaceUrl = new Property(27, String.class, "adSpaceUrl", false, "AD_SPACE_URL");
        public final static Property HasMemberCentric = new Property(28, Boolean.class, "hasMemberCentric", false, "HAS_MEMBER_CENTRIC");
        public final static Property MemberCentricAppName = new Property(29, String.class, "memberCentricAppName", false, "MEMBER_CENTRIC_APP_NAME");
        public final static Property MemberCentricPackageId = new Property(30, String.class, "memberCentricPackageId", false, "MEMBER_CENTRIC_PACKAGE_ID");
        public final static Property MemberCentricTenantCode = new Property(31, String.class, "memberCentricTenantCode", false, "MEMBER_CENTRIC_TENANT_CODE");
        public final static Property MemberCentricLabel = new Property(32, String.class, "memberCentricLabel", false, "MEMBER_CENTRIC_LABEL");
        public final static Property MemberCentricIconUrl = new Property(33, String.class, "memberCentricIconUrl", false, "MEMBER_CENTRIC_ICON_URL");
        public final static Property MemberCentricPlayStoreUrl = new Property(34, String.class, "memberCentricPlayStoreUrl", false, "MEMBER_CENTRIC_PLAY_STORE_URL");
        public final static Property HasBeacons = new Property(35, Boolean.class, "hasBeacons", false, "HAS_BEACONS");
        /**
         * Latitude and longitude are REAL columns reached through getLatitude/setLatitude and
         * getLongitude/setLongitude on the entity, not accessors named after the property.
         */
        public final static Property VenueLatitude = new Property(36, Float.class, "venueLatitude", false, "VENUE_LATITUDE");
        public final static Property VenueLongitude = new Property(37, Float.class, "venueLongitude", false, "VENUE_LONGITUDE");
        public final static Property VenueRegionRadius = new Property(38, Integer.class, "venueRegionRadius", false, "VENUE_REGION_RADIUS");
        public final static Property IsActive = new Property(39, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property LastVersion = new Property(40, String.class, "lastVersion", false, "LAST_VERSION");
        /**
         * LAST_UPDATED is fed by getLastSyncDate and restored with setLastSyncDate, stored like
         * the other dates as epoch milliseconds.
         */
        public final static Property LastUpdated = new Property(41, java.util.Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property IsSelected = new Property(42, Boolean.class, "isSelected", false, "IS_SELECTED");
        public final static Property SyncEnabled = new Property(43, Boolean.class, "syncEnabled", false, "SYNC_ENABLED");
        public final static Property PreviewCode = new Property(44, String.class, "previewCode", false, "PREVIEW_CODE");
        public final static Property IsPreview = new Property(45, Boolean.class, "isPreview", false, "IS_PREVIEW");
        public final static Property DefaultMap = new Property(46, String.class, "defaultMap", false, "DEFAULT_MAP");
        public final static Property HasSocial = new Property(47, Boolean.class, "hasSocial", false, "HAS_SOCIAL");
        public final static Property SocialDirectoryDefault = new Property(48, Boolean.class, "socialDirectoryDefault", false, "SOCIAL_DIRECTORY_DEFAULT");
        public final static Property SocialMessagingDefault = new Property(49, Boolean.class, "socialMessagingDefault", false, "SOCIAL_MESSAGING_DEFAULT");
        public final static Property SocialShowEmailDefault = new Property(50, Boolean.class, "socialShowEmailDefault", false, "SOCIAL_SHOW_EMAIL_DEFAULT");
        public final static Property SocialDirectoryCustom1Label = new Property(51, String.class, "socialDirectoryCustom1Label", false, "SOCIAL_DIRECTORY_CUSTOM1_LABEL");
        public final static Property SocialDirectoryCustom2Label = new Property(52, String.class, "socialDirectoryCustom2Label", false, "SOCIAL_DIRECTORY_CUSTOM2_LABEL");
        public final static Property SessionCustom1Label = new Property(53, String.class, "sessionCustom1Label", false, "SESSION_CUSTOM1_LABEL");
        public final static Property SessionCustom2Label = new Property(54, String.class, "sessionCustom2Label", false, "SESSION_CUSTOM2_LABEL");
        public final static Property SpeakerCustom1Label = new Property(55, String.class, "speakerCustom1Label", false, "SPEAKER_CUSTOM1_LABEL");
        public final static Property SpeakerCustom2Label = new Property(56, String.class, "speakerCustom2Label", false, "SPEAKER_CUSTOM2_LABEL");
        public final static Property ExhibitorCustom1Label = new Property(57, String.class, "exhibitorCustom1Label", false, "EXHIBITOR_CUSTOM1_LABEL");
        public final static Property ExhibitorCustom2Label = new Property(58, String.class, "exhibitorCustom2Label", false, "EXHIBITOR_CUSTOM2_LABEL");
        public final static Property IsSelectedInApi = new Property(59, Boolean.class, "isSelectedInApi", false, "IS_SELECTED_IN_API");
        public final static Property TwitterTimelineType = new Property(60, String.class, "twitterTimelineType", false, "TWITTER_TIMELINE_TYPE");
        public final static Property TwitterTimelineKeyword = new Property(61, String.class, "twitterTimelineKeyword", false, "TWITTER_TIMELINE_KEYWORD");
        public final static Property TwitterTimelineResultsType = new Property(62, String.class, "twitterTimelineResultsType", false, "TWITTER_TIMELINE_RESULTS_TYPE");
        public final static Property TwitterTimelineIncludeReplies = new Property(63, Boolean.class, "twitterTimelineIncludeReplies", false, "TWITTER_TIMELINE_INCLUDE_REPLIES");
        public final static Property TwitterTimelineIncludeRetweets = new Property(64, Boolean.class, "twitterTimelineIncludeRetweets", false, "TWITTER_TIMELINE_INCLUDE_RETWEETS");
        public final static Property SocialTimelinePageSize = new Property(65, Integer.class, "socialTimelinePageSize", false, "SOCIAL_TIMELINE_PAGE_SIZE");
        /**
         * Long properties use the full 64-bit range of an SQLite INTEGER, since both bindLong and
         * getLong carry 64 bits.
         */
        public final static Property SocialTimelineCursor = new Property(66, Long.class, "socialTimelineCursor", false, "SOCIAL_TIMELINE_CURSOR");
        public final static Property LastSocialTimelineDiscontinuity = new Property(67, Long.class, "lastSocialTimelineDiscontinuity", false, "LAST_SOCIAL_TIMELINE_DISCONTINUITY");
        public final static Property CatchUpFrom = new Property(68, Integer.class, "catchUpFrom", false, "CATCH_UP_FROM");
        /**
         * Ordinal 69 is the last column; a new column would take ordinal 70, parameter 71 in
         * bindValues and offset + 70 in both readers, and go last in createTable.
         */
        public final static Property CaughtUpThrough = new Property(69, String.class, "caughtUpThrough", false, "CAUGHT_UP_THROUGH");
    }

    /**
     * Kept so attachEntity can hand the same session to every entity this DAO attaches; the base
     * class receives it separately through the constructor.
     */
    private DaoSession daoSession;

    public EventDao(DaoConfig config, DaoSession daoSession) {
        // The config passed to the base class carries the table and column metadata; this DAO only
        // adds the session reference on top of it.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the table and both indexes, so with ifNotExists true a repeated
        // call on an existing schema changes nothing; with false, an existing table or index makes
        // execSQL throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so inserting with
        // ID left NULL makes SQLite choose the key. Booleans and dates are INTEGER and floats
        // REAL, matching the bind calls; the column order must follow the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TENANT_ID\" INTEGER," + // 1: tenantId
                "\"NAME\" TEXT," + // 2: name
                "\"START_DATE\" INTEGER," + // 3: startDate
                "\"END_DATE\" INTEGER," + // 4: endDate
                "\"VENUE\" TEXT," + // 5: venue
                "\"LOCALITY\" TEXT," + // 6: locality
                "\"TIME_ZONE_NAME\" TEXT," + // 7: timeZoneName
                "\"ABOUT_CONTENT\" TEXT," + // 8: aboutContent
                "\"LOGO_URL\" TEXT," + // 9: logoUrl
                "\"SECONDARY_IMAGE_URL\" TEXT," + // 10: secondaryImageUrl
                "\"HASHTAG\" TEXT," + // 11: hashtag
                "\"TWITTER_CONTENT_URL\" TEXT," + // 12: twitterContentUrl
                "\"BRANDING_COLOR\" INTEGER," + // 13: brandingColor
                "\"SEARCH_KEYWORDS\" TEXT," + // 14: searchKeywords
                "\"AUTHENTICATION\" TEXT," + // 15: authentication
                "\"AUTH_INSTRUCTIONS\" TEXT," + // 16: authInstructions
                "\"EXTERNAL_AUTH_LOGIN_URL\" TEXT," + // 17: externalAuthLoginUrl
                "\"EXTERNAL_AUTH_SUCCESS_URL\" TEXT," + // 18: externalAuthSuccessUrl
                "\"HAS_SESSIONS\" INTEGER," + // 19: hasSessions
                "\"HAS_EXHIBITORS\" INTEGER," + // 20: hasExhibitors
                "\"HAS_SPEAKER_AREA\" INTEGER," + // 21: hasSpeakerArea
                "\"HAS_TWITTER\" INTEGER," + // 22: hasTwitter
                "\"HAS_CONCIERGE\" INTEGER," + // 23: hasConcierge
                "\"CONCIERGE_EMAIL\" TEXT," + // 24: conciergeEmail
                "\"CONCIERGE_SMS\" TEXT," + // 25: conciergeSms
                "\"HAS_ADVERTISING\" INTEGER," + // 26: hasAdvertising
                "\"AD_SPACE_URL\" TEXT," + // 27: adSpaceUrl
                "\"HAS_MEMBER_CENTRIC\" INTEGER," + // 28: hasMemberCentric
                "\"MEMBER_CENTRIC_APP_NAME\" TEXT," + // 29: memberCentricAppName
                "\"MEMBER_CENTRIC_PACKAGE_ID\" TEXT," + // 30: memberCentricPackageId
                "\"MEMBER_CENTRIC_TENANT_CODE\" TEXT," + // 31: memberCentricTenantCode
                "\"MEMBER_CENTRIC_LABEL\" TEXT," + // 32: memberCentricLabel
                "\"MEMBER_CENTRIC_ICON_URL\" TEXT," + // 33: memberCentricIconUrl
                "\"MEMBER_CENTRIC_PLAY_STORE_URL\" TEXT," + // 34: memberCentricPlayStoreUrl
                "\"HAS_BEACONS\" INTEGER," + // 35: hasBeacons
                "\"VENUE_LATITUDE\" REAL," + // 36: venueLatitude
                "\"VENUE_LONGITUDE\" REAL," + // 37: venueLongitude
                "\"VENUE_REGION_RADIUS\" INTEGER," + // 38: venueRegionRadius
                "\"IS_ACTIVE\" INTEGER," + // 39: isActive
                "\"LAST_VERSION\" TEXT," + // 40: lastVersion
                "\"LAST_UPDATED\" INTEGER," + // 41: lastUpdated
                "\"IS_SELECTED\" INTEGER," + // 42: isSelected
                "\"SYNC_ENABLED\" INTEGER," + // 43: syncEnabled
                "\"PREVIEW_CODE\" TEXT," + // 44: previewCode
                "\"IS_PREVIEW\" INTEGER," + // 45: isPreview
                "\"DEFAULT_MAP\" TEXT," + // 46: defaultMap
                "\"HAS_SOCIAL\" INTEGER," + // 47: hasSocial
                "\"SOCIAL_DIRECTORY_DEFAULT\" INTEGER," + // 48: socialDirectoryDefault
                "\"SOCIAL_MESSAGING_DEFAULT\" INTEGER," + // 49: socialMessagingDefault
                "\"SOCIAL_SHOW_EMAIL_DEFAULT\" INTEGER," + // 50: socialShowEmailDefault
                "\"SOCIAL_DIRECTORY_CUSTOM1_LABEL\" TEXT," + // 51: socialDirectoryCustom1Label
                "\"SOCIAL_DIRECTORY_CUSTOM2_LABEL\" TEXT," + // 52: socialDirectoryCustom2Label
                "\"SESSION_CUSTOM1_LABEL\" TEXT," + // 53: sessionCustom1Label
                "\"SESSION_CUSTOM2_LABEL\" TEXT," + // 54: sessionCustom2Label
                "\"SPEAKER_CUSTOM1_LABEL\" TEXT," + // 55: speakerCustom1Label
                "\"SPEAKER_CUSTOM2_LABEL\" TEXT," + // 56: speakerCustom2Label
                "\"EXHIBITOR_CUSTOM1_LABEL\" TEXT," + // 57: exhibitorCustom1Label
                "\"EXHIBITOR_CUSTOM2_LABEL\" TEXT," + // 58: exhibitorCustom2Label
                "\"IS_SELECTED_IN_API\" INTEGER," + // 59: isSelectedInApi
                "\"TWITTER_TIMELINE_TYPE\" TEXT," + // 60: twitterTimelineType
                "\"TWITTER_TIMELINE_KEYWORD\" TEXT," + // 61: twitterTimelineKeyword
                "\"TWITTER_TIMELINE_RESULTS_TYPE\" TEXT," + // 62: twitterTimelineResultsType
                "\"TWITTER_TIMELINE_INCLUDE_REPLIES\" INTEGER," + // 63: twitterTimelineIncludeReplies
                "\"TWITTER_TIMELINE_INCLUDE_RETWEETS\" INTEGER," + // 64: twitterTimelineIncludeRetweets
                "\"SOCIAL_TIMELINE_PAGE_SIZE\" INTEGER," + // 65: socialTimelinePageSize
                "\"SOCIAL_TIMELINE_CURSOR\" INTEGER," + // 66: socialTimelineCursor
                "\"LAST_SOCIAL_TIMELINE_DISCONTINUITY\" INTEGER," + // 67: lastSocialTimelineDiscontinuity
                "\"CATCH_UP_FROM\" INTEGER," + // 68: catchUpFrom
                "\"CAUGHT_UP_THROUGH\" TEXT);"); // 69: caughtUpThrough
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EVENT_TENANT_ID ON EVENT" +
                " (\"TENANT_ID\");");
        // The indexes are created after the table because an index must name an existing table;
        // running them first would throw.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EVENT_START_DATE ON EVENT" +
                " (\"START_DATE\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table in SQLite also removes its indexes, so no DROP INDEX statements are
        // needed; with ifExists false a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT\"";
        db.execSQL(sql);
    }

    /**
     * Each column's bind index is its Properties ordinal plus one, because SQLite statement
     * parameters start at 1 while cursor columns start at 0. For example, TenantId is ordinal 1,
     * bound at 2 and read back at offset + 1. Adding, removing or reordering a column means
     * changing Properties, createTable, this method and both readEntity methods together, or
     * values land in the wrong column.
     */
    protected void bindValues(SQLiteStatement stmt, Event3 entity) {
        // The statement is reused across entities and each null field is skipped rather than
        // bound, so without this call a null field would keep the previous entity's value. For
        // example, if entity A had venue "Hall" and entity B has none, B's row would also get
        // "Hall". After clearing, every unbound parameter is NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns a new rowid, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The organizer id accessor feeds parameter 2, the TENANT_ID column, so filters on
        // TenantId compare against this value.
        Long tenantId = entity.getOrganizerId();
        if (tenantId != null) {
            stmt.bindLong(2, tenantId);
        }
 
        // The title accessor supplies the NAME column at parameter 3.
        String name = entity.getTitle();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        // getTime gives milliseconds since the epoch; a Date at 1500 ms is stored as 1500. Only
        // that instant is kept, and the readers rebuild it with new Date(long).
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(4, startDate.getTime());
        }
 
        // END_DATE is stored the same way as START_DATE, and nothing here checks that it is later
        // than the start date.
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(5, endDate.getTime());
        }
 
        String venue = entity.getVenue();
        if (venue != null) {
            stmt.bindString(6, venue);
        }
 
        // getRegion supplies the LOCALITY column at parameter 7.
        String locality = entity.getRegion();
        if (locality != null) {
            stmt.bindString(7, locality);
        }
 
        // getTimeZoneId supplies TIME_ZONE_NAME at parameter 8.
        String timeZoneName = entity.getTimeZoneId();
        if (timeZoneName != null) {
            stmt.bindString(8, timeZoneName);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(9, aboutContent);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(10, logoUrl);
        }
 
        String secondaryImageUrl = entity.getSecondaryImageUrl();
        if (secondaryImageUrl != null) {
            stmt.bindString(11, secondaryImageUrl);
        }
 
        String hashtag = entity.getHashtag();
        if (hashtag != null) {
            stmt.bindString(12, hashtag);
        }
 
        String twitterContentUrl = entity.getTwitterContentUrl();
        if (twitterContentUrl != null) {
            stmt.bindString(13, twitterContentUrl);
        }
 
        // The Integer is widened to long for bindLong; the readers narrow it back with getInt,
        // which is exact because the value started as an int.
        Integer brandingColor = entity.getBrandingColor();
        if (brandingColor != null) {
            stmt.bindLong(14, brandingColor);
        }
 
        String searchKeywords = entity.getSearchKeywords();
        if (searchKeywords != null) {
            stmt.bindString(15, searchKeywords);
        }
 
        String authentication = entity.getAuthentication();
        if (authentication != null) {
            stmt.bindString(16, authentication);
        }
 
        String authInstructions = entity.getAuthInstructions();
        if (authInstructions != null) {
            stmt.bindString(17, authInstructions);
        }
 
        String externalAuthLoginUrl = entity.getExternalAuthLoginUrl();
        if (externalAuthLoginUrl != null) {
            stmt.bindString(18, externalAuthLoginUrl);
        }
 
        String externalAuthSuccessUrl = entity.getExternalAuthSuccessUrl();
        if (externalAuthSuccessUrl != null) {
            stmt.bindString(19, externalAuthSuccessUrl);
        }
 
        // Each Boolean is bound as 1 for true and 0 for false, and both readers treat any nonzero
        // value as true.
        Boolean hasSessions = entity.getHasSessions();
        if (hasSessions != null) {
            stmt.bindLong(20, hasSessions ? 1L: 0L);
        }
 
        Boolean hasExhibitors = entity.getHasExhibitors();
        if (hasExhibitors != null) {
            stmt.bindLong(21, hasExhibitors ? 1L: 0L);
        }
 
        Boolean hasSpeakerArea = entity.getHasSpeakerArea();
        if (hasSpeakerArea != null) {
            stmt.bindLong(22, hasSpeakerArea ? 1L: 0L);
        }
 
        Boolean hasTwitter = entity.getHasTwitter();
        if (hasTwitter != null) {
            stmt.bindLong(23, hasTwitter ? 1L: 0L);
        }
 
        Boolean hasConcierge = entity.getHasConcierge();
        if (hasConcierge != null) {
            stmt.bindLong(24, hasConcierge ? 1L: 0L);
        }
 
        String conciergeEmail = entity.getConciergeEmail();
        if (conciergeEmail != null) {
            stmt.bindString(25, conciergeEmail);
        }
 
        String conciergeSms = entity.getConciergeSms();
        if (conciergeSms != null) {
            stmt.bindString(26, conciergeSms);
        }
 
        Boolean hasAdvertising = entity.getHasAdvertising();
        if (hasAdvertising != null) {
            stmt.bindLong(27, hasAdvertising ? 1L: 0L);
        }
 
        String adSpaceUrl = entity.getAdSpaceUrl();
        if (adSpaceUrl != null) {
            stmt.bindString(28, adSpaceUrl);
        }
 
        // Like every Boolean here, a null value leaves parameter 29 unbound, so the column stores
        // NULL and reads back as null rather than false.
        Boolean hasMemberCentric = entity.getHasMemberCentric();
        if (hasMemberCentric != null) {
            stmt.bindLong(29, hasMemberCentric ? 1L: 0L);
        }
 
        String memberCentricAppName = entity.getMemberCentricAppName();
        if (memberCentricAppName != null) {
            stmt.bindString(30, memberCentricAppName);
        }
 
        String memberCentricPackageId = entity.getMemberCentricPackageId();
        if (memberCentricPackageId != null) {
            stmt.bindString(31, memberCentricPackageId);
        }
 
        String memberCentricTenantCode = entity.getMemberCentricTenantCode();
        if (memberCentricTenantCode != null) {
            stmt.bindString(32, memberCentricTenantCode);
        }
 
        String memberCentricLabel = entity.getMemberCentricLabel();
        if (memberCentricLabel != null) {
            stmt.bindString(33, memberCentricLabel);
        }
 
        String memberCentricIconUrl = entity.getMemberCentricIconUrl();
        if (memberCentricIconUrl != null) {
            stmt.bindString(34, memberCentricIconUrl);
        }
 
        String memberCentricPlayStoreUrl = entity.getMemberCentricPlayStoreUrl();
        if (memberCentricPlayStoreUrl != null) {
            stmt.bindString(35, memberCentricPlayStoreUrl);
        }
 
        Boolean hasBeacons = entity.getHasBeacons();
        if (hasBeacons != null) {
            stmt.bindLong(36, hasBeacons ? 1L: 0L);
        }
 
        // The Float is widened exactly to double for bindDouble and stored as REAL; the readers
        // narrow it back with getFloat, so a value such as 51.5f round-trips unchanged.
        Float venueLatitude = entity.getLatitude();
        if (venueLatitude != null) {
            stmt.bindDouble(37, venueLatitude);
        }
 
        // Longitude follows the same float-to-double-to-float path as latitude, at parameter 38.
        Float venueLongitude = entity.getLongitude();
        if (venueLongitude != null) {
            stmt.bindDouble(38, venueLongitude);
        }
 
        Integer venueRegionRadius = entity.getVenueRegionRadius();
        if (venueRegionRadius != null) {
            stmt.bindLong(39, venueRegionRadius);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(40, isActive ? 1L: 0L);
        }
 
        String lastVersion = entity.getLastVersion();
        if (lastVersion != null) {
            stmt.bindString(41, lastVersion);
        }
 
        // getLastSyncDate supplies LAST_UPDATED at parameter 42, as epoch milliseconds.
        java.util.Date lastUpdated = entity.getLastSyncDate();
        if (lastUpdated != null) {
            stmt.bindLong(42, lastUpdated.getTime());
        }
 
        Boolean isSelected = entity.getIsSelected();
        if (isSelected != null) {
            stmt.bindLong(43, isSelected ? 1L: 0L);
        }
 
        Boolean syncEnabled = entity.getSyncEnabled();
        if (syncEnabled != null) {
            stmt.bindLong(44, syncEnabled ? 1L: 0L);
        }
 
        String previewCode = entity.getPreviewCode();
        if (previewCode != null) {
            stmt.bindString(45, previewCode);
        }
 
        Boolean isPreview = entity.getIsPreview();
        if (isPreview != null) {
            stmt.bindLong(46, isPreview ? 1L: 0L);
        }
 
        String defaultMap = entity.getDefaultMap();
        if (defaultMap != null) {
            stmt.bindString(47, defaultMap);
        }
 
        Boolean hasSocial = entity.getHasSocial();
        if (hasSocial != null) {
            stmt.bindLong(48, hasSocial ? 1L: 0L);
        }
 
        Boolean socialDirectoryDefault = entity.getSocialDirectoryDefault();
        if (socialDirectoryDefault != null) {
            stmt.bindLong(49, socialDirectoryDefault ? 1L: 0L);
        }
 
        Boolean socialMessagingDefault = entity.getSocialMessagingDefault();
        if (socialMessagingDefault != null) {
            stmt.bindLong(50, socialMessagingDefault ? 1L: 0L);
        }
 
        Boolean socialShowEmailDefault = entity.getSocialShowEmailDefault();
        if (socialShowEmailDefault != null) {
            stmt.bindLong(51, socialShowEmailDefault ? 1L: 0L);
        }
 
        String socialDirectoryCustom1Label = entity.getSocialDirectoryCustom1Label();
        if (socialDirectoryCustom1Label != null) {
            stmt.bindString(52, socialDirectoryCustom1Label);
        }
 
        String socialDirectoryCustom2Label = entity.getSocialDirectoryCustom2Label();
        if (socialDirectoryCustom2Label != null) {
            stmt.bindString(53, socialDirectoryCustom2Label);
        }
 
        String sessionCustom1Label = entity.getSessionCustom1Label();
        if (sessionCustom1Label != null) {
            stmt.bindString(54, sessionCustom1Label);
        }
 
        String sessionCustom2Label = entity.getSessionCustom2Label();
        if (sessionCustom2Label != null) {
            stmt.bindString(55, sessionCustom2Label);
        }
 
        String speakerCustom1Label = entity.getSpeakerCustom1Label();
        if (speakerCustom1Label != null) {
            stmt.bindString(56, speakerCustom1Label);
        }
 
        String speakerCustom2Label = entity.getSpeakerCustom2Label();
        if (speakerCustom2Label != null) {
            stmt.bindString(57, speakerCustom2Label);
        }
 
        String exhibitorCustom1Label = entity.getExhibitorCustom1Label();
        if (exhibitorCustom1Label != null) {
            stmt.bindString(58, exhibitorCustom1Label);
        }
 
        String exhibitorCustom2Label = entity.getExhibitorCustom2Label();
        if (exhibitorCustom2Label != null) {
            stmt.bindString(59, exhibitorCustom2Label);
        }
 
        // Parameter 60 matches ordinal 59, IS_SELECTED_IN_API, continuing the ordinal plus one
        // rule.
        Boolean isSelectedInApi = entity.getIsSelectedInApi();
        if (isSelectedInApi != null) {
            stmt.bindLong(60, isSelectedInApi ? 1L: 0L);
        }
 
        String twitterTimelineType = entity.getTwitterTimelineType();
        if (twitterTimelineType != null) {
            stmt.bindString(61, twitterTimelineType);
        }
 
        String twitterTimelineKeyword = entity.getTwitterTimelineKeyword();
        if (twitterTimelineKeyword != null) {
            stmt.bindString(62, twitterTimelineKeyword);
        }
 
        String twitterTimelineResultsType = entity.getTwitterTimelineResultsType();
        if (twitterTimelineResultsType != null) {
            stmt.bindString(63, twitterTimelineResultsType);
        }
 
        Boolean twitterTimelineIncludeReplies = entity.getTwitterTimelineIncludeReplies();
        if (twitterTimelineIncludeReplies != null) {
            stmt.bindLong(64, twitterTimelineIncludeReplies ? 1L: 0L);
        }
 
        Boolean twitterTimelineIncludeRetweets = entity.getTwitterTimelineIncludeRetweets();
        if (twitterTimelineIncludeRetweets != null) {
            stmt.bindLong(65, twitterTimelineIncludeRetweets ? 1L: 0L);
        }
 
        Integer socialTimelinePageSize = entity.getSocialTimelinePageSize();
        if (socialTimelinePageSize != null) {
            stmt.bindLong(66, socialTimelinePageSize);
        }
 
        // A Long is bound as is, with no narrowing, and read back with getLong.
        Long socialTimelineCursor = entity.getSocialTimelineCursor();
        if (socialTimelineCursor != null) {
            stmt.bindLong(67, socialTimelineCursor);
        }
 
        Long lastSocialTimelineDiscontinuity = entity.getLastSocialTimelineDiscontinuity();
        if (lastSocialTimelineDiscontinuity != null) {
            stmt.bindLong(68, lastSocialTimelineDiscontinuity);
        }
 
        Integer catchUpFrom = entity.getCatchUpFrom();
        if (catchUpFrom != null) {
            stmt.bindLong(69, catchUpFrom);
        }
 
        // Parameter 70 is the last one, so the statement binds exactly the 70 columns that
        // createTable declares.
        String caughtUpThrough = entity.getCaughtUpThrough();
        if (caughtUpThrough != null) {
            stmt.bindString(70, caughtUpThrough);
        }
    }

    /**
     * Runs the base class attach step first, then gives the entity this DAO's session, so every
     * entity that passes through here carries the same session.
     */
    protected void attachEntity(Event3 entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

    /**
     * Reads only the key column at offset, so the base class can get a row's key without building
     * a whole Event3; a NULL ID gives null rather than 0.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Event3 from one cursor row, with columns starting at offset so the entity can
     * sit after other columns in the same cursor. isNull is checked first because what getLong,
     * getInt or getShort return for NULL is implementation-defined, and null keeps unset apart
     * from 0 or false.
     */
    public Event3 readEntity(Cursor cursor, int offset) {
        // The constructor takes 70 positional arguments in ordinal order, so swapping two
        // arguments of the same type would still compile but put values in the wrong fields.
        Event3 entity = new Event3( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // tenantId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // startDate
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // endDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // venue
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // locality
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // timeZoneName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // aboutContent
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // logoUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // secondaryImageUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // hashtag
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // twitterContentUrl
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // brandingColor
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // searchKeywords
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // authentication
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // authInstructions
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // externalAuthLoginUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // externalAuthSuccessUrl
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // hasSessions
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // hasExhibitors
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // hasSpeakerArea
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // hasTwitter
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // hasConcierge
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // conciergeEmail
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // conciergeSms
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // hasAdvertising
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // adSpaceUrl
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // hasMemberCentric
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // memberCentricAppName
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // memberCentricPackageId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // memberCentricTenantCode
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // memberCentricLabel
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // memberCentricIconUrl
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // memberCentricPlayStoreUrl
            cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0, // hasBeacons
            cursor.isNull(offset + 36) ? null : cursor.getFloat(offset + 36), // venueLatitude
            cursor.isNull(offset + 37) ? null : cursor.getFloat(offset + 37), // venueLongitude
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // venueRegionRadius
            cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0, // isActive
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // lastVersion
            cursor.isNull(offset + 41) ? null : new java.util.Date(cursor.getLong(offset + 41)), // lastUpdated
            cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0, // isSelected
            cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0, // syncEnabled
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // previewCode
            cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0, // isPreview
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // defaultMap
            cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0, // hasSocial
            cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0, // socialDirectoryDefault
            cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0, // socialMessagingDefault
            cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0, // socialShowEmailDefault
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // socialDirectoryCustom1Label
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // socialDirectoryCustom2Label
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // sessionCustom1Label
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // sessionCustom2Label
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // speakerCustom1Label
            cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56), // speakerCustom2Label
            cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57), // exhibitorCustom1Label
            cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58), // exhibitorCustom2Label
            cursor.isNull(offset + 59) ? null : cursor.getShort(offset + 59) != 0, // isSelectedInApi
            cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60), // twitterTimelineType
            cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61), // twitterTimelineKeyword
            cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62), // twitterTimelineResultsType
            cursor.isNull(offset + 63) ? null : cursor.getShort(offset + 63) != 0, // twitterTimelineIncludeReplies
            cursor.isNull(offset + 64) ? null : cursor.getShort(offset + 64) != 0, // twitterTimelineIncludeRetweets
            cursor.isNull(offset + 65) ? null : cursor.getInt(offset + 65), // socialTimelinePageSize
            cursor.isNull(offset + 66) ? null : cursor.getLong(offset + 66), // socialTimelineCursor
            cursor.isNull(offset + 67) ? null : cursor.getLong(offset + 67), // lastSocialTimelineDiscontinuity
            cursor.isNull(offset + 68) ? null : cursor.getInt(offset + 68), // catchUpFrom
            cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69) // caughtUpThrough
        );
        // The entity is returned without being attached; attaching is left to the caller, as
        // attachEntity is not called here.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity from the row at offset, including the id. A
     * NULL column sets the field to null instead of keeping its old value, so afterwards the
     * entity matches the row exactly.
     */
    public void readEntity(Cursor cursor, Event3 entity, int offset) {
        // The id is overwritten as well, so reading a different row into this object changes which
        // row it refers to.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // TENANT_ID goes back through setOrganizerId, matching the getter that bindValues used.
        entity.setOrganizerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Each call builds a new Date from the stored milliseconds, so the entity never shares a
        // Date instance with another object.
        entity.setStartDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setEndDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setVenue(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // LOCALITY is restored with setRegion, mirroring getRegion in bindValues.
        entity.setRegion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimeZoneId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAboutContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLogoUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSecondaryImageUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHashtag(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTwitterContentUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // getInt narrows the stored INTEGER, which is exact for values written by bindValues from
        // an Integer.
        entity.setBrandingColor(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSearchKeywords(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAuthentication(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAuthInstructions(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExternalAuthLoginUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setExternalAuthSuccessUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // getShort then != 0 turns the stored flag into a Boolean; a stored 2, or -1, would read
        // as true just like 1.
        entity.setHasSessions(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setHasExhibitors(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setHasSpeakerArea(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setHasTwitter(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setHasConcierge(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setConciergeEmail(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setConciergeSms(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setHasAdvertising(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setAdSpaceUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setHasMemberCentric(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setMemberCentricAppName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setMemberCentricPackageId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setMemberCentricTenantCode(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setMemberCentricLabel(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setMemberCentricIconUrl(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setMemberCentricPlayStoreUrl(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setHasBeacons(cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0);
        // getFloat narrows the REAL back to float, undoing the widening done by bindDouble.
        entity.setLatitude(cursor.isNull(offset + 36) ? null : cursor.getFloat(offset + 36));
        entity.setLongitude(cursor.isNull(offset + 37) ? null : cursor.getFloat(offset + 37));
        entity.setVenueRegionRadius(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
        entity.setIsActive(cursor.isNull(offset + 39) ? null : cursor.getShort(offset + 39) != 0);
        entity.setLastVersion(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        // LAST_UPDATED is restored through setLastSyncDate as a new Date.
        entity.setLastSyncDate(cursor.isNull(offset + 41) ? null : new java.util.Date(cursor.getLong(offset + 41)));
        entity.setIsSelected(cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0);
        entity.setSyncEnabled(cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0);
        entity.setPreviewCode(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setIsPreview(cursor.isNull(offset + 45) ? null : cursor.getShort(offset + 45) != 0);
        entity.setDefaultMap(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setHasSocial(cursor.isNull(offset + 47) ? null : cursor.getShort(offset + 47) != 0);
        entity.setSocialDirectoryDefault(cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0);
        entity.setSocialMessagingDefault(cursor.isNull(offset + 49) ? null : cursor.getShort(offset + 49) != 0);
        entity.setSocialShowEmailDefault(cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0);
        entity.setSocialDirectoryCustom1Label(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setSocialDirectoryCustom2Label(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setSessionCustom1Label(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setSessionCustom2Label(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setSpeakerCustom1Label(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setSpeakerCustom2Label(cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56));
        entity.setExhibitorCustom1Label(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setExhibitorCustom2Label(cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58));
        entity.setIsSelectedInApi(cursor.isNull(offset + 59) ? null : cursor.getShort(offset + 59) != 0);
        entity.setTwitterTimelineType(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        entity.setTwitterTimelineKeyword(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
        entity.setTwitterTimelineResultsType(cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62));
        entity.setTwitterTimelineIncludeReplies(cursor.isNull(offset + 63) ? null : cursor.getShort(offset + 63) != 0);
        entity.setTwitterTimelineIncludeRetweets(cursor.isNull(offset + 64) ? null : cursor.getShort(offset + 64) != 0);
        entity.setSocialTimelinePageSize(cursor.isNull(offset + 65) ? null : cursor.getInt(offset + 65));
        // getLong reads the full 64-bit value, so large cursor values are not cut down.
        entity.setSocialTimelineCursor(cursor.isNull(offset + 66) ? null : cursor.getLong(offset + 66));
        entity.setLastSocialTimelineDiscontinuity(cursor.isNull(offset + 67) ? null : cursor.getLong(offset + 67));
        entity.setCatchUpFrom(cursor.isNull(offset + 68) ? null : cursor.getInt(offset + 68));
        // Offset plus 69 is the last column, matching the constructor form in the other readEntity
        // method.
        entity.setCaughtUpThrough(cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69));
     }
    
    /**
     * rowId is the SQLite rowid of the new row, which equals ID because ID is INTEGER PRIMARY KEY.
     * For example, inserting with id null and SQLite picking 42 sets the entity's id to 42 and
     * returns 42 as the key; with an explicit id of 7, rowId is 7 and the set keeps the same
     * value.
     */
    protected Long updateKeyAfterInsert(Event3 entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Event3 entity) {
        // A null entity gives null instead of a NullPointerException, and an entity not yet
        // inserted also gives null because its id is null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Entities of this DAO can be updated. */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates for this entity type; those updates bind
        // values through bindValues as well.
        return true;
    }

}
