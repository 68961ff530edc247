/*
 * Maps Alert entities to the ALERT SQLite table for greenDAO and looks up an event's alerts.
 * createTable builds the table and its indexes. bindValues writes an entity into a statement, and
 * both readEntity methods rebuild one from a cursor row, all in the column order id, eventId,
 * title, datestamp, text, isUrgent, seen, isActive. Dates are stored as epoch milliseconds and
 * Booleans as 0 or 1, and SQL NULL stands for a null field in both directions.
 */
package com.telrerix.eventsential.dao;

import com.telrerix.eventsential.Alert;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "ALERT".
*/
public class AlertDao extends AbstractDao<Alert, Long> {

    public static final String TABLENAME = "ALERT";

    /**
     * Properties of entity Alert.<br/>
     * Can be used for queries and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, which is also its cursor offset in
         * readEntity and one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Datestamp = new Property(3, Date.class, "datestamp", false, "DATESTAMP");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property IsUrgent = new Property(5, Boolean.class, "isUrgent", false, "IS_URGENT");
        public final static Property Seen = new Property(6, Boolean.class, "seen", false, "SEEN");
        public final static Property IsActive = new Property(7, Boolean.class, "isActive", false, "IS_ACTIVE");
    }

    private DaoSession daoSession;

    /**
     * Built on the first findByEventId call and reused afterwards.
     */
    private Query<Alert> eventIdQuery;

    public AlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards the table and both indexes, so a call with ifNotExists true can
        // be repeated on an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, which is why
        // updateKeyAfterInsert can copy the row id into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"ALERT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"TITLE\" TEXT," + // 2: title
                "\"DATESTAMP\" INTEGER," + // 3: datestamp
                "\"TEXT\" TEXT," + // 4: text
                "\"IS_URGENT\" INTEGER," + // 5: isUrgent
                "\"SEEN\" INTEGER," + // 6: seen
                "\"IS_ACTIVE\" INTEGER);"); // 7: isActive
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_ALERT_EVENT_ID ON ALERT" +
                " (\"EVENT_ID\");");
        // Supports the DATESTAMP ordering in findByEventId, while the EVENT_ID index supports its
        // filter.
        db.execSQL("CREATE INDEX " + constraint + "IDX_ALERT_DATESTAMP ON ALERT" +
                " (\"DATESTAMP\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALERT\"";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, Alert entity) {
        // The statement is reused, and null fields below are skipped; without this clear they
        // would keep the previous entity's values instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so each column binds at its Properties ordinal plus
            // one.
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Date datestamp = entity.getDatestamp();
        if (datestamp != null) {
            // A Date of 1000 ms is stored as 1000 and readEntity rebuilds the same Date from it.
            stmt.bindLong(4, datestamp.getTime());
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }
 
        Boolean isUrgent = entity.getIsUrgent();
        if (isUrgent != null) {
            // True is stored as 1 and false as 0; on read any non-zero value counts as true.
            stmt.bindLong(6, isUrgent ? 1L: 0L);
        }
 
        Boolean seen = entity.getSeen();
        if (seen != null) {
            stmt.bindLong(7, seen ? 1L: 0L);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(8, isActive ? 1L: 0L);
        }
    }

    protected void attachEntity(Alert entity) {
        super.attachEntity(entity);
        entity.attachDao(daoSession);
    }

    /**
     * The key is the first column of the row window at offset; a NULL ID gives a null key.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Alert from eight columns starting at offset, mapping SQL NULL to null; SEEN
     * holding 0 gives false, 1 gives true and NULL gives null.
     */
    public Alert readEntity(Cursor cursor, int offset) {
        Alert entity = new Alert( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // datestamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // text
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isUrgent
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // seen
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // isActive
        );
        return entity;
    }
     
    /**
     * Same mapping as the form above but fills an existing entity, so the two methods must change
     * together when a column is added.
     */
    public void readEntity(Cursor cursor, Alert entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDatestamp(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsUrgent(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setSeen(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /**
     * The new row id equals ID because of the INTEGER PRIMARY KEY column; storing it lets later
     * updates and deletes find the row.
     */
    protected Long updateKeyAfterInsert(Alert entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one whose id is unset.
     */
    public Long getKey(Alert entity) {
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
    
    /** Query for the alerts of an event, newest first. */
    public List<Alert> findByEventId(Long eventId) {
        // The lock guards only the lazy build, so two threads cannot both build and assign the
        // query.
        synchronized (this) {
            if (eventIdQuery == null) {
                QueryBuilder<Alert> queryBuilder = queryBuilder();
                // null is a placeholder for parameter 0, which each call replaces with the
                // requested event id.
                queryBuilder.where(Properties.EventId.eq(null));
                // T is the alias the query builder gives ALERT; DESC puts the newest datestamp
                // first.
                queryBuilder.orderRaw("T.'DATESTAMP' DESC");
                eventIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting the parameter here does
        // not change a query another thread is running.
        Query<Alert> query = eventIdQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }

}
