/*
 * Maps Venue objects to rows of the TIMELINE_COMMENT table through greenDAO's AbstractDao, keyed
 * by a String id that the caller must supply. createTable makes the table plus two indexes, and
 * bindValues writes an entity's seven fields at positions 1 to 7. The readEntity methods read
 * those fields back in the same column order. Dates are stored as milliseconds since the epoch,
 * booleans as 0 or 1, and any null field maps to SQL NULL in both directions.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Venue;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "TIMELINE_COMMENT".
*/
public class TimelineCommentDao extends AbstractDao<Venue, String> {

    public static final String TABLENAME = "TIMELINE_COMMENT";

    /**
     * Properties of entity Venue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TimelinePostId = new Property(1, String.class, "timelinePostId", false, "TIMELINE_POST_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property PostedOn = new Property(4, Date.class, "postedOn", false, "POSTED_ON");
        public final static Property IsRemoved = new Property(5, Boolean.class, "isRemoved", false, "IS_REMOVED");
        public final static Property HasBeenReportedByUser = new Property(6, Boolean.class, "hasBeenReportedByUser", false, "HAS_BEEN_REPORTED_BY_USER");
    };


    public TimelineCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to both CREATE INDEX statements below. As a result,
        // createTable(db, true) on an existing schema neither fails nor stops on an index that is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINE_COMMENT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TIMELINE_POST_ID\" TEXT," + // 1: timelinePostId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"CONTENT\" TEXT," + // 3: content
                "\"POSTED_ON\" INTEGER," + // 4: postedOn
                "\"IS_REMOVED\" INTEGER," + // 5: isRemoved
                "\"HAS_BEEN_REPORTED_BY_USER\" INTEGER);"); // 6: hasBeenReportedByUser
        // Neither index is unique, so they speed up lookups and ordering on TIMELINE_POST_ID and
        // POSTED_ON without limiting which rows may be stored.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_COMMENT_TIMELINE_POST_ID ON TIMELINE_COMMENT" +
                " (\"TIMELINE_POST_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_COMMENT_POSTED_ON ON TIMELINE_COMMENT" +
                " (\"POSTED_ON\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINE_COMMENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Venue entity) {
        // Skipped binds for null fields must read as NULL, not as values left over from a previous
        // entity bound on this statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        // ID is declared NOT NULL. An entity with a null id therefore leaves position 1 as NULL,
        // and the insert fails on that constraint.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String timelinePostId = entity.getTimelinePostId();
        if (timelinePostId != null) {
            stmt.bindString(2, timelinePostId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        Date postedOn = entity.getPostedOn();
        if (postedOn != null) {
            // getTime gives milliseconds since the epoch, which readEntity turns back into a Date.
            // For example, a Date at 1000 ms is stored as 1000 and read back as new Date(1000).
            stmt.bindLong(5, postedOn.getTime());
        }
 
        Boolean isRemoved = entity.getIsRemoved();
        if (isRemoved != null) {
            stmt.bindLong(6, isRemoved ? 1L: 0L);
        }
 
        Boolean hasBeenReportedByUser = entity.getHasBeenReportedByUser();
        if (hasBeenReportedByUser != null) {
            stmt.bindLong(7, hasBeenReportedByUser ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the text in the ID column, or null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Venue readEntity(Cursor cursor, int offset) {
        Venue entity = new Venue( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // timelinePostId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // postedOn
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isRemoved
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // hasBeenReportedByUser
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Venue entity, int offset) {
        // Overwrites all seven fields of the given entity from the row, setting a field to null
        // where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTimelinePostId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostedOn(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setIsRemoved(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setHasBeenReportedByUser(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Venue entity, long rowId) {
        // The key is the entity's own string id. SQLite's rowId is not used, and the entity is
        // left as it was after an insert.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Venue entity) {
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
