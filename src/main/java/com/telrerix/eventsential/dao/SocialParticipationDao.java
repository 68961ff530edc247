/*
 * Persists Notification2 objects in the SOCIAL_PARTICIPATION table, keyed by eventId, which is
 * declared INTEGER PRIMARY KEY and so serves as SQLite's row id. The four Boolean flags are stored
 * as INTEGER 1 or 0 and the Date as epoch milliseconds, and readEntity converts them back, so the
 * write and read sides must change together. getKey and readKey return the same key, one taken
 * from the entity and the other from the cursor.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Notification2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "SOCIAL_PARTICIPATION".
*/
public class SocialParticipationDao extends AbstractDao<Notification2, Long> {

    public static final String TABLENAME = "SOCIAL_PARTICIPATION";

    /**
     * Properties of entity Notification2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * EventId is the only property flagged as primary key (fourth argument true), matching the
         * INTEGER PRIMARY KEY column.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", true, "EVENT_ID");
        public final static Property IsApproved = new Property(1, Boolean.class, "isApproved", false, "IS_APPROVED");
        public final static Property DirectoryOption = new Property(2, Boolean.class, "directoryOption", false, "DIRECTORY_OPTION");
        public final static Property MessagingOption = new Property(3, Boolean.class, "messagingOption", false, "MESSAGING_OPTION");
        public final static Property ShowEmail = new Property(4, Boolean.class, "showEmail", false, "SHOW_EMAIL");
        /**
         * UpdatedOn is a Date property backed by an INTEGER column that holds milliseconds since
         * the epoch.
         */
        public final static Property UpdatedOn = new Property(5, Date.class, "updatedOn", false, "UPDATED_ON");
        public final static Property Version = new Property(6, String.class, "version", false, "VERSION");
    };


    public SocialParticipationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SOCIAL_PARTICIPATION\" (" + //
                "\"EVENT_ID\" INTEGER PRIMARY KEY ," + // 0: eventId
                "\"IS_APPROVED\" INTEGER," + // 1: isApproved
                "\"DIRECTORY_OPTION\" INTEGER," + // 2: directoryOption
                "\"MESSAGING_OPTION\" INTEGER," + // 3: messagingOption
                "\"SHOW_EMAIL\" INTEGER," + // 4: showEmail
                "\"UPDATED_ON\" INTEGER," + // 5: updatedOn
                "\"VERSION\" TEXT);"); // 6: version
        // Rows are unique per EVENT_ID, so inserting a row whose EVENT_ID already exists fails
        // with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SOCIAL_PARTICIPATION_EVENT_ID ON SOCIAL_PARTICIPATION" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOCIAL_PARTICIPATION\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Notification2 entity) {
        stmt.clearBindings();
 
        // A null key leaves position 1 as NULL, so SQLite assigns the row id, which
        // updateKeyAfterInsert then copies back.
        Long alertId = entity.getEventId();
        if (alertId != null) {
            stmt.bindLong(1, alertId);
        }
 
        Boolean isApproved = entity.getIsApproved();
        if (isApproved != null) {
            // A flag becomes 1 or 0. A null flag is left unbound and stored as NULL, which reads
            // back as null, not false.
            stmt.bindLong(2, isApproved ? 1L: 0L);
        }
 
        Boolean directoryOption = entity.getDirectoryOption();
        if (directoryOption != null) {
            stmt.bindLong(3, directoryOption ? 1L: 0L);
        }
 
        Boolean messagingOption = entity.getMessagingOption();
        if (messagingOption != null) {
            stmt.bindLong(4, messagingOption ? 1L: 0L);
        }
 
        Boolean showEmail = entity.getShowEmail();
        if (showEmail != null) {
            stmt.bindLong(5, showEmail ? 1L: 0L);
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            // Stored as the getTime() milliseconds: a Date 1000 ms past the epoch is stored as
            // 1000 and rebuilt as new Date(1000).
            stmt.bindLong(6, updatedOn.getTime());
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(7, version);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from offset + 0, the column of EventId's ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Any non-zero flag value counts as true: a stored 1 reads as true, 0 as false and NULL as
     * null.
     */
    public Notification2 readEntity(Cursor cursor, int offset) {
        Notification2 entity = new Notification2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isApproved
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // directoryOption
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // messagingOption
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // showEmail
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updatedOn
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // version
        );
        return entity;
    }
     
    /**
     * Refills an existing Notification2 using the same conversions as the constructor-based
     * readEntity, and overwrites its key as well.
     */
    public void readEntity(Cursor cursor, Notification2 entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsApproved(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setDirectoryOption(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setMessagingOption(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setShowEmail(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUpdatedOn(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setVersion(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /**
     * Receives the row id of the inserted row. Because EVENT_ID is the row id, this value is the
     * key whether the entity supplied it or SQLite chose it.
     */
    protected Long updateKeyAfterInsert(Notification2 entity, long rowId) {
        entity.setEventId(rowId);
        return rowId;
    }
    
    public Long getKey(Notification2 entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getEventId();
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
