package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Appointment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "APPOINTMENT".
 * Appointments are created on the device with a null id, so _id is assigned on insert; the
 * server knows them by CLIENT_IDENTIFIER.
*/
public class AppointmentDao extends AbstractDao<Appointment, Long> {

    public static final String TABLENAME = "APPOINTMENT";

    /**
     * Properties of entity Appointment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClientIdentifier = new Property(1, String.class, "clientIdentifier", false, "CLIENT_IDENTIFIER");
        public final static Property AppointmentId = new Property(2, Long.class, "appointmentId", false, "APPOINTMENT_ID");
        public final static Property EventId = new Property(3, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property AboutContent = new Property(5, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property Location = new Property(6, String.class, "location", false, "LOCATION");
        public final static Property StartTime = new Property(7, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(8, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property Version = new Property(9, String.class, "version", false, "VERSION");
        public final static Property Details = new Property(10, String.class, "details", false, "DETAILS");
        public final static Property IsActive = new Property(11, Boolean.class, "isActive", false, "IS_ACTIVE");
        public final static Property UpdatedOn = new Property(12, java.util.Date.class, "updatedOn", false, "UPDATED_ON");
        public final static Property IsModified = new Property(13, Boolean.class, "isModified", false, "IS_MODIFIED");
    };


    public AppointmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"APPOINTMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CLIENT_IDENTIFIER\" TEXT," + // 1: clientIdentifier
                "\"APPOINTMENT_ID\" INTEGER," + // 2: appointmentId
                "\"EVENT_ID\" INTEGER," + // 3: eventId
                "\"NAME\" TEXT," + // 4: name
                "\"ABOUT_CONTENT\" TEXT," + // 5: aboutContent
                "\"LOCATION\" TEXT," + // 6: location
                "\"START_TIME\" INTEGER," + // 7: startTime
                "\"END_TIME\" INTEGER," + // 8: endTime
                "\"VERSION\" TEXT," + // 9: version
                "\"DETAILS\" TEXT," + // 10: details
                "\"IS_ACTIVE\" INTEGER," + // 11: isActive
                "\"UPDATED_ON\" INTEGER," + // 12: updatedOn
                "\"IS_MODIFIED\" INTEGER);"); // 13: isModified
        db.execSQL("CREATE INDEX " + constraint + "IDX_APPOINTMENT_EVENT_ID ON APPOINTMENT" +
                " (\"EVENT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_APPOINTMENT_CLIENT_IDENTIFIER ON APPOINTMENT" +
                " (\"CLIENT_IDENTIFIER\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPOINTMENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Appointment entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String clientIdentifier = entity.getClientIdentifier();
        if (clientIdentifier != null) {
            stmt.bindString(2, clientIdentifier);
        }
 
        Long appointmentId = entity.getAppointmentId();
        if (appointmentId != null) {
            stmt.bindLong(3, appointmentId);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(4, eventId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(6, aboutContent);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(8, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(9, endTime.getTime());
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(10, version);
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(11, details);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(12, isActive ? 1:0);
        }
 
        java.util.Date updatedOn = entity.getUpdatedOn();
        if (updatedOn != null) {
            stmt.bindLong(13, updatedOn.getTime());
        }
 
        Boolean isModified = entity.getIsModified();
        if (isModified != null) {
            stmt.bindLong(14, isModified ? 1:0);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Appointment readEntity(Cursor cursor, int offset) {
        Appointment entity = new Appointment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // clientIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // appointmentId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // eventId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // aboutContent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // location
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // startTime
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // endTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // version
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // details
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isActive
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // updatedOn
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0 // isModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Appointment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClientIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAppointmentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEventId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAboutContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setEndTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setVersion(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDetails(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsActive(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setUpdatedOn(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setIsModified(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Appointment entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Appointment entity) {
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
