/*
 * Maps Sponsor objects to rows of TIMELINE_SNAPSHOT_COMMENT, a table with no primary key, through
 * greenDAO's AbstractDao. bindValues writes the eight fields into statement parameters 1 to 8, and
 * readEntity reads them back from cursor offsets 0 to 7, in the order given by the Properties
 * ordinals. Because the key type is Void, readKey, getKey and updateKeyAfterInsert all return
 * null, so rows are found by queries on their columns rather than by key. A unique index on the
 * pair of snapshot id and comment id keeps the same comment from being stored twice for one
 * snapshot.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Sponsor;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "TIMELINE_SNAPSHOT_COMMENT".
*/
public class TimelineSnapshotCommentDao extends AbstractDao<Sponsor, Void> {

    public static final String TABLENAME = "TIMELINE_SNAPSHOT_COMMENT";

    /**
     * Properties of entity Sponsor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 follow the CREATE TABLE column order. Every fourth argument is false
         * because no column here is a primary key.
         */
        public final static Property SnapshotId = new Property(0, Long.class, "snapshotId", false, "SNAPSHOT_ID");
        public final static Property SnapshotPostId = new Property(1, String.class, "snapshotPostId", false, "SNAPSHOT_POST_ID");
        public final static Property CommentId = new Property(2, String.class, "commentId", false, "COMMENT_ID");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property PostedOn = new Property(5, Date.class, "postedOn", false, "POSTED_ON");
        public final static Property IsRemoved = new Property(6, Boolean.class, "isRemoved", false, "IS_REMOVED");
        public final static Property HasBeenReportedByUser = new Property(7, Boolean.class, "hasBeenReportedByUser", false, "HAS_BEEN_REPORTED_BY_USER");
    }


    /**
     * The config supplies the table metadata the base class works with, and the session links this
     * DAO to the others on the same database.
     */
    public TimelineSnapshotCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Applied to the table and to all five indexes, so repeating the call with ifNotExists
        // true does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINE_SNAPSHOT_COMMENT\" (" +
                "\"SNAPSHOT_ID\" INTEGER," + // 0: snapshotId
                "\"SNAPSHOT_POST_ID\" TEXT," + // 1: snapshotPostId
                "\"COMMENT_ID\" TEXT," + // 2: commentId
                "\"USER_ID\" TEXT," + // 3: userId
                "\"CONTENT\" TEXT," + // 4: content
                "\"POSTED_ON\" INTEGER," + // 5: postedOn
                "\"IS_REMOVED\" INTEGER," + // 6: isRemoved
                "\"HAS_BEEN_REPORTED_BY_USER\" INTEGER);"); // 7: hasBeenReportedByUser
        // These single-column indexes serve lookups or ordering by snapshot, snapshot post,
        // comment and posting time.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_COMMENT_SNAPSHOT_ID ON TIMELINE_SNAPSHOT_COMMENT" +
                " (\"SNAPSHOT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_COMMENT_SNAPSHOT_POST_ID ON TIMELINE_SNAPSHOT_COMMENT" +
                " (\"SNAPSHOT_POST_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_COMMENT_COMMENT_ID ON TIMELINE_SNAPSHOT_COMMENT" +
                " (\"COMMENT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_COMMENT_POSTED_ON ON TIMELINE_SNAPSHOT_COMMENT" +
                " (\"POSTED_ON\");");
        // Inserting a second row with the same SNAPSHOT_ID and COMMENT_ID fails with a constraint
        // error. SQLite treats NULLs as distinct here, so rows with a null in either column are
        // not blocked.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_COMMENT_SNAPSHOT_ID_COMMENT_ID ON TIMELINE_SNAPSHOT_COMMENT" +
                " (\"SNAPSHOT_ID\",\"COMMENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops its five indexes. With ifExists false, a missing table
        // makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINE_SNAPSHOT_COMMENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Sponsor entity) {
        // Clearing first keeps a value bound for a previous entity from reaching a column whose
        // field is now null.
        stmt.clearBindings();
 
        Long snapshotId = entity.getSnapshotId();
        if (snapshotId != null) {
            // Each column is bound at its ordinal plus one. For example, commentId has ordinal 2
            // and goes to parameter 3.
            stmt.bindLong(1, snapshotId);
        }
 
        String snapshotPostId = entity.getSnapshotPostId();
        if (snapshotPostId != null) {
            stmt.bindString(2, snapshotPostId);
        }
 
        String commentId = entity.getCommentId();
        if (commentId != null) {
            stmt.bindString(3, commentId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Date postedOn = entity.getPostedOn();
        if (postedOn != null) {
            // Stored as epoch milliseconds and read back with new Date(long).
            stmt.bindLong(6, postedOn.getTime());
        }
 
        Boolean isRemoved = entity.getIsRemoved();
        if (isRemoved != null) {
            // Flags are written as 1 or 0; on read, any nonzero value maps to true.
            stmt.bindLong(7, isRemoved ? 1L: 0L);
        }
 
        Boolean hasBeenReportedByUser = entity.getHasBeenReportedByUser();
        if (hasBeenReportedByUser != null) {
            stmt.bindLong(8, hasBeenReportedByUser ? 1L: 0L);
        }
    }

    /** The table has no primary key, so there is nothing to read. */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** Builds a new entity from the columns starting at the given offset. */
    public Sponsor readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields rather than 0 or false, and the offset allows these
        // columns to start partway through a wider cursor row. The argument order must match the
        // Sponsor constructor's parameter order.
        Sponsor entity = new Sponsor(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // snapshotId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // snapshotPostId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // commentId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // postedOn
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isRemoved
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // hasBeenReportedByUser
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sponsor entity, int offset) {
        // Applies the same column mapping as the constructor form to an existing instance, so both
        // must change together when a column is added.
        entity.setSnapshotId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSnapshotPostId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommentId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPostedOn(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setIsRemoved(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setHasBeenReportedByUser(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Sponsor entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Sponsor entity) {
        // No key column exists, so every entity, including null, yields a null key.
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class that Sponsor rows may be updated.
        return true;
    }
    
}
