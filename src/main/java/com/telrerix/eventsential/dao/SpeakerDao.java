/*
 * Maps Speaker objects to rows of the SPEAKER table for the greenDAO framework, keyed by a Long
 * id. createTable and dropTable manage the schema; bindValues copies the seventeen fields into an
 * insert or update statement, and readKey and the two readEntity methods rebuild a key or an
 * object from a cursor row. EVENT_ID, NAME, VERSION and IS_ACTIVE sit after CUSTOM2 rather than
 * near ID, and that same order is repeated in Properties, the CREATE TABLE text, the bind
 * positions and the cursor indexes. A column added in one place must be added at the same position
 * in all four, or values land in the wrong fields.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Speaker;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SPEAKER".
*/
public class SpeakerDao extends AbstractDao<Speaker, Long> {

    public static final String TABLENAME = "SPEAKER";

    /**
     * Properties of entity Speaker.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the zero-based column position; bind positions are one higher and
         * cursor reads add the offset, so EventId at 13 binds at 14 and is read from offset + 13.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property FirstName = new Property(1, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(2, String.class, "lastName", false, "LAST_NAME");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Company = new Property(4, String.class, "company", false, "COMPANY");
        public final static Property AboutContent = new Property(5, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property PhotoUrl = new Property(6, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property Twitter = new Property(9, String.class, "twitter", false, "TWITTER");
        public final static Property WebsiteUrl = new Property(10, String.class, "websiteUrl", false, "WEBSITE_URL");
        public final static Property Custom1 = new Property(11, String.class, "custom1", false, "CUSTOM1");
        public final static Property Custom2 = new Property(12, String.class, "custom2", false, "CUSTOM2");
        public final static Property EventId = new Property(13, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Name = new Property(14, String.class, "name", false, "NAME");
        public final static Property Version = new Property(15, String.class, "version", false, "VERSION");
        public final static Property IsActive = new Property(16, Boolean.class, "isActive", false, "IS_ACTIVE");
    };


    public SpeakerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws if the table already exists; with true, an
        // existing table and its rows are kept.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The ids come from the server, so ID is a plain INTEGER PRIMARY KEY. EVENT_ID, NAME, VERSION and
        // IS_ACTIVE, then EMAIL to WEBSITE_URL, then CUSTOM1 and CUSTOM2 are the columns that the upgrade
        // steps in util/DatabaseHelper add to an older table.
        db.execSQL("CREATE TABLE " + constraint + "\"SPEAKER\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FIRST_NAME\" TEXT," + // 1: firstName
                "\"LAST_NAME\" TEXT," + // 2: lastName
                "\"TITLE\" TEXT," + // 3: title
                "\"COMPANY\" TEXT," + // 4: company
                "\"ABOUT_CONTENT\" TEXT," + // 5: aboutContent
                "\"PHOTO_URL\" TEXT," + // 6: photoUrl
                "\"EMAIL\" TEXT," + // 7: email
                "\"PHONE\" TEXT," + // 8: phone
                "\"TWITTER\" TEXT," + // 9: twitter
                "\"WEBSITE_URL\" TEXT," + // 10: websiteUrl
                "\"CUSTOM1\" TEXT," + // 11: custom1
                "\"CUSTOM2\" TEXT," + // 12: custom2
                "\"EVENT_ID\" INTEGER," + // 13: eventId
                "\"NAME\" TEXT," + // 14: name
                "\"VERSION\" TEXT," + // 15: version
                "\"IS_ACTIVE\" INTEGER);"); // 16: isActive
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPEAKER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Speaker entity) {
        // Statements are reused, so clearing first makes each field that is null now bind as NULL
        // rather than keep the last entity's value.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, so SQLite assigns a row id on insert and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each text field up to position 13 is bound only when present, so null becomes NULL while
        // an empty string is stored and read back as an empty string.
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(2, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(3, lastName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(5, company);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(6, aboutContent);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(7, photoUrl);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String twitter = entity.getTwitter();
        if (twitter != null) {
            stmt.bindString(10, twitter);
        }
 
        String websiteUrl = entity.getWebsiteUrl();
        if (websiteUrl != null) {
            stmt.bindString(11, websiteUrl);
        }
 
        String custom1 = entity.getCustom1();
        if (custom1 != null) {
            stmt.bindString(12, custom1);
        }
 
        String custom2 = entity.getCustom2();
        if (custom2 != null) {
            stmt.bindString(13, custom2);
        }
 
        // EVENT_ID binds as a long; a null event id stays NULL in the row and comes back as null.
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(14, eventId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(15, name);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(16, version);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // The int literals widen to long, so true stores 1 and false stores 0; readers turn
            // any non-zero value into true.
            stmt.bindLong(17, isActive ? 1:0);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this table's columns start in the cursor row, so the key is read from
        // offset + 0 and a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Speaker readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the column order;
        // each NULL column becomes a null argument.
        Speaker entity = new Speaker( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // firstName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lastName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // company
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // aboutContent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photoUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // twitter
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // websiteUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // custom1
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // custom2
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // eventId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // name
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // version
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0 // isActive
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Speaker entity, int offset) {
        // Overwrites every field of an existing instance from the row, setting a field to null
        // where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirstName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompany(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAboutContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhotoUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTwitter(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWebsiteUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCustom1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCustom2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEventId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVersion(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsActive(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Speaker entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY and so stands for the SQLite row id; copying rowId into the
        // entity keeps the object's id equal to its row, whether SQLite chose it or the entity
        // supplied it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Speaker entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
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
