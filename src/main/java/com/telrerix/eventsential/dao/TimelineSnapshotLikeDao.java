package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Feedback;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TIMELINE_SNAPSHOT_LIKE".
*/
public class TimelineSnapshotLikeDao extends AbstractDao<Feedback, Long> {

    public static final String TABLENAME = "TIMELINE_SNAPSHOT_LIKE";

    /**
     * Properties of entity Feedback.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SnapshotId = new Property(1, Long.class, "snapshotId", false, "SNAPSHOT_ID");
        public final static Property SnapshotPostId = new Property(2, String.class, "snapshotPostId", false, "SNAPSHOT_POST_ID");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
    };


    public TimelineSnapshotLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps each new _id above every id used before in this table, even after
        // deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINE_SNAPSHOT_LIKE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SNAPSHOT_ID\" INTEGER," + // 1: snapshotId
                "\"SNAPSHOT_POST_ID\" TEXT," + // 2: snapshotPostId
                "\"USER_ID\" TEXT);"); // 3: userId
        // Neither index is unique. Unlike TIMELINE_LIKE, several rows with the same snapshot, post
        // and user are all kept.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_LIKE_SNAPSHOT_ID ON TIMELINE_SNAPSHOT_LIKE" +
                " (\"SNAPSHOT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_LIKE_SNAPSHOT_POST_ID ON TIMELINE_SNAPSHOT_LIKE" +
                " (\"SNAPSHOT_POST_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINE_SNAPSHOT_LIKE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Feedback entity) {
        // Resets every position to NULL, so fields skipped below do not carry values from an
        // earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long snapshotId = entity.getSnapshotId();
        if (snapshotId != null) {
            // snapshotId is stored as INTEGER and read back with getLong, so the full long range
            // makes the round trip.
            stmt.bindLong(2, snapshotId);
        }
 
        String snapshotPostId = entity.getSnapshotPostId();
        if (snapshotPostId != null) {
            stmt.bindString(3, snapshotPostId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key, which isNull checks for before getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Feedback readEntity(Cursor cursor, int offset) {
        Feedback entity = new Feedback( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // snapshotId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // snapshotPostId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Feedback entity, int offset) {
        // Overwrites all four fields of the given entity from the row, with null for each NULL
        // column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSnapshotId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSnapshotPostId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Feedback entity, long rowId) {
        // rowId equals the _id SQLite generated or the explicit id that was bound. Setting it
        // makes the entity's key match its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Feedback entity) {
        if(entity != null) {
            // A null entity gives a null key rather than an exception.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
