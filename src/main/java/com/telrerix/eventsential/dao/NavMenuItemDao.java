/*
 * Maps Event4 objects to the NAV_MENU_ITEM table, whose _id key SQLite assigns with AUTOINCREMENT,
 * and loads the items for one event in SORT_ORDER order. bindValues, readKey and the two
 * readEntity forms convert between an Event4 and a row using the column order 0 to 8 of
 * createTable, with Booleans stored as 1 or 0 and sortOrder as an INTEGER.
 * _queryEvent3_NavMenuItems builds its query once and caches it in a field under a lock. Each call
 * then gets a copy for the current thread with the event id filled in.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Event4;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "NAV_MENU_ITEM".
*/
public class NavMenuItemDao extends AbstractDao<Event4, Long> {

    public static final String TABLENAME = "NAV_MENU_ITEM";

    /**
     * Properties of entity Event4.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The column is named _id, not ID as in the other tables; AUTOINCREMENT stops SQLite from
         * reusing ids of deleted rows.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property Href = new Property(4, String.class, "href", false, "HREF");
        public final static Property EventItemId = new Property(5, Long.class, "eventItemId", false, "EVENT_ITEM_ID");
        public final static Property IsGroup = new Property(6, Boolean.class, "isGroup", false, "IS_GROUP");
        /**
         * Ordinal 7, the column the relationship query sorts on.
         */
        public final static Property SortOrder = new Property(7, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property IsEntry = new Property(8, Boolean.class, "isEntry", false, "IS_ENTRY");
    };

    /**
     * Cached query for _queryEvent3_NavMenuItems; it is null until the first call, then built once
     * and reused, with creation guarded by synchronized on this DAO.
     */
    private Query<Event4> event3_NavMenuItemsQuery;

    public NavMenuItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Applied to both the table and the EVENT_ID index, so a repeat call with ifNotExists true
        // does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Rows are inserted with a null id, so SQLite assigns _id.
        db.execSQL("CREATE TABLE " + constraint + "\"NAV_MENU_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"NAME\" TEXT," + // 2: name
                "\"ICON\" TEXT," + // 3: icon
                "\"HREF\" TEXT," + // 4: href
                "\"EVENT_ITEM_ID\" INTEGER," + // 5: eventItemId
                "\"IS_GROUP\" INTEGER," + // 6: isGroup
                "\"SORT_ORDER\" INTEGER," + // 7: sortOrder
                "\"IS_ENTRY\" INTEGER);"); // 8: isEntry
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_NAV_MENU_ITEM_EVENT_ID ON NAV_MENU_ITEM" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops IDX_NAV_MENU_ITEM_EVENT_ID.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NAV_MENU_ITEM\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Event4 entity) {
        // Clears the reused statement's earlier bindings, so null fields below are stored as SQL
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite generates one and updateKeyAfterInsert writes it
        // back; a non-null id is inserted as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String href = entity.getHref();
        if (href != null) {
            stmt.bindString(5, href);
        }
 
        Long eventItemId = entity.getEventItemId();
        if (eventItemId != null) {
            stmt.bindLong(6, eventItemId);
        }
 
        Boolean isGroup = entity.getIsGroup();
        if (isGroup != null) {
            stmt.bindLong(7, isGroup ? 1L: 0L);
        }
 
        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            // The Integer widens to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(8, sortOrder);
        }
 
        Boolean isEntry = entity.getIsEntry();
        if (isEntry != null) {
            // true binds 1L and false 0L at position 9; readEntity reads any non-zero value as
            // true.
            stmt.bindLong(9, isEntry ? 1L: 0L);
        }
    }

    /**
     * Reads the key from offset + 0, giving null for a NULL _id.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public Event4 readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 8, turning each NULL column into a Java null.
        Event4 entity = new Event4( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // href
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // eventItemId
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isGroup
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // sortOrder
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // isEntry
        );
        return entity;
    }
     
    public void readEntity(Cursor cursor, Event4 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHref(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEventItemId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsGroup(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        // getInt matches the Integer type of sortOrder; a NULL SORT_ORDER becomes null, not 0.
        entity.setSortOrder(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsEntry(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    protected Long updateKeyAfterInsert(Event4 entity, long rowId) {
        // The generated _id becomes the entity's id, so later updates and deletes by key find the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Event4 entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Always true, so the base class may write changes back to stored menu rows.
        return true;
    }

    /** Internal query to resolve the "navMenuItems" to-many relationship of Event3. */
    public List<Event4> _queryEvent3_NavMenuItems(Long eventId) {
        // The lock only guards building the shared query; the per-thread copy below is used
        // outside it.
        synchronized (this) {
            if (event3_NavMenuItemsQuery == null) {
                QueryBuilder<Event4> queryBuilder = queryBuilder();
                // eq(null) puts a placeholder parameter at index 0 in the built query; the real
                // event id is set on each call.
                queryBuilder.where(Properties.EventId.eq(null));
                // Raw ordering on the table alias T sorts rows by SORT_ORDER ascending.
                queryBuilder.orderRaw("T.'SORT_ORDER' ASC");
                event3_NavMenuItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy of the query tied to the calling thread, so setting its
        // parameter does not disturb other threads using the cached query.
        Query<Event4> query = event3_NavMenuItemsQuery.forCurrentThread();
        // Index 0 is the EVENT_ID placeholder; for example, eventId 7 returns the rows with
        // EVENT_ID = 7, lowest SORT_ORDER first. A null eventId compares with = NULL and so
        // matches no rows.
        query.setParameter(0, eventId);
        // Runs the query and returns every matching row as an Event4.
        return query.list();
    }

}
