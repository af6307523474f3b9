/*
 * Keeps one row per chat session and account for the newer message store. The row contents come
 * from ChatSession.initContentValues, while this class chooses between insert and update by first
 * checking whether the (sessionID, loginId) pair exists. saveByRecMsg derives the session id from
 * a message's direction, then either updates the stored time or creates a new session through
 * saveOrUpdate.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.ChatSession;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import java.util.HashMap;

/**
 * 会话表 (新版消息 ChatMsgTable 的会话), 列由 ChatSession.initContentValues 写入, 按当前登录用户区分
 */
public class ChatSessionTable extends AbsTable {
    public static final String TABLE_NAME = "ChatSessionTable";
    public static final String COLUMN_SESSION_ID = "sessionID";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_IS_TOP = "isTop";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_DRAFT = "draft";
    public static final String COLUMN_TIMES = "times";

    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    private static String mSQLCreateTable;
    private SQLiteDatabase mDBStore;

    /**
     * Built once and cached. The composite key (sessionID, loginId) lets two accounts hold the
     * same session id.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_SESSION_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_IS_TOP, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_DRAFT, COLUMN_TEXT_TYPE);
            map.put(COLUMN_TIMES, COLUMN_INTEGER_TYPE);
            mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map,
                    PRIMARY_KEY_TYPE + COLUMN_SESSION_ID + "," + COLUMN_LOGIN_ID + ")");
        }
        return mSQLCreateTable;
    }

    public ChatSessionTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    private static String loginId() {
        return String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance()));
    }

    /**
     * Only the key column is fetched, because the answer is just whether any row matches.
     */
    private boolean exists(String sessionId) {
        Cursor cursor = null;
        try {
            cursor = mDBStore.query(TABLE_NAME, new String[]{COLUMN_SESSION_ID},
                    COLUMN_SESSION_ID + "=? AND " + COLUMN_LOGIN_ID + "=?", new String[]{String.valueOf(sessionId), loginId()},
                    null, null, null);
            return cursor.moveToFirst();
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * 保存会话, 已有时更新
     */
    public void saveOrUpdate(ChatSession session) {
        ContentValues values = new ContentValues();
        session.initContentValues(values);
        // Checks first, then writes. The update is scoped to the current account, while the insert
        // uses whatever columns initContentValues put into values.
        if (exists(session.getSessionId())) {
            mDBStore.update(TABLE_NAME, values, COLUMN_SESSION_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[]{String.valueOf(session.getSessionId()), loginId()});
        } else {
            mDBStore.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * 当前打开的会话收到消息后保存
     */
    public void updateSeission(ChatSession session) {
        saveOrUpdate(session);
    }

    /**
     * 收到不属于当前打开会话的消息: 会话已有时更新时间, 没有时新建。
     * 会话ID与 ChatMsgTable 的 sessionId 列相同: 收到的消息是发送方, 发出的是接收方
     */
    public void saveByRecMsg(BaseChatMsg msg) {
        // For example, a received message from user A gives A's uid, and a message sent to B gives
        // B's uid. Both directions of one conversation therefore land in the same session.
        String sessionId = (msg.isRecv() ? msg.getFromUser() : msg.getToUser()).getUid();
        if (exists(sessionId)) {
            ContentValues values = new ContentValues();
            // An existing session only gets its time moved; its type, top flag and draft stay as
            // stored.
            values.put(COLUMN_TIMES, msg.getTime());
            mDBStore.update(TABLE_NAME, values, COLUMN_SESSION_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[]{String.valueOf(sessionId), loginId()});
        } else {
            // A new session carries only type, id and last message time; every other field keeps
            // the ChatSession default.
            ChatSession session = new ChatSession().setType(msg.getChatType());
            session.setSessionId(sessionId);
            session.setLastMessageTime(msg.getTime());
            saveOrUpdate(session);
        }
    }

    /**
     * Removes only the current account's row for that id.
     */
    public void deleteSession(String sessionId) {
        mDBStore.delete(TABLE_NAME, COLUMN_SESSION_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(sessionId), loginId()});
    }
}
