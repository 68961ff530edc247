/*
 * Maps Tenant objects to rows of the TENANT table through greenDAO's AbstractDao, keyed by a
 * nullable Long id. createTable and dropTable manage the schema, bindValues writes one entity into
 * an insert or update statement, and the two readEntity methods build or refill an entity from a
 * cursor row. Bind positions 1 to 9, the column order in CREATE TABLE and the Properties ordinals
 * 0 to 8 all follow one order, so a column that is added or moved must change in all three places
 * together. Null fields map to SQL NULL in both directions, and booleans are stored as 0 or 1.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Tenant;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TENANT".
*/
public class TenantDao extends AbstractDao<Tenant, Long> {

    public static final String TABLENAME = "TENANT";

    /**
     * Properties of entity Tenant.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is where readEntity finds this column, counted from the offset. The
         * true flag marks ID as the key; every other property passes false.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
        public final static Property LogoUrl = new Property(3, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property BrandingColor = new Property(4, Integer.class, "brandingColor", false, "BRANDING_COLOR");
        public final static Property SearchKeywords = new Property(5, String.class, "searchKeywords", false, "SEARCH_KEYWORDS");
        public final static Property IsComplete = new Property(6, Boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property IsActive = new Property(7, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property IsPreview = new Property(8, Boolean.class, "isPreview", false, "IS_PREVIEW");
    };


    public TenantDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed. With ifNotExists false the statement
        // begins CREATE TABLE "TENANT". With true it begins CREATE TABLE IF NOT EXISTS "TENANT",
        // which leaves an existing table and its rows untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID holds the organization id from the server.
        db.execSQL("CREATE TABLE " + constraint + "\"TENANT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON_URL\" TEXT," + // 2: iconUrl
                "\"LOGO_URL\" TEXT," + // 3: logoUrl
                "\"BRANDING_COLOR\" INTEGER," + // 4: brandingColor
                "\"SEARCH_KEYWORDS\" TEXT," + // 5: searchKeywords
                "\"IS_COMPLETE\" INTEGER," + // 6: isComplete
                "\"IS_ACTIVE\" INTEGER," + // 7: isActive
                "\"IS_PREVIEW\" INTEGER);"); // 8: isPreview
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw. With true,
        // nothing happens in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TENANT\"";
        db.execSQL(sql);
    }

    /**
     * Positions 1 to 9 follow the column order. ICON_URL is read from the entity's slug, the
     * branding color from its max users and IS_PREVIEW from its trial flag.
     */
    protected void bindValues(SQLiteStatement stmt, Tenant entity) {
        // A null field below skips its bind. Clearing first makes that position NULL instead of a
        // value left from an earlier bind on the same statement object.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id binds NULL into the INTEGER PRIMARY KEY column, so SQLite picks the row id
        // itself, and updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(4, logoUrl);
        }
 
        Integer brandingColor = entity.getBrandingColor();
        if (brandingColor != null) {
            // bindLong widens the Integer and readEntity reads it back with getInt, so any int
            // value makes the round trip unchanged. For example, -1 is stored as -1 and read as
            // -1.
            stmt.bindLong(5, brandingColor);
        }
 
        String searchKeywords = entity.getSearchKeywords();
        if (searchKeywords != null) {
            stmt.bindString(6, searchKeywords);
        }
 
        Boolean isComplete = entity.getIsComplete();
        if (isComplete != null) {
            // True is stored as 1 and false as 0. On reading, any nonzero value turns back into
            // true.
            stmt.bindLong(7, isComplete ? 1L: 0L);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(8, isActive ? 1L: 0L);
        }
 
        Boolean isPreview = entity.getIsPreview();
        if (isPreview != null) {
            stmt.bindLong(9, isPreview ? 1L: 0L);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first is what lets a NULL column come back as a null key, since getLong
        // can only return a primitive long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Tenant readEntity(Cursor cursor, int offset) {
        Tenant entity = new Tenant( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logoUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // brandingColor
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // searchKeywords
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isComplete
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isActive
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // isPreview
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, Tenant entity, int offset) {
        // Refills an existing entity from the same column positions, so every field, including the
        // id, is overwritten. A NULL column sets its field to null rather than keeping the old
        // value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogoUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBrandingColor(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSearchKeywords(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsComplete(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsPreview(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    protected Long updateKeyAfterInsert(Tenant entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; for an INTEGER PRIMARY KEY column it is
        // the ID value itself. For example, an entity inserted with a null id into a table whose
        // largest ID is 7 usually gets 8, and setId(8) is called.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Tenant entity) {
        // A null entity yields a null key instead of a NullPointerException.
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
