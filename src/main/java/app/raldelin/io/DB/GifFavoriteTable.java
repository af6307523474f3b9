/*
 * Caches favorite GIFs for a user id passed in by the caller, not read from the login state. A
 * save replaces the user's whole set at once, and reads return id and path pairs in rowid order.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.raldelin.io.entity.GifFavorite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏的gif表情, 按用户区分
 */
public class GifFavoriteTable extends AbsTable {
    public static final String TABLE_NAME = "GifFavoriteTable";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_GIF_PATH = "gifpath";

    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    private static String mSQLCreateTable;
    private SQLiteDatabase mDBStore;

    /**
     * Built once and cached. The key (id, uid) lets several users store the same gif id.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_UID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_GIF_PATH, COLUMN_TEXT_TYPE);
            mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map,
                    PRIMARY_KEY_TYPE + COLUMN_ID + "," + COLUMN_UID + ")");
        }
        return mSQLCreateTable;
    }

    public GifFavoriteTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    /**
     * @return 该用户收藏的所有gif
     */
    public List<GifFavorite> query(String uid) {
        List<GifFavorite> list = new ArrayList<GifFavorite>();
        Cursor cursor = null;
        try {
            cursor = mDBStore.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_GIF_PATH}, COLUMN_UID + "=?",
                    new String[]{String.valueOf(uid)}, null, null, "rowid");
            while (cursor.moveToNext()) {
                list.add(new GifFavorite(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * 该用户收藏的gif换成 list
     */
    public void insert(String uid, List<GifFavorite> list) {
        // Clearing first makes the stored set equal the list. An empty list leaves the user with
        // no favorites, and gifs missing from the list are dropped.
        mDBStore.delete(TABLE_NAME, COLUMN_UID + "=?", new String[]{uid});
        for (GifFavorite gif : list) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, gif.getId());
            values.put(COLUMN_UID, uid);
            values.put(COLUMN_GIF_PATH, gif.getGifpath());
            // Because replace is used, a duplicate id inside the list keeps only its last path.
            mDBStore.replace(TABLE_NAME, null, values);
        }
    }

    public void removeRoom(String id) {
        // Matches on id alone, so the row is removed for every uid that stored it.
        mDBStore.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{String.valueOf(id)});
    }
}
