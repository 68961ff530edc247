/*
 * Maps Venue2 objects to the INFORMATION table through greenDAO's AbstractDao, keyed by a nullable
 * Long ID. createTable builds the table plus an index on EVENT_ID. bindValues copies an entity's
 * seven fields into a prepared statement at positions 1 to 7, and readEntity reads them back from
 * a cursor by offset, either into a new Venue2 or into one already in memory. The Properties
 * ordinals, the column order in the CREATE statement, the bind positions and the cursor offsets
 * all describe the same layout and must stay in step.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Venue2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "INFORMATION".
*/
public class InformationDao extends AbstractDao<Venue2, Long> {

    public static final String TABLENAME = "INFORMATION";

    /**
     * Properties of entity Venue2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary-key property; readKey and getKey both work on this
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property ContentUrl = new Property(3, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property AboutContent = new Property(4, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property Version = new Property(5, String.class, "version", false, "VERSION");
        /**
         * Boolean property stored as an INTEGER, written as 1 or 0 and read back as true for any
         * non-zero value.
         */
        public final static Property IsActive = new Property(6, Boolean.class, "isActive", false, "IS_ACTIVE");
    };


    public InformationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Used by both the table and the index statement, so with ifNotExists true neither fails
        // when the schema already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is an INTEGER PRIMARY KEY, so inserting with a null id makes SQLite assign the next
        // row id.
        db.execSQL("CREATE TABLE " + constraint + "\"INFORMATION\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"NAME\" TEXT," + // 2: name
                "\"CONTENT_URL\" TEXT," + // 3: contentUrl
                "\"ABOUT_CONTENT\" TEXT," + // 4: aboutContent
                "\"VERSION\" TEXT," + // 5: version
                "\"IS_ACTIVE\" INTEGER);"); // 6: isActive
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_INFORMATION_EVENT_ID ON INFORMATION" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removing the table also removes IDX_INFORMATION_EVENT_ID, since SQLite drops indexes
        // with their table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INFORMATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Venue2 entity) {
        // The statement is reused, so earlier bindings are cleared; a null field then stays
        // unbound and is stored as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Position 1 is left unbound when the id is null, which lets SQLite generate the key for a
        // new row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(4, contentUrl);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(5, aboutContent);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(6, version);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // For example, true binds 1L at position 7, the IS_ACTIVE column; false binds 0L.
            stmt.bindLong(7, isActive ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from offset + 0; a NULL ID column gives null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Venue2 readEntity(Cursor cursor, int offset) {
        // Arguments run in column order 0 to 6; a NULL column becomes null, so the Long, String
        // and Boolean fields can tell a missing value from zero, empty or false.
        Venue2 entity = new Venue2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // contentUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // aboutContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // version
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isActive
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Venue2 entity, int offset) {
        // Refreshes an existing Venue2 in place with the same mapping as the constructor call
        // above, overwriting every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContentUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAboutContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsActive(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Venue2 entity, long rowId) {
        // The row id SQLite returns for the insert equals the INTEGER PRIMARY KEY, so it becomes
        // both the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Venue2 entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Always true, so the base class may write changes back to stored Venue2 rows.
        return true;
    }
    
}
