package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Notice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MUTED_USER".
*/
public class MutedUserDao extends AbstractDao<Notice, String> {

    public static final String TABLENAME = "MUTED_USER";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * USER_ID is the String key; ordinals must match the column order in createTable.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IsActive = new Property(2, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property UpdatedOn = new Property(3, java.util.Date.class, "updatedOn", false, "UPDATED_ON");
        public final static Property IsModified = new Property(4, Boolean.class, "isModified", false, "IS_MODIFIED");
    };


    public MutedUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Only the table is created; there is no index besides the primary key.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is the primary key, so each muted user has at most one row.
        db.execSQL("CREATE TABLE " + constraint + "\"MUTED_USER\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"NAME\" TEXT," + // 1: name
                "\"IS_ACTIVE\" INTEGER," + // 2: isActive
                "\"UPDATED_ON\" INTEGER," + // 3: updatedOn
                "\"IS_MODIFIED\" INTEGER);"); // 4: isModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUTED_USER\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 5 follow the column order. NAME is read from the entity's body and
     * IS_MODIFIED from its modified flag.
     */
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // Reused statement: clearing means a null field is written as NULL, not the last entity's
        // value.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            // USER_ID is NOT NULL, so a null userId makes the insert fail.
            stmt.bindString(1, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(3, isActive ? 1L: 0L);
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            // Stored as milliseconds since the epoch; a NULL column is read back as a null Date.
            stmt.bindLong(4, updatedOn.getTime());
        }
 
        Boolean isModified = entity.getIsModified();
        if (isModified != null) {
            stmt.bindLong(5, isModified ? 1L: 0L);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public Notice readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; NULL booleans stay null, any non-zero value is true.
        Notice entity = new Notice( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isActive
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // updatedOn
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // isModified
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsActive(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setUpdatedOn(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setIsModified(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    /**
     * The key is the muted user's id, not the SQLite row id, so the entity is left as it is.
     */
    protected String updateKeyAfterInsert(Notice entity, long rowId) {
        return entity.getUserId();
    }
    
    public String getKey(Notice entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getUserId();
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
