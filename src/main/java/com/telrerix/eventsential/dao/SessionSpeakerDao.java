/*
 * Maps Seating objects to rows of the SESSION_SPEAKER table, which links session ids to speaker
 * ids with a sort order. It uses greenDAO's AbstractDao with the Long _id column as the key.
 * Writes go through bindValues, reads go through the two readEntity methods, and both follow the
 * column order in Properties.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Seating;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SessionSpeakerDao extends AbstractDao<Seating, Long> {

    public static final String TABLENAME = "SESSION_SPEAKER";
    
    public static class Properties {
        /**
         * The key column is named _id here, while SessionDao uses ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionId = new Property(1, Long.class, "sessionId", false, "SESSION_ID");
        public final static Property SpeakerId = new Property(2, Long.class, "speakerId", false, "SPEAKER_ID");
        public final static Property SortOrder = new Property(3, Integer.class, "sortOrder", false, "SORT_ORDER");
    }


    public SessionSpeakerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ":"";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. The unique index
        // rejects a second row with the same session and speaker pair. SQLite treats NULLs as
        // distinct in unique indexes, so rows with a NULL id in either column never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION_SPEAKER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_ID\" INTEGER," + // 1: sessionId
                "\"SPEAKER_ID\" INTEGER," + // 2: speakerId
                "\"SORT_ORDER\" INTEGER);"); // 3: sortOrder
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SESSION_SPEAKER_SESSION_ID_SPEAKER_ID ON SESSION_SPEAKER" +
                " (\"SESSION_ID\",\"SPEAKER_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION_SPEAKER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Seating entity) {
        // Clearing matters because the statement is reused; otherwise a null field would keep the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(2, sessionId);
        }
 
        Long speakerId = entity.getSpeakerId();
        if (speakerId != null) {
            stmt.bindLong(3, speakerId);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // An Integer widened to long; readEntity reads it back with getInt.
            stmt.bindLong(4, sortOrder);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Seating readEntity(Cursor cursor, int offset) {
        // NULL columns become null instead of 0. Column i of this entity is read from cursor
        // position offset + i.
        Seating entity = new Seating( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sessionId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // speakerId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // sortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Seating entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor form, so the two
        // must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSpeakerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSortOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Seating entity, long rowId) {
        // Copies the new rowid into the entity, so that a Seating inserted with a null id can
        // later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Seating entity) {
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
