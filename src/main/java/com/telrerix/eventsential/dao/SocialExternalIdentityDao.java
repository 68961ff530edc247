/*
 * Maps Attendee objects to rows of the SOCIAL_EXTERNAL_IDENTITY table through the greenDAO
 * AbstractDao base class, which calls bindValues to write a row and readEntity to turn cursor rows
 * back into objects. The key type is Void, and readKey, getKey and updateKeyAfterInsert all return
 * null, so the table has no primary key column and these methods give the base class no key for
 * any row. All eight columns are nullable: a null field is written as SQL NULL and read back as
 * null.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Attendee;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SOCIAL_EXTERNAL_IDENTITY".
*/
public class SocialExternalIdentityDao extends AbstractDao<Attendee, Void> {

    public static final String TABLENAME = "SOCIAL_EXTERNAL_IDENTITY";

    /**
     * Properties of entity Attendee.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 7 fix each column's place: the bind position is the ordinal plus one, and
         * the cursor column is offset plus the ordinal, so Url (7) binds at 8 and reads from
         * offset + 7. No property is flagged as primary key.
         */
        public final static Property UserId = new Property(0, String.class, "userId", false, "USER_ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Source = new Property(2, String.class, "source", false, "SOURCE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Value = new Property(4, String.class, "value", false, "VALUE");
        public final static Property Key = new Property(5, String.class, "key", false, "KEY");
        public final static Property Provider = new Property(6, String.class, "provider", false, "PROVIDER");
        public final static Property Url = new Property(7, String.class, "url", false, "URL");
    };


    public SocialExternalIdentityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the same prefix guards both the table and its index, so running
        // this against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SOCIAL_EXTERNAL_IDENTITY\" (" + //
                "\"USER_ID\" TEXT," + // 0: userId
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"SOURCE\" TEXT," + // 2: source
                "\"NAME\" TEXT," + // 3: name
                "\"VALUE\" TEXT," + // 4: value
                "\"KEY\" TEXT," + // 5: key
                "\"PROVIDER\" TEXT," + // 6: provider
                "\"URL\" TEXT);"); // 7: url
        // The index is not unique, so many rows may share one EVENT_ID; it serves queries that
        // filter on that column.
        db.execSQL("CREATE INDEX " + constraint + "IDX_SOCIAL_EXTERNAL_IDENTITY_EVENT_ID ON SOCIAL_EXTERNAL_IDENTITY" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOCIAL_EXTERNAL_IDENTITY\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Attendee entity) {
        // Clearing first means any position skipped below because its field is null binds as SQL
        // NULL, not as a value left from an earlier use of the statement.
        stmt.clearBindings();
 
        // Getter names differ from the column names; each getter feeds the column at its bind
        // index, and both readEntity methods must keep the same order.
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        // eventId is the only numeric field and is bound with bindLong; the other seven are bound
        // as text.
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(3, source);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(5, value);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(6, key);
        }
 
        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(7, provider);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
    }

    /**
     * Always null whatever the offset, since a Void key has no column to read.
     */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /**
     * Builds a new Attendee from eight consecutive columns starting at offset. Each isNull check
     * turns SQL NULL into a null field, so a row written from an Attendee with every field null
     * reads back the same way.
     */
    public Attendee readEntity(Cursor cursor, int offset) {
        Attendee entity = new Attendee( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // source
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // value
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // key
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // provider
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // url
        );
        return entity;
    }
     
    /**
     * Uses the same column order as the constructor-based readEntity but overwrites an existing
     * Attendee, setting a field to null wherever its column is NULL.
     */
    public void readEntity(Cursor cursor, Attendee entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // The isNull check runs first so that a NULL EVENT_ID stays null in the Long field instead
        // of being read as a number.
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSource(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvider(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /**
     * Returns null and leaves the entity unchanged, because there is no key field to receive the
     * new row id.
     */
    protected Void updateKeyAfterInsert(Attendee entity, long rowId) {
        return null;
    }
    
    public Void getKey(Attendee entity) {
      return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
