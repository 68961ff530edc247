/*
 * Maps Tag objects to the TAG table, keyed by ID, and offers findByGroupId to list the tags of one
 * group. The DaoSession is kept so that attachEntity can hand it to each Tag the base class
 * attaches. findByGroupId builds its query once under a lock, then on each call takes a per-thread
 * copy and sets the group id as its only parameter.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Tag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TAG".
*/
public class TagDao extends AbstractDao<Tag, Long> {

    public static final String TABLENAME = "TAG";

    /**
     * Properties of entity Tag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property SortLabel = new Property(3, String.class, "sortLabel", false, "SORT_LABEL");
    };

    /**
     * Read only by attachEntity; the base class receives the same session through super.
     */
    private DaoSession daoSession;


    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TAG\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER," + // 1: groupId
                "\"NAME\" TEXT," + // 2: name
                "\"SORT_LABEL\" TEXT);"); // 3: sortLabel
        // The GROUP_ID index serves the equality filter in findByGroupId.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TAG_GROUP_ID ON TAG" +
                " (\"GROUP_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_TAG_SORT_LABEL ON TAG" +
                " (\"SORT_LABEL\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Tag entity) {
        stmt.clearBindings();
 
        // The local names do not follow the getters: each holds whatever its own getter returns,
        // and the bind position is the property ordinal plus one, so the sort label goes to
        // position 4.
        Long under_score = entity.getId();
        if (under_score != null) {
            stmt.bindLong(1, under_score);
        }
 
        Long id = entity.getGroupId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String groupId = entity.getName();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
 
        String name = entity.getSortLabel();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }
    
    /**
     * Runs the base attach first, then gives the entity the session through attachDao.
     */
    protected void attachEntity(Tag entity) {
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * The fourth constructor argument is read from offset + 3, which is the SORT_LABEL column, the
     * same column the other readEntity fills with setSortLabel.
     */
    public Tag readEntity(Cursor cursor, int offset) {
        Tag entity = new Tag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // description
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSortLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /**
     * ID is an INTEGER PRIMARY KEY and so equals the row id, which lets the returned row id serve
     * directly as the Tag key.
     */
    protected Long updateKeyAfterInsert(Tag entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Tag entity) {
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

    /** Returns the tags of the given group; the query is built once and cached. */
    public List<Tag> findByGroupId(Long groupId) {
        // Locking on the DAO means the query is built only once, even if several threads make
        // their first call at the same time.
        synchronized (this) {
            if (groupQuery == null) {
                QueryBuilder<Tag> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; setParameter supplies the real group id on
                // each call.
                queryBuilder.where(Properties.GroupId.eq(null));
                groupQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting its parameter cannot
        // change the query another thread is running.
        Query<Tag> query = groupQuery.forCurrentThread();
        query.setParameter(0, groupId);
        // Loads every matching Tag into a list; a group with no tags gives an empty list.
        return query.list();
    }

    /**
     * Built on the first findByGroupId call and reused after that; it is written only inside the
     * synchronized block.
     */
    private Query<Tag> groupQuery;

}
