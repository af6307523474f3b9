/*
 * Persists SysContacts objects in an eleven-column table whose INTEGER _id is filled by SQLite's
 * AUTOINCREMENT, through greenDAO's AbstractDao. bindValues copies the fields into statement
 * parameters 1 to 11, and readEntity reads cursor columns offset to offset+10 in the same order.
 * After an insert, updateKeyAfterInsert writes the new row id back into the object, so the same
 * object can then be updated or deleted by key. The four int fields are always written and their
 * columns are NOT NULL, while the String columns may hold NULL.
 */
package app.raldelin.io.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.raldelin.io.greendao.SysContacts;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SYS_CONTACTS".
*/
public class SysContactsDao extends AbstractDao<SysContacts, Long> {

    public static final String TABLENAME = "SYS_CONTACTS";

    /**
     * Properties of entity SysContacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id uses the column name _id. Its ordinal 0 makes it bind parameter 1 and cursor column
         * offset+0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LoginId = new Property(1, String.class, "loginId", false, "LOGIN_ID");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Phonename = new Property(3, String.class, "phonename", false, "PHONENAME");
        public final static Property Uid = new Property(4, String.class, "uid", false, "UID");
        public final static Property Nickname = new Property(5, String.class, "nickname", false, "NICKNAME");
        public final static Property Headsmall = new Property(6, String.class, "headsmall", false, "HEADSMALL");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Isfriend = new Property(8, int.class, "isfriend", false, "ISFRIEND");
        public final static Property Verify = new Property(9, int.class, "verify", false, "VERIFY");
        /**
         * DELETE is a SQL keyword. It works as a column name only because every identifier in the
         * SQL here is wrapped in double quotes.
         */
        public final static Property Delete = new Property(10, int.class, "delete", false, "DELETE");
    }

    public SysContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: createTable(db, true) runs CREATE TABLE IF NOT EXISTS "SYS_CONTACTS" (...),
        // which does nothing if the table already exists. createTable(db, false) fails in that
        // case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SYS_CONTACTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOGIN_ID\" TEXT," + // 1: loginId
                "\"PHONE\" TEXT," + // 2: phone
                "\"PHONENAME\" TEXT," + // 3: phonename
                "\"UID\" TEXT," + // 4: uid
                "\"NICKNAME\" TEXT," + // 5: nickname
                "\"HEADSMALL\" TEXT," + // 6: headsmall
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"ISFRIEND\" INTEGER NOT NULL ," + // 8: isfriend
                "\"VERIFY\" INTEGER NOT NULL ," + // 9: verify
                "\"DELETE\" INTEGER NOT NULL );"); // 10: delete
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // dropTable(db, true) runs DROP TABLE IF EXISTS "SYS_CONTACTS", which succeeds whether or
        // not the table exists.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYS_CONTACTS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SysContacts entity) {
        // Clearing matters because skipped null fields must come out NULL rather than keep values
        // bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, and SQLite then assigns the next AUTOINCREMENT value
        // to _id. A set id is inserted as that exact value.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(2, loginId);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String phonename = entity.getPhonename();
        if (phonename != null) {
            stmt.bindString(4, phonename);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(6, nickname);
        }
 
        String headsmall = entity.getHeadsmall();
        if (headsmall != null) {
            stmt.bindString(7, headsmall);
        }
        // The int fields are bound unconditionally. An entity built from a CheckFriendsItem has
        // verify and delete at 0, so those columns get 0.
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getIsfriend());
        stmt.bindLong(10, entity.getVerify());
        stmt.bindLong(11, entity.getDelete());
    }

    /**
     * Must mirror the DatabaseStatement overload parameter for parameter. Changing one without the
     * other makes the two write paths disagree.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SysContacts entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(2, loginId);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String phonename = entity.getPhonename();
        if (phonename != null) {
            stmt.bindString(4, phonename);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(5, uid);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(6, nickname);
        }
 
        String headsmall = entity.getHeadsmall();
        if (headsmall != null) {
            stmt.bindString(7, headsmall);
        }
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getIsfriend());
        stmt.bindLong(10, entity.getVerify());
        stmt.bindLong(11, entity.getDelete());
    }

    /**
     * Reads only _id; a NULL cell gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SysContacts readEntity(Cursor cursor, int offset) {
        // Strings are null-checked and ints are not, matching the NOT NULL declarations. With
        // offset 2, id comes from column 2 and delete from column 12.
        SysContacts entity = new SysContacts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phonename
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headsmall
            cursor.getInt(offset + 7), // type
            cursor.getInt(offset + 8), // isfriend
            cursor.getInt(offset + 9), // verify
            cursor.getInt(offset + 10) // delete
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an already loaded object, including id, in the same column order
     * as the constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, SysContacts entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLoginId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhonename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNickname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadsmall(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setIsfriend(cursor.getInt(offset + 8));
        entity.setVerify(cursor.getInt(offset + 9));
        entity.setDelete(cursor.getInt(offset + 10));
     }
    
    /**
     * Sets id from rowId and returns it. Example: if the insert creates row 42, the entity's id
     * becomes 42 and 42 is its key from then on.
     */
    @Override
    protected final Long updateKeyAfterInsert(SysContacts entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity and also for an entity not yet inserted.
     */
    @Override
    public Long getKey(SysContacts entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * False before insert, while id is still null. Requires a non-null entity.
     */
    @Override
    public boolean hasKey(SysContacts entity) {
        return entity.getId() != null;
    }

    /**
     * True allows the three-argument readEntity to refresh a loaded object in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
