/*
 * Creates and migrates the app's SQLite schema for the greenDAO DAOs. A new database gets every
 * table at once from DaoMaster. An older database is brought to version 18 by cumulative steps
 * that add columns and indexes, or drop whole tables and recreate them from the current DAO
 * definitions. The steps must run in ascending order, because later ALTERs assume tables and
 * columns that earlier steps left behind. If any step throws, every table is dropped and rebuilt
 * empty, so a failed upgrade costs all stored data.
 */
package com.telrerix.eventsential.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telrerix.eventsential.dao.AppointmentDao;
import com.telrerix.eventsential.dao.BeaconDao;
import com.telrerix.eventsential.dao.BeaconMessageDao;
import com.telrerix.eventsential.dao.DaoMaster;
import com.telrerix.eventsential.dao.DashboardItemDao;
import com.telrerix.eventsential.dao.EventItemLikeDao;
import com.telrerix.eventsential.dao.ExhibitorBoothDao;
import com.telrerix.eventsential.dao.ExhibitorTagDao;
import com.telrerix.eventsential.dao.ExternalIdentityProviderDao;
import com.telrerix.eventsential.dao.FavoritePersonDao;
import com.telrerix.eventsential.dao.HandoutDao;
import com.telrerix.eventsential.dao.InformationDao;
import com.telrerix.eventsential.dao.MessageDao;
import com.telrerix.eventsential.dao.MutedUserDao;
import com.telrerix.eventsential.dao.NavMenuItemDao;
import com.telrerix.eventsential.dao.SelectedTenantDao;
import com.telrerix.eventsential.dao.SessionSpeakerDao;
import com.telrerix.eventsential.dao.SessionTagDao;
import com.telrerix.eventsential.dao.SocialExternalIdentityDao;
import com.telrerix.eventsential.dao.SocialParticipationDao;
import com.telrerix.eventsential.dao.SocialProfileDao;
import com.telrerix.eventsential.dao.SpeakerTagDao;
import com.telrerix.eventsential.dao.TagDao;
import com.telrerix.eventsential.dao.TagGroupDao;
import com.telrerix.eventsential.dao.TimelineCommentDao;
import com.telrerix.eventsential.dao.TimelineLikeDao;
import com.telrerix.eventsential.dao.TimelinePostDao;
import com.telrerix.eventsential.dao.TimelineSnapshotCommentDao;
import com.telrerix.eventsential.dao.TimelineSnapshotDao;
import com.telrerix.eventsential.dao.TimelineSnapshotLikeDao;
import com.telrerix.eventsential.dao.TimelineSnapshotPostDao;
import com.telrerix.eventsential.dao.UserExternalIdentityDao;
import com.telrerix.eventsential.dao.UserProfileDao;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * A null databaseName gives an in-memory database under SQLiteOpenHelper's rules.
     */
    public DatabaseHelper(Context context, String databaseName,
                          SQLiteDatabase.CursorFactory factory) {
        // SQLiteOpenHelper compares 18 with the version stored in the file. It calls onCreate for
        // a new file and onUpgrade when the stored number is lower. Raising this number needs a
        // matching block at the end of onUpgrade and a change to the version in onCreate's log
        // text.
        super(context, databaseName, factory, 18);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DBHelper", "Creating tables for schema version 18");
        // The false flag asks for tables without an if-not-exists guard. This expects an empty
        // database: either a new file or the one left by the reset in onUpgrade's catch.
        DaoMaster.createAllTables(db, false);
    }

    // Applies every migration step from the old version up to the current
    // one in turn; if any step fails, all tables are dropped and recreated.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only oldVersion steers the steps, and newVersion appears just in this log line. The
        // blocks are independent ifs rather than else-ifs, so every block at or above the stored
        // version runs. For example, oldVersion 9 runs the nine blocks for thresholds 9 through 17
        // and skips the eight before them.
        Log.i("DBHelper", "Upgrading database schema from version " + oldVersion + " to version " + newVersion);

        try {

            // Version 1 to version 2 changes
            if (oldVersion == 1) {
                // SQLiteOpenHelper never upgrades from version 0, because a new file goes to
                // onCreate instead. That makes == 1 here equivalent to the <= tests used by the
                // later blocks.
                Log.i("DBHelper", "Applying schema changes from version 2...");

                // ADD COLUMN without a DEFAULT leaves every existing row with NULL in the new
                // column. This holds for each such ALTER below.
                db.execSQL(
                      "ALTER TABLE 'EVENT' "
                    + "ADD COLUMN 'PREVIEW_CODE' TEXT");

                // Drop-then-create discards any stored appointments and rebuilds the table from
                // the current DAO definition, not the layout at version 2. The true flag lets the
                // drop pass when the table does not exist yet.
                AppointmentDao.dropTable(db,true);
                AppointmentDao.createTable(db,true);
            }

            // Version 2 to version 3 changes
            if (oldVersion <= 2) {
                Log.i("DBHelper", "Applying schema changes from version 3...");

                // Any handouts already stored are lost here, because the table is recreated from
                // the DAO rather than altered.
                HandoutDao.dropTable(db,true);
                HandoutDao.createTable(db,true);

                db.execSQL(
                      "ALTER TABLE 'EVENT' "
                    + "ADD COLUMN 'MEMBER_CENTRIC_TENANT_CODE' TEXT");
            }

            // Version 3 to version 4 changes
            if (oldVersion <= 3) {
                Log.i("DBHelper", "Applying schema changes from version 4...");

                db.execSQL(
                      "ALTER TABLE 'SPEAKER' "
                    + "ADD COLUMN 'EVENT_ID' INTEGER");

                db.execSQL(
                      "ALTER TABLE 'SPEAKER' "
                    + "ADD COLUMN 'NAME' TEXT");

                db.execSQL(
                      "ALTER TABLE 'SPEAKER' "
                    + "ADD COLUMN 'VERSION' TEXT");

                // DEFAULT 1 fills each existing SPEAKER row with 1, so speakers stored before this
                // step read as active rather than NULL.
                db.execSQL(
                      "ALTER TABLE 'SPEAKER' "
                    + "ADD COLUMN 'IS_ACTIVE' INTEGER DEFAULT 1");

                // Clear the stored last version of every event
                db.execSQL(
                      "UPDATE 'EVENT' "
                    + "SET 'LAST_VERSION' = NULL");
            }

            // Version 4 to version 5 changes
            if (oldVersion <= 4) {
                Log.i("DBHelper", "Applying schema changes from version 5...");

                db.execSQL(
                     "ALTER TABLE 'EVENT' " +
                     "ADD COLUMN 'IS_SELECTED' INTEGER");

                db.execSQL(
                     "ALTER TABLE 'EVENT' " +
                     "ADD COLUMN 'MEMBER_CENTRIC_APP_NAME' TEXT");
            }

            // Version 5 to version 6 changes
            if (oldVersion <= 5) {
                Log.i("DBHelper", "Applying schema changes from version 6...");

                db.execSQL(
                     "ALTER TABLE 'EXHIBITOR' " +
                     "ADD COLUMN 'BOOTH_NUMBER' INTEGER");

                // The index name is fixed and the statement has no IF NOT EXISTS guard. It throws
                // if an index of that name already exists, and the catch would then reset the
                // whole database.
                db.execSQL(
                     "CREATE INDEX IDX_EXHIBITOR_BOOTH_NUMBER ON EXHIBITOR (BOOTH_NUMBER);");
            }

            // Version 6 to version 7 changes
            if (oldVersion <= 6) {
                Log.i("DBHelper", "Applying schema changes from version 7...");

                db.execSQL(
                    "ALTER TABLE 'SPEAKER' " +
                    "ADD COLUMN 'EMAIL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'SPEAKER' " +
                    "ADD COLUMN 'PHONE' TEXT");
                db.execSQL(
                    "ALTER TABLE 'SPEAKER' " +
                    "ADD COLUMN 'TWITTER' TEXT");
                db.execSQL(
                    "ALTER TABLE 'SPEAKER' " +
                    "ADD COLUMN 'WEBSITE_URL' TEXT");

                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'HAS_SPEAKER_AREA' INTEGER");

                // Recreating INFORMATION empties it. Only the table's layout carries over, taken
                // from the current DAO.
                InformationDao.dropTable(db,true);
                InformationDao.createTable(db,true);
            }

            // Version 7 to version 8 changes
            if (oldVersion <= 7) {
                Log.i("DBHelper", "Applying schema changes from version 8...");

                // Rebuild SESSION_SPEAKER with a primary key and a unique
                // session/speaker pair: create a temporary table, copy the
                // data into it, drop the old table and rename the new one.
                db.execSQL(
                    "CREATE TABLE 'SESSION_SPEAKER_TEMP' (" +
                        "'_id' INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        "'SESSION_ID' INTEGER, " +
                        "'SPEAKER_ID' INTEGER," +
                        "'SORT_ORDER' INTEGER, " +
                        "UNIQUE('SESSION_ID','SPEAKER_ID') ON CONFLICT REPLACE" +
                    ");");
                // Rows are copied without _id, so AUTOINCREMENT assigns fresh ids. Under ON
                // CONFLICT REPLACE, only one row survives per session/speaker pair: if the old
                // table held pair (5, 7) twice, the row inserted later replaces the earlier one.
                db.execSQL("INSERT INTO 'SESSION_SPEAKER_TEMP' (SESSION_ID, SPEAKER_ID, SORT_ORDER) SELECT SESSION_ID, SPEAKER_ID, SORT_ORDER FROM SESSION_SPEAKER");
                // The old table has to be gone before the rename, because SQLite refuses to rename
                // onto an existing table name. The DAO is used only for the removal; the surviving
                // layout is the hand-written one above.
                SessionSpeakerDao.dropTable(db,true);
                db.execSQL("ALTER TABLE 'SESSION_SPEAKER_TEMP' RENAME TO 'SESSION_SPEAKER'");

                db.execSQL(
                    "ALTER TABLE 'FLOORPLAN' " +
                    "ADD COLUMN 'NEED_TO_DOWNLOAD' INTEGER");
            }

            if (oldVersion <= 8) {
                // Version 8 to version 9 changes
                Log.i("DBHelper", "Applying schema changes from version 9...");

                // Stored menu items are discarded. Because the table comes from the current DAO,
                // the version 11 block skips its IS_ENTRY ALTER for installs that ran this.
                NavMenuItemDao.dropTable(db,true);
                NavMenuItemDao.createTable(db,true);
            }

            if (oldVersion <= 9) {
                // Version 9 to version 10 changes
                Log.i("DBHelper", "Applying schema changes from version 10...");

                // Add columns to support dynamic maps...
                db.execSQL(
                    "ALTER TABLE 'FLOORPLAN' " +
                    "ADD COLUMN 'MAP_ID' TEXT");
                db.execSQL(
                    "ALTER TABLE 'FLOORPLAN' " +
                    "ADD COLUMN 'DYNAMIC_MAP_PROVIDER' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'DEFAULT_MAP' TEXT");
                // Existing events get 1 in CATCH_UP_FROM, while the other columns added here read
                // NULL.
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'CATCH_UP_FROM' INTEGER DEFAULT 1");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'CAUGHT_UP_THROUGH' TEXT");

                // Booth rows are discarded, and the table is rebuilt from the current DAO.
                ExhibitorBoothDao.dropTable(db,true);
                ExhibitorBoothDao.createTable(db,true);
            }

            if (oldVersion <= 10) {
                // Version 10 to version 11 changes
                Log.i("DBHelper", "Applying schema changes from version 11...");

                // The version 9 step rebuilt NAV_MENU_ITEM with IS_ENTRY for older installs.
                if (oldVersion >= 9) {
                    // This ALTER runs only when oldVersion is 9 or 10. An install at 8 rebuilt
                    // NAV_MENU_ITEM in the version 9 block earlier in this same call and skips it.
                    db.execSQL(
                        "ALTER TABLE 'NAV_MENU_ITEM' " +
                        "ADD COLUMN 'IS_ENTRY' INTEGER DEFAULT 0");
                }

                // Add tag-related tables...
                TagGroupDao.dropTable(db,true);
                // Dropping each tag table before creating it means any table already present is
                // replaced by the current DAO layout. That is why the version 15 block adds
                // SORT_LABEL to TAG only when oldVersion is 11 or more.
                TagGroupDao.createTable(db,true);
                TagDao.dropTable(db,true);
                TagDao.createTable(db,true);
                SessionTagDao.dropTable(db,true);
                SessionTagDao.createTable(db,true);
                ExhibitorTagDao.dropTable(db,true);
                ExhibitorTagDao.createTable(db,true);
                SpeakerTagDao.dropTable(db,true);
                SpeakerTagDao.createTable(db,true);
            }

            if (oldVersion <= 11) {
                // Version 11 to version 12 changes
                Log.i("DBHelper", "Applying schema changes from version 12...");

                // Add beacon-related tables and columns
                BeaconDao.dropTable(db,true);
                // Beacon data is discarded the same way, with both tables rebuilt empty from the
                // DAOs.
                BeaconDao.createTable(db,true);
                BeaconMessageDao.dropTable(db,true);
                BeaconMessageDao.createTable(db,true);
                // With DEFAULT 0, every existing event reads as having no beacons until new data
                // overwrites the value.
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'HAS_BEACONS' INTEGER DEFAULT 0");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'VENUE_LATITUDE' INTEGER");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'VENUE_LONGITUDE' INTEGER");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'VENUE_REGION_RADIUS' INTEGER");

                // Existing alerts get IS_ACTIVE = 1, so they stay visible to anything that filters
                // on this flag.
                db.execSQL(
                    "ALTER TABLE 'ALERT' " +
                    "ADD COLUMN 'IS_ACTIVE' INTEGER DEFAULT 1");
            }

            if (oldVersion <= 12) {
                // Version 12 to version 13 changes
                Log.i("DBHelper", "Applying schema changes from version 13...");

                // Add external authentication-related columns
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'AUTHENTICATION' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'AUTH_INSTRUCTIONS' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'EXTERNAL_AUTH_LOGIN_URL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'EXTERNAL_AUTH_SUCCESS_URL' TEXT");
            }

            if (oldVersion <= 13) {
                // Version 13 to version 14 changes
                Log.i("DBHelper", "Applying schema changes from version 14...");

                // Add icon and search keyword columns
                db.execSQL(
                    "ALTER TABLE 'TENANT' " +
                    "ADD COLUMN 'ICON_URL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'TENANT' " +
                    "ADD COLUMN 'SEARCH_KEYWORDS' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SEARCH_KEYWORDS' TEXT");
            }

            if (oldVersion <= 14) {
                // Version 14 to version 15 changes
                Log.i("DBHelper", "Applying schema changes from version 15...");

                // Add columns for preview access
                db.execSQL(
                    "ALTER TABLE 'TENANT' " +
                    "ADD COLUMN 'IS_PREVIEW' INTEGER DEFAULT 0");

                // Add columns for social networking features
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'HAS_SOCIAL' INTEGER DEFAULT 0");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SOCIAL_DIRECTORY_DEFAULT' INTEGER DEFAULT 0");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SOCIAL_MESSAGING_DEFAULT' INTEGER DEFAULT 0");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SOCIAL_DIRECTORY_CUSTOM1_LABEL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SOCIAL_DIRECTORY_CUSTOM2_LABEL' TEXT");

                // Add columns for Twitter timeline
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'IS_SELECTED_IN_API' INTEGER DEFAULT 0");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'TWITTER_TIMELINE_TYPE' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'TWITTER_TIMELINE_KEYWORD' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'TWITTER_TIMELINE_RESULTS_TYPE' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'TWITTER_TIMELINE_INCLUDE_REPLIES' INTEGER");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'TWITTER_TIMELINE_INCLUDE_RETWEETS' INTEGER");

                // Add an indexed sort label column to tags; the version 11 step created TAG
                // with it for older installs.
                if (oldVersion >= 11) {
                    // This ALTER runs only when oldVersion is 11 to 14. An install at 10 created
                    // TAG in the version 11 block within this same upgrade.
                    db.execSQL(
                        "ALTER TABLE 'TAG' " +
                        "ADD COLUMN 'SORT_LABEL' TEXT");
                    // The index names the column added just above, so it has to follow that ALTER.
                    db.execSQL(
                        "CREATE INDEX IDX_TAG_SORT_LABEL ON TAG (SORT_LABEL);");
                }

                // Add tables for social networking features
                UserProfileDao.dropTable(db, true);
                // Each social table is dropped and recreated empty from the current DAO. The true
                // flag tolerates installs where a table never existed.
                UserProfileDao.createTable(db,true);
                SocialProfileDao.dropTable(db,true);
                SocialProfileDao.createTable(db,true);
                ExternalIdentityProviderDao.dropTable(db, true);
                ExternalIdentityProviderDao.createTable(db, true);
                UserExternalIdentityDao.dropTable(db, true);
                UserExternalIdentityDao.createTable(db, true);
                SocialExternalIdentityDao.dropTable(db, true);
                SocialExternalIdentityDao.createTable(db, true);
                SocialParticipationDao.dropTable(db,true);
                SocialParticipationDao.createTable(db,true);
                MutedUserDao.dropTable(db,true);
                MutedUserDao.createTable(db,true);
                FavoritePersonDao.dropTable(db,true);
                FavoritePersonDao.createTable(db,true);
                SelectedTenantDao.dropTable(db,true);
                SelectedTenantDao.createTable(db,true);
                TimelinePostDao.dropTable(db,true);
                TimelinePostDao.createTable(db,true);
                TimelineCommentDao.dropTable(db,true);
                TimelineCommentDao.createTable(db,true);
                TimelineLikeDao.dropTable(db,true);
                TimelineLikeDao.createTable(db,true);
                EventItemLikeDao.dropTable(db,true);
                EventItemLikeDao.createTable(db, true);
                MessageDao.dropTable(db, true);
                MessageDao.createTable(db, true);
            }

            if (oldVersion <= 15) {
                // Version 15 to version 16 changes
                Log.i("DBHelper", "Applying schema changes from version 16...");

                // Add columns for preview access
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'IS_PREVIEW' INTEGER");
            }

            if (oldVersion <= 16) {
                // Version 16 to version 17 changes
                Log.i("DBHelper", "Applying schema changes from version 17...");

                // Social tables that already existed before this upgrade
                // get the new columns, and their e-mail addresses are
                // lower-cased.
                if (oldVersion >= 15) {
                    // This runs only for oldVersion 15 or 16. An install at 14 or lower created
                    // these tables in the version 15 block earlier in this call, so they hold no
                    // rows to lower-case.
                    db.execSQL(
                        "ALTER TABLE 'TIMELINE_POST' " +
                        "ADD COLUMN 'IS_REMOVED' INTEGER DEFAULT 0");
                    db.execSQL(
                        "ALTER TABLE 'TIMELINE_COMMENT' " +
                        "ADD COLUMN 'IS_REMOVED' INTEGER DEFAULT 0");
                    db.execSQL(
                        "ALTER TABLE 'SOCIAL_PROFILE' " +
                        "ADD COLUMN 'HIDE_EMAIL' INTEGER DEFAULT 1");
                    db.execSQL(
                        "ALTER TABLE 'SOCIAL_PARTICIPATION' " +
                        "ADD COLUMN 'SHOW_EMAIL' INTEGER DEFAULT 0");
                    // LOWER keeps NULL addresses NULL and turns mixed-case values into lower case.
                    // Any comparison against these columns should then use lower-case input.
                    db.execSQL(
                        "UPDATE SOCIAL_PROFILE SET EMAIL_ADDRESS = LOWER(EMAIL_ADDRESS)");
                    db.execSQL(
                        "UPDATE USER_PROFILE SET EMAIL_ADDRESS = LOWER(EMAIL_ADDRESS)");
                    db.execSQL(
                        "UPDATE FAVORITE_PERSON SET EMAIL_ADDRESS = LOWER(EMAIL_ADDRESS)");
                }

                // Add a default for the show-email setting
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SOCIAL_SHOW_EMAIL_DEFAULT' INTEGER DEFAULT 0");

                // Stored dashboard items are discarded, and the table is rebuilt from the current
                // DAO.
                DashboardItemDao.dropTable(db,true);
                DashboardItemDao.createTable(db,true);
            }

            // This is the last step. A version 19 change would go in a new block after it,
            // alongside raising the constructor's version.
            if (oldVersion <= 17) {
                // Version 17 to version 18 changes
                Log.i("DBHelper", "Applying schema changes from version 18...");

                // Add event columns for session, speaker and exhibitor fields
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SESSION_CUSTOM1_LABEL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SESSION_CUSTOM2_LABEL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SPEAKER_CUSTOM1_LABEL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SPEAKER_CUSTOM2_LABEL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'EXHIBITOR_CUSTOM1_LABEL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'EXHIBITOR_CUSTOM2_LABEL' TEXT");

                // Add new session, speaker and exhibitor columns
                db.execSQL(
                    "ALTER TABLE 'SESSION' " +
                    "ADD COLUMN 'CUSTOM1' TEXT");
                db.execSQL(
                    "ALTER TABLE 'SESSION' " +
                    "ADD COLUMN 'CUSTOM2' TEXT");

                db.execSQL(
                    "ALTER TABLE 'SPEAKER' " +
                    "ADD COLUMN 'CUSTOM1' TEXT");
                db.execSQL(
                    "ALTER TABLE 'SPEAKER' " +
                    "ADD COLUMN 'CUSTOM2' TEXT");

                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'CUSTOM1' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'CUSTOM2' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'ADDRESS' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'FAX' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'FACEBOOK_URL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'LINKEDIN_URL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'TWITTER_URL' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'YOUTUBE_URL' TEXT");

                // Add columns so we can associate handouts with other objects
                db.execSQL(
                    "ALTER TABLE 'HANDOUT' " +
                    "ADD COLUMN 'EXHIBITOR_ID' INTEGER");
                db.execSQL(
                    "ALTER TABLE 'HANDOUT' " +
                    "ADD COLUMN 'SPEAKER_ID' INTEGER");
                // The two indexes must come after the HANDOUT ALTERs above, because they name the
                // new columns.
                db.execSQL(
                    "CREATE INDEX IDX_HANDOUT_EXHIBITOR_ID ON HANDOUT (EXHIBITOR_ID);");
                db.execSQL(
                    "CREATE INDEX IDX_HANDOUT_SPEAKER_ID ON HANDOUT (SPEAKER_ID);");

                // Add exhibitor notes
                db.execSQL(
                    "ALTER TABLE 'EXHIBITOR' " +
                    "ADD COLUMN 'NOTES' TEXT");

                // Support pagination
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SOCIAL_TIMELINE_PAGE_SIZE' INTEGER DEFAULT 0");
                // Unlike SOCIAL_TIMELINE_PAGE_SIZE, the cursor and discontinuity columns have no
                // DEFAULT and start as NULL on existing events.
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'SOCIAL_TIMELINE_CURSOR' TEXT");
                db.execSQL(
                    "ALTER TABLE 'EVENT' " +
                    "ADD COLUMN 'LAST_SOCIAL_TIMELINE_DISCONTINUITY' INTEGER");

                // Recreate the timeline and timeline snapshot tables
                TimelinePostDao.dropTable(db, true);
                // All stored posts, comments, likes and snapshots are discarded. This includes
                // tables the version 15 block created, or the version 17 block altered, earlier in
                // the same call.
                TimelinePostDao.createTable(db,true);
                TimelineCommentDao.dropTable(db, true);
                TimelineCommentDao.createTable(db,true);
                TimelineLikeDao.dropTable(db, true);
                TimelineLikeDao.createTable(db,true);
                TimelineSnapshotDao.dropTable(db, true);
                TimelineSnapshotDao.createTable(db,true);
                TimelineSnapshotPostDao.dropTable(db, true);
                TimelineSnapshotPostDao.createTable(db,true);
                TimelineSnapshotCommentDao.dropTable(db, true);
                TimelineSnapshotCommentDao.createTable(db,true);
                TimelineSnapshotLikeDao.dropTable(db, true);
                TimelineSnapshotLikeDao.createTable(db,true);
            }


            // This is reached only if every block that applied ran without throwing.
            Log.i("DBHelper", "Schema upgrade completed successfully!");

        }
        catch (Exception ex) {

            // Log the exception, then drop all tables and start from
            // scratch.
            Log.e("DBHelper", "Exception caught while attempting to perform schema upgrade: " + ex.getMessage());
            // A null message would show as "null" in the log line above, so the stack trace is
            // printed to give the failure some detail.
            if (ex.getMessage() == null) {
                ex.printStackTrace();
            }

            // Changes from blocks that ran before the failure are not undone one by one. The drop
            // below replaces them along with every stored row.
            Log.w("DBHelper", "Resetting database schema (dropping all tables)...");

            // SQLiteOpenHelper runs onUpgrade inside a transaction that commits when the method
            // returns normally. Because the exception is caught, this reset is what gets
            // committed.
            DaoMaster.dropAllTables(db,true);
            // This rebuilds every table at version 18. SQLiteOpenHelper then records the new
            // version, so the failed upgrade is not attempted again.
            onCreate(db);
        }
    }
}
