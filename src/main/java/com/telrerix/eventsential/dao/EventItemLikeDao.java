/*
 * Stores Attribute objects in the three-column EVENT_ITEM_LIKE table for greenDAO, pairing an
 * event item id with a user id under its own generated key. bindValues fills bind slots 1 to 3
 * from the entity, the readEntity overloads read cursor columns offset to offset+2 back, and
 * updateKeyAfterInsert hands the new row id to the entity.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Attribute;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EVENT_ITEM_LIKE".
*/
public class EventItemLikeDao extends AbstractDao<Attribute, Long> {

    public static final String TABLENAME = "EVENT_ITEM_LIKE";

    /**
     * Properties of entity Attribute.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id, not ID, so raw SQL must use that name; Properties.Id
         * carries it for queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EventItemId = new Property(1, Long.class, "eventItemId", false, "EVENT_ITEM_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
    };


    public EventItemLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids above any ever used in this table, so ids of
        // deleted rows are not reused. No index is created here, so filtering on EVENT_ITEM_ID
        // reads the whole table.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_ITEM_LIKE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EVENT_ITEM_ID\" INTEGER," + // 1: eventItemId
                "\"USER_ID\" TEXT);"); // 2: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_ITEM_LIKE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attribute entity) {
        // Resets all three slots to NULL so that a skipped null field is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventItemId = entity.getEventItemId();
        if (eventItemId != null) {
            stmt.bindLong(2, eventItemId);
        }
 
        // The user id is text, bound with bindString to slot 3, and read back with getString from
        // offset + 2.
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
    public Attribute readEntity(Cursor cursor, int offset) {
        // Values are passed positionally as id, eventItemId, userId; with offset 0 these come from
        // columns 0, 1 and 2.
        Attribute entity = new Attribute( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventItemId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attribute entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attribute entity, long rowId) {
        // Gives an entity inserted with a null id the key SQLite generated.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Attribute entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write changes to existing Attribute rows back.
        return true;
    }
    
}
