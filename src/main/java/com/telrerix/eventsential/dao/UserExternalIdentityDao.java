/*
 * Maps Contact objects to rows of a SQLite table with seven TEXT columns keyed by a string id,
 * through greenDAO's AbstractDao. The static createTable and dropTable manage the schema.
 * bindValues fills a prepared statement for inserts and updates, while readKey and the two
 * readEntity methods rebuild keys and objects from a cursor. All of them depend on one shared
 * column order: a Properties ordinal n is SQL column n, bind position n + 1 and cursor column
 * offset + n. Adding or moving a field means changing all of them together.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Contact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER_EXTERNAL_IDENTITY".
*/
public class UserExternalIdentityDao extends AbstractDao<Contact, String> {

    /**
     * Table name that appears literally in the SQL of createTable and dropTable; those strings
     * must be changed with it.
     */
    public static final String TABLENAME = "USER_EXTERNAL_IDENTITY";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only property with the primary-key flag set; its column is also what
         * readKey reads.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Auth = new Property(2, String.class, "auth", false, "AUTH");
        public final static Property Provider = new Property(3, String.class, "provider", false, "PROVIDER");
        public final static Property ExternalName = new Property(4, String.class, "externalName", false, "EXTERNAL_NAME");
        /**
         * Worked example of the shared order: ordinal 5 is bound at position 6 and read from
         * cursor column offset + 5.
         */
        public final static Property ExternalKey = new Property(5, String.class, "externalKey", false, "EXTERNAL_KEY");
        public final static Property ProfileUrl = new Property(6, String.class, "profileUrl", false, "PROFILE_URL");
    };


    public UserExternalIdentityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeated call is a
        // no-op; with false SQLite throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID holds the identity id from the server.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_EXTERNAL_IDENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"AUTH\" TEXT," + // 2: auth
                "\"PROVIDER\" TEXT," + // 3: provider
                "\"EXTERNAL_NAME\" TEXT," + // 4: externalName
                "\"EXTERNAL_KEY\" TEXT," + // 5: externalKey
                "\"PROFILE_URL\" TEXT);"); // 6: profileUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With false SQLite throws when the table is missing, so pass true where the table may
        // never have been created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_EXTERNAL_IDENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 7 follow the column order. ID is read from the entity's first name, NAME
     * from its last name and EXTERNAL_NAME from its company.
     */
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The compiled statement can be reused for several entities, so old bindings are cleared
        // first. Otherwise a null field here would keep the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, so it is NULL, which the NOT NULL primary key
        // rejects when inserting.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(3, auth);
        }
 
        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(4, provider);
        }
 
        String externalName = entity.getExternalName();
        if (externalName != null) {
            stmt.bindString(5, externalName);
        }
 
        String externalKey = entity.getExternalKey();
        if (externalKey != null) {
            stmt.bindString(6, externalKey);
        }
 
        String profileUrl = entity.getProfileUrl();
        if (profileUrl != null) {
            stmt.bindString(7, profileUrl);
        }
    }

    /**
     * offset is the index of this entity's first column in the cursor, so the same code works when
     * its columns follow other columns in a joined query.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    public Contact readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. With offset 3, id comes from column 3 and profileUrl from
        // column 9; SQL NULL becomes Java null instead of going through getString.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // auth
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // provider
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // externalName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // externalKey
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // profileUrl
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing object in place, using the same column order as the
     * constructor version, including setting null for NULL columns.
     */
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuth(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProvider(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExternalName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExternalKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProfileUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /**
     * The key is the identity id from the server, not the SQLite row id, so the entity is left as
     * it is.
     */
    protected String updateKeyAfterInsert(Contact entity, long rowId) {
        // rowId is ignored, so the key must already be set on the entity before it is inserted.
        return entity.getId();
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    public String getKey(Contact entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class reload an existing instance through the
        // three-argument readEntity.
        return true;
    }

}
