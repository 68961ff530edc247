/*
 * Maps Handout objects to rows of the HANDOUT table for greenDAO's AbstractDao, keyed by a
 * nullable Long id. createTable and dropTable build and remove the table and its SESSION_ID index.
 * bindValues writes an entity into an insert or update statement in column order, and the two
 * readEntity forms turn a cursor row back into a new or existing Handout. Column positions are the
 * Properties ordinals, so the SQL, the bind positions (ordinal plus one) and the cursor offsets
 * must change together. After an insert, updateKeyAfterInsert copies SQLite's row id into the
 * entity.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Handout;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HANDOUT".
 * SESSION_ID holds the id of the session, exhibitor or speaker the handout belongs to.
*/
public class HandoutDao extends AbstractDao<Handout, Long> {

    public static final String TABLENAME = "HANDOUT";

    /**
     * Properties of entity Handout.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key; its column name ID matches the
         * one in createTable, and readKey and getKey both work on it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property SessionId = new Property(2, Long.class, "sessionId", false, "SESSION_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property AboutContent = new Property(4, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property FileUrl = new Property(5, String.class, "fileUrl", false, "FILE_URL");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
        /**
         * IS_ACTIVE is stored in an INTEGER column: bindValues writes 1 or 0, and readEntity
         * treats any non-zero value as true.
         */
        public final static Property IsActive = new Property(7, Boolean.class, "isActive", false, "IS_ACTIVE");
    };


    public HandoutDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement, so with ifNotExists true
        // a repeat call on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The ids come from the server, so ID is a plain INTEGER PRIMARY KEY. EXHIBITOR_ID and
        // SPEAKER_ID, which the version 18 upgrade step adds with their indexes, are left out: that
        // step would fail on a table built here by the version 3 step.
        db.execSQL("CREATE TABLE " + constraint + "\"HANDOUT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"SESSION_ID\" INTEGER," + // 2: sessionId
                "\"NAME\" TEXT," + // 3: name
                "\"ABOUT_CONTENT\" TEXT," + // 4: aboutContent
                "\"FILE_URL\" TEXT," + // 5: fileUrl
                "\"VERSION\" TEXT," + // 6: version
                "\"IS_ACTIVE\" INTEGER);"); // 7: isActive
        // The index refers to the HANDOUT table, so it must be created after the table statement
        // above.
        db.execSQL("CREATE INDEX " + constraint + "IDX_HANDOUT_SESSION_ID ON HANDOUT" +
                " (\"SESSION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so IDX_HANDOUT_SESSION_ID needs no
        // separate statement.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HANDOUT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Handout entity) {
        // The statement is reused across entities, so old bindings are cleared first; any field
        // left null below then stays unbound and is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves ID as NULL, and because ID is an INTEGER PRIMARY KEY, SQLite then
            // assigns the next row id, which updateKeyAfterInsert copies back.
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        Long sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(3, sessionId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(5, aboutContent);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(6, fileUrl);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // Booleans are bound as 1 or 0; for example, true binds 1 at position 8, the IS_ACTIVE
            // column.
            stmt.bindLong(8, isActive ? 1:0);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key sits at offset + 0;
        // a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Handout readEntity(Cursor cursor, int offset) {
        // Each argument checks isNull first, so SQL NULL becomes a Java null rather than the 0 or
        // false the getters would give; the arguments follow the column order 0 to 7.
        Handout entity = new Handout( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sessionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // aboutContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // version
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isActive
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Handout entity, int offset) {
        // Fills an existing Handout in place with the same column mapping as the constructor call,
        // overwriting every field, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSessionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAboutContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Handout entity, long rowId) {
        // Because ID is an INTEGER PRIMARY KEY, the row id SQLite returns equals the ID column, so
        // it is stored as the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Handout entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true unconditionally, telling the base class that stored Handout rows may be
        // changed after loading.
        return true;
    }
    
}
