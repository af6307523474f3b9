/*
 * greenDAO data access object that maps CallHistoryMoudle objects to the CALL_HISTORY_MOUDLE
 * SQLite table, keyed by the text column ID. DaoMaster calls createTable and dropTable. The
 * bindValues overloads copy an entity into an insert or update statement, and the readEntity
 * overloads rebuild it from a cursor row, all in the column order of Properties. The key is
 * supplied by the caller rather than generated by SQLite, so the NOT NULL primary key rejects an
 * insert with a null id.
 */
package app.raldelin.io.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.raldelin.io.ui.ipphone.entity.CallHistoryMoudle;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "CALL_HISTORY_MOUDLE".
*/
public class CallHistoryMoudleDao extends AbstractDao<CallHistoryMoudle, String> {

    public static final String TABLENAME = "CALL_HISTORY_MOUDLE";

    /**
     * Properties of entity CallHistoryMoudle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is its zero-based column index. The statement binding index is
         * ordinal + 1 and the cursor index is offset + ordinal, so all three must change together.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        /**
         * A primitive int mapped to INTEGER NOT NULL, so it is always written and reads back as 0
         * rather than null when it was never set.
         */
        public final static Property Duration = new Property(4, int.class, "duration", false, "DURATION");
        public final static Property End_time = new Property(5, String.class, "end_time", false, "END_TIME");
        public final static Property Tel_id = new Property(6, String.class, "tel_id", false, "TEL_ID");
        public final static Property Twilio_account = new Property(7, String.class, "twilio_account", false, "TWILIO_ACCOUNT");
    }

    public CallHistoryMoudleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing; with false, a second
        // call fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_HISTORY_MOUDLE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PHONE\" TEXT," + // 2: phone
                "\"TIME\" TEXT," + // 3: time
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"END_TIME\" TEXT," + // 5: end_time
                "\"TEL_ID\" TEXT," + // 6: tel_id
                "\"TWILIO_ACCOUNT\" TEXT);"); // 7: twilio_account
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_HISTORY_MOUDLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CallHistoryMoudle entity) {
        // clearBindings resets every parameter to NULL. A null field skipped below is therefore
        // stored as SQL NULL instead of keeping the previous entity's value on this reused
        // statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Binding indexes are 1-based, one more than the Property ordinal.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        // bindLong widens the int duration; there is no null check because the column is NOT NULL.
        stmt.bindLong(5, entity.getDuration());
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(6, end_time);
        }
 
        String tel_id = entity.getTel_id();
        if (tel_id != null) {
            stmt.bindString(7, tel_id);
        }
 
        String twilio_account = entity.getTwilio_account();
        if (twilio_account != null) {
            stmt.bindString(8, twilio_account);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallHistoryMoudle entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        stmt.bindLong(5, entity.getDuration());
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(6, end_time);
        }
 
        String tel_id = entity.getTel_id();
        if (tel_id != null) {
            stmt.bindString(7, tel_id);
        }
 
        String twilio_account = entity.getTwilio_account();
        if (twilio_account != null) {
            stmt.bindString(8, twilio_account);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets the same reader work when this entity's columns start part-way through a
        // wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CallHistoryMoudle readEntity(Cursor cursor, int offset) {
        // Each nullable text column is checked with isNull so that absent values stay null in the
        // entity; duration uses getInt directly because it cannot be NULL.
        CallHistoryMoudle entity = new CallHistoryMoudle( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
            cursor.getInt(offset + 4), // duration
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // end_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tel_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // twilio_account
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CallHistoryMoudle entity, int offset) {
        // Refreshes an existing instance in place, in the same column order as the
        // constructor-based reader, so an object already held by the identity scope keeps its
        // identity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDuration(cursor.getInt(offset + 4));
        entity.setEnd_time(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTel_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTwilio_account(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(CallHistoryMoudle entity, long rowId) {
        // The SQLite row id is ignored because the primary key is the entity's own string id.
        return entity.getId();
    }
    
    @Override
    public String getKey(CallHistoryMoudle entity) {
        // A null entity yields a null key here, whereas hasKey below dereferences the entity and
        // so needs a non-null one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallHistoryMoudle entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write the key back and attach the entity to the identity
        // scope after an insert.
        return true;
    }
    
}
