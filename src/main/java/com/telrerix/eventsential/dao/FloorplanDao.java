/*
 * Maps rows of the FLOORPLAN table, thirteen columns keyed by ID with an index on EVENT_ID, to and
 * from Floorplan entities through greenDAO. bindValues writes an entity's fields into statement
 * positions 1 to 13 in column order, and both readEntity methods read that order back from a
 * cursor. As a result, the Properties ordinals, the CREATE TABLE column list, the bind positions
 * and the cursor offsets must all change together. Booleans are stored as integers, and a null
 * field stays null in both directions.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Floorplan;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FLOORPLAN".
*/
public class FloorplanDao extends AbstractDao<Floorplan, Long> {

    public static final String TABLENAME = "FLOORPLAN";

    /**
     * Properties of entity Floorplan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is flagged as the primary key; each ordinal is the column index at offset 0 and,
         * plus one, the bind position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property AboutContent = new Property(4, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property LocalPath = new Property(7, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Version = new Property(8, String.class, "version", false, "VERSION");
        /**
         * IS_ACTIVE and NEED_TO_DOWNLOAD are Boolean here but INTEGER in the table; bindValues
         * writes 1 or 0, and the readers turn any non-zero value into true.
         */
        public final static Property IsActive = new Property(9, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property NeedToDownload = new Property(10, Boolean.class, "needToDownload", false, "NEED_TO_DOWNLOAD");
        public final static Property MapId = new Property(11, String.class, "mapId", false, "MAP_ID");
        public final static Property DynamicMapProvider = new Property(12, String.class, "dynamicMapProvider", false, "DYNAMIC_MAP_PROVIDER");
    };


    public FloorplanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is applied to both the table and its EVENT_ID index, so a second call with
        // ifNotExists true fails on neither.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it is the SQLite row id. An insert
        // with no id normally gets one more than the largest id, and an id freed by a delete can
        // be handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"FLOORPLAN\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"AREA\" TEXT," + // 2: area
                "\"NAME\" TEXT," + // 3: name
                "\"ABOUT_CONTENT\" TEXT," + // 4: aboutContent
                "\"TYPE\" TEXT," + // 5: type
                "\"URL\" TEXT," + // 6: url
                "\"LOCAL_PATH\" TEXT," + // 7: localPath
                "\"VERSION\" TEXT," + // 8: version
                "\"IS_ACTIVE\" INTEGER," + // 9: isActive
                "\"NEED_TO_DOWNLOAD\" INTEGER," + // 10: needToDownload
                "\"MAP_ID\" TEXT," + // 11: mapId
                "\"DYNAMIC_MAP_PROVIDER\" TEXT);"); // 12: dynamicMapProvider
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_FLOORPLAN_EVENT_ID ON FLOORPLAN" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException; the
        // EVENT_ID index goes with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLOORPLAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Floorplan entity) {
        // The statement can be reused, so clearing makes each field skipped below for being null
        // bind as NULL rather than keep the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // If id is null, position 1 stays NULL and SQLite picks the row id, which
            // updateKeyAfterInsert then copies into the entity.
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(3, area);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(5, aboutContent);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(8, localPath);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(9, version);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            // For example, isActive true binds 1 at position 10. A null value leaves the column
            // NULL, which readEntity turns back into null rather than false.
            stmt.bindLong(10, isActive ? 1L: 0L);
        }
 
        Boolean needToDownload = entity.getNeedToDownload();
        if (needToDownload != null) {
            stmt.bindLong(11, needToDownload ? 1L: 0L);
        }
 
        String mapId = entity.getMapId();
        if (mapId != null) {
            stmt.bindString(12, mapId);
        }
 
        String dynamicMapProvider = entity.getDynamicMapProvider();
        if (dynamicMapProvider != null) {
            stmt.bindString(13, dynamicMapProvider);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 relative to offset holds ID, the same column that readEntity passes as the
        // first constructor argument.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Floorplan readEntity(Cursor cursor, int offset) {
        // The arguments follow the column order. Reading relative to offset lets this row follow
        // another entity's columns in a join; with offset 5, ID comes from column 5 and
        // DYNAMIC_MAP_PROVIDER from column 17.
        Floorplan entity = new Floorplan( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // area
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // aboutContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // localPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // version
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isActive
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // needToDownload
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mapId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // dynamicMapProvider
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Floorplan entity, int offset) {
        // Refreshes an existing instance in place, using the same mapping as the constructor form.
        // Every field is overwritten, so a NULL column sets the field to null instead of keeping
        // its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAboutContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocalPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVersion(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // getShort != 0 makes 0 false and any other stored integer true, so a stored 2 also reads
        // as true.
        entity.setIsActive(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setNeedToDownload(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setMapId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDynamicMapProvider(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Floorplan entity, long rowId) {
        // The entity is changed in place so that later updates and deletes can find its row
        // through getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Floorplan entity) {
        // A null entity yields a null key instead of throwing.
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
