/*
 * Persists NewFriendItem objects in a table keyed by an AUTOINCREMENT INTEGER _id, through
 * greenDAO's AbstractDao. Writing binds the ten fields as parameters 1 to 10, and reading takes
 * them from cursor columns offset to offset+9 in the same order. After an insert,
 * updateKeyAfterInsert stores the row id SQLite assigned back into dbId. The String columns may be
 * NULL and are null-checked in both directions, while type, verify and colorBgtype are NOT NULL
 * and always written.
 */
package app.raldelin.io.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.raldelin.io.greendao.NewFriendItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NEW_FRIEND_ITEM".
*/
public class NewFriendItemDao extends AbstractDao<NewFriendItem, Long> {

    public static final String TABLENAME = "NEW_FRIEND_ITEM";

    /**
     * Properties of entity NewFriendItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * dbId is stored in the _id column and is the only key property. Ordinal 0 means bind
         * parameter 1 and cursor column offset+0.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Headsmall = new Property(4, String.class, "headsmall", false, "HEADSMALL");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property ContactName = new Property(6, String.class, "contactName", false, "CONTACT_NAME");
        public final static Property LoginId = new Property(7, String.class, "loginId", false, "LOGIN_ID");
        public final static Property Verify = new Property(8, int.class, "verify", false, "VERIFY");
        /**
         * Ordinal 9 is the last column, so its bind index is 10 and its cursor column is offset+9.
         */
        public final static Property ColorBgtype = new Property(9, int.class, "colorBgtype", false, "COLOR_BGTYPE");
    }

    public NewFriendItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that keep growing and are not reused after rows
        // are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_FRIEND_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"PHONE\" TEXT," + // 1: phone
                "\"UID\" TEXT," + // 2: uid
                "\"NAME\" TEXT," + // 3: name
                "\"HEADSMALL\" TEXT," + // 4: headsmall
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"CONTACT_NAME\" TEXT," + // 6: contactName
                "\"LOGIN_ID\" TEXT," + // 7: loginId
                "\"VERIFY\" INTEGER NOT NULL ," + // 8: verify
                "\"COLOR_BGTYPE\" INTEGER NOT NULL );"); // 9: colorBgtype
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_FRIEND_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewFriendItem entity) {
        // Without clearing, a field that is null on this entity but was set on the previous entity
        // bound to the same statement would be written with the old value.
        stmt.clearBindings();
 
        // Left NULL when dbId is null, so SQLite picks the id on insert.
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String headsmall = entity.getHeadsmall();
        if (headsmall != null) {
            stmt.bindString(5, headsmall);
        }
        // Bound even when 0, since the column is NOT NULL and an int field has no null state.
        stmt.bindLong(6, entity.getType());
 
        String contactName = entity.getContactName();
        if (contactName != null) {
            stmt.bindString(7, contactName);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(8, loginId);
        }
        stmt.bindLong(9, entity.getVerify());
        stmt.bindLong(10, entity.getColorBgtype());
    }

    /**
     * Same steps as the DatabaseStatement overload, for the raw Android statement type. Keep the
     * indexes of both overloads in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NewFriendItem entity) {
        stmt.clearBindings();
 
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String headsmall = entity.getHeadsmall();
        if (headsmall != null) {
            stmt.bindString(5, headsmall);
        }
        stmt.bindLong(6, entity.getType());
 
        String contactName = entity.getContactName();
        if (contactName != null) {
            stmt.bindString(7, contactName);
        }
 
        String loginId = entity.getLoginId();
        if (loginId != null) {
            stmt.bindString(8, loginId);
        }
        stmt.bindLong(9, entity.getVerify());
        stmt.bindLong(10, entity.getColorBgtype());
    }

    /**
     * A NULL _id gives null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NewFriendItem readEntity(Cursor cursor, int offset) {
        // The ints are read without a null check because their columns are NOT NULL. With offset
        // 0, phone is column 1, type is column 5 and colorBgtype is column 9.
        NewFriendItem entity = new NewFriendItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headsmall
            cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contactName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // loginId
            cursor.getInt(offset + 8), // verify
            cursor.getInt(offset + 9) // colorBgtype
        );
        return entity;
    }
     
    /**
     * Refills the given object column by column. This is used when a loaded entity is refreshed
     * rather than newly built.
     */
    @Override
    public void readEntity(Cursor cursor, NewFriendItem entity, int offset) {
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadsmall(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setContactName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLoginId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVerify(cursor.getInt(offset + 8));
        entity.setColorBgtype(cursor.getInt(offset + 9));
     }
    
    /**
     * Example: if the insert produced row id 7, dbId becomes 7 and 7 is returned as the key, so a
     * later update of the same object targets row 7.
     */
    @Override
    protected final Long updateKeyAfterInsert(NewFriendItem entity, long rowId) {
        entity.setDbId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity or for one not yet inserted.
     */
    @Override
    public Long getKey(NewFriendItem entity) {
        if(entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity. Returns false until dbId is set.
     */
    @Override
    public boolean hasKey(NewFriendItem entity) {
        return entity.getDbId() != null;
    }

    /**
     * Enables the in-place refresh path of the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
