/*
 * Stores chat messages in one SQLite table and reads them back as typed message beans. Writes go
 * through each bean's own initContentValues. Reads choose ImageMessage, VoiceMsg, TextMsg,
 * SystemMsg or VideoMsg from the msgtype column and build it from the cursor. Most deletes,
 * updates and counts add a loginId filter from ResearchCommon.getUserId, so one database can hold
 * several accounts' messages; query by tag and queryMaxMessageId do not apply that filter. The
 * CREATE statement is built once and cached statically, and every instance works on the database
 * handle it receives when constructed.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.adapter.chat.msgbean.BaseChatFileMsg;
import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.ImageMessage;
import app.raldelin.io.adapter.chat.msgbean.SystemMsg;
import app.raldelin.io.adapter.chat.msgbean.TextMsg;
import app.raldelin.io.adapter.chat.msgbean.VideoMsg;
import app.raldelin.io.adapter.chat.msgbean.VoiceMsg;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChatMsgTable extends AbsTable {
    private static final String TAG = "ChatMsg";
    /**
     * Stored as an integer; the delete-by-peer method compares it with 100 for one-to-one chat and
     * with 300 or 500 for groups.
     */
    public final static String COLUMN_TYPE = "type"; //单聊，群聊，系统消息
    public final static String COLUMN_BUBBLE = "bubble"; //消息气泡
    public final static String COLUMN_FROM_HEAD = "fromHead"; //消息来源人头像
    public final static String COLUMN_FROM_NAME = "fromName"; //消息来源人名称
    public final static String COLUMN_FROM_UID = "fromId";
    public final static String COLUMN_TO_HEAD = "toHead";
    public final static String COLUMN_TO_NAME = "toName";
    public final static String COLUMN_LOGIN_ID = "loginId";
    public final static String COLUMN_TO_ID = "toId";
    public final static String COLUMN_ID = "messageID";
    /**
     * Together with fromId, toId and loginId it forms the primary key, and it is the lookup key
     * for query, update and delete by message.
     */
    public final static String COLUMN_TAG = "messageTag";
    public final static String COLUMN_MESSAGE_TYPE = "msgtype";
    public final static String COLUMN_CONTENT = "content";
    public final static String COLUMN_SEND_TIME = "sendTime";
    /**
     * 0 marks unread, because the unread counts select it; updateReadState sets 1; rows with 2 are
     * removed by deleteBurnedMsgs.
     */
    public final static String COLUMN_READ_STATE = "readState";
    /**
     * 2 means sending and 0 means failed, since updateSending2Faile turns one into the other;
     * queryMaxMessageId takes its id only from rows with 1.
     */
    public final static String COLUMN_SEND_STATE = "sendState";
    public final static String COLUMN_EXTRAS = "extras";
    public final static String COLUMN_BURNED = "level";//阅后即焚
    public final static String COLUMN_SESSION_ID = "sessionId";

    public final static String COLUMN_EXTRAS_1 = "extras_1";
    public final static String COLUMN_EXTRAS_2 = "extras_2";
    public final static String COLUMN_EXTRAS_3 = "extras_3";
    public static final String TABLE_NAME = TAG;
    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    /**
     * Cached statement text, built on the first call of getCreateTableSQLString and reused
     * afterwards.
     */
    private static String mSQLCreateWeiboInfoTable = null;
    private static String mSQLDeleteWeiboInfoTable = null;

    private SQLiteDatabase mDBStore = null;

    public ChatMsgTable(DBType dbtype) {
        super(dbtype);
        // The handle is captured once here and every method below uses it, so the instance stays
        // bound to the database chosen by dbtype.
        mDBStore = getDataBase();
    }

    public static String getCreateTableSQLString() {
        // The map only pairs column names with SQL types. The composite primary key passed
        // separately lets two rows share a tag as long as the sender, receiver or login differ.
        if (mSQLCreateWeiboInfoTable == null) {
            HashMap<String, String> mapTable = new HashMap<String, String>();
            mapTable.put(COLUMN_FROM_UID, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_FROM_NAME, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_FROM_HEAD, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_TO_ID, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_TO_NAME, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_TO_HEAD, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_ID, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_TAG, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
            mapTable.put(COLUMN_MESSAGE_TYPE, COLUMN_INTEGER_TYPE);
            mapTable.put(COLUMN_SEND_TIME, COLUMN_INTEGER_TYPE);
            mapTable.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
            mapTable.put(COLUMN_SEND_STATE, COLUMN_INTEGER_TYPE);
            mapTable.put(COLUMN_EXTRAS, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_BURNED, COLUMN_INTEGER_TYPE);
            mapTable.put(COLUMN_SESSION_ID, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_BUBBLE, COLUMN_TEXT_TYPE);
            
            mapTable.put(COLUMN_EXTRAS_1, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_EXTRAS_2, COLUMN_TEXT_TYPE);
            mapTable.put(COLUMN_EXTRAS_3, COLUMN_TEXT_TYPE);

            // The key clause is built by plain concatenation and gives "primary
            // key(fromId,toId,loginId,messageTag)".
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, mapTable,
                    PRIMARY_KEY_TYPE + COLUMN_FROM_UID + "," + COLUMN_TO_ID + "," + COLUMN_LOGIN_ID + "," + COLUMN_TAG + ")");
        }

        return mSQLCreateWeiboInfoTable;
    }

    public static String getDeleteTableSQLString() {
        // Built lazily, the same way as the create statement.
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * Insert a set of send message into SQLite
     *
     * @param messages 消息列表
     */
    public void insert(List<BaseChatMsg> messages) {
        // Iterates a snapshot copy of the caller's list, taken at the start of the call.
        ArrayList<BaseChatMsg> list = new ArrayList<>();
        list.addAll(messages);
        Iterator<BaseChatMsg> iterator = list.iterator();
        while (iterator.hasNext()) {
            BaseChatMsg tempMessage = iterator.next();
            ContentValues values = new ContentValues();
            // Nothing here sets messageID or messageTag, so the bean's values alone decide the key
            // columns.
            tempMessage.initContentValues(values);
            try {
                // A duplicate key raises SQLiteConstraintException. It is caught per row, so the
                // duplicate is skipped and the remaining messages are still inserted; any other
                // exception ends the loop.
                mDBStore.insertOrThrow(TABLE_NAME, null, values);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Insert a send message into SQLite, or update it if a message with the same tag exists
     *
     * @param msg BaseChatMsg对象
     */
    public boolean insert(BaseChatMsg msg) {
        // A null message or an empty tag only logs and returns false, without touching the
        // database.
        if (msg != null && !TextUtils.isEmpty(msg.getTag())) {
            Log.e("insert", "----:" + msg.toString());
            // The existence check looks up the tag with no login filter, so a row with this tag
            // under any account sends the call to update instead.
            BaseChatMsg temp = query(msg.getTag());
            if (temp != null) {
                update(msg);
                // Here false means the message already existed and was updated, not that a write
                // failed.
                return false;
            }
            ContentValues values = new ContentValues();
            msg.initContentValues(values);
            String id = msg.getId();
            // Outgoing messages still sending (2) or failed (0) get a local id derived from the
            // newest sent message. For example, a newest sent id of "1500" gives "1500-1". With no
            // sent message, queryMaxMessageId returns an empty string and the id becomes "-1".
            if (!msg.isRecv() && (msg.getSendState() == 0 || msg.getSendState() == 2)) {
                id = queryMaxMessageId() + "-1";
            }
            // Any message without an id gets the same derived id.
            if (TextUtils.isEmpty(id)) {
                id = queryMaxMessageId() + "-1";
            }
            // Overrides any messageID the bean put into the values.
            values.put(COLUMN_ID, id);
            if (!TextUtils.isEmpty(msg.getTag())) {
                values.put(COLUMN_TAG, msg.getTag());
            } else {
                values.put(COLUMN_TAG, id + "_1_tag");
            }
            try {
                // True only when SQLite returns a positive row id; any exception, including a
                // duplicate primary key, is logged and ends as false.
                return (mDBStore.insertOrThrow(TABLE_NAME, null, values)) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("insert", "----BaseChatMsg null || tag is Empty" );
        }
        return false;
    }

    /**
     * Delete a message by tag from SQLite
     *
     * @param msg BaseChatMsg对象
     * @return 删除的行数
     */
    public int delete(BaseChatMsg msg) {
        // Matches by tag within the current login only and returns the number of rows removed, 0
        // when none matched; a null tag is bound as the string "null".
        return mDBStore.delete(TABLE_NAME, COLUMN_TAG + "=? AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                .getUserId(BMapApiApp.getInstance())+"'", new String[]{String.valueOf(msg.getTag())});
    }

    /**
     * 根据消息ID删除本地消息
     *
     * @param messageId 消息Id
     */
    public void deleteFromMsgId(String messageId) {
        // An empty id returns without running a query.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        mDBStore.delete(TABLE_NAME, COLUMN_ID + "=? AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                .getUserId(BMapApiApp.getInstance())+"'", new String[]{messageId});
    }

    /**
     * Delete burned message
     */
    public void deleteBurnedMsgs() {
        // Removes every row of the current login whose readState is 2, in all sessions.
        mDBStore.delete(TABLE_NAME, COLUMN_READ_STATE + "=2  AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                .getUserId(BMapApiApp.getInstance())+"'", null);
    }

    /**
     * 删除会话下所有消息
     */
    public void deleteSessionMsg(String sessionId) {
        // Also limited to the current login; a null sessionId is bound as the string "null" by
        // String.valueOf.
        mDBStore.delete(TABLE_NAME, COLUMN_SESSION_ID + "=? AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                .getUserId(BMapApiApp.getInstance())+"'", new String[]{String.valueOf(sessionId)});
    }

    /**
     * 删除与指定用户或群组的所有消息
     *
     * @param uid 用户或群组id
     * @param msgTag 聊天类型（300、500为群聊，其余为单聊）
     * @return 是否删除成功
     */
    public boolean delete(String uid, int msgTag) {
        try {
            // For 300 and 500, rows are matched on the type column with toId equal to uid, so
            // group messages are found by their destination; any other msgTag value is treated as
            // one-to-one.
            if (msgTag == 300) {
                mDBStore.delete(TABLE_NAME, COLUMN_TO_ID + "=? AND " + COLUMN_TYPE + "=300" + " AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                        .getUserId(BMapApiApp.getInstance())+"'", new String[]{String.valueOf(uid)});
            } else if (msgTag == 500) {
                mDBStore.delete(TABLE_NAME, COLUMN_TO_ID + "=? AND " + COLUMN_TYPE + "=500" + " AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                        .getUserId(BMapApiApp.getInstance())+"'", new String[]{String.valueOf(uid)});
            } else {
                // In one-to-one chat the peer may be on either side, so rows where uid is the
                // sender or the receiver are removed, limited to type 100.
                mDBStore.delete(TABLE_NAME, "(" + COLUMN_FROM_UID + "=?" + " or " + COLUMN_TO_ID + "=?) AND " + COLUMN_TYPE + "=100" + " AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                        .getUserId(BMapApiApp.getInstance())+"'", new String[]{String.valueOf(uid), String.valueOf(uid)});
            }
            // Returns true whenever no exception occurred, even if no row matched.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除当前登录用户的所有消息
     */
    public void deleteAll() {
        mDBStore.delete(TABLE_NAME, COLUMN_LOGIN_ID + "='" + ResearchCommon
                .getUserId(BMapApiApp.getInstance())+"'", null);
    }

    /**
     * Copies the id, send time, both states, content, burn flag and bubble from a MessageInfo onto
     * the current login's row with the same tag. Returns true only when at least one row changed,
     * and false for no match or any caught exception.
     */
    public boolean updateMessage(MessageInfo msg) {
        ContentValues values = new ContentValues();
        error("updateMessage:" + msg.id);
        values.put(ChatMsgTable.COLUMN_ID, msg.id);
        values.put(ChatMsgTable.COLUMN_SEND_TIME, msg.time);
        values.put(ChatMsgTable.COLUMN_SEND_STATE, msg.sendState);
        Log.d("icdiunfrvfvdfv", "updateMessage: "+ msg.readState);
        values.put(ChatMsgTable.COLUMN_READ_STATE, msg.readState);
        // For sender id 200000 the stored content joins content and eContent with a "####"
        // separator; every other sender stores content alone.
        if ("200000".equals(msg.fromid)) {
            values.put(ChatMsgTable.COLUMN_CONTENT, msg.content + "####" + msg.eContent);
        } else {
            values.put(ChatMsgTable.COLUMN_CONTENT, msg.content);
        }
        // The boolean is stored as 1 or 0 in the integer column.
        values.put(ChatMsgTable.COLUMN_BURNED, msg.isBurned() ? 1 : 0);
        values.put(ChatMsgTable.COLUMN_BUBBLE, msg.bubble);
        try {
            if (mDBStore.update(TABLE_NAME, values, COLUMN_TAG + "=? AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                    .getUserId(BMapApiApp.getInstance())+"'", new String[]{String.valueOf(msg.tag)}) > 0) {
                return true;
            }
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Update a message by tag, system messages (msgtype 7) are skipped
     *
     * @param msg BaseChatMsg对象
     * @return 是否更新成功
     */
    public boolean update(BaseChatMsg msg) {
        error("update:" + msg);
        ContentValues cv = new ContentValues();
        // Only send state, read state and messageID change, and content changes only for file
        // messages; all other columns keep their stored values.
        cv.put(COLUMN_SEND_STATE, msg.getSendState());
        Log.d("icdiunfrvfvdfv", "update: "+msg.getReadState());
        cv.put(COLUMN_READ_STATE, msg.getReadState());
        cv.put(COLUMN_ID, msg.getId());
        if(msg instanceof BaseChatFileMsg){
            cv.put(COLUMN_CONTENT, msg.getContent());
        }
        try {
            // Rows with msgtype 7 are excluded, so system messages keep their state. Returns true
            // even when no row matched, and false only on a constraint exception.
            mDBStore.update(TABLE_NAME, cv, COLUMN_TAG + "=? AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                    .getUserId(BMapApiApp.getInstance())+"'" + " AND  " + COLUMN_MESSAGE_TYPE + "!='"
                    + 7 + "'", new String[]{String.valueOf(msg.getTag())});
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 把发送中状态(2)的消息设置成发送失败(0)
     *
     * @return 是否更新成功
     */
    public boolean updateSending2Faile() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SEND_STATE, 0);
        try {
            // Applies to all rows of the current login at once and does not report how many rows
            // changed.
            mDBStore.update(TABLE_NAME, values, COLUMN_SEND_STATE + "='2'" + " AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                    .getUserId(BMapApiApp.getInstance())+"'", null);
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将会话下所有消息标记为已读
     *
     * @return 是否更新成功
     */
    public boolean updateReadState(String sessionId) {
        try {
            // A row counts as read if either its sessionId or its toId equals the argument, so
            // rows stored without a session id can still match by recipient.
            String sql="UPDATE " + TABLE_NAME + " SET " + COLUMN_READ_STATE + "=1" + " WHERE (" + COLUMN_SESSION_ID + "=?" +" OR "+COLUMN_TO_ID+ "=?" + ")" +" AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                    .getUserId(BMapApiApp.getInstance())+"'";
            // execSQL with bind arguments keeps the session id out of the statement text; both
            // placeholders receive the same value.
            mDBStore.execSQL(sql, new Object[]{String.valueOf(sessionId), String.valueOf(sessionId)});
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get a message by tag
     *
     * @param tag 消息tag
     * @return 消息，不存在时为null
     */
    public BaseChatMsg query(String tag) {
        Cursor cursor = null;
        try {
            // No loginId condition, so the first row with this tag from any account is returned.
            String sql = "SELECT " + " * " + " FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_TAG + "=?";

            cursor = mDBStore.rawQuery(sql, new String[]{String.valueOf(tag)});
            // The bean must be built before the finally block closes the cursor, because the
            // constructors read from it.
            return parse2ChatMsg(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception; a missing row or an unknown msgtype already returns
        // null from parse2ChatMsg.
        return null;
    }

    /**
     * Get the messageID of the latest message whose sendState is 1
     *
     * @return 消息ID，没有时为空字符串
     */
    public String queryMaxMessageId() {
        String uid = "";
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            // Only rows with sendState 1 count, across all logins, ordered by sendTime, so the
            // messageID of the most recently sent row is returned.
            sql.append("SELECT ").append(COLUMN_ID).append(" FROM ").append(TABLE_NAME)
                    .append(" WHERE " + COLUMN_SEND_STATE + "= 1 ORDER BY ").append(COLUMN_SEND_TIME)
                    .append(" DESC LIMIT 1");
            cursor = mDBStore.rawQuery(sql.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uid = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Empty when no row qualifies or the query failed; insert turns that empty value into
        // "-1".
        return uid;
    }

    /**
     * 查询当前session下未读消息条数
     *
     * @return 未读消息条数
     */
    public int querySessionUnreadCount(String sessionId) {
        // An empty session id returns 0 at once.
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            int count = 0;
            StringBuffer sql = new StringBuffer();
            // Counts by fetching the matching rows (readState 0, this session, current login) and
            // reading the cursor's getCount.
            sql.append("SELECT rowid, ").append(COLUMN_TAG).append(" FROM ").append(TABLE_NAME)
                    .append(" WHERE (")
                    .append(COLUMN_SESSION_ID).append("=?")
                    .append(" AND ").append(COLUMN_LOGIN_ID).append("='").append(ResearchCommon.getUserId(BMapApiApp.getInstance())).append("'")
                    .append(" AND ").append(COLUMN_READ_STATE).append(" =0 )");
            String querySql = sql.toString();
            Log.d("byuguygbuyvfgyts", "querySql: "+querySql);
            cursor = mDBStore.rawQuery(querySql, new String[]{sessionId});
            // moveToFirst fails on an empty result, which leaves count at 0.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            return count;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 查询非当前session下未读消息条数
     *
     * @return 未读消息条数
     */
    public int queryUnreadCountExclude(String sessionId) {
        // Although this counts other sessions, an empty sessionId returns 0 rather than counting
        // everything.
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        Cursor cursor = null;
        try {
            int count = 0;
            StringBuffer sql = new StringBuffer();
            // Uses != on sessionId, so under SQL NULL rules rows with a NULL sessionId are not
            // counted either; the unread condition and login limit are the same as in
            // querySessionUnreadCount.
            sql.append("SELECT rowid, ").append(COLUMN_TAG).append(" FROM ").append(TABLE_NAME)
                    .append(" WHERE (")
                    .append(COLUMN_SESSION_ID).append("!=?")
                    .append(" AND ").append(COLUMN_LOGIN_ID).append("='").append(ResearchCommon
                    .getUserId(BMapApiApp.getInstance())).append("'")
                    .append(" AND ").append(COLUMN_READ_STATE).append(" =0 )");
            String querySql = sql.toString();
            Log.d("byuguygbuyvfgyts", "querySql: "+querySql);
            cursor = mDBStore.rawQuery(querySql, new String[]{sessionId});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            return count;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }


    /**
     * 获取正在发送的消息
     *
     * @return 正在发送的消息列表
     */
    public List<BaseChatMsg> querySendingMsg() {
        Cursor cursor = null;
        try {
            // Selects rows with sendState 2 for the current login, newest first. parse2ChatMsgs
            // reverses that order, so the returned list is oldest first.
            String sql = "SELECT rowid, * FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_LOGIN_ID + "='" + ResearchCommon
                    .getUserId(BMapApiApp.getInstance()) + "'"
                    + " AND " + COLUMN_SEND_STATE + "=2";
            sql += " ORDER BY " + COLUMN_SEND_TIME + " DESC";

            cursor = mDBStore.rawQuery(sql, null);
            return parse2ChatMsgs(cursor);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null is returned on error, and parse2ChatMsgs also returns null when nothing is sending,
        // so callers get null rather than an empty list.
        return null;
    }

    /**
     * Logs at error level under a fixed tag; the update methods use it for tracing.
     */
    private void error(String info) {
        Log.e("MessageTable", "" + info);
    }

    /**
     * Builds one bean from the first cursor row only, choosing the class by msgtype: 2 and 8
     * image, 3 voice, 1 text, 7 system, 9 video. Any other value gives null, as do a null or empty
     * cursor.
     */
    private BaseChatMsg parse2ChatMsg(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            return null;
        }
        BaseChatMsg msg = null;
        int typeIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_MESSAGE_TYPE));
        switch (typeIndex) {
            case 2:
            case 8:
                msg = new ImageMessage(cursor);
                break;
            case 3:
                msg = new VoiceMsg(cursor);
                break;
            case 1:
                msg = new TextMsg(cursor);
                break;
            case 7:
                msg = new SystemMsg(cursor);
                break;
            case 9:
                msg = new VideoMsg(cursor);
                break;
        }
        return msg;
    }

    /**
     * Walks all rows with the same msgtype mapping as parse2ChatMsg and inserts each at index 0,
     * which reverses the cursor order. For example, rows sent at 30, 20, 10 in DESC order come out
     * as [10, 20, 30]. A null or empty cursor gives null rather than an empty list.
     */
    private List<BaseChatMsg> parse2ChatMsgs(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            return null;
        }
        BaseChatMsg msg = null;
        // The column index is looked up once before the loop, since it does not change between
        // rows.
        int indexType = cursor.getColumnIndex(COLUMN_MESSAGE_TYPE);
        List<BaseChatMsg> list = new ArrayList<>();
        do {
            int typeIndex = cursor.getInt(indexType);
            switch (typeIndex) {
                case 2:
                case 8:
                    msg = new ImageMessage(cursor);
                    break;
                case 3:
                    msg = new VoiceMsg(cursor);
                    break;
                case 1:
                    msg = new TextMsg(cursor);
                    break;
                case 7:
                    msg = new SystemMsg(cursor);
                    break;
                case 9:
                    msg = new VideoMsg(cursor);
                    break;
            }
            // an unknown type re-adds the previously parsed message
            if (msg != null) {
                list.add(0, msg);
            }
        } while (cursor.moveToNext());
        return list;
    }

    /**
     * 查询会话下最新20条消息，id不为空时只查询ID小于id的消息
     *
     * @param sessionId 会话id
     * @param id 消息id
     * @return 消息列表
     */
    public List<BaseChatMsg> queryBaseChatMsg(String sessionId, String id) {
        // An empty session id returns null without a query.
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer();
            // Without an id, the newest 20 rows of the session are loaded. With an id, only rows
            // whose ABS(messageID) is below it are considered; for example, id 1000 limits the
            // page to the 20 newest rows with messageID under 1000.
            if (TextUtils.isEmpty(id)) {
                sql.append("SELECT ").append(" rowid, * ").append(" FROM ").append(TABLE_NAME)
                        .append(" WHERE (").append(COLUMN_SESSION_ID).append("=?")
                        .append(" AND ").append(COLUMN_LOGIN_ID).append("='").append(ResearchCommon.getUserId(BMapApiApp.getInstance())).append("'")
                        .append(")");
                sql.append(" ORDER BY ").append(COLUMN_SEND_TIME).append(" DESC");
                sql.append(" LIMIT 0,20");
            } else {
                sql.append("SELECT ").append(" rowid, * ").append(" FROM ").append(TABLE_NAME)
                        .append(" WHERE (").append(COLUMN_SESSION_ID).append("=?")
                        .append(" AND ").append(COLUMN_LOGIN_ID).append("='").append(ResearchCommon.getUserId(BMapApiApp.getInstance())).append("'")
                        .append(" AND ABS(").append(COLUMN_ID).append(")< ").append(id).append(")");
                sql.append(" ORDER BY ").append(COLUMN_SEND_TIME).append(" DESC");
                sql.append(" LIMIT 0,20");
            }
            String querySql = sql.toString();
            // Only sessionId is bound, and both branches contain exactly one placeholder.
            cursor = mDBStore.rawQuery(querySql, new String[]{sessionId});
            // Results come back oldest first, because parse2ChatMsgs reverses the DESC order.
            return parse2ChatMsgs(cursor);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取未读消息数
     *
     * @return 未读消息数
     */
    public int queryUnreadCount() {
        Cursor cursor = null;
        try {
            // Counts unread rows in all sessions of the current login, by fetching the rows and
            // reading getCount as the per-session counts do.
            String login = ResearchCommon.getUserId(BMapApiApp.getInstance());
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT ")
                    .append(" rowid, * ")
                    .append(" FROM ")
                    .append(TABLE_NAME)
                    .append(" WHERE ")
                    .append(COLUMN_READ_STATE)
                    .append(" =0 ")
                    .append(" AND ")
                    .append(COLUMN_LOGIN_ID)
                    .append(" ='").append(login).append("'");
            cursor = mDBStore.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("queryUnreadCount", "" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Zero covers both having no unread rows and a failed query.
        return 0;
    }
}
