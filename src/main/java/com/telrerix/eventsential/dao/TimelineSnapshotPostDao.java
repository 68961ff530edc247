/*
 * Maps Event2 objects to rows of TIMELINE_SNAPSHOT_POST through greenDAO's AbstractDao with a Void
 * key type, so the DAO has no usable primary key. createTable builds a 16-column table and four
 * indexes, one of them unique over snapshot id and post id. bindValues writes positions 1 to 16,
 * and the readEntity methods read offset to offset + 15 in the same order. readKey, getKey and
 * updateKeyAfterInsert return null, and updateInTx sends updates through insertOrReplaceInTx, so
 * the unique pair rather than a key decides which stored row an entity replaces.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Event2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "TIMELINE_SNAPSHOT_POST".
*/
public class TimelineSnapshotPostDao extends AbstractDao<Event2, Void> {

    public static final String TABLENAME = "TIMELINE_SNAPSHOT_POST";

    /**
     * Properties of entity Event2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * No property passes true for the primary-key flag, which matches the table having no key
         * column.
         */
        public final static Property SnapshotId = new Property(0, Long.class, "snapshotId", false, "SNAPSHOT_ID");
        public final static Property PostId = new Property(1, String.class, "postId", false, "POST_ID");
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
    };


    public TimelineSnapshotPostDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, this prefix also makes each of the four CREATE INDEX statements skip an index
        // that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared primary key; rows are identified by snapshot and post id.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINE_SNAPSHOT_POST\" (" + //
                "\"SNAPSHOT_ID\" INTEGER," + // 0: snapshotId
                "\"POST_ID\" TEXT," + // 1: postId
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
        // These three single-column indexes are not unique. They only speed lookups and ordering;
        // uniqueness comes from the composite index further down.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_POST_SNAPSHOT_ID ON TIMELINE_SNAPSHOT_POST" +
                " (\"SNAPSHOT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_POST_POST_ID ON TIMELINE_SNAPSHOT_POST" +
                " (\"POST_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_POST_TIMESTAMP ON TIMELINE_SNAPSHOT_POST" +
                " (\"TIMESTAMP\");");
        // One row per post within a snapshot. The table has no key, so insertOrReplace of a
        // changed row replaces the stored one through this index.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_POST_SNAPSHOT_ID_POST_ID ON TIMELINE_SNAPSHOT_POST" +
                " (\"SNAPSHOT_ID\",\"POST_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes a table's indexes along with the table, so a later createTable can
        // recreate all four without a name clash.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINE_SNAPSHOT_POST\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event2 entity) {
        // Sixteen positions are bound, and any null field is skipped. Clearing first makes each
        // skipped position NULL instead of a value from an earlier entity.
        stmt.clearBindings();
 
        Long snapshotId = entity.getSnapshotId();
        if (snapshotId != null) {
            // A null snapshot or post id binds NULL. SQLite treats NULLs in a unique index as
            // distinct, so such rows never match an existing one and each insertOrReplace adds a
            // new row.
            stmt.bindLong(1, snapshotId);
        }
 
        String postId = entity.getPostId();
        if (postId != null) {
            stmt.bindString(2, postId);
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
            // Both Date columns are stored as epoch milliseconds. For example, a postedOn of 5000
            // ms is stored as 5000 and read back as new Date(5000).
            stmt.bindLong(9, postedOn.getTime());
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // TIMESTAMP is a Long bound as it is, not converted like the Date columns, so it reads
            // back as the same number.
            stmt.bindLong(10, timestamp);
        }
 
        Date latestContentOn = entity.getLatestContentOn();
        if (latestContentOn != null) {
            stmt.bindLong(11, latestContentOn.getTime());
        }
 
        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            // Counts are widened to long for binding and read back with getInt. For example, 42 is
            // stored as 42 and returned as Integer 42.
            stmt.bindLong(12, commentsCount);
        }
 
        Integer likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(13, likesCount);
        }
 
        Boolean likedByUser = entity.getLikedByUser();
        if (likedByUser != null) {
            // Stored as 1 or 0. readEntity treats any nonzero value as true.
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

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, the key is null whatever the row holds.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Event2 readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row, reading column i at offset + i following the
        // Properties ordinals.
        Event2 entity = new Event2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // snapshotId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // postId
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
    public void readEntity(Cursor cursor, Event2 entity, int offset) {
        // Overwrites all sixteen fields of the given entity, setting null wherever the column is
        // NULL.
        entity.setSnapshotId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPostId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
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
    protected Void updateKeyAfterInsert(Event2 entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Event2 entity) {
        // Returns null for every entity, and for a null one, since no column serves as a key.
        return null;
    }

    /**
     * The table has no key column for an update statement to match: a row is identified by its
     * snapshot and post id, so an updated row replaces the stored one through their unique index.
     */
    @Override
    public void updateInTx(Iterable<Event2> entities) {
        // For example, an entity with snapshot id 3 and post id "p" replaces the stored (3, "p")
        // row, while one whose pair is not stored yet is inserted as a new row. All of this
        // happens in one transaction.
        insertOrReplaceInTx(entities);
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
