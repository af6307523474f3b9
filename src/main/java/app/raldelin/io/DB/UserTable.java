/*
 * Keeps each signed-in account's contacts in one SQLite table, keyed by the pair of contact uid
 * and account id, so several accounts on one device keep separate rows. Writes store the nickname,
 * the remark and a Gson JSON copy of the whole Login. Reads parse that JSON back and then set
 * groupId from its own column. Every read, update and delete filters by the current account id,
 * read at call time, so results follow whichever account is signed in. The search methods build on
 * one LIKE query and reshape its rows into Session or MainSearchEntity items.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.raldelin.io.R;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MainSearchEntity;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户表 (好友、自己、公众号); 整个 Login 以 JSON 存在 info 列。
 * InfoMsgTable 和 UserInfoTable 会与本表 join, 读取 nickName、remark、fauth1 列,
 * 所以本表不能再有与它们同名的列 (heading、name、nickname、type、time 等)。
 */
public class UserTable extends AbsTable {
    public static final String TABLE_NAME = "UserTable";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_LOGIN_ID = "loginId";
    public static final String COLUMN_NICKNAME = "nickName";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_GROUP_ID = "groupId";
    /** 朋友圈权限, 0 为不限制 */
    public static final String COLUMN_FAUTH1 = "fauth1";
    public static final String COLUMN_INFO = "info";

    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    /**
     * Cached CREATE TABLE statement, built on the first call and shared by all instances.
     */
    private static String mSQLCreateTable;
    private SQLiteDatabase mDBStore;

    /**
     * The composite primary key (uid, loginId) lets one user appear once per signed-in account,
     * and it is what makes replace() in insert overwrite a row instead of adding a duplicate.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_UID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_NICKNAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_REMARK, COLUMN_TEXT_TYPE);
            map.put(COLUMN_GROUP_ID, COLUMN_INTEGER_TYPE);
            // None of this class's writes set fauth1, so rows inserted here keep the default 0.
            map.put(COLUMN_FAUTH1, COLUMN_INTEGER_TYPE + " default 0");
            map.put(COLUMN_INFO, COLUMN_TEXT_TYPE);
            mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map,
                    PRIMARY_KEY_TYPE + COLUMN_UID + "," + COLUMN_LOGIN_ID + ")");
        }
        return mSQLCreateTable;
    }

    public UserTable(DBType type) {
        super(type);
        // The database handle is fetched once per instance and reused by every method.
        mDBStore = getDataBase();
    }

    /**
     * The current account id as text, read again on each call. It is the loginId value for writes
     * and filters, and it is also the uid excluded so the account's own row is skipped.
     */
    private static String loginId() {
        return String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance()));
    }

    /**
     * Shared by insert and update. It holds only nickname, remark and the full JSON, so update
     * never touches the key columns or groupId.
     */
    private ContentValues toValues(Login login) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NICKNAME, login.nickname);
        values.put(COLUMN_REMARK, login.remark);
        values.put(COLUMN_INFO, new Gson().toJson(login));
        return values;
    }

    /**
     * 插入或替换当前登录用户的一条用户记录
     *
     * @param groupId 好友分组
     */
    public void insert(Login login, int groupId) {
        if (login.uid == null) {
            return; // 好友列表里没有 uid 的行 (新的朋友、群聊入口) 不是用户
        }
        ContentValues values = toValues(login);
        values.put(COLUMN_UID, login.uid);
        values.put(COLUMN_LOGIN_ID, loginId());
        values.put(COLUMN_GROUP_ID, groupId);
        // replace() removes any row with the same (uid, loginId) and inserts this one. A second
        // insert of the same user therefore swaps its group and info rather than adding a row.
        mDBStore.replace(TABLE_NAME, null, values);
    }

    /**
     * 更新已有的记录, 没有记录时不插入
     */
    public void update(Login login) {
        // Matches the uid for the current account only; when no row matches, nothing changes. A
        // null uid becomes the text "null" through String.valueOf.
        mDBStore.update(TABLE_NAME, toValues(login), COLUMN_UID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(login.uid), loginId()});
    }

    /**
     * Fields such as isGetMsg live only inside the JSON info column. So the whole Login is
     * reloaded, changed and written back. Nothing happens when this account has no such user
     * stored.
     */
    public void updateIsGetMsg(String uid, int isGetMsg) {
        Login login = query(uid);
        if (login != null) {
            login.isGetMsg = isGetMsg;
            update(login);
        }
    }

    public void delete(Login login) {
        mDBStore.delete(TABLE_NAME, COLUMN_UID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(login.uid), loginId()});
    }

    /**
     * @return 当前登录用户保存的该用户, 没有时为null
     */
    public Login query(String uid) {
        // The primary key allows at most one match, so the first element is the answer.
        List<Login> list = query(COLUMN_UID + "=? AND " + COLUMN_LOGIN_ID + "=?", new String[]{String.valueOf(uid), loginId()});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return 当前登录用户保存的所有用户 (不含自己)
     */
    public List<Login> queryList() {
        String loginId = loginId();
        // The uid <> loginId test drops the account's own row, which the same table also holds.
        return query(COLUMN_LOGIN_ID + "=? AND " + COLUMN_UID + "<>?", new String[]{loginId, loginId});
    }

    /**
     * @return 昵称或备注包含关键字的用户 (不含自己)
     */
    public List<Login> queryListByNickNameForLogin(String nickName) {
        String loginId = loginId();
        // The keyword is wrapped in % and bound as a parameter. For example, "an" matches the
        // nickname "Daniel" or the remark "Ann". Any % or _ typed in the keyword still act as LIKE
        // wildcards.
        return query(COLUMN_LOGIN_ID + "=? AND " + COLUMN_UID + "<>? AND (" + COLUMN_NICKNAME + " LIKE ? OR "
                + COLUMN_REMARK + " LIKE ?)", new String[]{loginId, loginId, "%" + nickName + "%", "%" + nickName + "%"});
    }

    /**
     * 搜索用户, 结果作为单聊会话; friendid 作为一个值绑定, 只排除ID等于它的用户
     */
    public List<Session> queryListByNickNameForSeesion(String nickName, String friendid) {
        List<Session> sessions = new ArrayList<Session>();
        for (Login login : queryListByNickNameForLogin(nickName)) {
            // The match uses equals on the stored uid, so a null friendid excludes nobody.
            if (login.uid.equals(friendid)) {
                continue;
            }
            Session session = new Session();
            session.setFromId(login.uid);
            session.name = login.nickname;
            session.userNick = login.nickname;
            session.userRemark = login.remark;
            session.heading = login.headsmall;
            // 100 is the session type given to these single-chat results, the same type passed to
            // MainSearchEntity in queryListByInput.
            session.type = 100;
            sessions.add(session);
        }
        return sessions;
    }

    /**
     * 主搜索: 昵称或备注包含关键字的用户
     */
    public List<MainSearchEntity> queryListByInput(String input) {
        List<MainSearchEntity> list = new ArrayList<MainSearchEntity>();
        for (Login login : queryListByNickNameForLogin(input)) {
            // Each match is shown under the relationship string. The raw input is passed along
            // with the nickname, avatar, uid and remark.
            list.add(new MainSearchEntity(BMapApiApp.getInstance().getString(R.string.relationship), 100, login.nickname, "", login.headsmall, 0L, 1,
                    login.uid, input, login.remark));
        }
        return list;
    }

    private List<Login> query(String selection, String[] args) {
        List<Login> list = new ArrayList<Login>();
        Cursor cursor = null;
        try {
            // Only info and groupId are read, and the column indexes 0 and 1 below follow this
            // projection order.
            cursor = mDBStore.query(TABLE_NAME, new String[]{COLUMN_INFO, COLUMN_GROUP_ID}, selection, args,
                    null, null, null);
            Gson gson = new Gson();
            while (cursor.moveToNext()) {
                Login login = gson.fromJson(cursor.getString(0), Login.class);
                // The groupId column, written only by insert, wins over whatever groupId the JSON
                // copy holds.
                login.groupId = cursor.getInt(1);
                list.add(login);
            }
        } finally {
            // Runs even when JSON parsing throws. The cursor is still null if the query call
            // itself failed.
            closeCursor(cursor);
        }
        return list;
    }
}
