/*
 * Maps SessionTagLink objects to rows of the SESSION_TAG table, where each row joins one session
 * id to one tag id. It uses greenDAO's AbstractDao with the Long _id column as the key. Writes go
 * through bindValues, and reads go through the two readEntity methods in the column order set by
 * Properties. loadBySessionId builds a cached query once and reuses it to list the links of one
 * session.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.SessionTagLink;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SessionTagDao extends AbstractDao<SessionTagLink, Long> {

    public static final String TABLENAME = "SESSION_TAG";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionId = new Property(1, Long.class, "sessionId", false, "SESSION_ID");
        public final static Property TagId = new Property(2, Long.class, "tagId", false, "TAG_ID");
    }

    /**
     * Built lazily by loadBySessionId and shared across calls, so access to it is guarded by the
     * DAO's monitor.
     */
    private Query<SessionTagLink> sessionTagQuery;

    public SessionTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ":"";
        // AUTOINCREMENT keeps the ids of deleted links from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"SESSION_TAG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_ID\" INTEGER," + // 1: sessionId
                "\"TAG_ID\" INTEGER);"); // 2: tagId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SESSION_TAG_SESSION_ID ON SESSION_TAG" +
                " (\"SESSION_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_SESSION_TAG_TAG_ID ON SESSION_TAG" +
                " (\"TAG_ID\");");
        // The unique index makes any insert fail if it repeats an existing session and tag pair.
        // SQLite treats NULLs as distinct in unique indexes, so pairs with a NULL id in either
        // column do not collide.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SESSION_TAG_SESSION_ID_TAG_ID ON SESSION_TAG" +
                " (\"SESSION_ID\",\"TAG_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SESSION_TAG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SessionTagLink entity) {
        // The statement is reused, so clearing keeps a null field from inheriting the last
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(2, sessionId);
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
    public SessionTagLink readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so that NULL becomes null rather than 0. Column i is
        // read from cursor position offset + i.
        SessionTagLink entity = new SessionTagLink( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sessionId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // tagId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SessionTagLink entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor form; change both
        // together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTagId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SessionTagLink entity, long rowId) {
        // Stores the rowid from the insert as the entity's id, so that later updates and deletes
        // find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SessionTagLink entity) {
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
    
    /** Loads the tag links of a session. */
    public List<SessionTagLink> loadBySessionId(Long sessionId) {
        // The lock makes sure the shared query is built only once, even when threads race on their
        // first call.
        synchronized (this) {
            if (sessionTagQuery == null) {
                QueryBuilder<SessionTagLink> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; each call supplies the session id. No
                // order is set, so the rows come back in whatever order SQLite produces.
                queryBuilder.where(Properties.SessionId.eq(null));
                sessionTagQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setParameter below does
        // not affect other threads using the same cached query.
        Query<SessionTagLink> query = sessionTagQuery.forCurrentThread();
        query.setParameter(0, sessionId);
        return query.list();
    }

}
