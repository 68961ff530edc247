/*
 * Stores links between a speaker id and a tag id as EventSessionLink objects in the SPEAKER_TAG
 * table, one row per pair, with an autoincrement _id as key. bindValues writes the three Long
 * fields to positions 1 to 3, and both readEntity methods read them back from offset + 0 to offset
 * + 2, with a NULL column becoming a null field. After an insert, updateKeyAfterInsert copies the
 * assigned row id into the entity, and getKey then returns it.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.EventSessionLink;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SPEAKER_TAG".
*/
public class SpeakerTagDao extends AbstractDao<EventSessionLink, Long> {

    public static final String TABLENAME = "SPEAKER_TAG";

    /**
     * Properties of entity EventSessionLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is _id, declared INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite never hands
         * out the id of a deleted row again.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SpeakerId = new Property(1, Long.class, "speakerId", false, "SPEAKER_ID");
        public final static Property TagId = new Property(2, Long.class, "tagId", false, "TAG_ID");
    };


    public SpeakerTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SPEAKER_TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SPEAKER_ID\" INTEGER," + // 1: speakerId
                "\"TAG_ID\" INTEGER);"); // 2: tagId
        // Separate single-column indexes serve lookups from either side: from a speaker to its
        // tags, or from a tag to its speakers.
        db.execSQL("CREATE INDEX " + constraint + "IDX_SPEAKER_TAG_SPEAKER_ID ON SPEAKER_TAG" +
                " (\"SPEAKER_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_SPEAKER_TAG_TAG_ID ON SPEAKER_TAG" +
                " (\"TAG_ID\");");
        // The unique pair index rejects a second row with the same speakerId and tagId, so
        // inserting an existing link fails with a constraint error. SQLite treats NULLs as
        // distinct in a unique index, so pairs containing a null id are not blocked.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SPEAKER_TAG_SPEAKER_ID_TAG_ID ON SPEAKER_TAG" +
                " (\"SPEAKER_ID\",\"TAG_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPEAKER_TAG\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, EventSessionLink entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 as NULL, and SQLite then assigns the next AUTOINCREMENT
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long speakerId = entity.getSpeakerId();
        if (speakerId != null) {
            stmt.bindLong(2, speakerId);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(3, tagId);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Column order follows the Properties ordinals: id, then speakerId, then tagId.
     */
    public EventSessionLink readEntity(Cursor cursor, int offset) {
        EventSessionLink entity = new EventSessionLink( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // speakerId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // tagId
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, EventSessionLink entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpeakerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTagId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /**
     * Copies the new row id into the entity, so the entity carries the same key that getKey
     * returns.
     */
    protected Long updateKeyAfterInsert(EventSessionLink entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(EventSessionLink entity) {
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
