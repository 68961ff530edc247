/*
 * Maps Beacon objects to and from rows of the BEACON table for greenDAO. The Properties ordinals,
 * the column order in createTable, the bind slots in bindValues and the cursor positions in
 * readEntity must all agree: ordinal n is bind slot n+1 and cursor column offset+n. Writes go
 * through bindValues and then updateKeyAfterInsert, which copies the row id SQLite assigned back
 * into the entity. Reads go through readKey and one of the readEntity overloads. Dates are stored
 * as epoch milliseconds, and any field may be null.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Beacon;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "BEACON".
*/
public class BeaconDao extends AbstractDao<Beacon, Long> {

    public static final String TABLENAME = "BEACON";

    /**
     * Properties of entity Beacon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name; Id
         * is the only key, and its ordinal 0 is why every reader looks at offset + 0 for it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property SeenAt = new Property(2, Date.class, "seenAt", false, "SEEN_AT");
        public final static Property DeliveredAt = new Property(3, Date.class, "deliveredAt", false, "DELIVERED_AT");
        public final static Property ExpiresAt = new Property(4, Date.class, "expiresAt", false, "EXPIRES_AT");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Uuid = new Property(6, String.class, "uuid", false, "UUID");
        public final static Property Major = new Property(7, Integer.class, "major", false, "MAJOR");
        public final static Property Minor = new Property(8, Integer.class, "minor", false, "MINOR");
    };


    public BeaconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the same prefix guards both the table and its index, so a
        // repeat call is a no-op; when it is false, a second call fails on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY makes ID an alias of SQLite's rowid, so a row inserted with a
        // NULL id gets a fresh key from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"BEACON\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"SEEN_AT\" INTEGER," + // 2: seenAt
                "\"DELIVERED_AT\" INTEGER," + // 3: deliveredAt
                "\"EXPIRES_AT\" INTEGER," + // 4: expiresAt
                "\"NAME\" TEXT," + // 5: name
                "\"UUID\" TEXT," + // 6: uuid
                "\"MAJOR\" INTEGER," + // 7: major
                "\"MINOR\" INTEGER);"); // 8: minor
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BEACON_EVENT_ID ON BEACON" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops IDX_BEACON_EVENT_ID together with the table, so no separate DROP INDEX is
        // issued.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEACON\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Beacon entity) {
        // Clearing resets every slot to NULL, so a field skipped below because it is null is
        // stored as NULL rather than as a value still bound from an earlier entity on this
        // statement.
        stmt.clearBindings();
 
        // Bind slots are 1-based, one above the Properties ordinal: id (ordinal 0) goes to slot 1
        // and minor (ordinal 8) to slot 9. A null id leaves slot 1 NULL so that SQLite assigns the
        // key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        Date seenAt = entity.getSeenAt();
        if (seenAt != null) {
            // The value is stored as Date.getTime(), milliseconds since the epoch; readEntity
            // rebuilds the Date from the same long, so raw SQL on SEEN_AT must compare
            // milliseconds.
            stmt.bindLong(3, seenAt.getTime());
        }
 
        Date deliveredAt = entity.getDeliveredAt();
        if (deliveredAt != null) {
            stmt.bindLong(4, deliveredAt.getTime());
        }
 
        Date expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            stmt.bindLong(5, expiresAt.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(7, uuid);
        }
 
        Integer major = entity.getMajor();
        if (major != null) {
            // The Integer widens to long for binding and is read back with getInt.
            stmt.bindLong(8, major);
        }
 
        Integer minor = entity.getMinor();
        if (minor != null) {
            stmt.bindLong(9, minor);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so a row carrying other
        // columns first can still be read; a NULL key yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Beacon readEntity(Cursor cursor, int offset) {
        // Arguments are positional and must follow the Beacon constructor's parameter order; with
        // offset 3, minor comes from cursor column 11.
        Beacon entity = new Beacon( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // seenAt
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // deliveredAt
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // expiresAt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uuid
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // major
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // minor
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Beacon entity, int offset) {
        // Decodes the row the same way as the constructor form, but writes through setters into an
        // instance the caller already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSeenAt(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setDeliveredAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setExpiresAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMajor(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMinor(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Beacon entity, long rowId) {
        // rowId is what SQLite returned for the insert; storing it means a Beacon inserted with a
        // null id now carries its generated key, such as 1 on an empty table.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Beacon entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Beacon instances may be changed in place and
        // written back.
        return true;
    }
    
}
