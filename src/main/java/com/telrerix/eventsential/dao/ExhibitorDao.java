/*
 * Persists Exhibitor2 objects in the 25-column EXHIBITOR table for greenDAO: identity and event
 * link, booth data, descriptive and contact text, social and logo URLs, free-form fields, three
 * flags, an interest level and a modification time. Properties ordinal n corresponds to column n
 * in createTable, bind slot n+1 in bindValues and cursor column offset+n in both readEntity
 * overloads, so adding or moving a field means changing all four in step. Indexes on EVENT_ID and
 * BOOTH_NUMBER serve lookups by event and by booth number. Booleans are stored as 1 or 0 and the
 * timestamp as epoch milliseconds; any field may be NULL.
 */
package com.telrerix.eventsential.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrerix.eventsential.Exhibitor2;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "EXHIBITOR".
*/
public class ExhibitorDao extends AbstractDao<Exhibitor2, Long> {

    public static final String TABLENAME = "EXHIBITOR";

    /**
     * Properties of entity Exhibitor2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property; its column ID is an INTEGER PRIMARY KEY and so
         * doubles as SQLite's rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property EventId = new Property(1, Long.class, "eventId", false, "EVENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Booth holds free text in a TEXT column, while BoothNumber is an INTEGER with its own
         * index; numeric ordering and range queries work only on BoothNumber.
         */
        public final static Property Booth = new Property(3, String.class, "booth", false, "BOOTH");
        public final static Property BoothNumber = new Property(4, Integer.class, "boothNumber", false, "BOOTH_NUMBER");
        public final static Property AboutContent = new Property(5, String.class, "aboutContent", false, "ABOUT_CONTENT");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property WebsiteUrl = new Property(7, String.class, "websiteUrl", false, "WEBSITE_URL");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(9, String.class, "phone", false, "PHONE");
        public final static Property Fax = new Property(10, String.class, "fax", false, "FAX");
        public final static Property FacebookUrl = new Property(11, String.class, "facebookUrl", false, "FACEBOOK_URL");
        public final static Property LinkedinUrl = new Property(12, String.class, "linkedinUrl", false, "LINKEDIN_URL");
        public final static Property TwitterUrl = new Property(13, String.class, "twitterUrl", false, "TWITTER_URL");
        public final static Property YoutubeUrl = new Property(14, String.class, "youtubeUrl", false, "YOUTUBE_URL");
        public final static Property LogoUrl = new Property(15, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property Custom1 = new Property(16, String.class, "custom1", false, "CUSTOM1");
        public final static Property Custom2 = new Property(17, String.class, "custom2", false, "CUSTOM2");
        public final static Property Notes = new Property(18, String.class, "notes", false, "NOTES");
        /**
         * Version is stored as TEXT, so comparing it in SQL is textual: "10" sorts before "9".
         */
        public final static Property Version = new Property(19, String.class, "version", false, "VERSION");
        /**
         * IsFeatured, IsActive and IsModified are nullable Booleans in INTEGER columns; each may
         * be true, false or NULL.
         */
        public final static Property IsFeatured = new Property(20, Boolean.class, "isFeatured", false, "IS_FEATURED");
        public final static Property IsActive = new Property(21, Boolean.class, "isActive", false, "IS_ACTIVE");
        /**
         * The interest level is a plain Integer; nothing here limits its range.
         */
        public final static Property InterestLevel = new Property(22, Integer.class, "interestLevel", false, "INTEREST_LEVEL");
        /**
         * LastModified is a Date stored as epoch milliseconds in an INTEGER column.
         */
        public final static Property LastModified = new Property(23, Date.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property IsModified = new Property(24, Boolean.class, "isModified", false, "IS_MODIFIED");
    };


    public ExhibitorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // This prefix is applied to the table and to both index statements, so with ifNotExists
        // true a repeated call creates nothing; with false it fails on the existing table before
        // the indexes are attempted.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column list must stay in Properties ordinal order, because bindValues and readEntity
        // address columns by position, not by name.
        db.execSQL("CREATE TABLE " + constraint + "\"EXHIBITOR\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENT_ID\" INTEGER," + // 1: eventId
                "\"NAME\" TEXT," + // 2: name
                "\"BOOTH\" TEXT," + // 3: booth
                "\"BOOTH_NUMBER\" INTEGER," + // 4: boothNumber
                "\"ABOUT_CONTENT\" TEXT," + // 5: aboutContent
                "\"ADDRESS\" TEXT," + // 6: address
                "\"WEBSITE_URL\" TEXT," + // 7: websiteUrl
                "\"EMAIL\" TEXT," + // 8: email
                "\"PHONE\" TEXT," + // 9: phone
                "\"FAX\" TEXT," + // 10: fax
                "\"FACEBOOK_URL\" TEXT," + // 11: facebookUrl
                "\"LINKEDIN_URL\" TEXT," + // 12: linkedinUrl
                "\"TWITTER_URL\" TEXT," + // 13: twitterUrl
                "\"YOUTUBE_URL\" TEXT," + // 14: youtubeUrl
                "\"LOGO_URL\" TEXT," + // 15: logoUrl
                "\"CUSTOM1\" TEXT," + // 16: custom1
                "\"CUSTOM2\" TEXT," + // 17: custom2
                "\"NOTES\" TEXT," + // 18: notes
                "\"VERSION\" TEXT," + // 19: version
                "\"IS_FEATURED\" INTEGER," + // 20: isFeatured
                "\"IS_ACTIVE\" INTEGER," + // 21: isActive
                "\"INTEREST_LEVEL\" INTEGER," + // 22: interestLevel
                "\"LAST_MODIFIED\" INTEGER," + // 23: lastModified
                "\"IS_MODIFIED\" INTEGER);"); // 24: isModified
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXHIBITOR_EVENT_ID ON EXHIBITOR" +
                " (\"EVENT_ID\");");
        // Indexing the integer booth number lets lookups and ordering by BOOTH_NUMBER avoid a full
        // scan; the textual BOOTH column has no index.
        db.execSQL("CREATE INDEX " + constraint + "IDX_EXHIBITOR_BOOTH_NUMBER ON EXHIBITOR" +
                " (\"BOOTH_NUMBER\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops both EXHIBITOR indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXHIBITOR\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Exhibitor2 entity) {
        // Resets all 25 slots to NULL; this keeps a field that is null on this entity from
        // inheriting a value bound for a previous one.
        stmt.clearBindings();
 
        // Slot numbers run one above the ordinals: id goes to slot 1 and isModified (ordinal 24)
        // to slot 25. A null id makes SQLite generate the key.
        Long id = entity.getId();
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
 
        String booth = entity.getBooth();
        if (booth != null) {
            stmt.bindString(4, booth);
        }
 
        // The Integer widens to long for binding; readEntity reads it back with getInt.
        Integer boothNumber = entity.getBoothNumber();
        if (boothNumber != null) {
            stmt.bindLong(5, boothNumber);
        }
 
        String aboutContent = entity.getAboutContent();
        if (aboutContent != null) {
            stmt.bindString(6, aboutContent);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        String websiteUrl = entity.getWebsiteUrl();
        if (websiteUrl != null) {
            stmt.bindString(8, websiteUrl);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(10, phone);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(11, fax);
        }
 
        String facebookUrl = entity.getFacebookUrl();
        if (facebookUrl != null) {
            stmt.bindString(12, facebookUrl);
        }
 
        String linkedinUrl = entity.getLinkedinUrl();
        if (linkedinUrl != null) {
            stmt.bindString(13, linkedinUrl);
        }
 
        String twitterUrl = entity.getTwitterUrl();
        if (twitterUrl != null) {
            stmt.bindString(14, twitterUrl);
        }
 
        String youtubeUrl = entity.getYoutubeUrl();
        if (youtubeUrl != null) {
            stmt.bindString(15, youtubeUrl);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(16, logoUrl);
        }
 
        // custom1, custom2 and notes are opaque strings to this class; they are stored and read
        // back without interpretation.
        String custom1 = entity.getCustom1();
        if (custom1 != null) {
            stmt.bindString(17, custom1);
        }
 
        String custom2 = entity.getCustom2();
        if (custom2 != null) {
            stmt.bindString(18, custom2);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(19, notes);
        }
 
        // version is bound as a string exactly as held by the entity.
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(20, version);
        }
 
        Boolean isFeatured = entity.getIsFeatured();
        if (isFeatured != null) {
            // Maps true to 1 and false to 0; a null flag stays unbound and so NULL.
            stmt.bindLong(21, isFeatured ? 1L: 0L);
        }
 
        Boolean isActive = entity.getIsActive();
        if (isActive != null) {
            stmt.bindLong(22, isActive ? 1L: 0L);
        }
 
        Integer interestLevel = entity.getInterestLevel();
        if (interestLevel != null) {
            stmt.bindLong(23, interestLevel);
        }
 
        Date lastModified = entity.getLastModified();
        if (lastModified != null) {
            // Stored as Date.getTime(), so a last-modified time of one second after the epoch is
            // written as 1000.
            stmt.bindLong(24, lastModified.getTime());
        }
 
        Boolean isModified = entity.getIsModified();
        if (isModified != null) {
            stmt.bindLong(25, isModified ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Exhibitor2 readEntity(Cursor cursor, int offset) {
        // The 25 arguments are positional and must match the Exhibitor2 constructor's parameter
        // order. Flags decode with getShort != 0, so a stored 1 or 5 reads as true, 0 as false,
        // and NULL as null. With offset 0, lastModified comes from column 23 and becomes new Date
        // of that millisecond value.
        Exhibitor2 entity = new Exhibitor2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // eventId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // booth
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // boothNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // aboutContent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // websiteUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // email
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // phone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fax
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // facebookUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // linkedinUrl
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // twitterUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // youtubeUrl
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // logoUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // custom1
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // custom2
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // notes
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // version
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isFeatured
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // isActive
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // interestLevel
            cursor.isNull(offset + 23) ? null : new Date(cursor.getLong(offset + 23)), // lastModified
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0 // isModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Exhibitor2 entity, int offset) {
        // Uses the same layout as the constructor form, but overwrites every field of an existing
        // instance through its setters, setting null where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBooth(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBoothNumber(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAboutContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWebsiteUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFax(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFacebookUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLinkedinUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTwitterUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setYoutubeUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLogoUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCustom1(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCustom2(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNotes(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVersion(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // A stored 0 reads as false; only a NULL column leaves the flag null.
        entity.setIsFeatured(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIsActive(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setInterestLevel(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        // The Date is rebuilt from the stored milliseconds, the inverse of the getTime() call in
        // bindValues.
        entity.setLastModified(cursor.isNull(offset + 23) ? null : new Date(cursor.getLong(offset + 23)));
        entity.setIsModified(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Exhibitor2 entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an Exhibitor2 inserted with a null
        // id carries its generated key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Exhibitor2 entity) {
        // A null entity yields a null key, not an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write changes to existing Exhibitor2 rows back.
        return true;
    }
    
}
