/*
 * Stores MsgTypeMoudle objects in a three-column table keyed by the fromUid text, one row per
 * fromUid, through greenDAO's AbstractDao. bindValues writes fromUid, chatType and msgType as
 * parameters 1 to 3, and readEntity reads them back from cursor offsets 0 to 2. The two int values
 * are always written, and their columns are declared NOT NULL.
 */
package app.raldelin.io.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.raldelin.io.ui.infochange.moudle.MsgTypeMoudle;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MSG_TYPE_MOUDLE".
*/
public class MsgTypeMoudleDao extends AbstractDao<MsgTypeMoudle, String> {

    public static final String TABLENAME = "MSG_TYPE_MOUDLE";

    /**
     * Properties of entity MsgTypeMoudle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both the primary key and the first cursor column. The bind index is the
         * ordinal plus one.
         */
        public final static Property FromUid = new Property(0, String.class, "fromUid", true, "FROM_UID");
        /**
         * The int fields map to INTEGER NOT NULL columns, so they are bound with bindLong and read
         * back with getInt.
         */
        public final static Property ChatType = new Property(1, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property MsgType = new Property(2, int.class, "msgType", false, "MSG_TYPE");
    }

    public MsgTypeMoudleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The primary key on FROM_UID means a plain insert of a second row with the same fromUid
        // violates the key.
        db.execSQL("CREATE TABLE " + constraint + "\"MSG_TYPE_MOUDLE\" (" + //
                "\"FROM_UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: fromUid
                "\"CHAT_TYPE\" INTEGER NOT NULL ," + // 1: chatType
                "\"MSG_TYPE\" INTEGER NOT NULL );"); // 2: msgType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG_TYPE_MOUDLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgTypeMoudle entity) {
        // Cleared so that a null fromUid leaves parameter 1 NULL instead of keeping the previous
        // entity's uid.
        stmt.clearBindings();
 
        String fromUid = entity.getFromUid();
        if (fromUid != null) {
            stmt.bindString(1, fromUid);
        }
        // No null check is needed because an int is never null. Parameters 2 and 3 are bound on
        // every call, and a value of 0 is stored as 0.
        stmt.bindLong(2, entity.getChatType());
        stmt.bindLong(3, entity.getMsgType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgTypeMoudle entity) {
        stmt.clearBindings();
 
        String fromUid = entity.getFromUid();
        if (fromUid != null) {
            stmt.bindString(1, fromUid);
        }
        stmt.bindLong(2, entity.getChatType());
        stmt.bindLong(3, entity.getMsgType());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public MsgTypeMoudle readEntity(Cursor cursor, int offset) {
        // Only fromUid is null-checked; the int columns are NOT NULL and are read directly. With
        // offset 0, fromUid, chatType and msgType come from columns 0, 1 and 2.
        MsgTypeMoudle entity = new MsgTypeMoudle( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fromUid
            cursor.getInt(offset + 1), // chatType
            cursor.getInt(offset + 2) // msgType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MsgTypeMoudle entity, int offset) {
        entity.setFromUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChatType(cursor.getInt(offset + 1));
        entity.setMsgType(cursor.getInt(offset + 2));
     }
    
    /**
     * rowId is ignored because the key is fromUid, which the caller sets before inserting.
     */
    @Override
    protected final String updateKeyAfterInsert(MsgTypeMoudle entity, long rowId) {
        return entity.getFromUid();
    }
    
    @Override
    public String getKey(MsgTypeMoudle entity) {
        if(entity != null) {
            return entity.getFromUid();
        } else {
            return null;
        }
    }

    /**
     * False when fromUid is null. The entity itself must not be null.
     */
    @Override
    public boolean hasKey(MsgTypeMoudle entity) {
        return entity.getFromUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
