package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Room;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * The key type is Void: the table has no primary key column. Every key method below returns null,
 * so rows cannot be found or updated by key.
 */
public class DashboardItemDao extends AbstractDao<Room, Void> {

    public static final String TABLENAME = "DASHBOARD_ITEM";

    /**
     * Properties of the DASHBOARD_ITEM columns.
    */
    public static class Properties {
        /**
         * The first argument is the column's 0-based ordinal. It must match the column order in
         * CREATE TABLE, the cursor offsets, and the bind index minus one: SORT_ORDER is ordinal 2
         * and bind index 3.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property SortOrder = new Property(2, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property GroupNumber = new Property(3, Integer.class, "groupNumber", false, "GROUP_NUMBER");
        public final static Property ContentJson = new Property(4, String.class, "contentJson", false, "CONTENT_JSON");
    }

    private Query<Room> event3_DashboardItemsQuery;

    public DashboardItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the index statement, so a repeat call with true skips both the
        // table and the index instead of failing on the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DASHBOARD_ITEM\" (" +
                "\"EVENT_ID\" INTEGER," + // 0: eventId
                "\"ID\" TEXT," + // 1: id
                "\"SORT_ORDER\" INTEGER," + // 2: sortOrder
                "\"GROUP_NUMBER\" INTEGER," + // 3: groupNumber
                "\"CONTENT_JSON\" TEXT);"); // 4: contentJson
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DASHBOARD_ITEM_EVENT_ID ON DASHBOARD_ITEM" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DASHBOARD_ITEM\"";
        db.execSQL(sql);
    }

    /** Binds the entity's non-null columns to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, Room entity) {
        // The statement is reused across rows, and only non-null fields are bound. Without
        // clearing, a null field would keep the previous row's value instead of being stored as
        // NULL.
        stmt.clearBindings();
 
        // Bind indexes are 1-based. getEventId fills EVENT_ID at index 1, and the getters below
        // follow the column order.
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }
 
        Integer groupNumber = entity.getGroupNumber();
        if (groupNumber != null) {
            stmt.bindLong(4, groupNumber);
        }
 
        String contentJson = entity.getContentJson();
        if (contentJson != null) {
            stmt.bindString(5, contentJson);
        }
    }

    /** Reads the key from the cursor; this table has none. */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** Builds a new entity from the cursor row. */
    @Override
    public Room readEntity(Cursor cursor, int offset) {
        // Offset lets the row start past earlier cursor columns. With offset 3, EVENT_ID is read
        // from column 3 and CONTENT_JSON from column 7. A NULL column gives a null field, not 0.
        Room entity = new Room(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortOrder
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // groupNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // contentJson
        );
        return entity;
    }
     
    /** Fills an existing entity from the cursor row. */
    @Override
    public void readEntity(Cursor cursor, Room entity, int offset) {
        // Same columns and null handling as readEntity, but it fills the given entity instead of
        // creating one.
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setGroupNumber(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContentJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** Updates the key after an insert; this table has none. */
    @Override
    protected Void updateKeyAfterInsert(Room entity, long rowId) {
        return null;
    }
    
    /** Returns the entity's key; this table has none. */
    @Override
    public Void getKey(Room entity) {
        return null;
    }

    /** Rows of this table can be updated. */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "dashboardItems" to-many relationship of Event3. */
    public List<Room> _queryEvent3_DashboardItems(Long eventId) {
        synchronized (this) {
            if (event3_DashboardItemsQuery == null) {
                QueryBuilder<Room> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                queryBuilder.orderRaw("T.'SORT_ORDER' ASC");
                event3_DashboardItemsQuery = queryBuilder.build();
            }
        }
        Query<Room> query = event3_DashboardItemsQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }
}
