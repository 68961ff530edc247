/*
 * Maps rows of the EXHIBITOR_TAG link table to and from ExhibitorSession entities through
 * greenDAO. createTable and dropTable manage the schema. bindValues turns an entity into statement
 * arguments, and readKey and the two readEntity methods turn a cursor row back into a key or an
 * entity. After an insert, updateKeyAfterInsert writes the new row id into the entity, and getKey
 * returns that id when the entity is later updated or deleted.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.ExhibitorSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EXHIBITOR_TAG".
 * Link table between exhibitors and tags with its own autoincrement _id.
*/
public class ExhibitorTagDao extends AbstractDao<ExhibitorSession, Long> {

    public static final String TABLENAME = "EXHIBITOR_TAG";

    /**
     * Properties of entity ExhibitorSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column index of a row read at offset 0, and the same ordinal plus
         * one is the statement position that bindValues uses; for example TagId, ordinal 2, is
         * bound at position 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExhibitorId = new Property(1, Long.class, "exhibitorId", false, "EXHIBITOR_ID");
        public final static Property TagId = new Property(2, Long.class, "tagId", false, "TAG_ID");
    };


    public ExhibitorTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the table and all three indexes, so a repeated call with
        // ifNotExists true leaves every existing object untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EXHIBITOR_TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXHIBITOR_ID\" INTEGER," + // 1: exhibitorId
                "\"TAG_ID\" INTEGER);"); // 2: tagId
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXHIBITOR_TAG_EXHIBITOR_ID ON EXHIBITOR_TAG" +
                " (\"EXHIBITOR_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXHIBITOR_TAG_TAG_ID ON EXHIBITOR_TAG" +
                " (\"TAG_ID\");");
        // Each exhibitor and tag pair is stored once, so insertOrReplace replaces an existing link.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EXHIBITOR_TAG_EXHIBITOR_ID_TAG_ID ON EXHIBITOR_TAG" +
                " (\"EXHIBITOR_ID\",\"TAG_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops the table's indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXHIBITOR_TAG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ExhibitorSession entity) {
        // A compiled statement can be reused for several entities, so clearing first makes each
        // null field skipped below bind as SQL NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so AUTOINCREMENT assigns a fresh id that is never one
            // already used in this table, even by a deleted row.
            stmt.bindLong(1, id);
        }
 
        Long exhibitorId = entity.getExhibitorId();
        if (exhibitorId != null) {
            stmt.bindLong(2, exhibitorId);
        }
 
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(3, tagId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ExhibitorSession readEntity(Cursor cursor, int offset) {
        // Reading relative to offset lets the three columns follow other columns in a joined row;
        // with offset 3, _id, EXHIBITOR_ID and TAG_ID come from columns 3, 4 and 5.
        ExhibitorSession entity = new ExhibitorSession( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // exhibitorId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // tagId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ExhibitorSession entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExhibitorId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTagId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ExhibitorSession entity, long rowId) {
        // rowId is the _id that SQLite assigned, because an INTEGER PRIMARY KEY column is the row
        // id itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ExhibitorSession entity) {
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
