/*
 * Maps UserProfile objects to rows of a SQLite table with thirteen TEXT columns and a string
 * primary key, through greenDAO's AbstractDao. The static createTable and dropTable build and
 * remove the schema. bindValues turns an entity into statement bindings for inserts and updates,
 * and readKey and both readEntity methods turn cursor rows back into keys and objects. These
 * pieces rely on one column order that must not drift apart: Properties ordinal n equals SQL
 * column n, bind position n + 1 and cursor column offset + n. For example, version is ordinal 12,
 * bind position 13 and cursor column offset + 12.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.UserProfile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_PROFILE".
*/
public class UserProfileDao extends AbstractDao<UserProfile, String> {

    /**
     * Table name used by the base class; the SQL in createTable and dropTable spells it out
     * separately and must match.
     */
    public static final String TABLENAME = "USER_PROFILE";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; no other property here has the flag, so the key
         * is this one string.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property EmailAddress = new Property(1, String.class, "emailAddress", false, "EMAIL_ADDRESS");
        public final static Property GivenName = new Property(2, String.class, "givenName", false, "GIVEN_NAME");
        public final static Property FamilyName = new Property(3, String.class, "familyName", false, "FAMILY_NAME");
        /**
         * The NAME column sits at ordinal 4, between familyName and title. Its index is fixed by
         * this order, not by the field name.
         */
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Organization = new Property(6, String.class, "organization", false, "ORGANIZATION");
        public final static Property WebsiteUrl = new Property(7, String.class, "websiteUrl", false, "WEBSITE_URL");
        public final static Property PhoneNumber = new Property(8, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Bio = new Property(9, String.class, "bio", false, "BIO");
        public final static Property PictureUrl = new Property(10, String.class, "pictureUrl", false, "PICTURE_URL");
        public final static Property DisplayPictureUrl = new Property(11, String.class, "displayPictureUrl", false, "DISPLAY_PICTURE_URL");
        /**
         * Last ordinal. A new column added after it would take ordinal 13, bind position 14 and
         * cursor column offset + 13.
         */
        public final static Property Version = new Property(12, String.class, "version", false, "VERSION");
    };


    public UserProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When true, calling this again on an existing database does nothing; when false, SQLite
        // throws because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID holds the user id from the server; there is one row for the signed-in user.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PROFILE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"EMAIL_ADDRESS\" TEXT," + // 1: emailAddress
                "\"GIVEN_NAME\" TEXT," + // 2: givenName
                "\"FAMILY_NAME\" TEXT," + // 3: familyName
                "\"NAME\" TEXT," + // 4: name
                "\"TITLE\" TEXT," + // 5: title
                "\"ORGANIZATION\" TEXT," + // 6: organization
                "\"WEBSITE_URL\" TEXT," + // 7: websiteUrl
                "\"PHONE_NUMBER\" TEXT," + // 8: phoneNumber
                "\"BIO\" TEXT," + // 9: bio
                "\"PICTURE_URL\" TEXT," + // 10: pictureUrl
                "\"DISPLAY_PICTURE_URL\" TEXT," + // 11: displayPictureUrl
                "\"VERSION\" TEXT);"); // 12: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PROFILE\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 13 follow the column order. GIVEN_NAME and FAMILY_NAME are read from the
     * entity's first and last name, NAME from its display name, WEBSITE_URL from its website,
     * PHONE_NUMBER from its phone, PICTURE_URL from its avatar URL and VERSION from its version
     * code.
     */
    protected void bindValues(SQLiteStatement stmt, UserProfile entity) {
        // The base class may reuse one compiled statement for many rows, so bindings from the last
        // entity are cleared. This way a null field below ends up as SQL NULL and not as a stale
        // value.
        stmt.clearBindings();
 
        // If id is null, position 1 stays NULL and the NOT NULL primary key makes the insert fail.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        // Each later field is bound only when it is non-null, so an empty string is stored as text
        // while null is stored as NULL.
        String emailAddress = entity.getEmailAddress();
        if (emailAddress != null) {
            stmt.bindString(2, emailAddress);
        }
 
        String givenName = entity.getGivenName();
        if (givenName != null) {
            stmt.bindString(3, givenName);
        }
 
        String familyName = entity.getFamilyName();
        if (familyName != null) {
            stmt.bindString(4, familyName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String organization = entity.getOrganization();
        if (organization != null) {
            stmt.bindString(7, organization);
        }
 
        String websiteUrl = entity.getWebsiteUrl();
        if (websiteUrl != null) {
            stmt.bindString(8, websiteUrl);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(9, phoneNumber);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(10, bio);
        }
 
        String pictureUrl = entity.getPictureUrl();
        if (pictureUrl != null) {
            stmt.bindString(11, pictureUrl);
        }
 
        String displayPictureUrl = entity.getDisplayPictureUrl();
        if (displayPictureUrl != null) {
            stmt.bindString(12, displayPictureUrl);
        }
 
        // Position 13 is the last placeholder; the statement has as many placeholders as the table
        // has columns.
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(13, version);
        }
    }

    /**
     * Only the key column is read, at offset + 0, without building the whole entity.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * offset lets the entity's columns start partway through a wider cursor. With offset 2, id is
     * column 2 and version is column 14. isNull is checked first so that NULL becomes null.
     */
    public UserProfile readEntity(Cursor cursor, int offset) {
        UserProfile entity = new UserProfile( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // emailAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // givenName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // familyName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // organization
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // websiteUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phoneNumber
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bio
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pictureUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // displayPictureUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // version
        );
        return entity;
    }
     
    /**
     * Refills an existing instance column by column in the same order as the constructor call
     * above. A NULL column sets the field to null, so earlier values are not kept.
     */
    public void readEntity(Cursor cursor, UserProfile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEmailAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGivenName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFamilyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrganization(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWebsiteUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhoneNumber(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setBio(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPictureUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDisplayPictureUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setVersion(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /**
     * The key is the user id from the server, not the SQLite row id, so the entity is left as it
     * is.
     */
    protected String updateKeyAfterInsert(UserProfile entity, long rowId) {
        // The SQLite rowId is discarded. The caller must set the id before inserting, because it
        // is the key used after the insert.
        return entity.getId();
    }
    
    /**
     * A null entity gives a null key instead of an exception.
     */
    public String getKey(UserProfile entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true allows the base class to update an already loaded object in place through the
        // three-argument readEntity.
        return true;
    }

}
