/*
 * Persists ExhibitorContact objects in the EXHIBITOR_BOOTH table for greenDAO; each row links an
 * event and an exhibitor to a map id and an identifier string. createTable builds the table with
 * an AUTOINCREMENT _id key and one index each on EVENT_ID and EXHIBITOR_ID. bindValues writes
 * non-null fields to slots 1 to 5, the readEntity overloads read cursor columns offset to
 * offset+4, and updateKeyAfterInsert stores the generated row id on the entity.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.ExhibitorContact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EXHIBITOR_BOOTH".
*/
public class ExhibitorBoothDao extends AbstractDao<ExhibitorContact, Long> {

    public static final String TABLENAME = "EXHIBITOR_BOOTH";

    /**
     * Properties of entity ExhibitorContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is _id; queries should use Properties.Id.columnName rather than a
         * literal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        /**
         * The exhibitor id is a plain INTEGER column with its own index, so looking up all booths
         * for one exhibitor avoids a full scan.
         */
        public final static Property ExhibitorId = new Property(2, Long.class, "exhibitorId", false, "EXHIBITOR_ID");
        /**
         * The map id is TEXT even though the name ends in Id, so it is bound with bindString and
         * read with getString.
         */
        public final static Property MapId = new Property(3, String.class, "mapId", false, "MAP_ID");
        public final static Property Identifier = new Property(4, String.class, "identifier", false, "IDENTIFIER");
    };


    public ExhibitorBoothDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // All three statements share this prefix, so with ifNotExists true a repeated call skips
        // the table and both indexes; with false the first statement fails and the indexes are not
        // reached.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps generated _id values increasing and never reuses those of deleted
        // rows.
        db.execSQL("CREATE TABLE " + constraint + "\"EXHIBITOR_BOOTH\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"EXHIBITOR_ID\" INTEGER," + // 2: exhibitorId
                "\"MAP_ID\" TEXT," + // 3: mapId
                "\"IDENTIFIER\" TEXT);"); // 4: identifier
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXHIBITOR_BOOTH_EVENT_ID ON EXHIBITOR_BOOTH" +
                " (\"EVENT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXHIBITOR_BOOTH_EXHIBITOR_ID ON EXHIBITOR_BOOTH" +
                " (\"EXHIBITOR_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXHIBITOR_BOOTH\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ExhibitorContact entity) {
        // Resets all five slots to NULL, so a null mapId or identifier is stored as NULL and
        // nothing carries over from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves slot 1 unbound, which makes SQLite generate the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        Long exhibitorId = entity.getExhibitorId();
        if (exhibitorId != null) {
            stmt.bindLong(3, exhibitorId);
        }
 
        String mapId = entity.getMapId();
        if (mapId != null) {
            stmt.bindString(4, mapId);
        }
 
        String identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindString(5, identifier);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExhibitorContact readEntity(Cursor cursor, int offset) {
        // The five values follow the Properties ordinals; with offset 2, identifier comes from
        // cursor column 6.
        ExhibitorContact entity = new ExhibitorContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // exhibitorId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mapId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // identifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExhibitorContact entity, int offset) {
        // Overwrites every field of the given instance, including with null where the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setExhibitorId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMapId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIdentifier(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ExhibitorContact entity, long rowId) {
        // The entity takes the rowid that SQLite returned, so it can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExhibitorContact entity) {
        // A null entity yields a null key.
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
