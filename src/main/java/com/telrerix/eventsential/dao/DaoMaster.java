/*
 * Sets up the greenDAO schema, version 18, over an Android SQLite database. Static helpers create
 * or drop all 39 tables by calling each DAO's own createTable or dropTable. The constructor
 * registers the same 39 DAO classes, so the base master holds one config per DAO, and newSession
 * hands that config map to a new DaoSession. The nested OpenHelper ties table creation to
 * SQLiteOpenHelper's lifecycle, and DevOpenHelper answers a version change by dropping and
 * rebuilding everything. The order is: make a master from an open database, then take sessions
 * from it.
 */
package com.telrerix.eventsential.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Goes both to the base master and to SQLiteOpenHelper. SQLiteOpenHelper compares it with the
     * version stored in the database file, so raising it (say from 18 to 19) sends an existing
     * database through onUpgrade, which in DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 18;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, each CREATE TABLE, and any index a DAO adds (as DashboardItemDao
        // does for EVENT_ID), throws if that object already exists, and the tables created before
        // the failure stay in place. A new DAO needs a line here, in dropAllTables and in the
        // constructor, or its table or config will be absent.
        TenantDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        AppointmentDao.createTable(db, ifNotExists);
        ExhibitorDao.createTable(db, ifNotExists);
        SpeakerDao.createTable(db, ifNotExists);
        SessionSpeakerDao.createTable(db, ifNotExists);
        AlertDao.createTable(db, ifNotExists);
        BeaconDao.createTable(db, ifNotExists);
        BeaconMessageDao.createTable(db, ifNotExists);
        HandoutDao.createTable(db, ifNotExists);
        FloorplanDao.createTable(db, ifNotExists);
        InformationDao.createTable(db, ifNotExists);
        NavMenuItemDao.createTable(db, ifNotExists);
        ExhibitorBoothDao.createTable(db, ifNotExists);
        TagGroupDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        SessionTagDao.createTable(db, ifNotExists);
        ExhibitorTagDao.createTable(db, ifNotExists);
        SpeakerTagDao.createTable(db, ifNotExists);
        UserProfileDao.createTable(db, ifNotExists);
        SocialProfileDao.createTable(db, ifNotExists);
        ExternalIdentityProviderDao.createTable(db, ifNotExists);
        UserExternalIdentityDao.createTable(db, ifNotExists);
        SocialExternalIdentityDao.createTable(db, ifNotExists);
        SocialParticipationDao.createTable(db, ifNotExists);
        MutedUserDao.createTable(db, ifNotExists);
        FavoritePersonDao.createTable(db, ifNotExists);
        SelectedTenantDao.createTable(db, ifNotExists);
        TimelinePostDao.createTable(db, ifNotExists);
        TimelineCommentDao.createTable(db, ifNotExists);
        TimelineLikeDao.createTable(db, ifNotExists);
        TimelineSnapshotDao.createTable(db, ifNotExists);
        TimelineSnapshotPostDao.createTable(db, ifNotExists);
        TimelineSnapshotCommentDao.createTable(db, ifNotExists);
        TimelineSnapshotLikeDao.createTable(db, ifNotExists);
        EventItemLikeDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        DashboardItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Mirrors createAllTables table for table. With ifExists true a missing table is skipped
        // instead of throwing. SQLite drops a table's indexes along with the table, so no separate
        // index drops are needed.
        TenantDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        AppointmentDao.dropTable(db, ifExists);
        ExhibitorDao.dropTable(db, ifExists);
        SpeakerDao.dropTable(db, ifExists);
        SessionSpeakerDao.dropTable(db, ifExists);
        AlertDao.dropTable(db, ifExists);
        BeaconDao.dropTable(db, ifExists);
        BeaconMessageDao.dropTable(db, ifExists);
        HandoutDao.dropTable(db, ifExists);
        FloorplanDao.dropTable(db, ifExists);
        InformationDao.dropTable(db, ifExists);
        NavMenuItemDao.dropTable(db, ifExists);
        ExhibitorBoothDao.dropTable(db, ifExists);
        TagGroupDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        SessionTagDao.dropTable(db, ifExists);
        ExhibitorTagDao.dropTable(db, ifExists);
        SpeakerTagDao.dropTable(db, ifExists);
        UserProfileDao.dropTable(db, ifExists);
        SocialProfileDao.dropTable(db, ifExists);
        ExternalIdentityProviderDao.dropTable(db, ifExists);
        UserExternalIdentityDao.dropTable(db, ifExists);
        SocialExternalIdentityDao.dropTable(db, ifExists);
        SocialParticipationDao.dropTable(db, ifExists);
        MutedUserDao.dropTable(db, ifExists);
        FavoritePersonDao.dropTable(db, ifExists);
        SelectedTenantDao.dropTable(db, ifExists);
        TimelinePostDao.dropTable(db, ifExists);
        TimelineCommentDao.dropTable(db, ifExists);
        TimelineLikeDao.dropTable(db, ifExists);
        TimelineSnapshotDao.dropTable(db, ifExists);
        TimelineSnapshotPostDao.dropTable(db, ifExists);
        TimelineSnapshotCommentDao.dropTable(db, ifExists);
        TimelineSnapshotLikeDao.dropTable(db, ifExists);
        EventItemLikeDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        DashboardItemDao.dropTable(db, ifExists);
    }

    /** Registers every DAO class with this master. */
    public DaoMaster(SQLiteDatabase db) {
        // The base class keeps db and the version. Each registerDaoClass builds a DaoConfig for
        // one DAO class and stores it in daoConfigMap, which newSession passes on. DaoSession's
        // constructor looks up all 39 of these classes, so a DAO left out here makes session
        // creation fail.
        super(db, SCHEMA_VERSION);
        registerDaoClass(TenantDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(AppointmentDao.class);
        registerDaoClass(ExhibitorDao.class);
        registerDaoClass(SpeakerDao.class);
        registerDaoClass(SessionSpeakerDao.class);
        registerDaoClass(AlertDao.class);
        registerDaoClass(BeaconDao.class);
        registerDaoClass(BeaconMessageDao.class);
        registerDaoClass(HandoutDao.class);
        registerDaoClass(FloorplanDao.class);
        registerDaoClass(InformationDao.class);
        registerDaoClass(NavMenuItemDao.class);
        registerDaoClass(ExhibitorBoothDao.class);
        registerDaoClass(TagGroupDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(SessionTagDao.class);
        registerDaoClass(ExhibitorTagDao.class);
        registerDaoClass(SpeakerTagDao.class);
        registerDaoClass(UserProfileDao.class);
        registerDaoClass(SocialProfileDao.class);
        registerDaoClass(ExternalIdentityProviderDao.class);
        registerDaoClass(UserExternalIdentityDao.class);
        registerDaoClass(SocialExternalIdentityDao.class);
        registerDaoClass(SocialParticipationDao.class);
        registerDaoClass(MutedUserDao.class);
        registerDaoClass(FavoritePersonDao.class);
        registerDaoClass(SelectedTenantDao.class);
        registerDaoClass(TimelinePostDao.class);
        registerDaoClass(TimelineCommentDao.class);
        registerDaoClass(TimelineLikeDao.class);
        registerDaoClass(TimelineSnapshotDao.class);
        registerDaoClass(TimelineSnapshotPostDao.class);
        registerDaoClass(TimelineSnapshotCommentDao.class);
        registerDaoClass(TimelineSnapshotLikeDao.class);
        registerDaoClass(EventItemLikeDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(DashboardItemDao.class);
    }
    
    public DaoSession newSession() {
        // Uses a Session identity scope: within the returned session, loading the same key twice
        // gives the same object instance. Each call builds a fresh session with its own caches
        // over the same database.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Same as newSession(), but the caller chooses the identity scope type that every DAO in the
     * session gets.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Left abstract because it implements only onCreate; a subclass must supply SQLiteOpenHelper's
     * abstract onUpgrade, as DevOpenHelper does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        protected OpenHelper() {
            // SCHEMA_VERSION is what SQLiteOpenHelper checks when the database is opened: onCreate
            // runs for a database with no version yet, and onUpgrade runs for one with a lower
            // version.
            super(null, null, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing ifNotExists false is sound here because SQLiteOpenHelper calls onCreate only
            // for a database with no version, where no table exists yet. DevOpenHelper also calls
            // it right after dropping every table.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // For example, a device holding version 17 opened by this code gets onUpgrade(db, 17,
            // 18). Every table is dropped with IF EXISTS, so a table absent from the old schema
            // doesn't throw, and onCreate then rebuilds all 39 tables empty. Every stored row is
            // lost.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
