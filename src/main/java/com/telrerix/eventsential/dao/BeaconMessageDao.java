/*
 * Maps BeaconMessage objects to and from the BEACON_MESSAGE table for greenDAO, with an index on
 * EVENT_ID for lookups by event. bindValues writes each non-null field into the bind slot one
 * above its Properties ordinal, and both readEntity overloads read column offset+ordinal back.
 * Booleans are kept as INTEGER 1 or 0 and the received time as epoch milliseconds. After an
 * insert, updateKeyAfterInsert copies the SQLite row id into the entity.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.BeaconMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "BEACON_MESSAGE".
*/
public class BeaconMessageDao extends AbstractDao<BeaconMessage, Long> {

    public static final String TABLENAME = "BEACON_MESSAGE";

    /**
     * Properties of entity BeaconMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property ReceivedAt = new Property(4, Date.class, "receivedAt", false, "RECEIVED_AT");
        /**
         * IsRead and IsDismissed are nullable Booleans in INTEGER columns, so each can be true,
         * false or unknown (NULL).
         */
        public final static Property IsRead = new Property(5, Boolean.class, "isRead", false, "IS_READ");
        public final static Property IsDismissed = new Property(6, Boolean.class, "isDismissed", false, "IS_DISMISSED");
    };


    public BeaconMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is reused for the index statement, so with ifNotExists true neither the table
        // nor IDX_BEACON_MESSAGE_EVENT_ID is created twice.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BEACON_MESSAGE\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"TITLE\" TEXT," + // 2: title
                "\"CONTENT\" TEXT," + // 3: content
                "\"RECEIVED_AT\" INTEGER," + // 4: receivedAt
                "\"IS_READ\" INTEGER," + // 5: isRead
                "\"IS_DISMISSED\" INTEGER);"); // 6: isDismissed
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_BEACON_MESSAGE_EVENT_ID ON BEACON_MESSAGE" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BEACON_MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BeaconMessage entity) {
        // Every slot is reset to NULL first; without this, a null title or flag would keep
        // whatever the previous entity bound on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        Date receivedAt = entity.getReceivedAt();
        if (receivedAt != null) {
            // The Date becomes its millisecond value; readEntity turns the long back into a Date.
            stmt.bindLong(5, receivedAt.getTime());
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // true is stored as 1 and false as 0; a null flag is not bound and stays NULL after
            // clearBindings.
            stmt.bindLong(6, isRead ? 1L: 0L);
        }
 
        Boolean isDismissed = entity.getIsDismissed();
        if (isDismissed != null) {
            stmt.bindLong(7, isDismissed ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID column gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BeaconMessage readEntity(Cursor cursor, int offset) {
        // Flags decode with getShort != 0, so any nonzero stored value reads as true (2 gives
        // true, 0 gives false), while NULL stays null instead of becoming false.
        BeaconMessage entity = new BeaconMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // receivedAt
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isRead
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isDismissed
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BeaconMessage entity, int offset) {
        // Uses the same column layout as the constructor form, but fills an existing instance
        // through its setters; each field is overwritten, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReceivedAt(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setIsRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsDismissed(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BeaconMessage entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity so that a later update or delete of
        // this object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BeaconMessage entity) {
        // A null entity yields a null key rather than an exception.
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
