/*
 * Caches group members per group and per logged-in account. insert writes or replaces each member,
 * keyed by (roomid, uid, loginid). A shared private query turns rows back into User objects in
 * rowid order. The public reads and removeRoom all add the current account id to their filter.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.raldelin.io.entity.User;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群成员表, 按当前登录用户区分
 */
public class RoomUserTable extends AbsTable {
    public static final String TABLE_NAME = "RoomUserTable";
    public static final String COLUMN_ROOM_ID = "roomid";
    public static final String COLUMN_USER_ID = "uid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HEAD = "headsmall";
    public static final String COLUMN_LOGIN_ID = "loginid";

    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    private static String mSQLCreateTable;
    private SQLiteDatabase mDBStore;

    /**
     * Built once and cached. The three-part key allows the same user to appear in several groups
     * and under several accounts.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(COLUMN_ROOM_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_USER_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_NAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_HEAD, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            mSQLCreateTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map,
                    PRIMARY_KEY_TYPE + COLUMN_ROOM_ID + "," + COLUMN_USER_ID + "," + COLUMN_LOGIN_ID + ")");
        }
        return mSQLCreateTable;
    }

    public RoomUserTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    private static String loginId() {
        return String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance()));
    }

    public void insert(String roomId, List<User> users) {
        // Read once before the loop so all members in this call share one account id.
        String loginId = loginId();
        for (User user : users) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_ROOM_ID, roomId);
            values.put(COLUMN_USER_ID, user.getUserId());
            values.put(COLUMN_NAME, user.getName());
            values.put(COLUMN_HEAD, user.getHeadSmall());
            values.put(COLUMN_LOGIN_ID, loginId);
            // replace updates a member already stored. Members absent from users are not removed,
            // so a full refresh needs removeRoom first.
            mDBStore.replace(TABLE_NAME, null, values);
        }
    }

    /**
     * 删除该群的所有成员
     */
    public void removeRoom(String roomId) {
        mDBStore.delete(TABLE_NAME, COLUMN_ROOM_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(roomId), loginId()});
    }

    /**
     * Returns all members of the group for the current account, or an empty list if none are
     * cached.
     */
    public List<User> query(String roomId) {
        return query(COLUMN_ROOM_ID + "=? AND " + COLUMN_LOGIN_ID + "=?", new String[]{String.valueOf(roomId), loginId()});
    }

    /**
     * @return 该群中的该成员, 没有时为null
     */
    public User querySingleUser(String roomId, String userId) {
        // For example, roomId "g1" and userId "u7" return that member, or null if the cached group
        // lacks them.
        List<User> users = query(COLUMN_ROOM_ID + "=? AND " + COLUMN_USER_ID + "=? AND " + COLUMN_LOGIN_ID + "=?",
                new String[]{String.valueOf(roomId), String.valueOf(userId), loginId()});
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Only four columns are read, so the login id is not carried into the User objects.
     */
    private List<User> query(String selection, String[] args) {
        List<User> users = new ArrayList<User>();
        Cursor cursor = null;
        try {
            cursor = mDBStore.query(TABLE_NAME, new String[]{COLUMN_ROOM_ID, COLUMN_USER_ID, COLUMN_NAME, COLUMN_HEAD},
                    selection, args, null, null, "rowid");
            while (cursor.moveToNext()) {
                User user = new User();
                // Column indexes follow the order of the projection array above.
                user.setGroupId(cursor.getString(0));
                user.setUserId(cursor.getString(1));
                user.setName(cursor.getString(2));
                user.setHeadSmall(cursor.getString(3));
                users.add(user);
            }
        } finally {
            closeCursor(cursor);
        }
        return users;
    }
}
