/*
 * Maps Event objects to rows of the TIMELINE_POST table through greenDAO's AbstractDao. The base
 * class calls bindValues to write an entity into a prepared insert or update statement, and calls
 * readEntity and readKey to turn cursor rows back into objects. All three paths rely on one fixed
 * column order: each Properties ordinal is the cursor offset of its column and one less than the
 * statement parameter index it is bound to. The key is the text ID column, which the caller
 * supplies, so nothing is taken from the SQLite row id after an insert. Dates are stored as epoch
 * milliseconds and Boolean flags as 0 or 1, with null kept as SQL NULL.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Event;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "TIMELINE_POST".
*/
public class TimelinePostDao extends AbstractDao<Event, String> {

    /**
     * Table name constant; the DDL statements below also spell the name out literally, so a rename
     * has to change each of them as well.
     */
    public static final String TABLENAME = "TIMELINE_POST";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 15 in the same order as the CREATE TABLE columns and the
         * readEntity arguments. The fourth argument marks ID as the primary key, and the last
         * argument is the SQL column name used in queries built from these properties.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property PhotoUrl = new Property(4, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property EventItemId = new Property(5, Long.class, "eventItemId", false, "EVENT_ITEM_ID");
        public final static Property EventItemType = new Property(6, String.class, "eventItemType", false, "EVENT_ITEM_TYPE");
        public final static Property EventItemName = new Property(7, String.class, "eventItemName", false, "EVENT_ITEM_NAME");
        public final static Property PostedOn = new Property(8, Date.class, "postedOn", false, "POSTED_ON");
        public final static Property Timestamp = new Property(9, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property LatestContentOn = new Property(10, Date.class, "latestContentOn", false, "LATEST_CONTENT_ON");
        public final static Property CommentsCount = new Property(11, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property LikesCount = new Property(12, Integer.class, "likesCount", false, "LIKES_COUNT");
        public final static Property LikedByUser = new Property(13, Boolean.class, "likedByUser", false, "LIKED_BY_USER");
        public final static Property IsRemoved = new Property(14, Boolean.class, "isRemoved", false, "IS_REMOVED");
        public final static Property HasBeenReportedByUser = new Property(15, Boolean.class, "hasBeenReportedByUser", false, "HAS_BEEN_REPORTED_BY_USER");
    }


    /**
     * The config carries the table metadata and statements the base class works with, and the
     * session links this DAO to the others sharing the same database.
     */
    public TimelinePostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to every index. With ifNotExists true,
        // calling this on a database that already has the schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared NOT NULL, so every post must have its id set before it is inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINE_POST\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"CONTENT\" TEXT," + // 3: content
                "\"PHOTO_URL\" TEXT," + // 4: photoUrl
                "\"EVENT_ITEM_ID\" INTEGER," + // 5: eventItemId
                "\"EVENT_ITEM_TYPE\" TEXT," + // 6: eventItemType
                "\"EVENT_ITEM_NAME\" TEXT," + // 7: eventItemName
                "\"POSTED_ON\" INTEGER," + // 8: postedOn
                "\"TIMESTAMP\" INTEGER," + // 9: timestamp
                "\"LATEST_CONTENT_ON\" INTEGER," + // 10: latestContentOn
                "\"COMMENTS_COUNT\" INTEGER," + // 11: commentsCount
                "\"LIKES_COUNT\" INTEGER," + // 12: likesCount
                "\"LIKED_BY_USER\" INTEGER," + // 13: likedByUser
                "\"IS_REMOVED\" INTEGER," + // 14: isRemoved
                "\"HAS_BEEN_REPORTED_BY_USER\" INTEGER);"); // 15: hasBeenReportedByUser
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TIMELINE_POST_ID ON TIMELINE_POST" +
                " (\"ID\");");
        // Indexing EVENT_ID lets lookups of posts by event avoid a full table scan; TIMESTAMP and
        // LATEST_CONTENT_ON are indexed below for filtering or ordering by those columns.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_POST_EVENT_ID ON TIMELINE_POST" +
                " (\"EVENT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_POST_TIMESTAMP ON TIMELINE_POST" +
                " (\"TIMESTAMP\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_POST_LATEST_CONTENT_ON ON TIMELINE_POST" +
                " (\"LATEST_CONTENT_ON\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also drops the indexes created with it. With ifExists
        // false, a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINE_POST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // The statement is reused across entities, so clearing first makes a null field come out
        // as NULL instead of the value bound for the previous entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Parameter indexes are the property ordinal plus one. A null id leaves parameter 1
            // NULL, and the NOT NULL constraint then rejects the row.
            stmt.bindString(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(5, photoUrl);
        }
 
        Long eventItemId = entity.getEventItemId();
        if (eventItemId != null) {
            stmt.bindLong(6, eventItemId);
        }
 
        String eventItemType = entity.getEventItemType();
        if (eventItemType != null) {
            stmt.bindString(7, eventItemType);
        }
 
        String eventItemName = entity.getEventItemName();
        if (eventItemName != null) {
            stmt.bindString(8, eventItemName);
        }
 
        Date postedOn = entity.getPostedOn();
        if (postedOn != null) {
            // Stored as milliseconds since the epoch and rebuilt in readEntity with new
            // Date(long). For example, a Date 1000 ms after the epoch is stored as 1000 and read
            // back as new Date(1000).
            stmt.bindLong(9, postedOn.getTime());
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Example: timestamp has ordinal 9, so it is bound here at index 10 and read in
            // readEntity from offset + 9.
            stmt.bindLong(10, timestamp);
        }
 
        Date latestContentOn = entity.getLatestContentOn();
        if (latestContentOn != null) {
            stmt.bindLong(11, latestContentOn.getTime());
        }
 
        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            // Integer counts are widened to long for binding and read back with getInt.
            stmt.bindLong(12, commentsCount);
        }
 
        Integer likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(13, likesCount);
        }
 
        Boolean likedByUser = entity.getLikedByUser();
        if (likedByUser != null) {
            // true is stored as 1 and false as 0; readEntity treats any nonzero value as true.
            stmt.bindLong(14, likedByUser ? 1L: 0L);
        }
 
        Boolean isRemoved = entity.getIsRemoved();
        if (isRemoved != null) {
            stmt.bindLong(15, isRemoved ? 1L: 0L);
        }
 
        Boolean hasBeenReportedByUser = entity.getHasBeenReportedByUser();
        if (hasBeenReportedByUser != null) {
            stmt.bindLong(16, hasBeenReportedByUser ? 1L: 0L);
        }
    }

    /** Reads the primary key from the column at the given offset. */
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's columns, so offset + 0 points at ID.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** Builds a new entity from the columns starting at the given offset. */
    public Event readEntity(Cursor cursor, int offset) {
        // Each argument tests isNull first, so a NULL column becomes a null field rather than 0,
        // an empty string or false. The offset lets the row be read from a cursor where these
        // columns do not start at column 0. The argument order must match the Event constructor's
        // parameter order, which the compiler cannot fully check because several adjacent
        // parameters share a type.
        Event entity = new Event(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // photoUrl
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // eventItemId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // eventItemType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // eventItemName
            cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // postedOn
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // timestamp
            cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)), // latestContentOn
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // commentsCount
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // likesCount
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // likedByUser
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // isRemoved
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // hasBeenReportedByUser
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Fills an existing instance in place with the same column mapping and null handling as
        // the constructor form, so both methods must change together when a column is added.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhotoUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEventItemId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setEventItemType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEventItemName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPostedOn(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setTimestamp(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setLatestContentOn(cursor.isNull(offset + 10) ? null : new Date(cursor.getLong(offset + 10)));
        entity.setCommentsCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLikesCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLikedByUser(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setIsRemoved(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setHasBeenReportedByUser(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Event entity, long rowId) {
        // The key is the caller-supplied text id, so the SQLite row id is ignored and the entity
        // is left unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Event entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class that Event rows keyed by ID may be updated in place.
        return true;
    }
    
}
