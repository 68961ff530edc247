/*
 * Maps Reminder2 objects to rows of the SELECTED_TENANT table for the greenDAO framework, keyed by
 * a Long tenant id. The static createTable and dropTable methods manage the schema. bindValues
 * writes the four fields into an insert or update statement, and readKey and the two readEntity
 * methods turn a cursor row back into a key or an object. The Properties ordinals, the CREATE
 * TABLE column order, the bind positions and the cursor indexes all use one fixed order, so a new
 * column must go in at the same place in each.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Reminder2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SELECTED_TENANT".
*/
public class SelectedTenantDao extends AbstractDao<Reminder2, Long> {

    public static final String TABLENAME = "SELECTED_TENANT";

    /**
     * Properties of entity Reminder2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property TenantId = new Property(0, Long.class, "tenantId", true, "TENANT_ID");
        public final static Property IsActive = new Property(1, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property UpdatedOn = new Property(2, java.util.Date.class, "updatedOn", false, "UPDATED_ON");
        public final static Property IsModified = new Property(3, Boolean.class, "isModified", false, "IS_MODIFIED");
    };


    public SelectedTenantDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws if the table already exists; with true, an
        // existing table is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TENANT_ID is the primary key, so each organization has at most one row.
        db.execSQL("CREATE TABLE " + constraint + "\"SELECTED_TENANT\" (" + //
                "\"TENANT_ID\" INTEGER PRIMARY KEY ," + // 0: tenantId
                "\"IS_ACTIVE\" INTEGER," + // 1: isActive
                "\"UPDATED_ON\" INTEGER," + // 2: updatedOn
                "\"IS_MODIFIED\" INTEGER);"); // 3: isModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SELECTED_TENANT\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 4 follow the column order. IS_ACTIVE is read from the entity's sent flag,
     * UPDATED_ON from its send time and IS_MODIFIED from its active flag.
     */
    protected void bindValues(SQLiteStatement stmt, Reminder2 entity) {
        // The framework reuses compiled statements, so clearing first makes a field that is null
        // now bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long tenantId = entity.getTenantId();
        if (tenantId != null) {
            stmt.bindLong(1, tenantId);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // Booleans are stored as 1 or 0; the readers turn any non-zero value back into true.
            stmt.bindLong(2, isActive ? 1L: 0L);
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            // Stored as milliseconds since the epoch: a Date 1,500 ms after the epoch binds 1500
            // and reads back as new Date(1500).
            stmt.bindLong(3, updatedOn.getTime());
        }
 
        Boolean isModified = entity.getIsModified();
        if (isModified != null) {
            stmt.bindLong(4, isModified ? 1L: 0L);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this table's columns start in the cursor row; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Reminder2 readEntity(Cursor cursor, int offset) {
        Reminder2 entity = new Reminder2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tenantId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isActive
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // updatedOn
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isModified
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, Reminder2 entity, int offset) {
        entity.setTenantId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsActive(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setUpdatedOn(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setIsModified(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /**
     * TENANT_ID is an INTEGER PRIMARY KEY and so stands for the SQLite row id; if the entity was
     * inserted with a null id, SQLite chose the row id, and copying it in keeps the object in step
     * with its row.
     */
    protected Long updateKeyAfterInsert(Reminder2 entity, long rowId) {
        entity.setTenantId(rowId);
        return rowId;
    }
    
    public Long getKey(Reminder2 entity) {
        if(entity != null) {
            return entity.getTenantId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets the framework refresh a loaded instance in place through the three-argument
        // readEntity.
        return true;
    }

}
