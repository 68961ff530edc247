/*
 * Maps Session objects to rows of the SOCIAL_PROFILE table for the greenDAO framework, keyed by a
 * String id rather than a SQLite row id. createTable and dropTable manage the schema; bindValues
 * copies the twenty fields into a statement, and readKey and the two readEntity methods rebuild a
 * key or an object from a cursor row. Column order is shared by Properties, the CREATE TABLE text,
 * the bind positions and the cursor indexes, so any change must be made in all four at once.
 * Strings are stored as TEXT, booleans as 1 or 0 and the date as epoch milliseconds.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Session;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SOCIAL_PROFILE".
*/
public class SocialProfileDao extends AbstractDao<Session, String> {

    public static final String TABLENAME = "SOCIAL_PROFILE";

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's zero-based position; bind positions are one more and
         * cursor indexes add the offset, so Custom1 at 13 binds at 14 and is read from offset +
         * 13. The true flag marks ID as the key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property EmailAddress = new Property(4, String.class, "emailAddress", false, "EMAIL_ADDRESS");
        public final static Property GivenName = new Property(5, String.class, "givenName", false, "GIVEN_NAME");
        public final static Property FamilyName = new Property(6, String.class, "familyName", false, "FAMILY_NAME");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Organization = new Property(8, String.class, "organization", false, "ORGANIZATION");
        public final static Property WebsiteUrl = new Property(9, String.class, "websiteUrl", false, "WEBSITE_URL");
        public final static Property PhoneNumber = new Property(10, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Bio = new Property(11, String.class, "bio", false, "BIO");
        public final static Property PictureUrl = new Property(12, String.class, "pictureUrl", false, "PICTURE_URL");
        public final static Property Custom1 = new Property(13, String.class, "custom1", false, "CUSTOM1");
        public final static Property Custom2 = new Property(14, String.class, "custom2", false, "CUSTOM2");
        public final static Property AlternateIds = new Property(15, String.class, "alternateIds", false, "ALTERNATE_IDS");
        public final static Property MessagingOption = new Property(16, Boolean.class, "messagingOption", false, "MESSAGING_OPTION");
        public final static Property HideEmail = new Property(17, Boolean.class, "hideEmail", false, "HIDE_EMAIL");
        public final static Property ShowInDirectory = new Property(18, Boolean.class, "showInDirectory", false, "SHOW_IN_DIRECTORY");
        public final static Property UpdatedOn = new Property(19, java.util.Date.class, "updatedOn", false, "UPDATED_ON");
    };


    public SocialProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, execSQL throws if the table already exists; with true, an
        // existing table is kept.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID holds the profile id from the server.
        db.execSQL("CREATE TABLE " + constraint + "\"SOCIAL_PROFILE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"TYPE\" TEXT," + // 2: type
                "\"USER_ID\" TEXT," + // 3: userId
                "\"EMAIL_ADDRESS\" TEXT," + // 4: emailAddress
                "\"GIVEN_NAME\" TEXT," + // 5: givenName
                "\"FAMILY_NAME\" TEXT," + // 6: familyName
                "\"TITLE\" TEXT," + // 7: title
                "\"ORGANIZATION\" TEXT," + // 8: organization
                "\"WEBSITE_URL\" TEXT," + // 9: websiteUrl
                "\"PHONE_NUMBER\" TEXT," + // 10: phoneNumber
                "\"BIO\" TEXT," + // 11: bio
                "\"PICTURE_URL\" TEXT," + // 12: pictureUrl
                "\"CUSTOM1\" TEXT," + // 13: custom1
                "\"CUSTOM2\" TEXT," + // 14: custom2
                "\"ALTERNATE_IDS\" TEXT," + // 15: alternateIds
                "\"MESSAGING_OPTION\" INTEGER," + // 16: messagingOption
                "\"HIDE_EMAIL\" INTEGER," + // 17: hideEmail
                "\"SHOW_IN_DIRECTORY\" INTEGER," + // 18: showInDirectory
                "\"UPDATED_ON\" INTEGER);"); // 19: updatedOn
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SOCIAL_PROFILE\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 20 follow the column order. The entity's names for the columns differ:
     * TYPE is its track, USER_ID its room, EMAIL_ADDRESS its type, GIVEN_NAME its date,
     * FAMILY_NAME its start time, TITLE its end time, PICTURE_URL its level, ALTERNATE_IDS its
     * subtitle, MESSAGING_OPTION its featured flag, SHOW_IN_DIRECTORY its fields-visible flag and
     * UPDATED_ON its start date.
     */
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // Statements are reused by the framework, so clearing first makes every field that is null
        // now bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // ID is declared NOT NULL, so an entity whose id is null is left unbound here and the
        // insert then fails on that constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        // EVENT_ID is the only numeric column besides the booleans and the date; it binds as a
        // long.
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        // Each text field from here to position 16 follows one pattern: bound when present, left
        // NULL when null; an empty string is bound as it is and reads back as an empty string, not
        // null.
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String emailAddress = entity.getEmailAddress();
        if (emailAddress != null) {
            stmt.bindString(5, emailAddress);
        }
 
        String givenName = entity.getGivenName();
        if (givenName != null) {
            stmt.bindString(6, givenName);
        }
 
        String familyName = entity.getFamilyName();
        if (familyName != null) {
            stmt.bindString(7, familyName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String organization = entity.getOrganization();
        if (organization != null) {
            stmt.bindString(9, organization);
        }
 
        String websiteUrl = entity.getWebsiteUrl();
        if (websiteUrl != null) {
            stmt.bindString(10, websiteUrl);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(11, phoneNumber);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(12, bio);
        }
 
        String pictureUrl = entity.getPictureUrl();
        if (pictureUrl != null) {
            stmt.bindString(13, pictureUrl);
        }
 
        String custom1 = entity.getCustom1();
        if (custom1 != null) {
            stmt.bindString(14, custom1);
        }
 
        String custom2 = entity.getCustom2();
        if (custom2 != null) {
            stmt.bindString(15, custom2);
        }
 
        String alternateIds = entity.getAlternateIds();
        if (alternateIds != null) {
            stmt.bindString(16, alternateIds);
        }
 
        Boolean messagingOption = entity.getMessagingOption();
        if (messagingOption != null) {
            // True binds 1 and false binds 0; the readers treat any non-zero value as true.
            stmt.bindLong(17, messagingOption ? 1L: 0L);
        }
 
        Boolean hideEmail = entity.getHideEmail();
        if (hideEmail != null) {
            stmt.bindLong(18, hideEmail ? 1L: 0L);
        }
 
        Boolean showInDirectory = entity.getShowInDirectory();
        if (showInDirectory != null) {
            stmt.bindLong(19, showInDirectory ? 1L: 0L);
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            // The date binds as epoch milliseconds, so a Date 2,000 ms after the epoch is stored
            // as 2000 and read back by new Date(2000).
            stmt.bindLong(20, updatedOn.getTime());
        }
    }

    public String readKey(Cursor cursor, int offset) {
        // Offset is where this table's columns start in the cursor row; the key is the first of
        // them, and a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public Session readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the column order;
        // every NULL column becomes a null argument.
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // emailAddress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // givenName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // familyName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // organization
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // websiteUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // phoneNumber
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bio
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // pictureUrl
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // custom1
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // custom2
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // alternateIds
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // messagingOption
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // hideEmail
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // showInDirectory
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)) // updatedOn
        );
        return entity;
    }
     
    /**
     * Overwrites each of the twenty fields on an existing instance, writing null where the column
     * is NULL, so the refreshed object reflects only the row.
     */
    public void readEntity(Cursor cursor, Session entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmailAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGivenName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFamilyName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOrganization(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWebsiteUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhoneNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBio(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPictureUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCustom1(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCustom2(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAlternateIds(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMessagingOption(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setHideEmail(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setShowInDirectory(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setUpdatedOn(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
     }
    
    /**
     * The key is the profile id from the server, not the SQLite row id, so the entity is left as
     * it is.
     */
    protected String updateKeyAfterInsert(Session entity, long rowId) {
        // The returned id is what the framework keeps as the key of the inserted object.
        return entity.getId();
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    public String getKey(Session entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets a loaded instance be refreshed in place through the three-argument readEntity.
        return true;
    }

}
