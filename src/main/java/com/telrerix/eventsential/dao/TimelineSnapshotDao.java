/*
 * Maps Schedule objects to TIMELINE_SNAPSHOT rows through greenDAO's AbstractDao, using an integer
 * _id primary key that SQLite can assign. bindValues writes the fields to statement parameters 1
 * to 7, and readEntity and readKey read them back from cursor offsets 0 to 6, following the
 * Properties ordinals. After an insert, the base class passes the new row id to
 * updateKeyAfterInsert, which stores it on the entity so later updates and key lookups use it. The
 * timestamps are stored as plain long values; only isOutdated is converted, to 0 or 1.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Schedule;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TIMELINE_SNAPSHOT".
*/
public class TimelineSnapshotDao extends AbstractDao<Schedule, Long> {

    public static final String TABLENAME = "TIMELINE_SNAPSHOT";

    /**
     * Properties of entity Schedule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The column name _id, ordinal 0 and the primary-key flag mark this as the row key; the
         * other ordinals follow the table's column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property EventItemId = new Property(2, Long.class, "eventItemId", false, "EVENT_ITEM_ID");
        public final static Property MostRecentActivityTimestamp = new Property(3, Long.class, "mostRecentActivityTimestamp", false, "MOST_RECENT_ACTIVITY_TIMESTAMP");
        public final static Property OldestPostTimestamp = new Property(4, Long.class, "oldestPostTimestamp", false, "OLDEST_POST_TIMESTAMP");
        public final static Property OldContentMarkerTimestamp = new Property(5, Long.class, "oldContentMarkerTimestamp", false, "OLD_CONTENT_MARKER_TIMESTAMP");
        public final static Property IsOutdated = new Property(6, Boolean.class, "isOutdated", false, "IS_OUTDATED");
    }


    /**
     * The config supplies the table metadata the base class works with, and the session links this
     * DAO to the others on the same database.
     */
    public TimelineSnapshotDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Applied to the table and to its index, so the call does nothing instead of failing when
        // ifNotExists is true and the schema already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, a NULL _id on insert gets a new id, and SQLite never reuses an id
        // from a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMELINE_SNAPSHOT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"EVENT_ITEM_ID\" INTEGER," + // 2: eventItemId
                "\"MOST_RECENT_ACTIVITY_TIMESTAMP\" INTEGER," + // 3: mostRecentActivityTimestamp
                "\"OLDEST_POST_TIMESTAMP\" INTEGER," + // 4: oldestPostTimestamp
                "\"OLD_CONTENT_MARKER_TIMESTAMP\" INTEGER," + // 5: oldContentMarkerTimestamp
                "\"IS_OUTDATED\" INTEGER);"); // 6: isOutdated
        // Indexing EVENT_ID lets snapshot lookups by event avoid a full table scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TIMELINE_SNAPSHOT_EVENT_ID ON TIMELINE_SNAPSHOT" +
                " (\"EVENT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also drops its index. With ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMELINE_SNAPSHOT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Schedule entity) {
        // Clearing first keeps a value bound for a previous entity from reaching a column whose
        // field is now null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which makes SQLite pick the id; a set id is
            // written as given.
            stmt.bindLong(1, id);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(2, eventId);
        }
 
        Long eventItemId = entity.getEventItemId();
        if (eventItemId != null) {
            stmt.bindLong(3, eventItemId);
        }
 
        Long mostRecentActivityTimestamp = entity.getMostRecentActivityTimestamp();
        if (mostRecentActivityTimestamp != null) {
            // Timestamps are bound as raw longs with no Date conversion, so they keep whatever
            // unit the caller stored.
            stmt.bindLong(4, mostRecentActivityTimestamp);
        }
 
        Long oldestPostTimestamp = entity.getOldestPostTimestamp();
        if (oldestPostTimestamp != null) {
            stmt.bindLong(5, oldestPostTimestamp);
        }
 
        Long oldContentMarkerTimestamp = entity.getOldContentMarkerTimestamp();
        if (oldContentMarkerTimestamp != null) {
            stmt.bindLong(6, oldContentMarkerTimestamp);
        }
 
        Boolean isOutdated = entity.getIsOutdated();
        if (isOutdated != null) {
            // true is written as 1 and false as 0; on read, any nonzero value maps to true.
            stmt.bindLong(7, isOutdated ? 1L: 0L);
        }
    }

    /** Reads the primary key from the column at the given offset. */
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the entity's columns; a NULL there reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Builds a new entity from the columns starting at the given offset. */
    public Schedule readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields rather than 0 or false, and the offset allows the
        // columns to start partway through a wider cursor row. The argument order must match the
        // Schedule constructor.
        Schedule entity = new Schedule(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // eventItemId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // mostRecentActivityTimestamp
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // oldestPostTimestamp
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // oldContentMarkerTimestamp
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isOutdated
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Schedule entity, int offset) {
        // Applies the same mapping as the constructor form to an existing instance, so both must
        // change together when a column is added.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEventItemId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMostRecentActivityTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOldestPostTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setOldContentMarkerTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsOutdated(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Schedule entity, long rowId) {
        // Example: inserting a Schedule with a null id into a table whose largest id ever used is
        // 6 yields rowId 7, which is set on the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Schedule entity) {
        // Returns null for a null entity, and also for an entity not yet inserted, since its id is
        // still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class that Schedule rows keyed by _id may be updated in place.
        return true;
    }
    
}
