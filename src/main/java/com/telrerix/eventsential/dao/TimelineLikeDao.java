package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Track;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TIMELINE_LIKE".
*/
public class TimelineLikeDao extends AbstractDao<Track, Long> {

    public static final String TABLENAME = "TIMELINE_LIKE";

    /**
     * Properties of entity Track.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TimelinePostId = new Property(1, String.class, "timelinePostId", false, "TIMELINE_POST_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
    };


    public TimelineLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before in this table. An id
        // freed by a delete is therefore never given to a later row.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINE_LIKE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMELINE_POST_ID\" TEXT," + // 1: timelinePostId
                "\"USER_ID\" TEXT);"); // 2: userId
        // One like per post and user. Callers insert likes with a null id, so this index is what
        // makes insertOrReplace replace a repeated like, and the post-and-user lookups unique.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TIMELINE_LIKE_TIMELINE_POST_ID_USER_ID ON TIMELINE_LIKE" +
                " (\"TIMELINE_POST_ID\",\"USER_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINE_LIKE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Track entity) {
        // Clears values from any earlier bind, so a null field below ends up as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An explicit id writes the row at that _id. A null id leaves the choice to SQLite.
            stmt.bindLong(1, id);
        }
 
        String timelinePostId = entity.getTimelinePostId();
        if (timelinePostId != null) {
            // SQLite treats NULLs in a unique index as distinct. Rows with a null post id or user
            // id therefore never clash with each other under the pair index.
            stmt.bindString(2, timelinePostId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Track readEntity(Cursor cursor, int offset) {
        Track entity = new Track( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // timelinePostId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Track entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimelinePostId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Track entity, long rowId) {
        // The generated _id arrives as rowId and is set on the entity, so getKey then returns the
        // stored row's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Track entity) {
        if(entity != null) {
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
