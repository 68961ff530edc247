package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.ContactInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EXTERNAL_IDENTITY_PROVIDER".
 *
 * The key type is Void: the table has no primary key column, and the list is replaced as a
 * whole.
*/
public class ExternalIdentityProviderDao extends AbstractDao<ContactInfo, Void> {

    public static final String TABLENAME = "EXTERNAL_IDENTITY_PROVIDER";

    /**
     * Properties of entity ContactInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order, and no property is marked as the primary key.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property Auth = new Property(1, String.class, "auth", false, "AUTH");
        public final static Property Provider = new Property(2, String.class, "provider", false, "PROVIDER");
    };


    public ExternalIdentityProviderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The table has no key or unique constraint, so inserting the same provider twice stores
        // two rows.
        db.execSQL("CREATE TABLE " + constraint + "\"EXTERNAL_IDENTITY_PROVIDER\" (" + //
                "\"NAME\" TEXT," + // 0: name
                "\"AUTH\" TEXT," + // 1: auth
                "\"PROVIDER\" TEXT);"); // 2: provider
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTERNAL_IDENTITY_PROVIDER\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 3 follow the column order. AUTH is read from the entity's e-mail and
     * PROVIDER from its phone.
     */
    protected void bindValues(SQLiteStatement stmt, ContactInfo entity) {
        // The statement is reused across inserts. Clearing it first makes a null field store NULL
        // instead of the previous entity's value.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(2, auth);
        }
 
        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(3, provider);
        }
    }

    /**
     * Always null, because the key type is Void. Rows loaded from a cursor carry no key.
     */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    public ContactInfo readEntity(Cursor cursor, int offset) {
        ContactInfo entity = new ContactInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // auth
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // provider
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, ContactInfo entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAuth(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvider(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /**
     * The table has no key column, so there is no key to write back.
     */
    protected Void updateKeyAfterInsert(ContactInfo entity, long rowId) {
        return null;
    }
    
    /**
     * Every entity reports a null key, so rows cannot be told apart or looked up by key through
     * this DAO.
     */
    public Void getKey(ContactInfo entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
