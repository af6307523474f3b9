/*
 * Maps DbRingBean objects to rows of the DB_RING_BEAN table for greenDAO and back again. The
 * Properties entries fix each column's name and ordinal, and both bindValues methods write fields
 * to statement positions one above those ordinals, while the readEntity methods read cursor
 * columns at offset plus the same ordinal, so all of them must keep one column order. The _id
 * column is an autoincrement key: an entity without an id is inserted unbound and receives the new
 * row id afterwards through updateKeyAfterInsert. TYPE and LENGTH are NOT NULL and always bound,
 * while the text columns are left NULL when their fields are null.
 */
package app.raldelin.io.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.raldelin.io.greendao.bean.DbRingBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DB_RING_BEAN".
 */
public class DbRingBeanDao extends AbstractDao<DbRingBean, Long> {

    /**
     * Table name also written literally in createTable and dropTable; all three must agree.
     */
    public static final String TABLENAME = "DB_RING_BEAN";

    /**
     * Properties of entity DbRingBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) is the column's position in the row; Id is the primary key,
         * stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DId = new Property(1, String.class, "dId", false, "D_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property LoaclPath = new Property(5, String.class, "loaclPath", false, "LOACL_PATH");
        public final static Property Length = new Property(6, long.class, "length", false, "LENGTH");
    }


    public DbRingBeanDao(DaoConfig config) {
        super(config);
    }
    
    public DbRingBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, an existing table is left as it is instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_RING_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"D_ID\" TEXT," + // 1: dId
                "\"NAME\" TEXT," + // 2: name
                "\"URL\" TEXT," + // 3: url
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"LOACL_PATH\" TEXT," + // 5: loaclPath
                "\"LENGTH\" INTEGER NOT NULL );"); // 6: length
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_RING_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds entity fields to a greenDAO statement at position ordinal + 1; clearing first leaves
     * every null field bound as NULL rather than holding a value from the previous entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DbRingBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the autoincrement key chooses the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String dId = entity.getDId();
        if (dId != null) {
            stmt.bindString(2, dId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        // type and length are primitives and map to NOT NULL columns, so they are always bound.
        stmt.bindLong(5, entity.getType());
 
        String loaclPath = entity.getLoaclPath();
        if (loaclPath != null) {
            stmt.bindString(6, loaclPath);
        }
        stmt.bindLong(7, entity.getLength());
    }

    /**
     * Same binding as above for a plain Android SQLiteStatement; both must keep the same
     * positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DbRingBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String dId = entity.getDId();
        if (dId != null) {
            stmt.bindString(2, dId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        stmt.bindLong(5, entity.getType());
 
        String loaclPath = entity.getLoaclPath();
        if (loaclPath != null) {
            stmt.bindString(6, loaclPath);
        }
        stmt.bindLong(7, entity.getLength());
    }

    /**
     * Reads the key from the first column of this entity's columns in the cursor; offset lets the
     * entity sit after other columns in a joined row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DbRingBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; nullable columns become null, while type and length
        // are read directly because they cannot be NULL.
        DbRingBean entity = new DbRingBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // loaclPath
            cursor.getLong(offset + 6) // length
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DbRingBean entity, int offset) {
        // Fills an existing entity in place from the cursor, using the same offsets as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setLoaclPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLength(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DbRingBean entity, long rowId) {
        // Copies the new row id onto the entity so later update or delete calls can find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DbRingBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DbRingBean entity) {
        // greenDAO's save uses this to choose between an update (id set) and an insert (id null).
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to run update and save on these entities, not just inserts.
        return true;
    }
    
}
