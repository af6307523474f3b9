/*
 * Stores notification messages for the signed-in user in a SQLite table and reads them back joined
 * with user data. The static methods build the CREATE and DROP statements for the table, while
 * each instance keeps the database handle it gets at construction. insertInfoMsg flattens each
 * NotifiyVo into one row keyed by notify_id, calling isExistMsg to choose between update and
 * insert. queryInfoMsg joins the rows with UserTable and uses parseToInfo to rebuild NotifiyVo
 * objects, newest first. deletMsg removes the rows of the current login, the same login id that
 * insert writes.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @Description:消息表
 */
public class InfoMsgTable extends AbsTable {

    private static final String TABLE_NAME = "InfoMsgTable";
    //头像
    private static final String HEAD = "heading";
    //用户(朋友)id
    private static final String UID = "uid";
    //用户名
    private static final String NAME = "name";
    //时间
    private static final String TIME = "time";
    //分享的内容
    private final static String CONTENT = "content";
    //分享的图片
    private final static String PIC = "pic";
    //视频
    private final static String VIDEO = "video";

    /**
     * Primary key of the table, so there is one row per notification id and writing the same id
     * again overwrites the earlier values.
     */
    private final static String NOTIFY_ID = "notify_id";

    /**
     * Id of the user logged in when the row was written; reads and deletes filter on it, so
     * several accounts can share the table.
     */
    private final static String LOGIN_ID = "login_id";
    //消息类型
    private static final String TYPE = "type";

    //消息内容
    private final static String MSG = "msg";

    private final static String SHARE_ID = "share_id";

    /**
     * Every column gets this type, so with SQLite text affinity numeric values such as time and
     * notify_id are stored as text, and comparisons and ordering on them work on that text.
     */
    public static final String COLUMN_TEXT_TYPE = "text";
    /**
     * Opening of a table constraint; the caller appends the column name and closing parenthesis,
     * giving primary key(notify_id).
     */
    public static final String PRIMARY_KEY_TYPE = "primary key(";

    /**
     * Built on first request and then cached in static fields, so every instance and every later
     * call gets the same string.
     */
    private static String mSQLCreateWeiboInfoTable = null;
    private static String mSQLDeleteWeiboInfoTable = null;
    private SQLiteDatabase mDBStore;

    /**
     * Puts every column into the map with type text and passes notify_id as primary key; columns
     * appear in the statement in HashMap iteration order, not in put order.
     */
    public static String getCreateTableSQLString() {
        if (mSQLCreateWeiboInfoTable == null) {
            HashMap<String, String> columns = new HashMap<String, String>();
            columns.put(HEAD, COLUMN_TEXT_TYPE);
            columns.put(UID, COLUMN_TEXT_TYPE);
            columns.put(NAME, COLUMN_TEXT_TYPE);
            columns.put(TIME, COLUMN_TEXT_TYPE);
            columns.put(CONTENT,COLUMN_TEXT_TYPE);
            columns.put(PIC,COLUMN_TEXT_TYPE);
            columns.put(VIDEO,COLUMN_TEXT_TYPE);
            columns.put(TYPE,COLUMN_TEXT_TYPE);
            columns.put(MSG,COLUMN_TEXT_TYPE);
            columns.put(NOTIFY_ID,COLUMN_TEXT_TYPE);
            columns.put(LOGIN_ID,COLUMN_TEXT_TYPE);
            columns.put(SHARE_ID,COLUMN_TEXT_TYPE);
            String primaryKey = PRIMARY_KEY_TYPE + NOTIFY_ID + ")";
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, columns, primaryKey);
        }
        return mSQLCreateWeiboInfoTable;
    }

    public static String getDeleteTableSQLString() {
        if (mSQLDeleteWeiboInfoTable == null) {
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);
        }
        return mSQLDeleteWeiboInfoTable;
    }


    /**
     * Keeps the handle from the parent for the given type; every query and write in this class
     * goes through it.
     */
    public InfoMsgTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    /**
     * 插入消息表
     */


    public void insertInfoMsg(List<NotifiyVo> notifiyVoList){
        Log.d("vdfvdfvbbrebvrtbvgr","list: " + notifiyVoList);
        List<NotifiyVo> nvL = new ArrayList<>();
        if(notifiyVoList != null) {
            Iterator<NotifiyVo> iterator = notifiyVoList.iterator();
            while (iterator.hasNext()) {
                NotifiyVo notifiyVo = iterator.next();
                String uid = notifiyVo.getUser().uid;
                Log.d("vdfvdfvbbrebvrtbvgr","uid: " + uid);
                String head = notifiyVo.getUser().headsmall;
                Log.d("vdbebvrtbvgrvfdvdds", "headsmall: " + head);
                String nickname = notifiyVo.userName;
                Log.d("vdfvdfvbbrebvrtbvgr","userName: " + nickname);
                int type = notifiyVo.getType();
                Log.d("vdfvdfvbbrebvrtbvgr","type: " + type);
                String msg = notifiyVo.getContent();
                Log.d("vdfvdfvbbrebvrtbvgr","msg: " + msg);
                long time = notifiyVo.getTime();
                Log.d("vdfvdfvbbrebvrtbvgr","time: " + time);
                String content = notifiyVo.shareContent;
                Log.d("vdfvdfvbbrebvrtbvgr","content: " + content);
                String pic = notifiyVo.sharePicture;
                Log.d("vdfvdfvbbrebvrtbvgr","pic: " + pic);
                int notifyId = notifiyVo.notifyid;
                Log.d("vdfvdfvbbrebvrtbvgr","notifyId: " + notifyId);
                String loginId = ResearchCommon.getUserId(BMapApiApp.getInstance());
                int shareId = notifiyVo.shareId;
                Gson gson = new Gson();
                // Only the urlsmall field of the share-video JSON is kept; if shareVideo is null,
                // is not valid JSON, or lacks that key, video stays null and the column is written
                // as null.
                String video = null;
                try {
                    if (notifiyVo.shareVideo != null) {
                        JSONObject jsonShareVideo = new JSONObject(notifiyVo.shareVideo);
                        video = jsonShareVideo.getString("urlsmall");
                        Log.d("vdfvdfvbbrebvrtbvgr","video: " + video);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ContentValues values = new ContentValues();
                values.put(UID,uid);
                values.put(HEAD,head);
                values.put(NAME, nickname);
                values.put(TYPE, type);
                values.put(MSG, msg);
                values.put(TIME,time);
                values.put(CONTENT,content);
                values.put(PIC,pic);
                values.put(VIDEO,video);
                values.put(NOTIFY_ID,notifyId);
                values.put(LOGIN_ID,loginId);
                values.put(SHARE_ID,shareId);

                // Existence is checked per item instead of using a conflict clause; isExistMsg
                // also reports true for a null cursor, which sends the item to update.
                boolean b = isExistMsg(notifyId);
                Log.d("vdfvdfvdfvdfvdfv","BR: " + b);
                if(b ){
                    try{
                        Log.d("vdfvdfvdfvdfvdfv","2");
                        // notifyId is an int, so the concatenated clause is a plain comparison
                        // such as notify_id=42; a constraint failure is only logged and the loop
                        // goes on to the next item.
                        mDBStore.update(TABLE_NAME,values,NOTIFY_ID + "=" + notifyId,null);
                        Log.d("vdfvdfvdfvdfvdfv","1");
                    }catch (SQLiteConstraintException e){
                        Log.d("vdfvdfvdfvdfvdfv",e.getMessage());
                    }
                }else{
                    // insertOrThrow lets a SQLException escape and end the loop, while rows
                    // already written for earlier items stay.
                    mDBStore.insertOrThrow(TABLE_NAME, null, values);
                }

            }
        }
    }

    /**
     * Looks up notify_id and returns whether any row came back; the result starts as true, so a
     * null cursor also yields true.
     */
    public Boolean isExistMsg(int notifyId){
        Boolean isExit = true;
        Log.d("vdfvdfvdfvdfvdfv","BR: ");
        String queryUserByNotify = "SELECT * FROM " + TABLE_NAME  +
                " WHERE " + NOTIFY_ID + " = " + notifyId;
        Cursor cursor = mDBStore.rawQuery(queryUserByNotify,null);
        Log.d("vdfvdfvdfvdfvdfv","cursor: " + cursor);
        try{
            if(cursor != null){
                if (cursor.moveToFirst()){
                    isExit = true;
                }else{
                    isExit = false;
                }
            }
        }catch (Exception ex){
            // on error the message is treated as existing
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return isExit;
    }

    /**
     * Returns this login's notifications joined with their senders' UserTable rows, newest first.
     * Both placeholders get the same id: one for the unqualified loginId, which is not a column
     * this table defines, and one for this table's login_id. No matching rows returns null, not an
     * empty list. An exception while reading returns the items parsed so far.
     */
    public List<NotifiyVo> queryInfoMsg(String loginid) {
        List<NotifiyVo> notifyList = new ArrayList<>();
        StringBuilder queryNotifySql = new StringBuilder();
        queryNotifySql.append("select distinct").append("  * ")
            .append("from ").append(TABLE_NAME).append(" join ").append("UserTable").append(" on ")
            .append(TABLE_NAME).append(".")
            .append(UID).append("=").append("UserTable").append(".")
            .append("uid").append("  where ")
            .append(" loginId").append("  = ").append("?")
            .append(" AND ").append(LOGIN_ID).append(" = ").append("?")
            .append(" order by ")
            .append(TIME).append(" DESC");
        String querryBySql = queryNotifySql.toString();
        Log.d("xcsdjcsdcbjdshcsdc",querryBySql);
        Cursor cursor = null;
        cursor = mDBStore.rawQuery(querryBySql,new String[]{loginid, loginid});
        Log.d("cdecwwedwedwedw","cursor: " + cursor);
        try{
            if(cursor != null){
                if (cursor.moveToFirst()){
                    do{
                        Log.d("vdfvdfvfdvrdfv","cursor: " + cursor);
                        Log.d("gergregrtgtg","cursor: ");
                        NotifiyVo friendsLoopItem = parseToInfo(cursor);
                        Log.d("dvfvfdbrbvrevre","friendsLoopItem: " + friendsLoopItem);
                        notifyList.add(friendsLoopItem);
                    }while(cursor.moveToNext());
                }else{
                    return null;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
           if(cursor != null)
               cursor.close();
        }
        Log.d("gergregrtgtg","notifiyVoList: " + notifyList.size());
        return notifyList;
    }

    /**
     * Reads one joined row by column name. nickName and remark come from the joined user row and
     * the rest from this table; the join matches uid on both sides, so either uid column holds the
     * same value. A non-empty remark wins as display name: remark "Boss" with nickName "alex"
     * gives userName "Boss".
     */
    private NotifiyVo parseToInfo(Cursor cursor) {
        int uidIndex = cursor.getColumnIndex(UID);
        int headIndex = cursor.getColumnIndex(HEAD);
        int nameIndex = cursor.getColumnIndex("nickName");
        int typeIndex = cursor.getColumnIndex(TYPE);
        int msgIndex = cursor.getColumnIndex(MSG);
        int timeIndex = cursor.getColumnIndex(TIME);
        int contentIndex = cursor.getColumnIndex(CONTENT);
        int picIndex = cursor.getColumnIndex(PIC);
        int notifyIdIndex = cursor.getColumnIndex(NOTIFY_ID);
        int videoIndex = cursor.getColumnIndex(VIDEO);
        int shareIndex = cursor.getColumnIndex(SHARE_ID);
        int remarkIndex = cursor.getColumnIndex("remark");

        NotifiyVo notifiyVo = new NotifiyVo();
        Log.d("vdfvdfvfdvrdfv","cursor.getString(uid): " + cursor.getString(uidIndex));
        Login user = new Login();
        user.uid = cursor.getString(uidIndex);
        user.nickname = cursor.getString(nameIndex);
        user.headsmall = cursor.getString(headIndex);
        notifiyVo.setUser(user);
        notifiyVo.shareId = cursor.getInt(shareIndex);
        Log.d("vdfvdfvfdvrdfv","cursor.getString(uid): " + cursor.getString(uidIndex));
        Log.d("vdfvdfvfdvrdfv","cursor.getString(head): " + cursor.getString(headIndex));
        notifiyVo.headsmall = cursor.getString(headIndex);
        Log.d("dcsdcdscdsdcdsc","cursor.getString(name): " + cursor.getString(nameIndex));
        Log.d("dcsdcdscdsdcdsc","cursor.getString(remanke): " + cursor.getString(remarkIndex));
        if(cursor.getString(remarkIndex) != null &&
            !cursor.getString(remarkIndex).equals("") &&
            !cursor.getString(remarkIndex).equals(null)){
            notifiyVo.userName = cursor.getString(remarkIndex);
        }else{
            notifiyVo.userName = cursor.getString(nameIndex);
        }

        Log.d("vdfvdfvfdvrdfv","cursor.getString(type): " + cursor.getInt(typeIndex));
        notifiyVo.setType(cursor.getInt(typeIndex));
        Log.d("vdfvdfvfdvrdfv","cursor.getString(content): " + cursor.getString(contentIndex));
        // The msg column fills content, while the content column holding the shared text goes to
        // shareContent below, matching how insertInfoMsg wrote them.
        notifiyVo.setContent(cursor.getString(msgIndex));
        Log.d("vdfvdfvfdvrdfv","cursor.getString(pic): " + cursor.getString(picIndex));
        notifiyVo.sharePicture = cursor.getString(picIndex);
        Log.d("vdfvdfvfdvrdfv","cursor.getString(notifyId): " + cursor.getInt(notifyIdIndex));
        notifiyVo.notifyid = cursor.getInt(notifyIdIndex);

        notifiyVo.shareContent =cursor.getString(contentIndex);
        notifiyVo.setTime(cursor.getLong(timeIndex));
        // Rebuilds a one-key JSON object from the stored url, such as {"urlsmall":"v.mp4"}, so
        // shareVideo read back holds only that key whatever else the inserted value had.
        if(cursor.getString(videoIndex) != null){
            JSONObject jsonObject = new JSONObject();
            try {
                String s = String.valueOf(jsonObject.put("urlsmall", cursor.getString(videoIndex)));
                notifiyVo.shareVideo = s;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return notifiyVo;
    }

    /**
     * Removes only the current login's notifications; rows written under other login ids stay.
     */
    public void deletMsg(){
        String loginId = ResearchCommon.getUserId(BMapApiApp.getInstance());
        mDBStore.delete(TABLE_NAME,LOGIN_ID + "=?",new String[]{loginId});
    }
}
