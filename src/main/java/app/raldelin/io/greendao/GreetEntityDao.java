/*
 * greenDAO data access object for GreetEntity rows in the GREET_ENTITY table, keyed by the text
 * column UID. Like the other generated DAOs, it offers createTable and dropTable for DaoMaster,
 * two bindValues overloads for writing and two readEntity overloads for reading, all in the column
 * order of Properties. Its distinct part is the CONTENT_LIST column. There, an ArrayList of
 * ContentEntitiy is turned into one text value by ContentEntitiyCoverter on write and turned back
 * on read, so stored rows depend on that converter's format.
 */
package app.raldelin.io.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.nearperson.entity.ContentEntitiy;
import app.raldelin.io.nearperson.entity.GreetEntity.ContentEntitiyCoverter;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GREET_ENTITY".
*/
public class GreetEntityDao extends AbstractDao<GreetEntity, String> {

    public static final String TABLENAME = "GREET_ENTITY";

    /**
     * Properties of entity GreetEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks Uid as the primary key; bind index 1 and cursor offset + 0 both
         * refer to it.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Notifyid = new Property(1, String.class, "notifyid", false, "NOTIFYID");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Headsmall = new Property(5, String.class, "headsmall", false, "HEADSMALL");
        public final static Property Sysuser = new Property(6, String.class, "sysuser", false, "SYSUSER");
        public final static Property Header = new Property(7, String.class, "header", false, "HEADER");
        public final static Property Type = new Property(8, String.class, "type", false, "TYPE");
        /**
         * The field msgTime maps to the column MSG_TIME; SQL built from this Property uses the
         * column name, not the field name.
         */
        public final static Property MsgTime = new Property(9, String.class, "msgTime", false, "MSG_TIME");
        /**
         * Typed as String because the database holds the converted text, while the entity itself
         * holds a list.
         */
        public final static Property ContentList = new Property(10, String.class, "contentList", false, "CONTENT_LIST");
    }

    /**
     * One converter per DAO instance, shared by both bindValues overloads and both readers, so
     * writing and reading use the same format.
     */
    private final ContentEntitiyCoverter contentListConverter = new ContentEntitiyCoverter();

    public GreetEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is applied to the table and to both index statements, so with
        // ifNotExists true the whole method can be run again without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GREET_ENTITY\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"NOTIFYID\" TEXT," + // 1: notifyid
                "\"EMAIL\" TEXT," + // 2: email
                "\"PHONE\" TEXT," + // 3: phone
                "\"NAME\" TEXT," + // 4: name
                "\"HEADSMALL\" TEXT," + // 5: headsmall
                "\"SYSUSER\" TEXT," + // 6: sysuser
                "\"HEADER\" TEXT," + // 7: header
                "\"TYPE\" TEXT," + // 8: type
                "\"MSG_TIME\" TEXT," + // 9: msgTime
                "\"CONTENT_LIST\" TEXT);"); // 10: contentList
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_GREET_ENTITY_UID_DESC ON \"GREET_ENTITY\"" +
                " (\"UID\" DESC);");
        // This second index is non-unique and ascending, next to the unique descending one created
        // just before; SQLite removes both when the table is dropped.
        db.execSQL("CREATE INDEX " + constraint + "IDX_GREET_ENTITY_UID ON \"GREET_ENTITY\"" +
                " (\"UID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes both UID indexes, so no separate index statements are
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GREET_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GreetEntity entity) {
        // Resets all parameters to NULL, so skipped null fields, including an absent list, are
        // written as SQL NULL on the reused statement.
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            // A null uid leaves parameter 1 as NULL, which the NOT NULL primary key rejects at
            // insert time.
            stmt.bindString(1, uid);
        }
 
        String notifyid = entity.getNotifyid();
        if (notifyid != null) {
            stmt.bindString(2, notifyid);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String headsmall = entity.getHeadsmall();
        if (headsmall != null) {
            stmt.bindString(6, headsmall);
        }
 
        String sysuser = entity.getSysuser();
        if (sysuser != null) {
            stmt.bindString(7, sysuser);
        }
 
        String header = entity.getHeader();
        if (header != null) {
            stmt.bindString(8, header);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindString(10, msgTime);
        }
 
        // A null list stays NULL in the column, while an empty list goes through the converter and
        // is stored as whatever text it produces, so null and empty can read back differently.
        ArrayList<ContentEntitiy> contentList = entity.getContentList();
        if (contentList != null) {
            // The converter runs on every insert or update of the entity and turns the whole list
            // into a single string.
            stmt.bindString(11, contentListConverter.convertToDatabaseValue(contentList));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GreetEntity entity) {
        stmt.clearBindings();
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }
 
        String notifyid = entity.getNotifyid();
        if (notifyid != null) {
            stmt.bindString(2, notifyid);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String headsmall = entity.getHeadsmall();
        if (headsmall != null) {
            stmt.bindString(6, headsmall);
        }
 
        String sysuser = entity.getSysuser();
        if (sysuser != null) {
            stmt.bindString(7, sysuser);
        }
 
        String header = entity.getHeader();
        if (header != null) {
            stmt.bindString(8, header);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(9, type);
        }
 
        String msgTime = entity.getMsgTime();
        if (msgTime != null) {
            stmt.bindString(10, msgTime);
        }
 
        ArrayList<ContentEntitiy> contentList = entity.getContentList();
        if (contentList != null) {
            stmt.bindString(11, contentListConverter.convertToDatabaseValue(contentList));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, which greenDAO uses to look up the identity scope before
        // building a full entity from the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GreetEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the GreetEntity constructor order, which must match columns 0 to 10.
        // The list column is passed through the converter only when it is not NULL.
        GreetEntity entity = new GreetEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // notifyid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // headsmall
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sysuser
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // header
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // msgTime
            cursor.isNull(offset + 10) ? null : contentListConverter.convertToEntityProperty(cursor.getString(offset + 10)) // contentList
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreetEntity entity, int offset) {
        // Overwrites every field of an existing instance, so a refresh also replaces contentList
        // with a new list from the converter, or with null.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNotifyid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadsmall(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSysuser(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHeader(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMsgTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // isNull is checked before the converter is called, so the converter only ever receives
        // non-null text here.
        entity.setContentList(cursor.isNull(offset + 10) ? null : contentListConverter.convertToEntityProperty(cursor.getString(offset + 10)));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GreetEntity entity, long rowId) {
        // The SQLite row id is ignored, because the uid set by the caller is the key.
        return entity.getUid();
    }
    
    @Override
    public String getKey(GreetEntity entity) {
        // Returns null for a null entity, whereas hasKey below dereferences the entity and so
        // needs a non-null one.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GreetEntity entity) {
        return entity.getUid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True makes greenDAO attach the entity to the identity scope under its uid after an
        // insert.
        return true;
    }
    
}
