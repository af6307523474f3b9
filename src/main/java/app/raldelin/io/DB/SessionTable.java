/*
 * Keeps the older session list: one row per peer id, session type and logged-in account, with the
 * last message stored as JSON. toValues maps the editable Session fields to columns; insert adds
 * the three key columns and replaces any existing row; update writes the same values into the row
 * found by key. Every read goes through the private query, which applies one sort order (top flag,
 * then last message time, both descending) and rebuilds Session objects, including the parsed last
 * message. All methods limit themselves to the current account's rows.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会话表 (旧版消息的会话列表), 按当前登录用户区分; 一个会话由 (fromId, type) 确定。
 * 最后一条消息以 JSON 存在 message 列。
 */
public class SessionTable extends AbsTable {
    public static final String TABLE_NAME = "SessionTable";
    public static final String COLUMN_FROM_ID = "fromId";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HEADING = "heading";
    public static final String COLUMN_LAST_TIME = "lastMessageTime";
    public static final String COLUMN_UNREAD = "unreadCount";
    public static final String COLUMN_IS_TOP = "isTop";
    public static final String COLUMN_IS_GET_MSG = "isgetmsg";
    public static final String COLUMN_DRAFT = "draft";
    public static final String COLUMN_MESSAGE = "message";

    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    private static String mSQLCreateTable;
    private SQLiteDatabase mDBStore;

    /**
     * Built once and cached. The key (fromId, type, loginId) lets one peer id appear as sessions
     * of different types.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_FROM_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_HEADING, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LAST_TIME, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_UNREAD, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_IS_TOP, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_IS_GET_MSG, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_DRAFT, COLUMN_TEXT_TYPE);
            map.put(COLUMN_MESSAGE, COLUMN_TEXT_TYPE);
            mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map,
                    PRIMARY_KEY_TYPE + COLUMN_FROM_ID + "," + COLUMN_TYPE + "," + COLUMN_LOGIN_ID + ")");
        }
        return mSQLCreateTable;
    }

    public SessionTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    /**
     * Uses the same account scoping as the other tables: every statement here adds this value to
     * its filter.
     */
    private static String loginId() {
        return String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance()));
    }

    /**
     * 最后一条消息为空时不改动已保存的最后一条消息
     */
    private ContentValues toValues(Session session) {
        // Key columns are left out so the same values can serve update, which must not change the
        // key.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, session.name);
        values.put(COLUMN_HEADING, session.heading);
        values.put(COLUMN_LAST_TIME, session.lastMessageTime);
        values.put(COLUMN_UNREAD, session.mUnreadCount);
        values.put(COLUMN_IS_TOP, session.isTop);
        values.put(COLUMN_IS_GET_MSG, session.isgetmsg);
        values.put(COLUMN_DRAFT, session.draft);
        // With no message, the column is simply absent from values, so update leaves the stored
        // JSON as it is.
        if (session.mMessageInfo != null) {
            values.put(COLUMN_MESSAGE, new Gson().toJson(session.mMessageInfo));
        }
        return values;
    }

    /**
     * 插入会话, 已有同一会话时替换
     */
    public void insert(Session session) {
        ContentValues values = toValues(session);
        values.put(COLUMN_FROM_ID, session.getFromId());
        values.put(COLUMN_TYPE, session.type);
        values.put(COLUMN_LOGIN_ID, loginId());
        // replace deletes the old row with the same key and inserts the new one.
        mDBStore.replace(TABLE_NAME, null, values);
    }

    /**
     * type is passed separately and used only in the filter, so the row is found by the given
     * type, not session.type. If no row matches, nothing is written.
     */
    public void update(Session session, int type) {
        mDBStore.update(TABLE_NAME, toValues(session),
                COLUMN_FROM_ID + "=? AND " + COLUMN_TYPE + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(session.getFromId()), String.valueOf(type), loginId()});
    }

    /**
     * 设置该会话的消息免打扰
     */
    public void updateisgetmsg(String fromId, int isgetmsg) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_GET_MSG, isgetmsg);
        // Filtered by peer id and account but not by type, so every session type with that peer
        // gets the same value.
        mDBStore.update(TABLE_NAME, values, COLUMN_FROM_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(fromId), loginId()});
    }

    public void delete(String fromId, int type) {
        mDBStore.delete(TABLE_NAME, COLUMN_FROM_ID + "=? AND " + COLUMN_TYPE + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(fromId), String.valueOf(type), loginId()});
    }

    /**
     * 删除没有对方ID的会话
     */
    public void deleteErrorSession() {
        // Matches both NULL and empty fromId values.
        mDBStore.delete(TABLE_NAME, "(" + COLUMN_FROM_ID + " IS NULL OR " + COLUMN_FROM_ID + "='') AND "
                + COLUMN_LOGIN_ID + "=?", new String[]{loginId()});
    }

    /**
     * Returns the single row for this key, or null.
     */
    public Session query(String fromId, int type) {
        List<Session> list = query(COLUMN_FROM_ID + "=? AND " + COLUMN_TYPE + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(fromId), String.valueOf(type), loginId()});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return 当前用户的所有会话, 置顶的在前, 其余按最后消息时间倒序
     */
    public List<Session> query() {
        return query(COLUMN_LOGIN_ID + "=?", new String[]{loginId()});
    }

    /**
     * Without a type in the filter several rows can match. The first in sort order is returned, so
     * a top session wins, then the latest one.
     */
    public Session queryFromUid(String fromId) {
        List<Session> list = query(COLUMN_FROM_ID + "=? AND " + COLUMN_LOGIN_ID + "=?", new String[]{String.valueOf(fromId), loginId()});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return 名称包含关键字的群会话
     */
    public List<Session> queryBySearchRoom(String key) {
        // Wrapping key in % matches it anywhere in the name; for example, "team" matches "My team
        // chat".
        return query(COLUMN_TYPE + "=300 AND " + COLUMN_NAME + " LIKE ? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{"%" + key + "%", loginId()});
    }

    /**
     * @return 置顶的会话
     */
    public List<Session> getTopSessionList() {
        // Any isTop value above 0 counts as top.
        return query(COLUMN_IS_TOP + ">0 AND " + COLUMN_LOGIN_ID + "=?", new String[]{loginId()});
    }

    /**
     * @return 置顶会话的个数
     */
    public int getTopSize() {
        // Loads and parses every top session just to count them.
        return getTopSessionList().size();
    }

    /**
     * @return 所有会话的未读消息总数, 最多为 max
     */
    public int querySessionCount(int max) {
        Cursor cursor = null;
        try {
            // The sum runs in SQL over all of the account's sessions, whatever their isgetmsg
            // value.
            cursor = mDBStore.rawQuery("SELECT SUM(" + COLUMN_UNREAD + ") FROM " + TABLE_NAME + " WHERE "
                    + COLUMN_LOGIN_ID + "=?", new String[]{loginId()});
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            // For example, unread counts of 5 and 120 with max 99 sum to 125, which is capped to
            // 99.
            return Math.min(count, max);
        } finally {
            closeCursor(cursor);
        }
    }

    private List<Session> query(String selection, String[] args) {
        List<Session> list = new ArrayList<Session>();
        Cursor cursor = null;
        try {
            // Passing null for columns selects every column. Names are looked up with
            // getColumnIndex below, so column order in the table does not matter.
            cursor = mDBStore.query(TABLE_NAME, null, selection, args, null, null,
                    COLUMN_IS_TOP + " DESC," + COLUMN_LAST_TIME + " DESC");
            // One Gson instance serves all rows of this cursor.
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                Session session = new Session();
                session.setFromId(cursor.getString(cursor.getColumnIndex(COLUMN_FROM_ID)));
                session.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                session.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                session.heading = cursor.getString(cursor.getColumnIndex(COLUMN_HEADING));
                session.lastMessageTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_TIME));
                session.mUnreadCount = cursor.getInt(cursor.getColumnIndex(COLUMN_UNREAD));
                session.isTop = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_TOP));
                session.isgetmsg = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_GET_MSG));
                session.draft = cursor.getString(cursor.getColumnIndex(COLUMN_DRAFT));
                String message = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE));
                // A missing or empty message column leaves mMessageInfo unset.
                if (!TextUtils.isEmpty(message)) {
                    session.mMessageInfo = gson.fromJson(message, MessageInfo.class);
                }
                list.add(session);
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }
}
