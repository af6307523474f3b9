/*
 * Maps IPCallMoudle objects to rows of a SQLite table whose text primary key is the uid, through
 * greenDAO's AbstractDao base class. Writing goes through bindValues, which copies the ten fields
 * into statement parameters in column order. Reading goes through readEntity, which pulls the same
 * ten columns back from a cursor starting at a given offset. The call-history list has no column
 * type of its own, so one converter instance turns it into a single TEXT value on write and back
 * into a list on read. The column order in Properties, in createTable, in the bind indexes and in
 * the cursor offsets must all agree.
 */
package app.raldelin.io.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.raldelin.io.ui.ipphone.entity.IPCallMoudle;
import app.raldelin.io.ui.ipphone.entity.CallHistoryMoudle;
import app.raldelin.io.ui.ipphone.entity.IPCallMoudle.CallHistoryMoudleCoverter;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IPCALL_MOUDLE".
*/
public class IPCallMoudleDao extends AbstractDao<IPCallMoudle, String> {

    /**
     * Table name for the SQL below. The literal in createTable and dropTable repeats it, so a
     * rename has to change both places.
     */
    public static final String TABLENAME = "IPCALL_MOUDLE";

    /**
     * Properties of entity IPCallMoudle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column position in createTable and the cursor offset in
         * readEntity. The bind index is the ordinal plus one, because SQLite parameters start at
         * 1. Uid is the only property flagged as primary key.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property Phone = new Property(2, String.class, "Phone", false, "PHONE");
        public final static Property LatesTime = new Property(3, String.class, "LatesTime", false, "LATES_TIME");
        public final static Property Remarks = new Property(4, String.class, "Remarks", false, "REMARKS");
        public final static Property Mail = new Property(5, String.class, "Mail", false, "MAIL");
        public final static Property Birthday = new Property(6, String.class, "Birthday", false, "BIRTHDAY");
        public final static Property First_name = new Property(7, String.class, "first_name", false, "FIRST_NAME");
        public final static Property Sort = new Property(8, String.class, "sort", false, "SORT");
        /**
         * Declared as String because the list is persisted as the converter's text output, not as
         * a list type.
         */
        public final static Property HistoryList = new Property(9, String.class, "historyList", false, "HISTORY_LIST");
    }

    /**
     * One converter serves both bindValues overloads and both readEntity overloads, so writing and
     * reading use the same text form of the history list.
     */
    private final CallHistoryMoudleCoverter historyListConverter = new CallHistoryMoudleCoverter();

    /**
     * The config supplies table and column metadata, and the session links this DAO with the other
     * DAOs created alongside it.
     */
    public IPCallMoudleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts CREATE TABLE IF NOT EXISTS "IPCALL_MOUDLE",
        // so running it on a database that already has the table does nothing. With false, the
        // statement fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IPCALL_MOUDLE\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"NAME\" TEXT," + // 1: Name
                "\"PHONE\" TEXT," + // 2: Phone
                "\"LATES_TIME\" TEXT," + // 3: LatesTime
                "\"REMARKS\" TEXT," + // 4: Remarks
                "\"MAIL\" TEXT," + // 5: Mail
                "\"BIRTHDAY\" TEXT," + // 6: Birthday
                "\"FIRST_NAME\" TEXT," + // 7: first_name
                "\"SORT\" TEXT," + // 8: sort
                "\"HISTORY_LIST\" TEXT);"); // 9: historyList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an error; with true, the
        // drop is skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IPCALL_MOUDLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IPCallMoudle entity) {
        // Parameters are cleared first because a null field is skipped rather than bound, and an
        // unbound parameter is NULL. Without clearing, a statement reused for several entities
        // would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        // Bound at index 1. A null uid leaves the parameter NULL, which the NOT NULL primary key
        // rejects on insert.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }
 
        String Phone = entity.getPhone();
        if (Phone != null) {
            stmt.bindString(3, Phone);
        }
 
        String LatesTime = entity.getLatesTime();
        if (LatesTime != null) {
            stmt.bindString(4, LatesTime);
        }
 
        String Remarks = entity.getRemarks();
        if (Remarks != null) {
            stmt.bindString(5, Remarks);
        }
 
        String Mail = entity.getMail();
        if (Mail != null) {
            stmt.bindString(6, Mail);
        }
 
        String Birthday = entity.getBirthday();
        if (Birthday != null) {
            stmt.bindString(7, Birthday);
        }
 
        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(8, first_name);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(9, sort);
        }
 
        // A null list leaves HISTORY_LIST NULL, and readEntity turns a NULL back into a null list,
        // so null round-trips. An empty list still goes through the converter and is stored as
        // whatever text the converter returns.
        ArrayList<CallHistoryMoudle> historyList = entity.getHistoryList();
        if (historyList != null) {
            stmt.bindString(10, historyListConverter.convertToDatabaseValue(historyList));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but on a raw Android SQLiteStatement. The
     * two must stay identical in index order and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IPCallMoudle entity) {
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }
 
        String Phone = entity.getPhone();
        if (Phone != null) {
            stmt.bindString(3, Phone);
        }
 
        String LatesTime = entity.getLatesTime();
        if (LatesTime != null) {
            stmt.bindString(4, LatesTime);
        }
 
        String Remarks = entity.getRemarks();
        if (Remarks != null) {
            stmt.bindString(5, Remarks);
        }
 
        String Mail = entity.getMail();
        if (Mail != null) {
            stmt.bindString(6, Mail);
        }
 
        String Birthday = entity.getBirthday();
        if (Birthday != null) {
            stmt.bindString(7, Birthday);
        }
 
        String first_name = entity.getFirst_name();
        if (first_name != null) {
            stmt.bindString(8, first_name);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(9, sort);
        }
 
        ArrayList<CallHistoryMoudle> historyList = entity.getHistoryList();
        if (historyList != null) {
            stmt.bindString(10, historyListConverter.convertToDatabaseValue(historyList));
        }
    }

    /**
     * Reads only the uid column at the given offset, so the key is available without building a
     * whole entity. A NULL cell gives null.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * offset is the index of this entity's first column in the cursor. It is 0 for a plain query
     * and larger when these columns follow others in the same row. For example, with offset 3, uid
     * is read from cursor column 3 and historyList from column 12. Each column is null-checked, so
     * a NULL cell becomes a null field.
     */
    @Override
    public IPCallMoudle readEntity(Cursor cursor, int offset) {
        IPCallMoudle entity = new IPCallMoudle( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // LatesTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Remarks
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Mail
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Birthday
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // first_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sort
            cursor.isNull(offset + 9) ? null : historyListConverter.convertToEntityProperty(cursor.getString(offset + 9)) // historyList
        );
        return entity;
    }
     
    /**
     * Refills an existing object in place from the same columns in the same order, so an already
     * loaded entity can be refreshed instead of replaced. This path is allowed because
     * isEntityUpdateable returns true.
     */
    @Override
    public void readEntity(Cursor cursor, IPCallMoudle entity, int offset) {
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLatesTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemarks(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFirst_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSort(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // The converter is called only for non-NULL cells, so it never receives null from here.
        entity.setHistoryList(cursor.isNull(offset + 9) ? null : historyListConverter.convertToEntityProperty(cursor.getString(offset + 9)));
     }
    
    /**
     * rowId is ignored. The key is the uid the caller already set, so inserting does not change
     * the entity's key.
     */
    @Override
    protected final String updateKeyAfterInsert(IPCallMoudle entity, long rowId) {
        return entity.getUid();
    }
    
    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public String getKey(IPCallMoudle entity) {
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity, so the argument must be non-null. The result is
     * false exactly when uid is null.
     */
    @Override
    public boolean hasKey(IPCallMoudle entity) {
        return entity.getUid() != null;
    }

    /**
     * True means loaded entities can be updated in place through the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
