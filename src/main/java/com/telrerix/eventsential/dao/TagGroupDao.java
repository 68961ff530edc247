/*
 * Maps TagGroup objects to rows of the TAG_GROUP table for the greenDAO framework, keyed by a Long
 * id. createTable builds the table and an index on EVENT_ID, and dropTable removes both.
 * bindValues copies the six fields into a statement, and readKey and the two readEntity methods
 * rebuild a key or an object from a cursor row. All of these use one column order, so a column
 * must be added at the same position in Properties, the CREATE TABLE text, the bind calls and the
 * cursor reads.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.TagGroup;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TAG_GROUP".
*/
public class TagGroupDao extends AbstractDao<TagGroup, Long> {

    public static final String TABLENAME = "TAG_GROUP";

    /**
     * Properties of entity TagGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the zero-based column position; SortOrder at 5 binds at position 6
         * and is read from offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property ItemType = new Property(2, String.class, "itemType", false, "ITEM_TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Role = new Property(4, String.class, "role", false, "ROLE");
        public final static Property SortOrder = new Property(5, Long.class, "sortOrder", false, "SORT_ORDER");
    };


    public TagGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The ids come from the server, so ID is a plain INTEGER PRIMARY KEY.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG_GROUP\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"ITEM_TYPE\" TEXT," + // 2: itemType
                "\"NAME\" TEXT," + // 3: name
                "\"ROLE\" TEXT," + // 4: role
                "\"SORT_ORDER\" INTEGER);"); // 5: sortOrder
        // The index name takes the same IF NOT EXISTS prefix, so repeating createTable with true
        // leaves an existing index alone; with false, an existing table makes the first execSQL
        // throw before this runs.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TAG_GROUP_EVENT_ID ON TAG_GROUP" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG_GROUP\"";
        // SQLite drops a table's indexes together with it, so IDX_TAG_GROUP_EVENT_ID needs no
        // separate statement.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TagGroup entity) {
        // Statements are reused, so clearing first makes a field that is null now bind as NULL
        // rather than keep the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(3, itemType);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(5, role);
        }
 
        Long sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // SORT_ORDER is stored as an INTEGER; a null sort order stays NULL in the row and
            // reads back as null.
            stmt.bindLong(6, sortOrder);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TagGroup readEntity(Cursor cursor, int offset) {
        TagGroup entity = new TagGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // itemType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // role
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // sortOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TagGroup entity, int offset) {
        // Overwrites all six fields on an existing instance, writing null where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setItemType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRole(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSortOrder(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TagGroup entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY and so stands for the SQLite row id; copying rowId back
        // fills in the id SQLite chose when the entity was inserted with a null id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TagGroup entity) {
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
