package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Reminder;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITE_PERSON".
*/
public class FavoritePersonDao extends AbstractDao<Reminder, String> {

    public static final String TABLENAME = "FAVORITE_PERSON";

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * EMAIL_ADDRESS is both the key property and column 0. readKey and getKey both use it.
         */
        public final static Property EmailAddress = new Property(0, String.class, "emailAddress", true, "EMAIL_ADDRESS");
        public final static Property IsActive = new Property(1, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property UpdatedOn = new Property(2, java.util.Date.class, "updatedOn", false, "UPDATED_ON");
        public final static Property IsModified = new Property(3, Boolean.class, "isModified", false, "IS_MODIFIED");
    };


    public FavoritePersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EMAIL_ADDRESS is the primary key, so each favorite person has at most one row.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_PERSON\" (" + //
                "\"EMAIL_ADDRESS\" TEXT PRIMARY KEY NOT NULL ," + // 0: emailAddress
                "\"IS_ACTIVE\" INTEGER," + // 1: isActive
                "\"UPDATED_ON\" INTEGER," + // 2: updatedOn
                "\"IS_MODIFIED\" INTEGER);"); // 3: isModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_PERSON\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 4 follow the column order. IS_MODIFIED is read from the entity's modified
     * flag.
     */
    protected void bindValues(SQLiteStatement stmt, Reminder entity) {
        // The statement is reused across inserts. Clearing it first keeps a previous entity's
        // values from leaking into unbound positions.
        stmt.clearBindings();
 
        // A null address leaves position 1 unbound. The NOT NULL primary key then makes SQLite
        // reject the insert.
        String emailAddress = entity.getEmailAddress();
        if (emailAddress != null) {
            stmt.bindString(1, emailAddress);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // Booleans are stored as 1 or 0. The readers treat any non-zero value as true and keep
            // NULL as null rather than false.
            stmt.bindLong(2, isActive ? 1L: 0L);
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            // Dates are stored as milliseconds since the epoch. For example, a Date 1500 ms after
            // the epoch is stored as 1500 and read back as new Date(1500).
            stmt.bindLong(3, updatedOn.getTime());
        }
 
        Boolean isModified = entity.getIsModified();
        if (isModified != null) {
            stmt.bindLong(4, isModified ? 1L: 0L);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public Reminder readEntity(Cursor cursor, int offset) {
        Reminder entity = new Reminder( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // emailAddress
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isActive
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // updatedOn
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isModified
        );
        return entity;
    }
     
    /**
     * Fills an existing entity in place, so a NULL column clears the matching field to null.
     */
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        entity.setEmailAddress(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIsActive(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setUpdatedOn(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setIsModified(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /**
     * The key is the person's e-mail address, not the SQLite row id, so the entity is left as it
     * is.
     */
    protected String updateKeyAfterInsert(Reminder entity, long rowId) {
        return entity.getEmailAddress();
    }
    
    public String getKey(Reminder entity) {
        if(entity != null) {
            return entity.getEmailAddress();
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
