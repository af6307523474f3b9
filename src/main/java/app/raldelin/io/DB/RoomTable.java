/*
 * Stores the current login user's group rooms in a local SQLite table keyed by room id plus login
 * id, and reads them back as Room objects, search entities or sessions. Every read, update and
 * scoped delete adds the login id from ResearchCommon.getUserId, so rows saved under one login are
 * invisible while another login is active. Writing a room list also rewrites each room's member
 * rows in RoomUserTable, and list reads join those members back in through parse2Rooms. The create
 * statement is built once and cached in a static field, and addISJOINColums adds the is_join_in
 * column to tables that lack it.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MainSearchEntity;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.Session;
import app.raldelin.io.entity.User;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance binds one database handle, taken at construction from AbsTable for the given
 * DBType, and runs all of its statements on that handle.
 */
public class RoomTable extends AbsTable {
    /**
     * Holds the create statement after the first call to getCreateTableSQLString; it is static, so
     * every instance shares it.
     */
    private static String mSQLCreateWeiboInfoTable;
    /**
     * Same lazy caching for the drop statement built by SqlHelper.
     */
    private static String mSQLDeleteWeiboInfoTable;
    /**
     * Obtained once in the constructor; every query, insert, update and delete in this class goes
     * through this handle.
     */
    private SQLiteDatabase mDBStore;

    // 表名
    public static final String TABLE_NAME = "RoomTable";
    // 列的类型
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_TEXT_TYPE = "text";
    /**
     * Opening of the composite key clause; getCreateTableSQLString closes it with the room and
     * login columns.
     */
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    public static final String COLUMN_USED = "used";
    public static final String COLUMN_ROOM_ID = "roomid";
    public static final String COLUMN_ROOM_NAME = "roomname";
    public static final String COLUMN_CREATE_USER_ID = "uid";
    public static final String COLUMN_IS_OWNER = "isOwner";
    public static final String COLUMN_LOGIN_ID = "loginid";
    public static final String COLUMN_GROUP_NICK_NAME = "group_nick_name";
    public static final String COLUMN_IS_PUBLISH_GROUP = "is_publish_group";
    public static final String COLUMN_IS_GET_GROUP_MSG = "is_get_group_msg";
    /**
     * Holds Room.starnum in the inserts, in update and in both parsers.
     */
    public static final String COLUMN_IS_SHOW_NICKNAME = "is_show_nickname";
    public static final String COLUMN_ROOM_USERCOUNT = "group_user_count";
    /**
     * Declared text; the Room-based inserts store group.balance here and the parsers read it back
     * into balance as a string.
     */
    public static final String COLUMN_ROOM_ISSAVED = "group_room_issaved";
    public static final String COLUMN_CREATETIME = "createtime";
    /**
     * Written by the Room inserts and update from isjoin, but read back only by parse2Room; tables
     * created before it existed gain it through addISJOINColums.
     */
    public static final String COKUMN_IS_JOIN_IN = "is_join_in";

    public static final String COKUMN_IS_OPEN_ROBOT="is_open_robot";

    /**
     * 获取创建当前表的SQL语句
     */
    public static String getCreateTableSQLString() {
        // The map pairs each column with its SQL type and is built only on the first call; later
        // calls return the cached string unchanged.
        if (mSQLCreateWeiboInfoTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put(COLUMN_ROOM_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_ROOM_NAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_CREATE_USER_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_IS_OWNER, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_GROUP_NICK_NAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_IS_PUBLISH_GROUP, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_IS_GET_GROUP_MSG, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_IS_SHOW_NICKNAME, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_ROOM_USERCOUNT, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_ROOM_ISSAVED, COLUMN_TEXT_TYPE);
            map.put(COLUMN_USED, COLUMN_INTEGER_TYPE);
            map.put(COKUMN_IS_OPEN_ROBOT,COLUMN_INTEGER_TYPE);
            map.put(COKUMN_IS_JOIN_IN,COLUMN_INTEGER_TYPE);
            map.put(COLUMN_CREATETIME,COLUMN_TEXT_TYPE);
            // The key clause becomes "primary key(roomid,loginid)", so one room can have one row
            // per login id, and a second insert of the same pair fails with a constraint error.
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map, PRIMARY_KEY_TYPE
                    + COLUMN_ROOM_ID + "," + COLUMN_LOGIN_ID + ")");
        }
        return mSQLCreateWeiboInfoTable;
    }

    /**
     * 获取删除当前表的SQL语句
     */
    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }

    public RoomTable(DBType type) {
        super(type);
        // Takes the handle once so all later calls reuse the same database for this instance's
        // type.
        mDBStore = getDataBase();
    }

    /**
     * Replaces the whole room list of the current login user: delete() first removes every row of
     * that user, so any room missing from the list is gone afterward. For each room the member
     * rows are rewritten before the room row is inserted. A repeated room id within the list makes
     * the second insertOrThrow throw; that room row is skipped, though its members were already
     * rewritten. is_publish_group is not written here, so it stays null for these rows.
     */
    public void insert(List<Room> rooms) {
        delete();
        List<Room> newRooms = new ArrayList<Room>();
        // The loop runs over a copy, so it sees exactly the entries the list held at call time.
        newRooms.addAll(rooms);
        for (Room group : newRooms) {
            ContentValues cvInsert = new ContentValues();
            cvInsert.put(COLUMN_ROOM_ID, group.groupId);
            cvInsert.put(COLUMN_ROOM_NAME, group.groupName);
            cvInsert.put(COLUMN_CREATE_USER_ID, group.uid);
            cvInsert.put(COLUMN_IS_OWNER, group.isOwner);
            // The login id comes from the app-wide current user rather than from the Room, so the
            // rows land under whoever is logged in at call time.
            cvInsert.put(COLUMN_LOGIN_ID, ResearchCommon.getUserId(BMapApiApp.getInstance()));
            cvInsert.put(COLUMN_GROUP_NICK_NAME, group.groupnickname);
            cvInsert.put(COLUMN_IS_GET_GROUP_MSG, group.isgetmsg);
            cvInsert.put(COLUMN_CREATETIME,group.createTime);
            cvInsert.put(COLUMN_USED, group.isUsed);
            cvInsert.put(COLUMN_IS_SHOW_NICKNAME, group.starnum);
            cvInsert.put(COLUMN_ROOM_USERCOUNT, group.groupCount);
            cvInsert.put(COLUMN_ROOM_ISSAVED, group.balance);
            cvInsert.put(COKUMN_IS_OPEN_ROBOT, group.isOpenRobot);
            cvInsert.put(COKUMN_IS_JOIN_IN, group.isjoin);
            // A new writable member table is made per room; removeRoom clears the old members
            // first, so a room whose member list is now null or empty ends up with no member rows.
            RoomUserTable mRoomUserTable = new RoomUserTable(DBType.Writable);
            mRoomUserTable.removeRoom(group.groupId);
            // Each Login entry becomes a User carrying the room id, small head image, nickname and
            // uid; a room with three members yields three Users passed in one insert call.
            if(group.mUserList!=null&&group.mUserList.size()>0){
                List<User> users=new ArrayList<User>();
                for (int i = 0; i < group.mUserList.size(); i++) {
                    User user=new User();
                    user.setGroupId(group.groupId);
                    user.setHeadSmall(group.mUserList.get(i).headsmall);
                    user.setName(group.mUserList.get(i).nickname);
                    user.setUserId(group.mUserList.get(i).uid);
                    users.add(user);
                }
                mRoomUserTable.insert(group.groupId,users);
            }
            // Constraint failures are caught per room, so the remaining rooms in the list are
            // still inserted.
            try {
                mDBStore.insertOrThrow(TABLE_NAME, null, cvInsert);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves a single room as a replacement: delete(groupId) removes the current user's existing
     * row for that room first, so the insert that follows does not collide with an old row. Unlike
     * the list insert, member rows in RoomUserTable are left untouched, and is_publish_group is
     * not written.
     */
    public void insert(Room group) {
        ContentValues cvInsert = new ContentValues();
        cvInsert.put(COLUMN_ROOM_ID, group.groupId);
        cvInsert.put(COLUMN_ROOM_NAME, group.groupName);
        cvInsert.put(COLUMN_CREATE_USER_ID, group.uid);
        cvInsert.put(COLUMN_IS_OWNER, group.isOwner);
        cvInsert.put(COLUMN_LOGIN_ID, ResearchCommon.getUserId(BMapApiApp.getInstance()));
        cvInsert.put(COLUMN_GROUP_NICK_NAME, group.groupnickname);
        cvInsert.put(COLUMN_IS_GET_GROUP_MSG, group.isgetmsg);
        cvInsert.put(COLUMN_CREATETIME,group.createTime);
        cvInsert.put(COLUMN_IS_SHOW_NICKNAME, group.starnum);
        cvInsert.put(COLUMN_USED, group.isUsed);
        cvInsert.put(COLUMN_ROOM_USERCOUNT, group.groupCount);
        cvInsert.put(COLUMN_ROOM_ISSAVED, group.balance);
        cvInsert.put(COKUMN_IS_OPEN_ROBOT, group.isOpenRobot);
        cvInsert.put(COKUMN_IS_JOIN_IN, group.isjoin);
        delete(group.groupId);
        try {
            mDBStore.insertOrThrow(TABLE_NAME, null, cvInsert);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }

    }

    /**
     * <p>
     * Discription:[往数据库中插入数据]
     */
    public boolean insert(String roomId, int isOwner, String roomName, String groupNickName, int isPublishGroup,
            int isGetGroupMsg, int isShowNickname, int groupUserCount, int groupRoomIsSaved) {
        // Inserts one row from raw values without deleting first, so an existing row for the same
        // room and login makes insertOrThrow throw and the method return false. used is fixed at
        // 0, and uid, createtime, is_open_robot and is_join_in are left unset.
        ContentValues cvInsert = new ContentValues();
        cvInsert.put(COLUMN_ROOM_ID, roomId);
        cvInsert.put(COLUMN_IS_OWNER, isOwner);
        cvInsert.put(COLUMN_ROOM_NAME, roomName);
        cvInsert.put(COLUMN_GROUP_NICK_NAME, groupNickName);
        cvInsert.put(COLUMN_IS_PUBLISH_GROUP, isPublishGroup);
        cvInsert.put(COLUMN_IS_GET_GROUP_MSG, isGetGroupMsg);
        cvInsert.put(COLUMN_IS_SHOW_NICKNAME, isShowNickname);
        cvInsert.put(COLUMN_USED, 0);
        cvInsert.put(COLUMN_LOGIN_ID, ResearchCommon.getUserId(BMapApiApp.getInstance()));
        cvInsert.put(COLUMN_ROOM_USERCOUNT, groupUserCount);
        cvInsert.put(COLUMN_ROOM_ISSAVED, groupRoomIsSaved);
        try {
            mDBStore.insertOrThrow(TABLE_NAME, null, cvInsert);
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * <p>
     * Discription:[根据群ID更新群信息]
     */
    public boolean update(Room cnt) {
        // Overwrites the editable fields of the current user's row for cnt.groupId; uid, isOwner,
        // createtime and is_publish_group keep their stored values. The result is false only when
        // a constraint exception is caught: update returns the count of changed rows, so a room
        // that is not stored gives 0 and the method still returns true.
        ContentValues cvInsert = new ContentValues();
        Log.d("dfvfdvbbrfvdfvdf", "room: " + cnt.starnum);
        cvInsert.put(COLUMN_ROOM_NAME, cnt.groupName);
        cvInsert.put(COLUMN_GROUP_NICK_NAME, cnt.groupnickname);
        cvInsert.put(COLUMN_IS_GET_GROUP_MSG, cnt.isgetmsg);
        cvInsert.put(COLUMN_ROOM_USERCOUNT, cnt.groupCount);
        cvInsert.put(COLUMN_IS_SHOW_NICKNAME, cnt.starnum);
        cvInsert.put(COLUMN_ROOM_ISSAVED, cnt.balance);
        cvInsert.put(COLUMN_USED, cnt.isUsed);
        cvInsert.put(COKUMN_IS_OPEN_ROBOT, cnt.isOpenRobot);
        cvInsert.put(COKUMN_IS_JOIN_IN, cnt.isjoin);
        int id = 0;
        try {
            id = mDBStore.update(TABLE_NAME, cvInsert, COLUMN_ROOM_ID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[] { String.valueOf(cnt.groupId),
                            String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())) });
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            id = -1;
        }

        if (id < 0) {
            return false;
        }
        return true;
    }

    /**
     * 更新是否公开群
     *
     * @param isSaved
     * @param roomId
     * @return 是否更新成功
     */
    public boolean updatePublish(int isSaved, String roomId) {
        // Sets only is_publish_group on the current user's row for roomId. Same result rule as
        // update: zero matched rows still counts as success, and only a caught constraint
        // exception yields false.
        ContentValues cvInsert = new ContentValues();
        cvInsert.put(COLUMN_IS_PUBLISH_GROUP, isSaved);
        int id = 0;
        try {
            id = mDBStore.update(TABLE_NAME, cvInsert, COLUMN_ROOM_ID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[] { String.valueOf(roomId),
                            String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())) });
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            id = -1;
        }

        if (id < 0) {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * Discription:[根据群ID,更新是否接收消息]
     *
     * @param isGetMsg
     * @param roomId
     * @return 是否更新成功
     */
    public boolean updateIsGetMsg(int isGetMsg, String roomId) {
        // Sets only is_get_group_msg, matched on roomId and the current login id, with the same
        // result rule as update.
        ContentValues cvInsert = new ContentValues();
        cvInsert.put(COLUMN_IS_GET_GROUP_MSG, isGetMsg);
        int id = 0;
        try {
            id = mDBStore.update(TABLE_NAME, cvInsert, COLUMN_ROOM_ID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
                    new String[] { String.valueOf(roomId),
                            String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())) });
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            id = -1;
        }

        if (id < 0) {
            return false;
        }
        return true;
    }

    /**
     * <p>
     * Discription:[物理删除]
     */
    public boolean delete(String roomID) {
        // Removes only the current login's row for roomID; another login's row for the same room
        // stays. Any exception is printed and reported as false, while deleting a room that is not
        // stored still returns true.
        try {
     	   mDBStore.delete(TABLE_NAME, COLUMN_ROOM_ID + " = ? AND " + COLUMN_LOGIN_ID + "=?",
                   new String[] { String.valueOf(roomID),
                           String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return true;
    }

    /**
     * Clears every row of the current login id, leaving rows of other login ids in place; the list
     * insert calls this before refilling the table.
     */
    public boolean delete() {
    	try {
    		   mDBStore.delete(TABLE_NAME, COLUMN_LOGIN_ID + "=?",
                      new String[] { String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        return true;
    }

    /**
     * <p>
     * Discription:[根据群ID查询当前登录用户的群]
     *
     * @param roomID
     * @return 群信息，没有找到时为null
     */
    public Room query(String roomID) {
        // Returns the first row matching the current login and roomID, or null when none matches
        // or the query throws. parse2Room does not load members, so mUserList keeps the Room
        // default. The cursor is closed in finally on every path.
        Cursor cur = null;
        Room um = null;
        try {
            String sql = new StringBuffer().append("SELECT").append(" * ").append("FROM ").append(TABLE_NAME)
                    .append(" WHERE ").append(COLUMN_LOGIN_ID).append("=?")
                    .append(" AND ").append(COLUMN_ROOM_ID).append("=?").toString();
            cur = mDBStore.rawQuery(sql, new String[] {
                    String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())), String.valueOf(roomID) });
            if (null != cur) {
                if (cur.moveToFirst()) {
                    um = parse2Room(cur);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return um;
    }

    /**
     * Loads all rooms of the current login, each with its members through parse2Rooms. When there
     * are no rows, rooms is never assigned and the method returns null rather than an empty list,
     * so callers must check for null.
     */
    public List<Room> query() {
        Cursor cur = null;
        List<Room> rooms = null;
        try {
            String sql = new StringBuffer().append("SELECT").append(" * ").append("FROM ").append(TABLE_NAME)
                    .append(" WHERE ").append(COLUMN_LOGIN_ID).append("=?")
                    .toString();
            cur = mDBStore.rawQuery(sql,
                    new String[] { String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())) });
            if (null != cur) {
                if (cur.moveToFirst()) {
                    rooms = parse2Rooms(cur);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return rooms;
    }

    /**
     * 根据群聊名字获取群的信息
     *
     * @param nickName
     * @return 查到的群，没有匹配时为null
     */
    public List<MainSearchEntity> queryByName(String nickName) {
        // Finds the current login's rooms whose name contains nickName; the term is wrapped in %
        // and bound as the LIKE argument, so a % or _ inside it also acts as a wildcard. Returns
        // null for an empty term or for no match, an empty list if rawQuery returns null, and the
        // entities gathered so far if an exception is thrown.
        if (TextUtils.isEmpty(nickName))
            return null;
        List<MainSearchEntity> entityList = new ArrayList<MainSearchEntity>();
        Cursor cursor = null;
        try {

            // 根据群聊名字进行查询
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("SELECT * FROM ");
            strBuffer.append(TABLE_NAME);
            strBuffer.append(" WHERE ");
            strBuffer.append(RoomTable.COLUMN_LOGIN_ID);
            strBuffer.append(" =?");
            strBuffer.append(" AND ");

            strBuffer.append(RoomTable.COLUMN_ROOM_NAME);
            strBuffer.append(" LIKE ?");
            cursor = mDBStore.rawQuery(strBuffer.toString(), new String[] {
                    String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())), "%" + nickName + "%" });
            if (null == cursor) {
                return entityList;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column positions are looked up once and reused on every row of the loop.
            int nameId = cursor.getColumnIndex(RoomTable.COLUMN_ROOM_ID);
            int roomNameIndex = cursor.getColumnIndex(RoomTable.COLUMN_ROOM_NAME);
            SessionTable sessionTable = new SessionTable(getType());
            do {
                String nickName2 = cursor.getString(roomNameIndex);
                String roomId = cursor.getString(nameId);
                // Each hit gets type 300, the room name and room id, and the original search term
                // is passed along unchanged.
                MainSearchEntity entity = new MainSearchEntity("\u901a\u8baf\u5f55", 300, nickName2, "", "", 0L, 1,
                        roomId, nickName, "");
                // When a session with the entity's uid and type 300 exists, its name and head
                // image replace the values taken from the room row; otherwise the entity keeps
                // them.
                Session session = sessionTable.query(entity.uid, 300);
                if (session != null) {
                    entity.nickname = session.name;
                    entity.headSmall = session.heading;
                }
                entityList.add(entity);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            return entityList;
        } catch (Exception e) {
            e.printStackTrace();
            return entityList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like queryByName but returns Session objects. When friendid is non-empty, "roomid NOT
     * IN (?) AND" is spliced in before the name test and friendid is added second, so the
     * arguments follow the placeholders: login id, friendid, pattern. friendid is one bound value,
     * so it excludes only the room whose id equals that whole string. Null and empty results
     * follow the same rules as queryByName.
     */
    public List<Session> queryListByNickNameForSeesion(String nickName, String friendid) {
        if (TextUtils.isEmpty(nickName))
            return null;
        List<Session> entityList = new ArrayList<Session>();
        Cursor cursor = null;
        try {

            // 根据群聊名字进行查询
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append("SELECT * FROM ");
            strBuffer.append(TABLE_NAME);
            strBuffer.append(" WHERE ");
            strBuffer.append(RoomTable.COLUMN_LOGIN_ID);
            strBuffer.append(" =?");
            strBuffer.append(" AND ");
            // With friendid "g1" the final SQL is "SELECT * FROM RoomTable WHERE loginid =? AND
            // roomid NOT IN (?) AND roomname LIKE ?" with three arguments; without it the middle
            // test and argument are dropped.
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())));
            if(!TextUtils.isEmpty(friendid)){
            	  strBuffer.append(RoomTable.COLUMN_ROOM_ID);
                  strBuffer.append(" NOT IN (?) AND ");
                  args.add(friendid);
            }
          
            strBuffer.append(RoomTable.COLUMN_ROOM_NAME);
            strBuffer.append(" LIKE ?");
            args.add("%" + nickName + "%");
            cursor = mDBStore.rawQuery(strBuffer.toString(), args.toArray(new String[args.size()]));
            if (null == cursor) {
                return entityList;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            int nameId = cursor.getColumnIndex(RoomTable.COLUMN_ROOM_ID);
            int roomNameIndex = cursor.getColumnIndex(RoomTable.COLUMN_ROOM_NAME);
            RoomUserTable roomUserTable = new RoomUserTable(getType());
            do {
                Session s = new Session();
                s.setFromId(cursor.getString(nameId));
                // Both name and userNick take the room name, and type 300 marks the session the
                // same way queryByName does.
                s.name = cursor.getString(roomNameIndex);
                s.userNick = cursor.getString(roomNameIndex);
                s.type = 300;
                List<User> user = roomUserTable.query(cursor.getString(nameId));
                if (user != null && user.size() > 0) {
                    // heading is reset only when members exist; a room without members keeps the
                    // Session default heading.
                    s.heading = "";
                    // 最多拼接5个成员头像
                    for (int j = 0; j < user.size(); j++) {
                        // Joins the small head images of at most the first five members with
                        // commas: seven members a to g give "a,b,c,d,e", and one member gives "a"
                        // with no comma.
                        if (j == 5) {
                            break;
                        }
                        if (j != 0) s.heading += ",";
                        User ur = user.get(j);
                        s.heading += ur.getHeadSmall();
                    }
                }
                entityList.add(s);
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            return entityList;
        } catch (Exception e) {
            e.printStackTrace();
            return entityList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the current login's rooms whose used column equals used, newest createtime first.
     * used is bound as text; under SQLite's comparison rules the column's integer affinity
     * converts a value like "1" so it matches a stored 1. Returns null when nothing matches or
     * when the query throws, since list is assigned only after a successful parse.
     */
    public List<Room> queryIsUsed(String used) {
        List<Room> list = null;
        Cursor cursor = null;
        try {
            String sql = new StringBuffer().append("SELECT").append(" * ").append("FROM ").append(TABLE_NAME)
                    .append(" WHERE ").append(COLUMN_LOGIN_ID).append("=?")
                    .append(" AND ").append(COLUMN_USED).append("=?")
                    .append(" ORDER BY ").append(COLUMN_CREATETIME).append(" DESC")
                    .toString();
            cursor = mDBStore.rawQuery(sql, new String[] {
                    String.valueOf(ResearchCommon.getUserId(BMapApiApp.getInstance())), String.valueOf(used) });
            if (null == cursor) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            list = parse2Rooms(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("lt",e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Expects the cursor already on its first row, which every caller ensures with moveToFirst;
     * the do-while reads that row first and continues to the last. For each room it queries
     * RoomUserTable and turns each User into a Login, copying roomId only when the user's group id
     * is non-null. Rooms without members keep the Room default for mUserList, and each row costs
     * one member query.
     */
    private List<Room> parse2Rooms(Cursor cur) {
        List<Room> list = new ArrayList<Room>();
        int roomIdColIndex = cur.getColumnIndex(COLUMN_ROOM_ID);
        int roomNameColIndex = cur.getColumnIndex(COLUMN_ROOM_NAME);
        int createUserIdColIndex = cur.getColumnIndex(COLUMN_CREATE_USER_ID);
        int isOwnerColIndex = cur.getColumnIndex(COLUMN_IS_OWNER);
        int groupNickNameColIndex = cur.getColumnIndex(COLUMN_GROUP_NICK_NAME);
        int isGetMsgColIndex = cur.getColumnIndex(COLUMN_IS_GET_GROUP_MSG);
        int isShowNickNameColIndex = cur.getColumnIndex(COLUMN_IS_SHOW_NICKNAME);
        int createTimeIndex=cur.getColumnIndex(COLUMN_CREATETIME);
        int userCountColIndex = cur.getColumnIndex(COLUMN_ROOM_USERCOUNT);
        int roomSavedColIndex = cur.getColumnIndex(COLUMN_ROOM_ISSAVED);
        int usedIndex = cur.getColumnIndex(COLUMN_USED);
        int isOpen=cur.getColumnIndex(COKUMN_IS_OPEN_ROBOT);
        RoomUserTable mRoomUserTable = new RoomUserTable(getType());
        do {
            Room cnt = new Room();
            cnt.groupId = cur.getString(roomIdColIndex);
            cnt.groupName = cur.getString(roomNameColIndex);
            cnt.uid = cur.getString(createUserIdColIndex);
            cnt.isOwner = cur.getInt(isOwnerColIndex);

            cnt.groupnickname = cur.getString(groupNickNameColIndex);
            cnt.isgetmsg = cur.getInt(isGetMsgColIndex);
            cnt.starnum = cur.getInt(isShowNickNameColIndex);
            cnt.createTime=cur.getLong(createTimeIndex);
            cnt.groupCount = cur.getInt(userCountColIndex);
            cnt.balance = cur.getString(roomSavedColIndex);
            cnt.isUsed = cur.getInt(usedIndex);
            cnt.isOpenRobot=cur.getInt(isOpen);
            List<User> users = mRoomUserTable.query(cnt.groupId);
            if (users != null && users.size() > 0) {
                cnt.mUserList = new ArrayList<Login>();
                for (int i = 0; i < users.size(); i++) {
                    User  user= users.get(i);
                    Login l=new Login();
                    l.uid=user.getUserId();
                    l.headsmall = user.getHeadSmall();
                    l.name=user.getName();
                    if (user.getGroupId()!=null){
                        l.roomId=user.getGroupId();
                    }
                    cnt.mUserList.add(l);
                }
            }
            list.add(cnt);
        } while (cur.moveToNext());
        return list;
    }

    /**
     * Reads only the cursor's current row, without advancing it or loading members; unlike
     * parse2Rooms it also fills isjoin from is_join_in.
     */
    private Room parse2Room(Cursor cur) {
        int roomIdColIndex = cur.getColumnIndex(COLUMN_ROOM_ID);
        int roomNameColIndex = cur.getColumnIndex(COLUMN_ROOM_NAME);
        int createUserIdColIndex = cur.getColumnIndex(COLUMN_CREATE_USER_ID);
        int isOwnerColIndex = cur.getColumnIndex(COLUMN_IS_OWNER);
        int groupNickNameColIndex = cur.getColumnIndex(COLUMN_GROUP_NICK_NAME);
        int isGetMsgColIndex = cur.getColumnIndex(COLUMN_IS_GET_GROUP_MSG);
        int isShowNameColIndex = cur.getColumnIndex(COLUMN_IS_SHOW_NICKNAME);

        int createtimeIndex=cur.getColumnIndex(COLUMN_CREATETIME);
        int userCountColIndex = cur.getColumnIndex(COLUMN_ROOM_USERCOUNT);
        int roomSavedColIndex = cur.getColumnIndex(COLUMN_ROOM_ISSAVED);
        int usedIndex = cur.getColumnIndex(COLUMN_USED);
        int isOpen=cur.getColumnIndex(COKUMN_IS_OPEN_ROBOT);
        int isjoin=cur.getColumnIndex(COKUMN_IS_JOIN_IN);
        Room cnt = null;
        cnt = new Room();
        cnt.groupId = cur.getString(roomIdColIndex);
        cnt.groupName = cur.getString(roomNameColIndex);
        cnt.uid = cur.getString(createUserIdColIndex);
        cnt.isOwner = cur.getInt(isOwnerColIndex);
        cnt.isUsed = cur.getInt(usedIndex);

        cnt.isgetmsg = cur.getInt(isGetMsgColIndex);
        cnt.starnum = cur.getInt(isShowNameColIndex);
        cnt.groupnickname = cur.getString(groupNickNameColIndex);

        cnt.createTime = cur.getLong(createtimeIndex);
        cnt.groupCount = cur.getInt(userCountColIndex);
        cnt.balance = cur.getString(roomSavedColIndex);
        cnt.isOpenRobot=cur.getInt(isOpen);
        cnt.isjoin=cur.getInt(isjoin);
        return cnt;
    }
    /**
     * Deletes rows with this room id under every login id, since no login filter is added. The
     * number is concatenated into the clause, so 42 gives "roomid=42", and the text column's
     * affinity makes SQLite compare it as '42'.
     */
    public void deletColum(int groupid) {
		String whereClause = "roomid=" + groupid;
		mDBStore.delete(TABLE_NAME, whereClause, null);
	}
    
    /**
     * Runs the create statement first so the column check reads from a table that exists, then
     * appends is_join_in as an integer column only when it is missing, building "alter table
     * RoomTable add is_join_in integer". Rows present before the ALTER hold null in the new
     * column.
     */
    public void addISJOINColums() {
		mDBStore.execSQL(getCreateTableSQLString());
		if(!isColumnExist(COKUMN_IS_JOIN_IN)) {
			StringBuffer usbf = new StringBuffer();
			usbf.append("alter table").append(" ");
			usbf.append(TABLE_NAME).append(" ");
			usbf.append("add").append(" ");
			usbf.append(COKUMN_IS_JOIN_IN).append(" ");
			usbf.append(COLUMN_INTEGER_TYPE);
			mDBStore.execSQL(usbf.toString());
		}
	}
    /**
	 * 查询指定列是否存在
	 * @param columnName 群表中的指定列名
	 * @return 指定列是否存在
	 */
	private boolean isColumnExist(String columnName) {
		// LIMIT 0 returns no rows, but the cursor still reports the table's column names, so
		// getColumnIndex returns -1 exactly when the column is absent. Any exception, such as a
		// missing table, is logged and treated as the column not existing.
		boolean isExist = false;
		Cursor cursor = null;
		try {
			cursor = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				isExist = true;
			}
		} catch (Exception e) {
			Log.e("UserInfoTable", "checkColumnExists1..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isExist;
	}

}
