/*
 * Stores downloaded animation packs per logged-in account, saving each whole Animation object as
 * JSON in one text column. Rows are keyed by pack id plus the current account id. As a result,
 * insert replaces a pack already stored for that account, and both queries see only the current
 * account's rows.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.raldelin.io.animation.Animation;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已下载的表情包; 整个 Animation 以 JSON 存在 info 列, 按当前登录用户区分
 */
public class AnimationTable extends AbsTable {
    public static final String TABLE_NAME = "AnimationTable";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_INFO = "info";

    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    private static String mSQLCreateTable;
    private SQLiteDatabase mDBStore;

    /**
     * Builds the create statement once and caches it in a static. The map gives each column name
     * its SQL type, and the last argument adds the composite key (id, loginId).
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_INFO, COLUMN_TEXT_TYPE);
            mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map,
                    PRIMARY_KEY_TYPE + COLUMN_ID + "," + COLUMN_LOGIN_ID + ")");
        }
        return mSQLCreateTable;
    }

    public AnimationTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    /**
     * Every read and write is scoped by this value, so packs saved under one account stay hidden
     * from another account on the same device.
     */
    private static String loginId() {
        return String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance()));
    }

    public void insert(Animation animation) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, animation.id);
        values.put(COLUMN_LOGIN_ID, loginId());
        values.put(COLUMN_INFO, new Gson().toJson(animation));
        // replace deletes any row with the same (id, loginId) and inserts the new one, so the
        // stored row gets a new rowid.
        mDBStore.replace(TABLE_NAME, null, values);
    }

    /**
     * @return 已下载的该表情包, 没有时为null
     */
    public Animation query(String id) {
        Cursor cursor = null;
        try {
            cursor = mDBStore.query(TABLE_NAME, new String[]{COLUMN_INFO}, COLUMN_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[]{String.valueOf(id), loginId()}, null, null, null);
            // Only the first row is read; the composite key allows at most one per account.
            return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), Animation.class) : null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * @return 当前用户下载的所有表情包, 按下载先后
     */
    public List<Animation> query() {
        List<Animation> list = new ArrayList<Animation>();
        Cursor cursor = null;
        try {
            // Rows are sorted by rowid, so a pack re-inserted by insert is listed at its new
            // rowid.
            cursor = mDBStore.query(TABLE_NAME, new String[]{COLUMN_INFO}, COLUMN_LOGIN_ID + "=?",
                    new String[]{loginId()}, null, null, "rowid");
            while (cursor.moveToNext()) {
                list.add(new Gson().fromJson(cursor.getString(0), Animation.class));
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }
}
