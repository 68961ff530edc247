/*
 * Maps Session2 objects to rows of the SQLite SESSION table through greenDAO's AbstractDao, using
 * the Long in the ID column as the key. createTable and dropTable manage the table and its three
 * indexes. On writes, bindValues copies each field into a reused statement; on reads, the two
 * readEntity methods turn a cursor row back into an entity. Both directions depend on one shared
 * column order, set by Properties. loadByEventId builds a cached query the first time it runs and
 * reuses it to list the sessions of one event.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Session2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * The DAO for Session2, whose primary key is a Long.
 */
public class SessionDao extends AbstractDao<Session2, Long> {

    public static final String TABLENAME = "SESSION";

    /**
     * Each Property ordinal equals the column's position in createTable and its cursor offset in
     * readEntity, and is one less than its bind index in bindValues. A change to a column must be
     * made in all four places.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property AboutContent = new Property(3, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property Location = new Property(4, String.class, "location", false, "LOCATION");
        public final static Property Hashtag = new Property(5, String.class, "hashtag", false, "HASHTAG");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        public final static Property StartTime = new Property(7, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(8, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property Custom1 = new Property(9, String.class, "custom1", false, "CUSTOM1");
        public final static Property Custom2 = new Property(10, String.class, "custom2", false, "CUSTOM2");
        public final static Property AssetCount = new Property(11, Integer.class, "assetCount", false, "ASSET_COUNT");
        public final static Property SpeakerNames = new Property(12, String.class, "speakerNames", false, "SPEAKER_NAMES");
        public final static Property Notes = new Property(13, String.class, "notes", false, "NOTES");
        public final static Property IsActive = new Property(14, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property InterestLevel = new Property(15, Integer.class, "interestLevel", false, "INTEREST_LEVEL");
        public final static Property LastModified = new Property(16, java.util.Date.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property IsModified = new Property(17, Boolean.class, "isModified", false, "IS_MODIFIED");
    }

    /**
     * Kept so that attachEntity can hand the session to each entity it loads.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by loadByEventId and shared by all callers, so access to it is guarded by the
     * DAO's monitor.
     */
    private Query<Session2> eventSessionsQuery;

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and on every index, so a call with ifNotExists true
        // can be repeated without error. With false, a second call fails because the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is SQLite's rowid and receives a
        // value when inserted as NULL. Dates are stored as INTEGER milliseconds and booleans as
        // INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"NAME\" TEXT," + // 2: name
                "\"ABOUT_CONTENT\" TEXT," + // 3: aboutContent
                "\"LOCATION\" TEXT," + // 4: location
                "\"HASHTAG\" TEXT," + // 5: hashtag
                "\"VERSION\" TEXT," + // 6: version
                "\"START_TIME\" INTEGER," + // 7: startTime
                "\"END_TIME\" INTEGER," + // 8: endTime
                "\"CUSTOM1\" TEXT," + // 9: custom1
                "\"CUSTOM2\" TEXT," + // 10: custom2
                "\"ASSET_COUNT\" INTEGER," + // 11: assetCount
                "\"SPEAKER_NAMES\" TEXT," + // 12: speakerNames
                "\"NOTES\" TEXT," + // 13: notes
                "\"IS_ACTIVE\" INTEGER," +
                "\"INTEREST_LEVEL\" INTEGER," +
                "\"LAST_MODIFIED\" INTEGER," +
                "\"IS_MODIFIED\" INTEGER);");
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SESSION_EVENT_ID ON SESSION" +
                " (\"EVENT_ID\");");
        // Together with the EVENT_ID index above, these indexes cover the columns that
        // loadByEventId filters and sorts on.
        db.execSQL("CREATE INDEX " + constraint + "IDX_SESSION_NAME ON SESSION" +
                " (\"NAME\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_SESSION_START_TIME ON SESSION" +
                " (\"START_TIME\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes along with the table, so the three indexes need no
        // separate statements.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Session2 entity) {
        // The statement may be reused for many entities. Without clearing it, a null field would
        // keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id is left unbound and so stored as NULL, which lets SQLite assign the rowid that
        // updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(4, aboutContent);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(5, location);
        }
 
        String hashtag = entity.getHashtag();
        if (hashtag != null) {
            stmt.bindString(6, hashtag);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            // Stored as epoch milliseconds; for example, new Date(1500) is written as 1500, and
            // readEntity rebuilds it with new Date(1500).
            stmt.bindLong(8, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(9, endTime.getTime());
        }
 
        String custom1 = entity.getCustom1();
        if (custom1 != null) {
            stmt.bindString(10, custom1);
        }
 
        String custom2 = entity.getCustom2();
        if (custom2 != null) {
            stmt.bindString(11, custom2);
        }
 
        Integer assetCount = entity.getAssetCount();
        if (assetCount != null) {
            // The Integer is widened to long for binding, and readEntity reads it back with
            // getInt.
            stmt.bindLong(12, assetCount);
        }
 
        String speakerNames = entity.getSpeakerNames();
        if (speakerNames != null) {
            stmt.bindString(13, speakerNames);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(14, notes);
        }

        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // true is written as 1 and false as 0. On reading, getShort != 0 treats any nonzero
            // value as true.
            stmt.bindLong(15, isActive ? 1:0);
        }

        Integer interestLevel = entity.getInterestLevel();
        if (interestLevel != null) {
            stmt.bindLong(16, interestLevel);
        }

        java.util.Date lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(17, lastModified.getTime());
        }

        Boolean isModified = entity.getIsModified();
        if (isModified != null) {
            stmt.bindLong(18, isModified ? 1:0);
        }
    }

    /** Attaches the DAO session to the entity. */
    @Override
    protected void attachEntity(Session2 entity) {
        super.attachEntity(entity);
        // Called after the base step so that the entity can later reach other DAOs through the
        // session.
        entity.attachDao(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Session2 readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong or getInt would return 0 for
        // NULL and lose the difference. With offset 5, id comes from column 5 and isModified from
        // column 22.
        Session2 entity = new Session2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // aboutContent
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // location
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hashtag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // version
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // startTime
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // endTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // custom1
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // custom2
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // assetCount
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // speakerNames
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // notes
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isActive
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // interestLevel
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // lastModified
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0 // isModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Session2 entity, int offset) {
        // Refills an existing instance in place with the same column mapping as the constructor
        // form above, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAboutContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHashtag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setEndTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setCustom1(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCustom2(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAssetCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSpeakerNames(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setNotes(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsActive(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setInterestLevel(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setLastModified(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setIsModified(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Session2 entity, long rowId) {
        // Writes the rowid that SQLite assigned back into the entity, so that later updates and
        // deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Session2 entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated in place.
        return true;
    }
    
    /** Loads the sessions of an event, ordered by start time and name. */
    public List<Session2> loadByEventId(Long eventId) {
        // The lock makes sure the shared query is built only once, even if two threads make their
        // first call at the same moment.
        synchronized (this) {
            if (eventSessionsQuery == null) {
                QueryBuilder<Session2> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; each call fills in the real event id.
                queryBuilder.where(Properties.EventId.eq(null));
                // Sorts by start time and breaks ties by name. T is the alias greenDAO gives this
                // table in the SQL it generates.
                queryBuilder.orderRaw("T.'START_TIME' ASC,T.'NAME' ASC");
                eventSessionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so the setParameter call
        // below does not disturb callers on other threads.
        Query<Session2> query = eventSessionsQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
