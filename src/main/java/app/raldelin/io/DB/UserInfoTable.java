/*
 * Caches friend-feed posts (FriendsLoopItem) in one SQLite table, with a row for each post under
 * each logged-in account, keyed by author uid, login_id and post id. The lists of likers, replies,
 * pictures and videos are stored as JSON arrays whose elements are Gson-encoded strings;
 * parseToInfo turns each row back into an item through the entities' getInfo methods.
 * insertFriendLoop first prunes cached rows that the incoming list no longer holds, then inserts
 * or updates each item depending on whether queryByInfoId finds it. updatePraises, addReply and
 * deleteReply rewrite columns of one existing row, and addUSEDColums creates the table and adds
 * any missing columns.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.raldelin.io.entity.CommentUser;
import app.raldelin.io.entity.FriendsLoopItem;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.Video;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The database handle comes from AbsTable through getDataBase, chosen by the DBType passed to the
 * constructor.
 */
public class UserInfoTable extends AbsTable{
    /**
     * Both SQL strings are static and built lazily on first request, so all instances share one
     * copy for the life of the process.
     */
    private static String mSQLCreateWeiboInfoTable;
    private static String mSQLDeleteWeiboInfoTable;
    /**
     * Fetched once in the constructor; every query, insert, update and delete in this class goes
     * through this handle.
     */
    private SQLiteDatabase mDBStore;
    /**
     * Post id; together with uid and login_id it forms the composite primary key, so the same post
     * id can be cached once per author and per account.
     */
    private final static String COLUMN_ID = "id";
    private static final String COLUMN_LOGINID = "login_id";
    private final static String COLUMN_UID = "uid";
    private final static String COLUMN_HEAD = "heading";
    private final static String COLUMN_NICKNAME = "nickname";
    private final static String COLUMN_TIME = "time";
    private final static String COLUMN_CONTENT = "content";
    /**
     * info_pic and info_video hold JSON arrays of Gson strings; for a forwarded post they hold the
     * shared item's media, not the wrapper's.
     */
    private final static String COLUMN_PIC = "info_pic";
    private final static String COLUMN_VIDEO = "info_video";
    private final static String COLUMN_COMMENT = "comment";
    private final static String COLUMN_LIKE = "like";
    /**
     * Stored inverted: "0" when the item's canForward is true and "1" when it is false, and
     * parseToInfo reads it back the same way.
     */
    private final static String COLUMN_ISFORWARD = "isforward";
    /**
     * Written as "0" for a post with an empty friendid and "1" otherwise; parseToInfo uses it to
     * decide whether media go on the item itself or on a rebuilt sharItem.
     */
    private final static String COLUMN_ISMESEND = "ismesend";
    private final static String COLUMN_FORWARD_NAME = "forward_name";
    private final static String COLUMN_FORWARD_CONTENT = "forward_content";
    private final static String COLUMN_ADDRESS = "adress";
    private static final String COLUMN_ISPRAISE = "ispraise";
    /**
     * Holds the misLogin value passed to insertFriendLoop; deletInfo(String,int) and the third
     * branch of queryInfo filter on it.
     */
    public static final String COLUMN_MISLOGIN = "misLogin";
    private final static String COLUMN_TYPE = "type";
    /**
     * Holds the number of likers; updatePraises rewrites it as the size of the stored like list.
     */
    public static final String COLUMN_PRAISES = "praises";
    public static final String COLUMN_REMAKE = "remake";

    public final static String COLUMN_FORWARD_UID = "forward_uid";


    private static final String TABLE_NAME = "UserInfoTable";
    /**
     * Opens a table-level primary key clause; the caller appends the column names and the closing
     * parenthesis.
     */
    public static final String PRIMARY_KEY_TYPE = "primary key(";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    public static final String COLUMN_LONG_TYPE = "long";
    public static final String COLUMN_TEXT_TYPE = "text";

    /**
     * Keeps the handle from AbsTable in mDBStore so later calls do not look it up again.
     */
    public UserInfoTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    /**
     * Returns the CREATE TABLE statement for this table, building it once from a column-to-type
     * map. A HashMap does not keep insertion order, so the column order in the generated statement
     * follows the map's iteration, not the order of the put calls.
     */
    public static String getCreateTableSQLString() {

        if (mSQLCreateWeiboInfoTable == null) {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put(COLUMN_ID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_UID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_LOGINID, COLUMN_TEXT_TYPE); //账号id
            map.put(COLUMN_HEAD, COLUMN_TEXT_TYPE);
            map.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
            map.put(COLUMN_TIME, COLUMN_TEXT_TYPE);
            // The comment column receives JSON text from every writer here; SQLite keeps text that
            // does not look numeric as text even under integer affinity.
            map.put(COLUMN_COMMENT, COLUMN_INTEGER_TYPE);
            map.put(COLUMN_LIKE, COLUMN_TEXT_TYPE);
            map.put(COLUMN_ISFORWARD, COLUMN_TEXT_TYPE);
            map.put(COLUMN_ISMESEND, COLUMN_TEXT_TYPE);
            map.put(COLUMN_NICKNAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_PIC, COLUMN_TEXT_TYPE);
            map.put(COLUMN_VIDEO, COLUMN_TEXT_TYPE);
            map.put(COLUMN_ADDRESS, COLUMN_TEXT_TYPE);
            map.put(COLUMN_ISPRAISE, COLUMN_TEXT_TYPE);
            map.put(COLUMN_FORWARD_CONTENT, COLUMN_TEXT_TYPE);
            map.put(COLUMN_FORWARD_NAME, COLUMN_TEXT_TYPE);
            map.put(COLUMN_PRAISES, COLUMN_TEXT_TYPE);
            map.put(COLUMN_TYPE, COLUMN_TEXT_TYPE);

            map.put(COLUMN_FORWARD_UID, COLUMN_TEXT_TYPE);
            map.put(COLUMN_REMAKE, COLUMN_TEXT_TYPE);
            map.put(COLUMN_MISLOGIN, COLUMN_TEXT_TYPE);


            // The key order is uid, login_id, id, matching the WHERE clauses used by
            // queryByInfoId, the updates and deletInfo(String,String).
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, map, PRIMARY_KEY_TYPE + COLUMN_UID + "," + COLUMN_LOGINID + "," + COLUMN_ID + ")");

        }

        return mSQLCreateWeiboInfoTable;
    }

    /**
     * Builds the DROP statement once through SqlHelper and reuses the cached string on later
     * calls.
     */
    public static String getDeleteTableSQLString() {

        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * Syncs the cache with a freshly fetched list: rows missing from the list are deleted first,
     * then each item with a non-empty uid is written as a new row or over its existing row.
     * misLogin is stored on every row written here. Constraint failures are caught and logged for
     * each item, so one bad row does not stop the rest.
     */
    public  void insertFriendLoop(List<FriendsLoopItem> friendsLoopItemList,int misLogin) throws Exception {

        List<FriendsLoopItem> newList = new ArrayList<FriendsLoopItem>();
        Log.d("nnjknoimomomm,kimkimio","friendsLoopItemList "+friendsLoopItemList);

        // Pruning runs before the null check. With a null list, deletNoExistInfo deletes every row
        // of the current account; with an empty list, nothing is deleted; otherwise cached rows
        // for the first item's uid are compared by id.
        deletNoExistInfo(friendsLoopItemList,misLogin);

        if(friendsLoopItemList!=null) {
            // Iteration uses a copy, so the loop works on a snapshot of the caller's list.
            newList.addAll(friendsLoopItemList);

        for (FriendsLoopItem friendsLoopItem : newList) {

            // Items without a uid are skipped, since uid is part of the primary key and of every
            // lookup.
            if (friendsLoopItem.uid != null && !friendsLoopItem.uid.equals("")) {

                Log.d("vcvfdvdfvrerrevev", "friendsLoopItem: " + friendsLoopItem.toString());
                ContentValues contentValues = new ContentValues();
                String id = friendsLoopItem.id;
                String uid = friendsLoopItem.uid;
                String nickname = friendsLoopItem.nickname;
                String heading = friendsLoopItem.headsmall;
                Long time = friendsLoopItem.createtime;
                String content = friendsLoopItem.content;
                String address = friendsLoopItem.address;
                String remake = friendsLoopItem.remark;
                JSONArray commentuserArray;

                JSONArray likeeUserArray;
                String isforward;
                String forward_name;
                String forward_content;
                String issendbyme;
                String forward_uid;
                // ispraise and praises are ints written into text-typed columns; parseToInfo reads
                // them back with getInt.
                int ispraise = friendsLoopItem.ispraise;
                int praises = friendsLoopItem.praises;
                String type = friendsLoopItem.mtype;


                Gson gson1 = new Gson();

                //点赞列表
                List<CommentUser> likeList = friendsLoopItem.praiselist;
                // Each liker becomes one element holding its Gson JSON string. A null list still
                // stores "[]", which parseToInfo decodes to a zero-length array and leaves
                // praiselist null.
                likeeUserArray = new JSONArray();
                if (likeList != null) {
                    for (int i = 0; i < likeList.size(); i++) {
                        likeeUserArray.put(gson1.toJson(likeList.get(i), CommentUser.class));
                    }
                }

                Log.d("cfdvfdvfvrevvrfvfdv", "praiselist: " + likeList);

                Gson commentuser1 = new Gson();
                //评论列表
                List<CommentUser> replylsit = friendsLoopItem.replylist;
                // Replies are encoded the same way as likers; a null replylist is stored as "[]".
                commentuserArray = new JSONArray();
                if (replylsit != null) {
                    for (int i = 0; i < replylsit.size(); i++) {
                        commentuserArray.put(commentuser1.toJson(replylsit.get(i), CommentUser.class));
                    }
                }
                Log.d("cfdvfdvfvrevvrfvfdv", "replylist: " + replylsit);

                // Example: canForward true stores "0", and parseToInfo maps "0" back to true.
                isforward = friendsLoopItem.canForward ? "0" : "1";
                JSONArray pictures = new JSONArray();
                JSONArray videolist = new JSONArray();
                // An empty or null friendid marks the item's own post: its media come from the
                // item itself, the forward columns stay null and ismesend is "0".
                if (friendsLoopItem.friendid == null || friendsLoopItem.friendid.equals("")) {
                    Log.d("cfdvfdvfvrevvrfvfdv", "content: " + content);

                    List<Picture> pictureList = new ArrayList<Picture>();
                    pictureList = friendsLoopItem.listpic;
                    Gson pic1 = new Gson();
                    pictures = new JSONArray();
                    if (pictureList != null) {
                        for (int i = 0; pictureList.size() > i; i++)
                            pictures.put(pic1.toJson(pictureList.get(i), Picture.class));
                    }

                    List<Video> videoList = new ArrayList<Video>();
                    videoList = friendsLoopItem.listvid;
                    videolist = new JSONArray();
                    Gson video1 = new Gson();
                    if (videoList != null) {
                        for (int i = 0; i < videoList.size(); i++) {
                            videolist.put(video1.toJson(videoList.get(i), Video.class));
                        }
                    }

                    Log.d("cfdvfdvfvrevvrfvfdv", "videoList: " + videoList);
                    issendbyme = "0";

                    forward_name = null;
                    forward_content = null;
                    forward_uid = null;

                    Log.d("cfdvfdvfvrevvrfvfdv", "issendbyme: " + issendbyme);

                } else {

                    // 转发的内容，图片和视频取自被转发的条目
                    if (friendsLoopItem.sharItem != null) {

                        // A forwarded post takes the forward name, content and uid from the shared
                        // item, and its pictures and videos come from the shared item's lists.
                        forward_content = friendsLoopItem.sharItem.content;
                        forward_name = friendsLoopItem.sharItem.nickname;
                        forward_uid = friendsLoopItem.sharItem.uid;


                        Log.d("cfdvfdvfvrevvrfvfdv", "content1: " + content);
                        List<Picture> pictureList1 = new ArrayList<Picture>();
                        pictureList1 = friendsLoopItem.sharItem.listpic;
                        Gson pic2 = new Gson();
                        pictures = new JSONArray();

                        Log.d("cfdvfdvfvrevvrfvfdv", "pictureList: " + pictureList1);
                        if (pictureList1 != null) {
                            for (int i = 0; i < pictureList1.size(); i++) {
                                Log.d("cfdvfdvfvrevvrfvfdv", "pictureList.get(i): " + pictureList1.get(i));
                                pictures.put(pic2.toJson(pictureList1.get(i), Picture.class));
                            }
                        }
                        Log.d("cfdvfdvfvrevvrfvfdv", "pictureList1: " + pictureList1);


                        List<Video> videoList1 = new ArrayList<Video>();
                        videoList1 = friendsLoopItem.sharItem.listvid;
                        videolist = new JSONArray();
                        Gson video2 = new Gson();
                        if (videoList1 != null) {
                            for (int i = 0; i < videoList1.size(); i++) {
                                videolist.put(video2.toJson(videoList1.get(i), Video.class));
                            }
                        }
                        Log.d("cfdvfdvfvrevvrfvfdv", "videoList2: " + videoList1);

                        issendbyme = null;
                        Log.d("cfdvfdvfvrevvrfvfdv", "issendbyme1: " + issendbyme);


                    }else{
                        // With a friendid but no sharItem, the forward columns are null and
                        // pictures and videos remain the empty arrays created above.
                        forward_name = null;
                        forward_content = null;
                        forward_uid = null;

                    }
                    // Every item that reached the else branch is stored with ismesend "1", whether
                    // or not sharItem was present, so parseToInfo rebuilds a sharItem for it.
                    issendbyme = "1";
                }
                Log.d("cfdvfdvfvrevvrfvfdv", "friendid: " + friendsLoopItem.friendid);
                contentValues.put(COLUMN_HEAD, heading);
                // String.valueOf on a JSONArray yields its JSON text, for example
                // ["{...}","{...}"].
                contentValues.put(COLUMN_LIKE, String.valueOf(likeeUserArray));

                contentValues.put(COLUMN_ADDRESS, address);

                contentValues.put(COLUMN_CONTENT, content);
                contentValues.put(COLUMN_UID, uid);
                contentValues.put(COLUMN_VIDEO, String.valueOf(videolist));
                contentValues.put(COLUMN_NICKNAME, nickname);
                contentValues.put(COLUMN_PIC, String.valueOf(pictures));
                contentValues.put(COLUMN_COMMENT, String.valueOf(commentuserArray));
                contentValues.put(COLUMN_ID, id);
                // A Long goes into a column declared text; SQLite stores it as text under that
                // affinity.
                contentValues.put(COLUMN_TIME, time);
                // login_id is the account signed in at write time, not a field of the item, so the
                // same post is cached separately per account.
                contentValues.put(COLUMN_LOGINID, ResearchCommon.getUserId(BMapApiApp.getInstance()));
                contentValues.put(COLUMN_ISFORWARD, isforward);
                contentValues.put(COLUMN_FORWARD_NAME, forward_name);
                contentValues.put(COLUMN_FORWARD_CONTENT, forward_content);
                contentValues.put(COLUMN_ISMESEND, issendbyme);
                contentValues.put(COLUMN_ISPRAISE, ispraise);
                contentValues.put(COLUMN_PRAISES, praises);
                contentValues.put(COLUMN_TYPE, type);
                contentValues.put(COLUMN_FORWARD_UID, forward_uid);
                contentValues.put(COLUMN_REMAKE, remake);
                contentValues.put(COLUMN_MISLOGIN, misLogin);

                Log.d("dcwedewdewdewdcd", "LOGINGID: " + ResearchCommon.getUserId(BMapApiApp.getInstance()));

                // queryByInfoId returns null when no row matches this uid, current login and id,
                // so insert; otherwise update the same key.
                if (queryByInfoId(id, uid) == null) {

                    Log.d("dcwedewdewdewdcd", "1");
                    try {
                        // insertOrThrow raises SQLiteConstraintException on a key conflict;
                        // catching it lets the loop continue with the next item.
                        mDBStore.insertOrThrow(TABLE_NAME, null, contentValues);
                    } catch (SQLiteConstraintException e) {
                        e.printStackTrace();
                        Log.e("xascdscdscdscdsc", "失败" + ": " + e.getMessage());
                    }

                } else {
                    try {
                        // The WHERE clause matches the primary key: uid and id are bound
                        // parameters, while the login id is concatenated into the SQL text.
                        mDBStore.update(TABLE_NAME, contentValues, COLUMN_UID + " = ? AND " + COLUMN_LOGINID + "=" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + " AND " + COLUMN_ID + "=?", new String[]{String.valueOf(uid), String.valueOf(id)});
                    } catch (SQLiteConstraintException e) {
                        e.printStackTrace();
                        Log.e("xascdscdscdscdsc", "失败");
                    }
                }
                    Log.d("xascdscdscdscdsc", "friendsLoopItem: ");
                }
            }
        }

    }

    /**
     * Reads cached posts newest first by time. misLogin 0 returns all rows for the author uid
     * under any account; 1 limits them to the current account; any other value ignores uid and
     * joins UserTable, keeping rows where fauth1 is 0, both login ids equal the current user and
     * the misLogin column equals the argument. It returns null when no rows match; if parsing
     * throws, it returns the items collected up to that row.
     */
    public List<FriendsLoopItem> queryInfo(String uid,int misLogin) {

        List<FriendsLoopItem> FriendsLoopItems = new ArrayList<FriendsLoopItem>();

        Cursor cursor = null;
        Log.d("dcwedewdewdewdcd", "rawQuery: ");

        try {
            if (misLogin == 0) {
                String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_UID + " = ? order by " + COLUMN_TIME + " DESC";
                cursor = mDBStore.rawQuery(sql, new String[]{String.valueOf(uid)});

            }else if (misLogin == 1) {
                String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " +COLUMN_LOGINID + "=" + ResearchCommon.getUserId(BMapApiApp.getInstance())+ " AND " + COLUMN_UID + " = ? order by " + COLUMN_TIME + " DESC";
                cursor = mDBStore.rawQuery(sql, new String[]{String.valueOf(uid)});

            }else {

                // SELECT * over the join returns the columns of both tables, and parseToInfo looks
                // columns up by name. misLogin is compared as a bare number; SQLite applies the
                // column's text affinity to it, so a stored "2" matches 2.
                String sql = "SELECT distinct  * FROM " + TABLE_NAME + " left join " + "UserTable" + " on " + " UserInfoTable.uid = UserTable.uid " + " WHERE "  + " UserTable.fauth1=0 and " + " UserInfoTable.login_id =" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + " and UserTable.loginId = " + ResearchCommon.getUserId(BMapApiApp.getInstance())+ " and "+"misLogin"+" = "+misLogin + " order by " + COLUMN_TIME + " DESC";
                cursor = mDBStore.rawQuery(sql, null);
            }

            Log.d("cvdvrefergrthyjuykjui", "cursor: " + cursor);

            if (cursor != null) {
                // An empty result returns null instead of an empty list; the finally block still
                // closes the cursor. deletNoExistInfo then skips pruning.
                if (cursor.moveToFirst()) {
                    do {
                        Log.d("dcwedewdewdewdcd", "cursor: ");
                        //依次遍历数据集
                        Log.d("cdcvfrvfrverervreverer", "friendsLoopItem: " + parseToInfo(cursor));
                        FriendsLoopItem friendsLoopItem = parseToInfo(cursor);
                        Log.d("NHNTYTYHYTHTYNTY", "loopItems: " + FriendsLoopItems);

                        FriendsLoopItems.add(friendsLoopItem);
                        Log.d("NHNTYTYHYTHTYNTY", "loop: " + FriendsLoopItems);

                    } while (cursor.moveToNext());
                } else {
                    //查询结果为空时返回null
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("cdscverrevervre",e.getMessage());

        } finally {
            //最终必须保证关闭游标
            if (cursor != null) {
                cursor.close();
            }

        }

        return FriendsLoopItems;
    }

    /**
     * Looks up one post by author uid, post id and current account; the primary key allows at most
     * one match. Returns null when there is none, which callers use to choose insert over update
     * or to start from an empty list. The rawQuery sits outside the try, so a failing query
     * propagates to the caller.
     */
    public List<FriendsLoopItem> queryByInfoId(String contentId,String uid) {
        List<FriendsLoopItem> FriendsLoopItems = new ArrayList<FriendsLoopItem>();

        Cursor cursor = null;
        final String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_UID + " = ? AND " + COLUMN_LOGINID + "=" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + " AND " + COLUMN_ID + "=?";
        cursor = mDBStore.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(contentId)});
        Log.d("dcwedewdewdewdcd", "rawQuery: ");
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Log.d("dcwedewdewdewdcd", "cursor: ");
                        //依次遍历数据集
                        Log.d("cdcvfrvfrverervreverer", "friendsLoopItem: " + parseToInfo(cursor));
                        FriendsLoopItems.add(parseToInfo(cursor));

                    } while (cursor.moveToNext());
                } else {
                    //查询结果为空时返回null
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            //最终必须保证关闭游标
            if (cursor != null) {
                cursor.close();
            }

        }

        return FriendsLoopItems;
    }

    /**
     * Builds one item from the cursor's current row, looking up columns by name. Stored JSON lists
     * are decoded element by element; a list stays null when the column is null, the text "null"
     * or an empty array. ismesend decides whether pictures and videos belong to the item or to a
     * new sharItem. Malformed JSON throws JSONException to the caller.
     */
    private FriendsLoopItem parseToInfo(Cursor cursor) throws JSONException {

        Log.d("dcwedewdewdewdcd", "parseToInfo: ");


        int idIndex = cursor.getColumnIndex(COLUMN_ID);
        int uidIndex = cursor.getColumnIndex(COLUMN_UID);
        int headIndex = cursor.getColumnIndex(COLUMN_HEAD);
        int nicknameIndex = cursor.getColumnIndex(COLUMN_NICKNAME);
        int timeIndex = cursor.getColumnIndex(COLUMN_TIME);
        int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
        int pictureListIndex = cursor.getColumnIndex(COLUMN_PIC);
        int videoListIndex = cursor.getColumnIndex(COLUMN_VIDEO);
        int commentsIndex = cursor.getColumnIndex(COLUMN_COMMENT);
        int likesIndex = cursor.getColumnIndex(COLUMN_LIKE);
        int isForwardIndex = cursor.getColumnIndex(COLUMN_ISFORWARD);
        int isPraiseIndex = cursor.getColumnIndex(COLUMN_ISPRAISE);
        int issendbyme = cursor.getColumnIndex(COLUMN_ISMESEND);
        int forward_nameIndex = cursor.getColumnIndex(COLUMN_FORWARD_NAME);
        int forward_contentIndex = cursor.getColumnIndex(COLUMN_FORWARD_CONTENT);
        int addressIndex = cursor.getColumnIndex(COLUMN_ADDRESS);
        int praisesIndex = cursor.getColumnIndex(COLUMN_PRAISES);
        int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
        int forwarduidIndex = cursor.getColumnIndex(COLUMN_FORWARD_UID);
        int remakeIndex = cursor.getColumnIndex(COLUMN_REMAKE);


        FriendsLoopItem friendsLoopItem = new FriendsLoopItem();

        friendsLoopItem.id = cursor.getString(idIndex);
        Log.d("dcwedewdewdewdcd", "id: " + friendsLoopItem.id);

        friendsLoopItem.uid = cursor.getString(uidIndex);

        Log.d("dcwedewdewdewdcd", "uid: " + friendsLoopItem.uid);

        friendsLoopItem.headsmall = cursor.getString(headIndex);
        Log.d("dcwedewdewdewdcd", "headsmall: " + friendsLoopItem.headsmall);

        friendsLoopItem.nickname = cursor.getString(nicknameIndex);
        Log.d("dcwedewdewdewdcd", "nickname: " + friendsLoopItem.nickname);

        friendsLoopItem.createtime = cursor.getLong(timeIndex);
        Log.d("dcwedewdewdewdcd", "createtime: " + friendsLoopItem.createtime);

        friendsLoopItem.praises = cursor.getInt(praisesIndex);
        friendsLoopItem.content = cursor.getString(contentIndex);
        friendsLoopItem.mtype = cursor.getString(typeIndex);
        friendsLoopItem.remark = cursor.getString(remakeIndex);

        Log.d("dcwedewdewdewdcd", "content: " + friendsLoopItem.content);

        Log.d("dcwedewdewdewdcd", "cursor.getString(commentUsers): " + cursor.getString(commentsIndex));
        // Skips decoding when the column is SQL NULL or holds the literal text "null".
        if (cursor.getString(commentsIndex) != null && !cursor.getString(commentsIndex).equals("null")){

        Log.d("dcwedewdewdewdcd", "cursor.getString(commentUsers): " + cursor.getString(commentsIndex));

        JSONArray array;
        // Each element is itself a JSON string, passed as-is to CommentUser.getInfo.
        array = new JSONArray(cursor.getString(commentsIndex));
        if (array.length() > 0) {
            friendsLoopItem.replylist = new ArrayList<CommentUser>();
            for (int i = 0; i < array.length(); i++) {
                friendsLoopItem.replylist.add(CommentUser.getInfo(array.getString(i)));
            }
        }
	}
        Log.d("dcwedewdewdewdcd", "friendsLoopItem.replylist: " + friendsLoopItem.replylist);
        if (cursor.getString(likesIndex) != null && !cursor.getString(likesIndex).equals("null")) {
            JSONArray array = new JSONArray(cursor.getString(likesIndex));
            if (array.length() > 0) {
                friendsLoopItem.praiselist = new ArrayList<CommentUser>();
                for (int i = 0; i < array.length(); i++) {
                    friendsLoopItem.praiselist.add(CommentUser.getInfo(array.getString(i)));
                }
            }
        }
        Log.d("dcwedewdewdewdcd", "friendsLoopItem.praiselist: " + friendsLoopItem.praiselist);
        // Reverses the mapping from insertFriendLoop: "0" means canForward is true, any other
        // value means false.
        if (cursor.getString(isForwardIndex).equals("0")) {
            friendsLoopItem.canForward = true;
        } else {
            friendsLoopItem.canForward = false;
        }
        Log.d("dcwedewdewdewdcd", "friendsLoopItem.isForward: " +cursor.getString(isForwardIndex));
        friendsLoopItem.ispraise = cursor.getInt(isPraiseIndex);
        Log.d("dcwedewdewdewdcd", "friendsLoopItem.ispraise: " + friendsLoopItem.ispraise);

        friendsLoopItem.address = cursor.getString(addressIndex);
        Log.d("dcwedewdewdewdcd", " friendsLoopItem.address: " + friendsLoopItem.address);
        String issendme = cursor.getString(issendbyme);

        // "0" marks the item's own post, so media are decoded onto friendsLoopItem itself.
        if (issendme.equals("0")) {

            Log.d("dcwedewdewdewdcd", " cursor.getString(pictureList) : " +  cursor.getString(pictureListIndex));
            //说明消息不是转发。
            if (cursor.getString(pictureListIndex) != null && !cursor.getString(pictureListIndex).equals("null")) {
                Log.d("fdvdfvrfvgerr", " array.getString(i): " );

                JSONArray array;
                array = new JSONArray(cursor.getString(pictureListIndex));
                if (array.length() > 0) {
                    friendsLoopItem.listpic = new ArrayList<Picture>();
                    for (int i = 0; i < array.length(); i++) {
                        friendsLoopItem.listpic.add(Picture.getInfo(array.getString(i)));

                    }
                }
                Log.d("fdvdfvrfvgerr", " array.getString(i): " );
                Log.d("fdvdfvrfvgerr", "friendsLoopItem.listpic" +  friendsLoopItem.listpic);

            }
            Log.d("dcwedewdewdewdcd", " friendsLoopItem.listpic: " +  friendsLoopItem.listpic);

            if (cursor.getString(videoListIndex) != null && !cursor.getString(videoListIndex).equals("null")) {
                JSONArray array;
                array = new JSONArray(cursor.getString(videoListIndex));
                if (array.length() > 0) {
                    friendsLoopItem.listvid = new ArrayList<Video>();
                    for (int i = 0; i < array.length(); i++) {
                        friendsLoopItem.listvid.add(Video.getInfo(array.getString(i)));
                    }
                }
                Log.d("dcwedewdewdewdcd", " friendsLoopItem.listvid: " + friendsLoopItem.listvid);
            }


        } else {

            // Any other ismesend value is treated as a forward: the shared item is rebuilt from
            // the forward columns, while the outer item keeps its own content, nickname and uid.
            FriendsLoopItem friendsLoopItem1 = new FriendsLoopItem();
            friendsLoopItem1.content = cursor.getString(forward_contentIndex);
            friendsLoopItem1.nickname = cursor.getString(forward_nameIndex);
            friendsLoopItem1.uid = cursor.getString(forwarduidIndex);
            // The rebuilt shared item gets an empty type, since no type is stored for it.
            friendsLoopItem1.mtype = "";

            // Pictures and videos decode onto the shared item only; the outer item's listpic and
            // listvid stay null in this branch.
            if (cursor.getString(pictureListIndex) != null && !cursor.getString(pictureListIndex).equals("null")) {


                JSONArray array;
                array = new JSONArray(cursor.getString(pictureListIndex));
                if (array.length() > 0) {
                    friendsLoopItem1.listpic = new ArrayList<Picture>();
                    for (int i = 0; i < array.length(); i++) {
                        friendsLoopItem1.listpic.add(Picture.getInfo(array.getString(i)));

                    }
                }
                Log.d("dcwedewdewdewdcd", " friendsLoopItem.listpic: " + friendsLoopItem.listpic);

            }
            if (cursor.getString(videoListIndex) != null && !cursor.getString(videoListIndex).equals("null")) {
                JSONArray array;
                array = new JSONArray(cursor.getString(videoListIndex));
                if (array.length() > 0) {
                    friendsLoopItem1.listvid = new ArrayList<Video>();
                    for (int i = 0; i < array.length(); i++) {
                        friendsLoopItem1.listvid.add(Video.getInfo(array.getString(i)));
                    }
                }
                Log.d("dcwedewdewdewdcd", " friendsLoopItem.listvid: " +  friendsLoopItem.listvid);
            }
            // Attaches the rebuilt shared item, mirroring how insertFriendLoop read media from
            // sharItem.
            friendsLoopItem.sharItem = friendsLoopItem1;
        }
        return friendsLoopItem;
    }

    /**
     * Deletes one row by its full key under the current account; returns false only when the
     * delete throws, not when no row matched.
     */
    private Boolean deletInfo(String id, String uid) {

        try {
            mDBStore.delete(TABLE_NAME, COLUMN_UID + " = ? AND " + COLUMN_LOGINID + "=" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + " AND " + COLUMN_ID + "=?", new String[]{String.valueOf(uid), String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A LIMIT 0 query returns no rows, but its cursor still lists the table's columns, so
     * getColumnIndex returns -1 only for a column that does not exist. Any error is logged and
     * reported as false.
     */
    private boolean isColumnExist(String column) {
        Cursor c = null;
        boolean result = false;
        try {
            c = mDBStore.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
            if (c != null && c.getColumnIndex(column) != -1)
                result = true;
        } catch (Exception e) {
            Log.e(TABLE_NAME, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }

        return result;
    }

    /**
     * Rebuilds the stored like list for one post. With ispraise 1, the last entry of the passed
     * item's praiselist (the new liker) is appended to the stored list: stored [A] and passed [A,
     * me] give [A, me] and praises 2. Otherwise entries whose uid equals the current login id are
     * removed. The list, its size and ispraise are then written back.
     */
    public void updatePraises(FriendsLoopItem friendsLoopItem){

        String loginId = ResearchCommon.getUserId(BMapApiApp.getInstance());
        String id = friendsLoopItem.id;
        String uid = friendsLoopItem.uid;

        // Starts empty, so a post with no stored row or no likes begins from zero likers.
        List<CommentUser> praises = new ArrayList<CommentUser>();
        List<FriendsLoopItem> FriendsLoopItemss;
        FriendsLoopItemss = queryByInfoId(id,uid);
        if(FriendsLoopItemss != null){
            FriendsLoopItem friendsLoopItem1;
            friendsLoopItem1 = FriendsLoopItemss.get(0);

            if(friendsLoopItem1.praiselist!=null) {
                praises = friendsLoopItem1.praiselist;
            }
        }

        if(friendsLoopItem.ispraise == 1){
            //说明已经从null变成了1，即我赞了,且在列表内已经加上我这个好友
            Log.d("vdfvdfvfdvdfvdfvd", "newpraiselist: "+ friendsLoopItem.praiselist.get(0).nickname);
            if(praises == null){
                praises.add(friendsLoopItem.praiselist.get(0));
            }else{
                // Takes the passed list's last element, which is where the caller's copy holds the
                // new liker.
                praises.add(friendsLoopItem.praiselist.get(friendsLoopItem.praiselist.size()-1));
            }

        }else if(praises != null || praises.size() == 0) {
           //说明已经从1变成了0，即我取消赞了,且在列表里面已经把我这个好友删了。

            for(int i = 0; i<praises.size() ; i++){
                Log.d("cdcwervcrfevrev", "praises.get(i).uid: "+ praises.get(i).uid);
                Log.d("cdcwervcrfevrev", "login_id: "+ loginId);

                if(praises.get(i).uid == loginId ||( praises.get(i).uid.equals(loginId))){//要使用equals方法
                    Log.d("cdcwervcrfevrev", "1");
                    praises.remove(i);
                }
                Log.d("cdcwervcrfevrev", "2");

            }

        }

        ContentValues values = new ContentValues();
        JSONArray jsonArray = new JSONArray();
        Gson gson = new Gson();

        int size = 0;

        if(praises != null) {
            size = praises.size();

            for (int i = 0; i < praises.size(); i++) {
                jsonArray.put(gson.toJson(praises.get(i), CommentUser.class));
            }
        }

        Log.d("vdfvdfvfdvdfvdfvd", "jsonArray: "+ jsonArray);

        // ContentValues keeps the last value put for a key, so the stored ispraise is the one put
        // a few lines below.
        values.put(COLUMN_ISPRAISE, 0);

        values.put(COLUMN_LIKE, String.valueOf(jsonArray));

        // Keeps the count column equal to the number of entries actually written to the like
        // column.
        values.put(COLUMN_PRAISES, size);

        values.put(COLUMN_ISPRAISE, friendsLoopItem.ispraise);

        // Updates only the matching row; if the post is not cached, zero rows change.
        mDBStore.update(TABLE_NAME, values, COLUMN_UID + " = ? AND " + COLUMN_LOGINID + "=" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + " AND " + COLUMN_ID + "=?", new String[]{String.valueOf(uid), String.valueOf(id)});

    }

    /**
     * Appends one reply to the stored reply list of a post and rewrites the comment column.
     * Example: stored [r1] plus commentUser r2 writes [r1, r2]. If the post is not cached, the
     * list is just [r2], but the update matches no row.
     */
    public void addReply(CommentUser commentUser, FriendsLoopItem friendsLoopItem){

        String uid = friendsLoopItem.uid;
        String  id = friendsLoopItem.id;

        Log.d("cdscddfvdfvdsds", " uid: " +  uid + "id: " +id);

        List<FriendsLoopItem> FriendsLoopItemss = queryByInfoId(id,uid);

        List<CommentUser> replylistss = new ArrayList<CommentUser>();
        if(FriendsLoopItemss!=null){
            if(FriendsLoopItemss.get(0).replylist!=null){
                replylistss = FriendsLoopItemss.get(0).replylist;
            }
        }

        replylistss.add(commentUser);
        Log.d("cdscddfvdfvdsds", " commentUser: " +   commentUser);

        Gson gson1 = new Gson();
        JSONArray commentuserArray = new JSONArray();
        if(replylistss!=null ) {

            for (int i = 0; i < replylistss.size(); i++) {
                commentuserArray.put(gson1.toJson(replylistss.get(i), CommentUser.class));

            }

        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_COMMENT, String.valueOf(commentuserArray));
        mDBStore.update(TABLE_NAME, values, COLUMN_UID + " = ? AND " + COLUMN_LOGINID + "=" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + " AND " + COLUMN_ID + "=?", new String[]{String.valueOf(uid), String.valueOf(id)});

    }

    /**
     * Overwrites the stored replies with the passed item's replylist, so the caller's list must
     * already reflect the removal. A null replylist stores "[]".
     */
    public void  deleteReply(FriendsLoopItem friendsLoopItem){

        String uid = friendsLoopItem.uid;
        String  id = friendsLoopItem.id;


        queryByInfoId(id,uid);

        Gson gson1 = new Gson();
        JSONArray commentuserArray = new JSONArray();
        if(friendsLoopItem.replylist!=null ) {

            for (int i = 0; i < friendsLoopItem.replylist.size(); i++) {
                commentuserArray.put(gson1.toJson(friendsLoopItem.replylist.get(i), CommentUser.class));
            }

        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_COMMENT, String.valueOf(commentuserArray));
        mDBStore.update(TABLE_NAME, values, COLUMN_UID + " = ? AND " + COLUMN_LOGINID + "=" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + " AND " + COLUMN_ID + "=?", new String[]{String.valueOf(uid), String.valueOf(id)});

    }


    /**
     * 删除本地说说列表
     */
    public void deletInfo(String id) {
        ResearchCommon.getUserId(BMapApiApp.getInstance());
        mDBStore.delete(TABLE_NAME, COLUMN_ID+ "=?", new String[]{String.valueOf(id)});

    }

    /**
     * Deletes cached rows that the new list no longer holds, comparing only ids. Example: cached
     * ids [1, 2, 3] and new ids [2, 3] delete row 1 through deletInfo(id, misLogin). A null new
     * list deletes all rows of the current account; an empty one deletes nothing; null from
     * queryInfo skips pruning.
     */
    public void deletNoExistInfo(List<FriendsLoopItem> newlist,int misLogin) {

        List<FriendsLoopItem> list = new ArrayList<FriendsLoopItem>();

        Log.d("cdscsdvdfvdfvfd", "friendsLoopItemList: "+newlist);

        if (newlist != null && !newlist.isEmpty()) {
            // Only the first item's uid is queried, so pruning covers cached posts of that one
            // author.
            list = queryInfo(newlist.get(0).uid,misLogin);

        }
        Boolean ischange = false;
        Log.d("cdscsdvdfvdfvfd", "list: "+list );

        if (list != null & newlist != null) {
            Log.d("cdscsdvdfvdfvfd", "list: ");
            for (int i = 0; i < list.size(); i++) {
                // Reset for each cached row; it turns true as soon as any new item has the same
                // id.
                ischange =false;
                for (int j = 0; j < newlist.size(); j++) {
                    Log.d("cdrefgvrtgvrtgrt", "list.get(i).id=: "+list.get(i).id+"newList.get(j).id: "+newlist.get(j).id );
                         if (list.get(i).id.equals(newlist.get(j).id)) {
                        Log.d("cdscsdvdfvdfvfd", "3");
                        ischange = true;
                        break;
                    }
                }

                if (!ischange) {

                    Log.d("cdscsdvdfvdfvfd", "1");

                            deletInfo(list.get(i).id,misLogin);
                    }
                }
            }else {
                 if(newlist==null){
                    deletInfo();
                }
            }
        }

    /**
     * Deletes by id and misLogin, across every uid and login id. misLogin is concatenated as a
     * bare number; SQLite applies the text affinity of the misLogin column, so stored "1" matches
     * 1.
     */
    public void deletInfo(String id,int misLogin) {
        ResearchCommon.getUserId(BMapApiApp.getInstance());
        Log.d("vdvdfvfdvdfewf", "mIsLogin ："+misLogin);

        mDBStore.delete(TABLE_NAME,  COLUMN_ID+ "=?" +" and "+ COLUMN_MISLOGIN+ "=" + misLogin, new String[]{String.valueOf(id)});

    }

    /**
     * Removes every cached row of the current account; unlike the other statements here, the login
     * id is quoted.
     */
    public void deletInfo() {
        String userId = ResearchCommon.getUserId(BMapApiApp.getInstance());
        mDBStore.delete(TABLE_NAME, COLUMN_LOGINID + "='" + userId + "'" , null);

    }

    /**
     * Creates the table, then adds with text type each column that the existing table lacks. The
     * create statement runs first because isColumnExist needs the table to exist. Columns added
     * here are all text, including comment, which the create statement declares integer.
     */
    public void addUSEDColums() {


        mDBStore.execSQL(getCreateTableSQLString());

        // Each check is a separate LIMIT 0 query, so one call runs a query for each listed column.
        if (!isColumnExist(COLUMN_ID)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_ID)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_UID)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_UID)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_LOGINID)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_LOGINID)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_HEAD)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_HEAD)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_CONTENT)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_CONTENT)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_TIME)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_TIME)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }

        if (!isColumnExist(COLUMN_COMMENT)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_COMMENT)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }

        if (!isColumnExist(COLUMN_LIKE)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_LIKE)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_ISFORWARD)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_ISFORWARD)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_ISMESEND)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_ISMESEND)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }

        if (!isColumnExist(COLUMN_NICKNAME)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_NICKNAME)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_PIC)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_PIC)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_VIDEO)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_VIDEO)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_ADDRESS)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_ADDRESS)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_ISPRAISE)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_ISPRAISE)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_FORWARD_CONTENT)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_FORWARD_CONTENT)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_FORWARD_NAME)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_FORWARD_NAME)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_PRAISES)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_PRAISES)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_TYPE)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_TYPE)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }

        if (!isColumnExist(COLUMN_FORWARD_UID)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_FORWARD_UID)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        if (!isColumnExist(COLUMN_REMAKE)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_REMAKE)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }
        // misLogin is added last; rows written before it existed have NULL there and match none of
        // the misLogin filters.
        if (!isColumnExist(COLUMN_MISLOGIN)) {
            mDBStore.execSQL(new StringBuffer().append("alter table ").append(TABLE_NAME)
                    .append(" add ").append(COLUMN_MISLOGIN)
                    .append(" ").append(COLUMN_TEXT_TYPE)
                    .toString());
        }


    }



}
