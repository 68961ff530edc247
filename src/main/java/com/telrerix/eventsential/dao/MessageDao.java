/*
 * Maps Exhibitor3 objects to the MESSAGE table, keyed by a String id rather than a SQLite row id.
 * createTable declares ID as TEXT PRIMARY KEY NOT NULL and adds no index. bindValues writes the
 * eight fields at positions 1 to 8, turning Booleans into 1 or 0 and the Date into epoch
 * milliseconds, and the readEntity forms reverse those conversions when loading a cursor row into
 * a new or existing Exhibitor3. Because the key comes from the entity, the caller must set the id
 * before inserting.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Exhibitor3;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Exhibitor3, String> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Exhibitor3.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * String-typed primary-key property; unlike the Long keys of the other tables here, SQLite
         * does not generate it.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property OtherPartyId = new Property(1, String.class, "otherPartyId", false, "OTHER_PARTY_ID");
        public final static Property EventId = new Property(2, Long.class, "eventId", false, "EVENT_ID");
        public final static Property IsOutgoing = new Property(3, Boolean.class, "isOutgoing", false, "IS_OUTGOING");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * Declared as java.util.Date but stored in an INTEGER column as milliseconds since the
         * epoch.
         */
        public final static Property SentOn = new Property(5, java.util.Date.class, "sentOn", false, "SENT_ON");
        /**
         * TIMESTAMP is a plain Long, stored and read without any conversion, unlike SENT_ON.
         */
        public final static Property Timestamp = new Property(6, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property IsRead = new Property(7, Boolean.class, "isRead", false, "IS_READ");
    };


    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table again on an existing schema does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID holds the message id from the server.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"OTHER_PARTY_ID\" TEXT," + // 1: otherPartyId
                "\"EVENT_ID\" INTEGER," + // 2: eventId
                "\"IS_OUTGOING\" INTEGER," + // 3: isOutgoing
                "\"CONTENT\" TEXT," + // 4: content
                "\"SENT_ON\" INTEGER," + // 5: sentOn
                "\"TIMESTAMP\" INTEGER," + // 6: timestamp
                "\"IS_READ\" INTEGER);"); // 7: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 8 follow the column order. ID is read from the entity's name, IS_OUTGOING
     * from its outgoing flag, CONTENT from its description and SENT_ON from its updated time.
     */
    protected void bindValues(SQLiteStatement stmt, Exhibitor3 entity) {
        // Clears bindings left from the previous entity, so any null field below is written as SQL
        // NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // With a null id, position 1 stays unbound, and the NOT NULL constraint on ID makes
            // SQLite reject the insert.
            stmt.bindString(1, id);
        }
 
        String otherPartyId = entity.getOtherPartyId();
        if (otherPartyId != null) {
            stmt.bindString(2, otherPartyId);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(3, eventId);
        }
 
        // isOutgoing() returns a Boolean object, so a null value leaves IS_OUTGOING as NULL.
        Boolean isOutgoing = entity.isOutgoing();
        if (isOutgoing != null) {
            stmt.bindLong(4, isOutgoing ? 1L: 0L);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        java.util.Date sentOn = entity.getSentOn();
        if (sentOn != null) {
            // getTime gives milliseconds since the epoch; for example, a Date 1500 ms after the
            // epoch binds 1500 at position 6.
            stmt.bindLong(6, sentOn.getTime());
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(7, timestamp);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(8, isRead ? 1L: 0L);
        }
    }

    /**
     * The key is read as a String from offset + 0; a NULL ID gives null.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public Exhibitor3 readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 7, and each NULL column becomes a Java null.
        Exhibitor3 entity = new Exhibitor3( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // otherPartyId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // eventId
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isOutgoing
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // sentOn
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // timestamp
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isRead
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, Exhibitor3 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOtherPartyId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEventId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOutgoing(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The stored milliseconds are wrapped in a new Date, so the value read back matches the
        // one bindValues wrote, to the millisecond.
        entity.setSentOn(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setTimestamp(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setIsRead(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /**
     * The key is the message id from the server, not the SQLite row id, so the entity is left as
     * it is.
     */
    protected String updateKeyAfterInsert(Exhibitor3 entity, long rowId) {
        return entity.getId();
    }
    
    /**
     * Returns the entity's own String id, or null for a null entity.
     */
    public String getKey(Exhibitor3 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Always true, so the base class may write changes back to stored MESSAGE rows.
        return true;
    }

}
