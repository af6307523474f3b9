/*
 * Keeps the chat messages of the signed-in user in one SQLite table and converts rows to and from
 * MessageInfo objects, and in one read path to BaseChatMsg subclasses. Writers copy MessageInfo
 * fields into ContentValues and stamp every row with the current user id as loginId, which
 * together with fromId, toId and messageTag forms the primary key; most reads, updates and deletes
 * filter on that same loginId. Conversation readers fetch rows newest first, 20 at a time or up to
 * a caller-given limit, then insert each one at the front of the list so callers get oldest-first
 * order. On the way out, content that was joined with "####" is split again and passed through
 * ChatSecure decryption. insertTrans also creates SessionTable rows for the conversations it
 * meets, using the seesionId list as a per-call record of ids it has already handled.
 */
package app.raldelin.io.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.ImageMessage;
import app.raldelin.io.adapter.chat.msgbean.TextMsg;
import app.raldelin.io.adapter.chat.msgbean.VoiceMsg;
import app.raldelin.io.entity.MainSearchEntity;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.utils.Logger;

import com.app.base.utils.md5.ChatSecure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息表
 *
 */
public class MessageTable extends AbsTable {
    /**
     * Log tag passed to Log and Logger by the burn, query and paging methods below.
     */
    private static final String TAG = "MessageTable";

    // 消息ID
    public static final String COLUMN_ID = "messageID";

    // 消息标识
    public static final String COLUMN_TAG = "messageTag";

    // 发送者ID
    public static final String COLUMN_FROM_UID = "fromId";

    // 发送者名称
    public static final String COLUMN_FROM_NAME = "fromName";

    // 发送者头像
    public static final String COLUMN_FROM_HEAD = "fromHead";

    // 接收者ID
    public static final String COLUMN_TO_ID = "toId";

    // 接收者名称
    public static final String COLUMN_TO_NAME = "toName";

    // 接收者头像
    public static final String COLUMN_TO_HEAD = "toHead";

    // 消息内容
    public static final String COLUMN_CONTENT = "content";

    // 文件名称
    public static final String COLUMN_FILE_NAME = "fileName";
    // 图片(缩略图)
    public static final String COLUMN_IMAGE_URLS = "imageUrlS";

    // 图片(大图)
    public static final String COLUMN_IMAGE_URLL = "imageUrlL";

    // 语音地址
    public static final String COLUMN_VOICE_URL = "voiceUrl";

    // 纬度
    public static final String COLUMN_LAT = "lat";

    // 经度
    public static final String COLUMN_LNG = "lng";

    // 地址
    public static final String COLUMN_ADDRESS = "address";

    // 会话类型
    public static final String COLUMN_TYPE = "type";

    // 消息子类型 (文字/图片/语音)
    public static final String COLUMN_MESSAGE_TYPE = "msgtype";

    // 图片宽度
    public static final String COLUMN_IMAGE_WIDTH = "imageWith";

    // 图片高度
    public static final String COLUMN_IMAGE_HEIGHT = "imageHeight";

    // 发送时间
    public static final String COLUMN_SEND_TIME = "sendTime";

    // 语音时长
    public static final String COLUMN_VOICE_TIME = "voiceTime";

    // 消息阅读状态
    public static final String COLUMN_READ_STATE = "readState";

    // 消息发送状态
    public static final String COLUMN_SEND_STATE = "sendState";

    // 语音是否已经阅读
    public static final String COLUMN_IS_READ_VOICE = "readVoiceState";

    /**
     * Integer column filled from MessageInfo.sampleRate on every insert path in this class.
     */
    public static final String COLUMN_SAMPLE_RATE = "sampleRate";

    public static final String COLUMN_BUBBLE = "bubble";

    public static final String COLUMN_SYSTEM_MESSAGE = "system_message";

    public static final String COLUMN_IMAGE_STRING = "imageString";

    public static final String COLUMN_VOICE_STRING = "voiceString";

    public static final String COLUMN_VIDEO_STRING = "videoString";

    /**
     * Holds 1 when MessageInfo.isBurned() is true and 0 otherwise; readers map any non-zero value
     * back to true through setBurned.
     */
    public static final String COLUMN_BURNED = "burned";
    public static final String COLUMN_VIDEO_URL = "videoUrl";
    public static final String COLUMN_FILE_URL = "fileUrl";
    public static final String COLUMN_FILE_SIZE = "fileSize";
    public static final String COLUMN_FILE_TYPE = "fileType";
    public static final String COLUMN_VOIDE_THUMBURL = "videoThumbUrl";
    public static final String COLUMN_VIDEO_TIME = "videoTime";
    public static final String COLUMN_ROBOTID = "robotId";

    public static final String COLUMN_FILE_STRING = "fileString";
    public static final String COLUMN_VOIDE_THUMBURLS = "videoThumbUrls";

    /**
     * Column type words passed with each column name to SqlHelper when the CREATE TABLE statement
     * is built.
     */
    public static final String COLUMN_TEXT_TYPE = "text";
    public static final String COLUMN_INTEGER_TYPE = "integer";
    /**
     * Every insert path writes the current user id here rather than the message's own loginId, and
     * most queries and updates add loginId = current user to their WHERE clause, so several
     * accounts can share the table without seeing each other's rows.
     */
    public static final String COLUMN_LOGIN_ID = "loginId";

    /**
     * Stored as an empty string when MessageInfo.uids is null, on insert and on both update paths.
     */
    public static final String COLUMN_AT_IDS = "atids";

    /**
     * Table name used in every statement here and in the cached create and drop SQL.
     */
    public static final String TABLE_NAME = "MessageTable";//消息表
    /**
     * Set once in the constructor from AbsTable.getDataBase() and shared by every method; none of
     * them opens or closes it.
     */
    private SQLiteDatabase mDBStore = null;
    /**
     * Static cache for the CREATE TABLE text, built on the first call to getCreateTableSQLString
     * and reused by every instance afterwards.
     */
    private static String mSQLCreateWeiboInfoTable = null;
    /**
     * Static cache for the drop statement, filled lazily the same way by getDeleteTableSQLString.
     */
    private static String mSQLDeleteWeiboInfoTable = null;
    /**
     * Prefix of the table constraint; with the columns appended in getCreateTableSQLString it
     * becomes "primary key(fromId,toId,loginId,messageTag)".
     */
    public static final String PRIMARY_KEY_TYPE = "primary key(";
    // 所有会话的ID
    List<String> seesionId = new ArrayList<String>();

    /**
     * The DBType is handed to AbsTable, and getType() later passes the same value to any
     * SessionTable created here, so both tables are opened from the same database kind.
     */
    public MessageTable(DBType type) {
        super(type);
        mDBStore = getDataBase();
    }

    /**
     * Builds the column map only while the static cache is null, so later calls return the same
     * string without touching SqlHelper again; changing a column type here has no effect on a
     * string that has already been cached.
     */
    public static String getCreateTableSQLString() {
        if (null == mSQLCreateWeiboInfoTable) {
            HashMap<String, String> tableColumns = new HashMap<String, String>();
            tableColumns.put(COLUMN_FROM_UID, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_FROM_NAME, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_FROM_HEAD, COLUMN_TEXT_TYPE);

            tableColumns.put(COLUMN_TO_ID, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_TO_NAME, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_TO_HEAD, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_LOGIN_ID, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_ID, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_TAG, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_CONTENT, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_IMAGE_URLS, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_IMAGE_URLL, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_VOICE_URL, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_LAT, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_LNG, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_ADDRESS, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_TYPE, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_MESSAGE_TYPE, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_IMAGE_WIDTH, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_IMAGE_HEIGHT, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_SEND_TIME, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_VOICE_TIME, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_READ_STATE, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_SEND_STATE, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_IS_READ_VOICE, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_SAMPLE_RATE, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_SYSTEM_MESSAGE, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_IMAGE_STRING, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_VOICE_STRING, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_VIDEO_STRING, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_BURNED, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_BUBBLE, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_FILE_URL, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_FILE_SIZE, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_FILE_TYPE, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_VOIDE_THUMBURL, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_VIDEO_TIME, COLUMN_INTEGER_TYPE);
            tableColumns.put(COLUMN_ROBOTID, COLUMN_ROBOTID);
            tableColumns.put(COLUMN_FILE_STRING, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_FILE_NAME, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_VIDEO_URL, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_VOIDE_THUMBURLS, COLUMN_TEXT_TYPE);
            tableColumns.put(COLUMN_AT_IDS, COLUMN_TEXT_TYPE);

            // The composite key means a second row with the same fromId, toId, loginId and
            // messageTag is rejected, which the list inserts rely on to skip messages already
            // stored.
            mSQLCreateWeiboInfoTable = SqlHelper.formCreateTableSqlString(TABLE_NAME, tableColumns,
                    PRIMARY_KEY_TYPE + COLUMN_FROM_UID + "," + COLUMN_TO_ID + "," + COLUMN_LOGIN_ID + "," + COLUMN_TAG + ")");
        }

        return mSQLCreateWeiboInfoTable;
    }

    /**
     * Same lazy caching as the create statement: SqlHelper is asked once per process and the
     * result is reused.
     */
    public static String getDeleteTableSQLString() {
        if (null == mSQLDeleteWeiboInfoTable)
            mSQLDeleteWeiboInfoTable = SqlHelper.formDeleteTableSqlString(TABLE_NAME);

        return mSQLDeleteWeiboInfoTable;
    }

    /**
     * Bulk insert that also creates session rows; the argument list is copied first, so the loop
     * walks a snapshot of the list, while the MessageInfo objects themselves are still shared with
     * the caller.
     */
    public void insertTrans(List<MessageInfo> mListMessages) {
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        messages.addAll(mListMessages);
        ContentValues InitialValues = null;
        // Resetting the list here means the duplicate check in sessionExsit only covers messages
        // in this one call; a second call can create a session for an id handled before.
        seesionId = new ArrayList<String>();
        SessionTable mSessionSheet = new SessionTable(getType());
        for (MessageInfo message : messages) {
            InitialValues = new ContentValues();
            InitialValues.put(COLUMN_FROM_UID, message.fromid);
            InitialValues.put(COLUMN_FROM_NAME, message.fromname);
            InitialValues.put(COLUMN_FROM_HEAD, message.fromurl);
            // loginId comes from the current user, not from message.loginId; the message's own
            // loginId is used only in the session check further down.
            InitialValues.put(COLUMN_LOGIN_ID, ResearchCommon.getUserId(BMapApiApp.getInstance()));

            InitialValues.put(COLUMN_TO_ID, message.toid);
            InitialValues.put(COLUMN_TO_NAME, message.toname);
            InitialValues.put(COLUMN_TO_HEAD, message.tourl);
            InitialValues.put(COLUMN_ID, message.id);
            InitialValues.put(COLUMN_TAG, message.tag);
            // For sender id "200000" the row stores content and eContent joined by "####", e.g.
            // content "hi" and eContent "hola" become "hi####hola"; the readers split on the same
            // marker to restore both fields.
            if ("200000".equals(message.fromid)) {
                InitialValues.put(COLUMN_CONTENT, message.content + "####" + message.eContent);
            } else
                InitialValues.put(COLUMN_CONTENT, message.content);
            InitialValues.put(COLUMN_IMAGE_URLS, message.imgUrlS);
            InitialValues.put(COLUMN_IMAGE_URLL, message.imgUrlL);
            InitialValues.put(COLUMN_VOICE_URL, message.voiceUrl);
            InitialValues.put(COLUMN_TYPE, message.typechat);
            InitialValues.put(COLUMN_MESSAGE_TYPE, message.typefile);
            InitialValues.put(COLUMN_IMAGE_WIDTH, message.imgWidth);
            InitialValues.put(COLUMN_IMAGE_HEIGHT, message.imgHeight);
            InitialValues.put(COLUMN_SEND_TIME, message.time);
            InitialValues.put(COLUMN_VOICE_TIME, message.voicetime);
            InitialValues.put(COLUMN_READ_STATE, message.readState);
            InitialValues.put(COLUMN_SEND_STATE, message.sendState);

            InitialValues.put(COLUMN_IS_READ_VOICE, message.isReadVoice);
            InitialValues.put(COLUMN_SAMPLE_RATE, message.sampleRate);
            // Latitude and longitude are stored as text via String.valueOf, e.g. 31.25 becomes
            // "31.25", and every reader turns them back with Double.parseDouble.
            InitialValues.put(COLUMN_LAT, String.valueOf(message.mLat));
            InitialValues.put(COLUMN_LNG, String.valueOf(message.mLng));
            InitialValues.put(COLUMN_ADDRESS, message.mAddress);
            InitialValues.put(COLUMN_SYSTEM_MESSAGE, message.systeMessage);
            InitialValues.put(COLUMN_IMAGE_STRING, message.imageString);
            InitialValues.put(COLUMN_VOICE_STRING, message.voiceString);
            InitialValues.put(COLUMN_VIDEO_STRING, message.videoString);
            // Null uids become an empty string so the atids column never receives SQL NULL from
            // this path.
            InitialValues.put(COLUMN_AT_IDS, message.uids == null ? "" : message.uids);
            // The boolean is stored as 1 or 0; the readers treat any non-zero value as burned.
            InitialValues.put(COLUMN_BURNED, message.isBurned() ? 1 : 0);
            InitialValues.put(COLUMN_BUBBLE, message.bubble);
            InitialValues.put(COLUMN_FILE_URL, message.fileUrl);
            InitialValues.put(COLUMN_FILE_SIZE, message.fileSize);
            InitialValues.put(COLUMN_FILE_TYPE, message.fileType);
            InitialValues.put(COLUMN_VOIDE_THUMBURL, message.videoThumbUrl);
            InitialValues.put(COLUMN_VIDEO_TIME, message.videoTime);
            InitialValues.put(COLUMN_ROBOTID, message.robotId);
            InitialValues.put(COLUMN_FILE_STRING, message.fileString);
            InitialValues.put(COLUMN_FILE_NAME, message.fileName);
            InitialValues.put(COLUMN_VIDEO_URL, message.videoUrl);
            InitialValues.put(COLUMN_VOIDE_THUMBURLS, message.videoThumbUrls);

            //初始化所有会话ID
            if (!TextUtils.isEmpty(message.loginId)
                    && message.loginId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                // Reached only when the message's loginId is non-empty and equals the current
                // user. Type 300 messages open a session keyed by toid with the receiver's name
                // and avatar; all other types key the session by fromid with the sender's name and
                // avatar.
                if (message.typechat == 300) {
                    // sessionExsit checks and records the id in the in-memory list, so only the
                    // first message seen for an id in this call builds the Session, and its name,
                    // heading and time are what get inserted.
                    if (!sessionExsit(message.toid)) {
                        Session mSession = new Session();
                        mSession.setFromId(message.toid);
                        mSession.name = message.toname;
                        mSession.heading = message.tourl;
                        mSession.type = message.typechat;
                        mSession.lastMessageTime = message.time;
                        mSessionSheet.insert(mSession);
                    }
                } else {
                    // Same as the branch above but for non-300 types, so the session takes its id,
                    // name and avatar from the sending side of the message.
                    if (!sessionExsit(message.fromid)) {
                        Session mSession = new Session();
                        mSession.setFromId(message.fromid);
                        mSession.name = message.fromname;
                        mSession.heading = message.fromurl;
                        mSession.type = message.typechat;
                        mSession.lastMessageTime = message.time;
                        mSessionSheet.insert(mSession);
                    }
                }
            }
            // Only SQLiteConstraintException is caught, so a duplicate primary key is printed and
            // the loop moves on to the next message; any other exception leaves the method and the
            // remaining messages are not inserted.
            try {
                mDBStore.insertOrThrow(TABLE_NAME, null, InitialValues);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns whether id was already recorded and records it when it was not, so the ids A, B, A
     * give false, false, true. If the list is null it is recreated holding only id, and false is
     * returned.
     */
    private boolean sessionExsit(String id) {

        if (null != seesionId) {
            for (String sId : seesionId) {
                if (sId.equals(id)) {
                    return true;
                }
            }
            seesionId.add(id);
            return false;
        } else {
            seesionId = new ArrayList<String>();
            seesionId.add(id);
            return false;
        }

    }

    /**
     * Same column mapping as insertTrans, without the session step and without touching seesionId;
     * rows rejected by the primary key are printed and skipped, and the method gives no count of
     * what was stored.
     */
    public void insert(List<MessageInfo> mListMessages) {
        List<MessageInfo> messages = new ArrayList<MessageInfo>();
        messages.addAll(mListMessages);
        ContentValues InitialValues = null;
        for (MessageInfo message : messages) {
            InitialValues = new ContentValues();
            InitialValues.put(COLUMN_FROM_UID, message.fromid);
            InitialValues.put(COLUMN_FROM_NAME, message.fromname);
            InitialValues.put(COLUMN_FROM_HEAD, message.fromurl);
            InitialValues.put(COLUMN_LOGIN_ID, ResearchCommon.getUserId(BMapApiApp.getInstance()));

            InitialValues.put(COLUMN_TO_ID, message.toid);
            InitialValues.put(COLUMN_TO_NAME, message.toname);
            InitialValues.put(COLUMN_TO_HEAD, message.tourl);
            InitialValues.put(COLUMN_ID, message.id);
            InitialValues.put(COLUMN_TAG, message.tag);
            if ("200000".equals(message.fromid)) {
                InitialValues.put(COLUMN_CONTENT, message.content + "####" + message.eContent);
            } else
                InitialValues.put(COLUMN_CONTENT, message.content);
            InitialValues.put(COLUMN_IMAGE_URLS, message.imgUrlS);
            InitialValues.put(COLUMN_IMAGE_URLL, message.imgUrlL);
            InitialValues.put(COLUMN_VOICE_URL, message.voiceUrl);
            InitialValues.put(COLUMN_TYPE, message.typechat);
            InitialValues.put(COLUMN_MESSAGE_TYPE, message.typefile);
            InitialValues.put(COLUMN_IMAGE_WIDTH, message.imgWidth);
            InitialValues.put(COLUMN_IMAGE_HEIGHT, message.imgHeight);
            InitialValues.put(COLUMN_SEND_TIME, message.time);
            InitialValues.put(COLUMN_VOICE_TIME, message.voicetime);
            InitialValues.put(COLUMN_READ_STATE, message.readState);
            InitialValues.put(COLUMN_SEND_STATE, message.sendState);

            InitialValues.put(COLUMN_IS_READ_VOICE, message.isReadVoice);
            InitialValues.put(COLUMN_SAMPLE_RATE, message.sampleRate);
            InitialValues.put(COLUMN_LAT, String.valueOf(message.mLat));
            InitialValues.put(COLUMN_LNG, String.valueOf(message.mLng));
            InitialValues.put(COLUMN_ADDRESS, message.mAddress);
            InitialValues.put(COLUMN_SYSTEM_MESSAGE, message.systeMessage);
            InitialValues.put(COLUMN_IMAGE_STRING, message.imageString);
            InitialValues.put(COLUMN_VOICE_STRING, message.voiceString);
            InitialValues.put(COLUMN_VIDEO_STRING, message.videoString);
            InitialValues.put(COLUMN_AT_IDS, message.uids == null ? "" : message.uids);
            InitialValues.put(COLUMN_BURNED, message.isBurned() ? 1 : 0);
            InitialValues.put(COLUMN_BUBBLE, message.bubble);
            InitialValues.put(COLUMN_FILE_URL, message.fileUrl);
            InitialValues.put(COLUMN_FILE_SIZE, message.fileSize);
            InitialValues.put(COLUMN_FILE_TYPE, message.fileType);
            InitialValues.put(COLUMN_VOIDE_THUMBURL, message.videoThumbUrl);
            InitialValues.put(COLUMN_VIDEO_TIME, message.videoTime);
            InitialValues.put(COLUMN_ROBOTID, message.robotId);
            InitialValues.put(COLUMN_FILE_STRING, message.fileString);
            InitialValues.put(COLUMN_FILE_NAME, message.fileName);
            InitialValues.put(COLUMN_VIDEO_URL, message.videoUrl);
            InitialValues.put(COLUMN_VOIDE_THUMBURLS, message.videoThumbUrls);
            try {
                mDBStore.insertOrThrow(TABLE_NAME, null, InitialValues);
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入聊天消息
     *
     * @param mMessage
     */
    public void insert(MessageInfo mMessage) {
        // Delegates with effMsg set to true and drops the boolean result, so callers cannot tell
        // whether a new row was written or an existing one was updated.
        insert(mMessage, true);
    }

    /**
     * Single-message upsert keyed by tag. If query finds a row with this tag for the current user,
     * only update's state columns are written and false is returned. Otherwise a full row is
     * inserted, and the result tells whether insertOrThrow returned a positive row id. A false
     * result therefore covers both the update path and a failed insert.
     */
    public boolean insert(MessageInfo mMessage, boolean effMsg) {
        Log.e("insert", "----:" + mMessage.toString());
        // query decrypts and rebuilds the stored row; only its non-null result matters here, as a
        // test that the tag already exists.
        MessageInfo msg = query(mMessage.tag);
        if (msg != null) {
            update(mMessage);
            return false;
        }
        ContentValues InitialValues = new ContentValues();
        InitialValues.put(COLUMN_FROM_UID, mMessage.fromid);
        InitialValues.put(COLUMN_FROM_NAME, mMessage.fromname);
        InitialValues.put(COLUMN_FROM_HEAD, mMessage.fromurl);
        InitialValues.put(COLUMN_LOGIN_ID, ResearchCommon.getUserId(BMapApiApp.getInstance()));

        InitialValues.put(COLUMN_TO_ID, mMessage.toid);
        InitialValues.put(COLUMN_TO_NAME, mMessage.toname);
        InitialValues.put(COLUMN_TO_HEAD, mMessage.tourl);
        InitialValues.put(COLUMN_AT_IDS, mMessage.uids == null ? "" : mMessage.uids);
        String messageId = mMessage.id;

        // A message sent by me whose sendState is 0 or 2 never keeps its own id: it gets the
        // newest delivered row's messageID plus "-1", e.g. "5830" becomes "5830-1". When
        // queryMaxMessageId finds no row, the id is just "-1".
        if (mMessage.isSendByMe
                && (mMessage.sendState == 0
                || mMessage.sendState == 2)) {
            messageId = queryMaxMessageId() + "-1";
        }
        // Any message that still has an empty id after the check above gets the same derived
        // value, so messageID is never empty when the row is written.
        if (TextUtils.isEmpty(messageId)) {
            messageId = queryMaxMessageId() + "-1";
        }

        InitialValues.put(COLUMN_ID, messageId);
        // With no tag, one is built from the id, e.g. "5830-1" becomes "5830-1_1_tag". A later
        // query(tag) for the original empty tag will not find this row, so the next insert of the
        // same message adds another row.
        if (!TextUtils.isEmpty(mMessage.tag)) {
            InitialValues.put(COLUMN_TAG, mMessage.tag);
        } else {
            InitialValues.put(COLUMN_TAG, messageId + "_1_tag");
        }
        // Same "####" join as in the list inserts, so query and getMsgList can split the two parts
        // again on read.
        if ("200000".equals(mMessage.fromid)) {
            InitialValues.put(COLUMN_CONTENT, mMessage.content + "####" + mMessage.eContent);
        } else
            InitialValues.put(COLUMN_CONTENT, mMessage.content);
        InitialValues.put(COLUMN_IMAGE_URLS, mMessage.imgUrlS);
        InitialValues.put(COLUMN_IMAGE_URLL, mMessage.imgUrlL);
        InitialValues.put(COLUMN_VOICE_URL, mMessage.voiceUrl);
        InitialValues.put(COLUMN_TYPE, mMessage.typechat);
        InitialValues.put(COLUMN_MESSAGE_TYPE, mMessage.typefile);
        InitialValues.put(COLUMN_IMAGE_WIDTH, mMessage.imgWidth);
        InitialValues.put(COLUMN_IMAGE_HEIGHT, mMessage.imgHeight);
        InitialValues.put(COLUMN_SEND_TIME, mMessage.time);
        InitialValues.put(COLUMN_VOICE_TIME, mMessage.voicetime);
        InitialValues.put(COLUMN_READ_STATE, mMessage.readState);
        InitialValues.put(COLUMN_SEND_STATE, mMessage.sendState);

        InitialValues.put(COLUMN_IS_READ_VOICE, mMessage.isReadVoice);
        InitialValues.put(COLUMN_SAMPLE_RATE, mMessage.sampleRate);
        InitialValues.put(COLUMN_LAT, String.valueOf(mMessage.mLat));
        InitialValues.put(COLUMN_LNG, String.valueOf(mMessage.mLng));
        InitialValues.put(COLUMN_ADDRESS, mMessage.mAddress);
        InitialValues.put(COLUMN_SYSTEM_MESSAGE, mMessage.systeMessage);
        InitialValues.put(COLUMN_IMAGE_STRING, mMessage.imageString);
        InitialValues.put(COLUMN_VOICE_STRING, mMessage.voiceString);
        InitialValues.put(COLUMN_VIDEO_STRING, mMessage.videoString);

        InitialValues.put(COLUMN_BURNED, mMessage.isBurned() ? 1 : 0);
        InitialValues.put(COLUMN_BUBBLE, mMessage.bubble);
        InitialValues.put(COLUMN_FILE_URL, mMessage.fileUrl);
        InitialValues.put(COLUMN_FILE_SIZE, mMessage.fileSize);
        InitialValues.put(COLUMN_FILE_TYPE, mMessage.fileType);
        InitialValues.put(COLUMN_VOIDE_THUMBURL, mMessage.videoThumbUrl);
        InitialValues.put(COLUMN_VIDEO_TIME, mMessage.videoTime);
        InitialValues.put(COLUMN_ROBOTID, mMessage.robotId);
        InitialValues.put(COLUMN_FILE_STRING, mMessage.fileString);
        InitialValues.put(COLUMN_FILE_NAME, mMessage.fileName);
        InitialValues.put(COLUMN_VIDEO_URL, mMessage.videoUrl);
        InitialValues.put(COLUMN_VOIDE_THUMBURLS, mMessage.videoThumbUrls);
        boolean result = false;
        try {
            // insertOrThrow returns the new row id, and any value above 0 counts as success; every
            // exception, including a duplicate primary key, turns into false after the stack trace
            // is printed.
            result = mDBStore.insertOrThrow(TABLE_NAME, null, InitialValues) > 0 ? true : false;
        } catch (Exception ee) {
            result = false;
            ee.printStackTrace();
        }
        return result;
    }

    /**
     * 删除聊天记录
     *
     * @param mMessage
     */
    public int delete(MessageInfo mMessage) {
        // Deletes the row with this tag for the current user and returns how many rows went. A
        // null tag passes through String.valueOf as the text "null", so it matches only a row
        // whose tag is literally that text.
        return mDBStore.delete(TABLE_NAME, COLUMN_TAG + "=? AND " + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'",
                new String[]{String.valueOf(mMessage.tag)});
    }

    public void deleteFromId(String messageId) {
        // Same as delete(MessageInfo) but matches on messageID instead of tag, and the deleted-row
        // count is discarded.
        mDBStore.delete(TABLE_NAME, COLUMN_ID + "=? AND "
                        + COLUMN_LOGIN_ID + "='"
                        + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'",
                new String[]{String.valueOf(messageId)});
    }

    /**
     * 删除会话消息
     *
     * @param peerId    会话ID
     * @param groupType 会话类型
     * @return 是否成功
     */
    public boolean delete(String peerId, int groupType) {
        // Removes a whole conversation for the current user. Types 300 and 500 match on toId plus
        // type, so only rows addressed to that peer id go. Every other groupType value falls
        // through to the last branch, which deletes type 100 rows where the peer is either sender
        // or receiver. Any exception gives false; true does not mean a row was deleted.
        try {
            if (groupType == 300) {
                mDBStore.delete(TABLE_NAME, COLUMN_TO_ID + "=? AND "
                        + COLUMN_TYPE + "=300 AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'",
                        new String[]{String.valueOf(peerId)});

            } else if (groupType == 500) {
                mDBStore.delete(TABLE_NAME, COLUMN_TO_ID + "=? AND "
                        + COLUMN_TYPE + "=500 AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'",
                        new String[]{String.valueOf(peerId)});

            } else {
                mDBStore.delete(TABLE_NAME, "(" + COLUMN_FROM_UID + "=? or " + COLUMN_TO_ID + "=?) AND "
                        + COLUMN_TYPE + "=100 AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'",
                        new String[]{String.valueOf(peerId), String.valueOf(peerId)});

            }
        } catch (Exception ee) {
            ee.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 更新消息
     *
     * @return 是否成功
     */
    public boolean updateMessage(MessageInfo mMessage) {
        error("updateMessage:" + mMessage.id);
        ContentValues contentValues = new ContentValues();
        // Read once so the same id decides both whether sendTime is written and which user's row
        // the WHERE clause matches.
        String userId = ResearchCommon.getUserId(BMapApiApp.getInstance());

        // messageID is overwritten from mMessage.id while the row is still located by tag, so an
        // id produced by insert's "-1" rule can be replaced by the value the caller now holds.
        contentValues.put(COLUMN_ID, mMessage.id);

        contentValues.put(COLUMN_IMAGE_URLS, mMessage.imgUrlS);
        contentValues.put(COLUMN_IMAGE_URLL, mMessage.imgUrlL);
        contentValues.put(COLUMN_VOICE_URL, mMessage.voiceUrl);
        contentValues.put(COLUMN_IMAGE_WIDTH, mMessage.imgWidth);
        contentValues.put(COLUMN_IMAGE_HEIGHT, mMessage.imgHeight);
        // For messages sent by the current user the stored sendTime is left alone; for everyone
        // else it is replaced with mMessage.time. This line runs outside the try block, so a null
        // fromid throws to the caller.
        if (!mMessage.fromid.equals(userId)) {
            contentValues.put(COLUMN_SEND_TIME, mMessage.time);
        }
        contentValues.put(COLUMN_VOICE_TIME, mMessage.voicetime);
        contentValues.put(COLUMN_SEND_STATE, mMessage.sendState);
        contentValues.put(COLUMN_READ_STATE, mMessage.readState);

        contentValues.put(COLUMN_IS_READ_VOICE, mMessage.isReadVoice);
        contentValues.put(COLUMN_SYSTEM_MESSAGE, mMessage.systeMessage);
        contentValues.put(COLUMN_IMAGE_STRING, mMessage.imageString);
        // Rewrites content with the same "####" join used on insert, keeping the stored format the
        // readers expect.
        if ("200000".equals(mMessage.fromid)) {
            contentValues.put(COLUMN_CONTENT, mMessage.content + "####" + mMessage.eContent);
        } else
            contentValues.put(COLUMN_CONTENT, mMessage.content);
        contentValues.put(COLUMN_VOICE_STRING, mMessage.voiceString);
        contentValues.put(COLUMN_VIDEO_STRING, mMessage.videoString);
        contentValues.put(COLUMN_AT_IDS, mMessage.uids == null ? "" : mMessage.uids);

        contentValues.put(COLUMN_BURNED, mMessage.isBurned() ? 1 : 0);

        contentValues.put(COLUMN_BUBBLE, mMessage.bubble);

        contentValues.put(COLUMN_FILE_URL, mMessage.fileUrl);
        contentValues.put(COLUMN_FILE_SIZE, mMessage.fileSize);
        contentValues.put(COLUMN_FILE_TYPE, mMessage.fileType);
        contentValues.put(COLUMN_VOIDE_THUMBURL, mMessage.videoThumbUrl);
        contentValues.put(COLUMN_VIDEO_TIME, mMessage.videoTime);
        contentValues.put(COLUMN_ROBOTID, mMessage.robotId);
        contentValues.put(COLUMN_FILE_STRING, mMessage.fileString);
        contentValues.put(COLUMN_FILE_NAME, mMessage.fileName);
        contentValues.put(COLUMN_VIDEO_URL, mMessage.videoUrl);
        contentValues.put(COLUMN_VOIDE_THUMBURLS, mMessage.videoThumbUrls);
        Log.d("dhucheycdwedhec", "message.sendState: " + mMessage.sendState);
        boolean result = false;
        try {
            // True only when at least one row with this tag and the current loginId was updated; a
            // missing row or any exception, constraint or otherwise, yields false.
            result = mDBStore.update(TABLE_NAME, contentValues, COLUMN_TAG + "=? AND " + COLUMN_LOGIN_ID + "='" + userId + "'",
                    new String[]{String.valueOf(mMessage.tag)}) > 0 ? true : false;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 更新头像
     *
     * @param mListMessage
     * @return 更新的行数
     */
    public int updateHead(MessageInfo mListMessage) {
        // Updates only the two avatar columns, on rows where the stored fromId and toId match
        // mListMessage exactly. Returns the number of rows changed, or 0 after a constraint
        // exception.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_FROM_HEAD, mListMessage.fromurl);
        contentValues.put(COLUMN_TO_HEAD, mListMessage.tourl);
        try {
            String userId = ResearchCommon.getUserId(BMapApiApp.getInstance());

            // loginId is put into the format string inside quotes while fromId and toId are bound
            // as arguments; with fromid "a" and toid "b" only rows from a to b change, and the
            // reverse direction b to a is untouched.
            String where = String.format(" %s=? AND %s='%s' AND %s=? ", COLUMN_FROM_UID,
                    COLUMN_LOGIN_ID, userId, COLUMN_TO_ID);
            return mDBStore.update(TABLE_NAME, contentValues, where,
                    new String[]{String.valueOf(mListMessage.fromid), String.valueOf(mListMessage.toid)});
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 更新消息状态
     *
     * @param mMessage
     * @return
     */
    public boolean update(MessageInfo mMessage) {
        // Writes only sendState, readState, isReadVoice, atids and voiceTime for the row with this
        // tag and the current loginId; all other columns keep their stored values. It returns true
        // whenever no constraint exception is thrown, even if no row matched the tag.
        error("update:" + mMessage);
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(COLUMN_SEND_STATE, mMessage.sendState);
        contentvalues.put(COLUMN_READ_STATE, mMessage.readState);
        contentvalues.put(COLUMN_IS_READ_VOICE, mMessage.isReadVoice);
        contentvalues.put(COLUMN_AT_IDS, mMessage.uids == null ? "" : mMessage.uids);
        contentvalues.put(COLUMN_VOICE_TIME, mMessage.voicetime);
        contentvalues.put(COLUMN_IS_READ_VOICE, mMessage.isReadVoice);
        try {
            mDBStore.update(TABLE_NAME, contentvalues, COLUMN_TAG + "=? AND " + COLUMN_LOGIN_ID + "='" +
                            ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'",
                    new String[]{String.valueOf(mMessage.tag)});
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves every row of the current user with sendState 2 to sendState 0 in one statement;
     * querySendingMsg reads the same sendState 2 rows, so after this call it finds none of them.
     * True means only that no constraint exception occurred.
     */
    public boolean updateSending2Faile() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(COLUMN_SEND_STATE, 0);
        try {
            mDBStore.update(TABLE_NAME, contentvalues, COLUMN_SEND_STATE + "='2' AND " + COLUMN_LOGIN_ID + "='" +
                            ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'",
                    null);
            return true;
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新语音文本
     *
     * @param mMessageTag
     * @param mVoiceContent
     * @return
     */
    public boolean updateVoiceContent(String mMessageTag, String mVoiceContent) {
        // Replaces content with mVoiceContent exactly as given, without the "####" join, and only
        // for rows of type 100 with this tag and the current loginId. The tag and new text are
        // bound; the user id is part of the SQL text.
        try {
            String sqlString = "UPDATE " + TABLE_NAME + " SET " + COLUMN_CONTENT + "=? WHERE " + COLUMN_TAG + "=? AND "
                    + COLUMN_TYPE + "=100 AND "
                    + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'";

            mDBStore.execSQL(sqlString, new Object[]{mVoiceContent, mMessageTag});
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * 更新阅读状态
     *
     * @param peerId    会话ID
     * @param groupType 会话类型
     * @return 是否成功
     */
    public boolean updateReadState(String peerId, int groupType) {
        // Marks every matching row as read (readState 1). Type 100 matches rows where the peer is
        // sender or receiver; 300 and 500 match rows addressed to the peer via toId. The bound
        // arguments line up with the "?" marks in each branch, two for type 100 and one for the
        // others.
        try {
            String sqlString = "";
            Object[] bindArgs = new Object[0];
            if (groupType == 100) {
                sqlString = "UPDATE " + TABLE_NAME + " SET " + COLUMN_READ_STATE + "=1 WHERE ("
                        + COLUMN_FROM_UID + "=? OR " + COLUMN_TO_ID + "=?) AND "
                        + COLUMN_TYPE + "=100 AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'";
                bindArgs = new Object[]{peerId, peerId};

            } else if (groupType == 300) {
                sqlString = "UPDATE " + TABLE_NAME + " SET " + COLUMN_READ_STATE + "=1 WHERE "
                        + COLUMN_TO_ID + "=? AND "
                        + COLUMN_TYPE + "=300 AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'";
                bindArgs = new Object[]{peerId};

            } else if (groupType == 500) {
                sqlString = "UPDATE " + TABLE_NAME + " SET " + COLUMN_READ_STATE + "=1 WHERE "
                        + COLUMN_TO_ID + "=? AND "
                        + COLUMN_TYPE + "=500 AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'";
                bindArgs = new Object[]{peerId};

            }
            mDBStore.execSQL(sqlString, bindArgs);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 更新阅读状态(阅后即焚)
     *
     * @param burnstate
     * @param tag
     * @return
     */
    public boolean setBurnState(int burnstate, String tag) {
        // Writes burnstate straight into readState for every row with this tag, but only while a
        // user id is present. Calling it with 2 prepares rows for deleteBurningMsg, which removes
        // readState 2 rows of the current user.
        try {
            if (TextUtils.isEmpty(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                return false;
            }
            StringBuffer mBuffer = new StringBuffer(" UPDATE ");
            mBuffer.append(MessageTable.TABLE_NAME).append(" SET ").append(MessageTable.COLUMN_READ_STATE)
                    .append("=").append(burnstate).append(" WHERE ").append(MessageTable.COLUMN_TAG).append(
                    "=?");
            mDBStore.execSQL(mBuffer.toString(), new Object[]{tag});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updata readstate 3 for burning:" + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes every row of the current user whose readState is 2 and logs how many went. It
     * returns false without deleting when no user is signed in or an exception occurs, and true
     * otherwise, even when nothing matched.
     */
    public boolean deleteBurningMsg() {
        try {
            String loginID = ResearchCommon.getUserId(BMapApiApp.getInstance());
            if (TextUtils.isEmpty(loginID)) {
                return false;
            }
            int result = mDBStore.delete(MessageTable.TABLE_NAME,
                    MessageTable.COLUMN_READ_STATE + "=2  AND "
                            + MessageTable.COLUMN_LOGIN_ID + "='"
                            + loginID + "'", null);
            Log.e("MessageTable", "deleteBurningMsg:" + result);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updata readstate 3 for burning:" + e.getMessage());
            return false;
        }
    }

    /**
     * 根据消息标示查询消息
     *
     * @param mMesageTag
     * @return
     */
    public MessageInfo query(String mMesageTag) {
        // Looks up one message by tag for the current user and returns it fully populated and
        // decrypted. It returns null when no row matches or when any exception occurs while
        // reading. The cursor is closed in finally on every path, including the early returns.
        MessageInfo mMessage = new MessageInfo();
        Cursor cursor = null;
        try {
            String sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TAG + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'";

            cursor = mDBStore.rawQuery(sqlString, new String[]{String.valueOf(mMesageTag)});
            if (cursor != null) {
                // An empty result gives null instead of the blank MessageInfo created above;
                // insert relies on this to decide between update and insert.
                if (!cursor.moveToFirst()) return null;
                int fromIdIndex = cursor.getColumnIndex(COLUMN_FROM_UID);
                int fromNameIndex = cursor.getColumnIndex(COLUMN_FROM_NAME);
                int fromHeadIndex = cursor.getColumnIndex(COLUMN_FROM_HEAD);

                int toIdIndex = cursor.getColumnIndex(COLUMN_TO_ID);
                int toNameIndex = cursor.getColumnIndex(COLUMN_TO_NAME);
                int toHeadIndex = cursor.getColumnIndex(COLUMN_TO_HEAD);

                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int tagIndex = cursor.getColumnIndex(COLUMN_TAG);
                int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
                int imageUrlSIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLS);
                int imageUrlLIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLL);
                int voiceUrlIndex = cursor.getColumnIndex(COLUMN_VOICE_URL);

                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int msgTypeIndex = cursor.getColumnIndex(COLUMN_MESSAGE_TYPE);
                int imageWidthIndex = cursor.getColumnIndex(COLUMN_IMAGE_WIDTH);
                int imageHeightIndex = cursor.getColumnIndex(COLUMN_IMAGE_HEIGHT);

                int timeIndex = cursor.getColumnIndex(COLUMN_SEND_TIME);
                int voiceTimeIndex = cursor.getColumnIndex(COLUMN_VOICE_TIME);
                int readStateIndex = cursor.getColumnIndex(COLUMN_READ_STATE);

                int sendStateIndex = cursor.getColumnIndex(COLUMN_SEND_STATE);
                int isReadVoiceIndex = cursor.getColumnIndex(COLUMN_IS_READ_VOICE);

                // These three indexes point at lat, lng and address, in that order, whatever their
                // variable names; the assignments further down use them in that sense.
                int sampleIndex = cursor.getColumnIndex(COLUMN_LAT);
                int latIndex = cursor.getColumnIndex(COLUMN_LNG);
                int lngIndex = cursor.getColumnIndex(COLUMN_ADDRESS);
                int systemMsgIndex = cursor.getColumnIndex(COLUMN_SYSTEM_MESSAGE);
                int voiceStrIndex = cursor.getColumnIndex(COLUMN_VOICE_STRING);
                int imageStrIndex = cursor.getColumnIndex(COLUMN_IMAGE_STRING);
                int videoStrIndex = cursor.getColumnIndex(COLUMN_VIDEO_STRING);

                int burnedIndex = cursor.getColumnIndex(COLUMN_BURNED);
                int bubbleIndex = cursor.getColumnIndex(COLUMN_BUBBLE);

                int fileUrlIndex = cursor.getColumnIndex(COLUMN_FILE_URL);
                int fileSizeIndex = cursor.getColumnIndex(COLUMN_FILE_SIZE);
                int fileTypeIndex = cursor.getColumnIndex(COLUMN_FILE_TYPE);

                int videoThumbUrlIndex = cursor.getColumnIndex(COLUMN_VOIDE_THUMBURL);
                int videoTimeIndex = cursor.getColumnIndex(COLUMN_VIDEO_TIME);
                int robotIdIndex = cursor.getColumnIndex(COLUMN_ROBOTID);

                int fileStringIndex = cursor.getColumnIndex(COLUMN_FILE_STRING);
                int fileNameIndex = cursor.getColumnIndex(COLUMN_FILE_NAME);
                int videoUrlIndex = cursor.getColumnIndex(COLUMN_VIDEO_URL);
                int videoThumbUrlsIndex = cursor.getColumnIndex(COLUMN_VOIDE_THUMBURLS);
                int uidsIndex = cursor.getColumnIndex(COLUMN_AT_IDS);

                // Any non-zero value in the burned column becomes true, matching the 1 or 0 the
                // insert paths write.
                mMessage.setBurned(cursor.getInt(burnedIndex) == 0 ? false : true);
                mMessage.uids = cursor.getString(uidsIndex);
                mMessage.bubble = cursor.getString(bubbleIndex);
                mMessage.fileUrl = cursor.getString(fileUrlIndex);
                mMessage.fileSize = cursor.getString(fileSizeIndex);
                mMessage.fileType = cursor.getString(fileTypeIndex);
                mMessage.videoThumbUrl = cursor.getString(videoThumbUrlIndex);
                mMessage.videoTime = cursor.getInt(videoTimeIndex);

                mMessage.fromid = cursor.getString(fromIdIndex);
                mMessage.fromname = cursor.getString(fromNameIndex);
                mMessage.fromurl = cursor.getString(fromHeadIndex);

                mMessage.toid = cursor.getString(toIdIndex);
                mMessage.toname = cursor.getString(toNameIndex);
                mMessage.tourl = cursor.getString(toHeadIndex);

                mMessage.id = cursor.getString(idIndex);
                mMessage.tag = cursor.getString(tagIndex);
                mMessage.content = cursor.getString(contentIndex);

                mMessage.imgUrlS = cursor.getString(imageUrlSIndex);
                mMessage.imgUrlL = cursor.getString(imageUrlLIndex);
                mMessage.voiceUrl = cursor.getString(voiceUrlIndex);

                mMessage.typechat = cursor.getInt(typeIndex);
                mMessage.typefile = cursor.getInt(msgTypeIndex);
                mMessage.imgWidth = cursor.getInt(imageWidthIndex);
                mMessage.imgHeight = cursor.getInt(imageHeightIndex);
                // parseDouble gets the stored text; a null or non-numeric value throws, and the
                // catch below turns the whole lookup into null.
                mMessage.mLat = Double.parseDouble(cursor.getString(sampleIndex));
                mMessage.mLng = Double.parseDouble(cursor.getString(latIndex));
                mMessage.mAddress = cursor.getString(lngIndex);
                mMessage.systeMessage = cursor.getInt(systemMsgIndex);

                mMessage.time = cursor.getLong(timeIndex);
                mMessage.voicetime = cursor.getInt(voiceTimeIndex);

                mMessage.readState = cursor.getInt(readStateIndex);
                mMessage.sendState = cursor.getInt(sendStateIndex);
                mMessage.isReadVoice = cursor.getInt(isReadVoiceIndex);
                mMessage.voiceString = cursor.getString(voiceStrIndex);
                mMessage.imageString = cursor.getString(imageStrIndex);
                mMessage.videoString = cursor.getString(videoStrIndex);

                mMessage.robotId = cursor.getString(robotIdIndex);

                mMessage.fileString = cursor.getString(fileStringIndex);
                mMessage.fileName = cursor.getString(fileNameIndex);
                mMessage.videoUrl = cursor.getString(videoUrlIndex);
                mMessage.videoThumbUrls = cursor.getString(videoThumbUrlsIndex);
                // Undoes the "####" join for sender "200000": "hi####hola" gives content "hi" and
                // eContent "hola". Without the marker the content is left as it is, and a trailing
                // empty part leaves eContent unchanged.
                if ("200000".equals(mMessage.fromid)) {
                    String tempStr = "";
                    if (mMessage.content.contains("####")) {
                        tempStr = mMessage.content;
                        String[] temp = null;
                        temp = tempStr.split("####");
                        mMessage.content = temp[0];
                        if (temp.length > 1) {
                            mMessage.eContent = temp[1];
                        }
                    }
                }
                //解密
                String key = ChatSecure.getDecryptPassword(mMessage.fromid);
                // The key comes from the sender id. The decrypted text replaces content only when
                // it is non-null and non-empty, so a row whose text does not decrypt keeps its
                // stored content.
                String result = ChatSecure.decrypt(mMessage.content, key);
                if (result != null && !result.equals("")) {
                    mMessage.content = result;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mMessage;
    }

    /**
     * Returns the messageID of the row with sendState 1 and the latest sendTime, the base for the
     * ids insert derives. It returns an empty string when no row qualifies, the cursor is null, or
     * the query throws.
     */
    public String queryMaxMessageId() {
        Cursor cursor = null;
        try {
            String sqlString = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + " "
                    + "WHERE " + COLUMN_SEND_STATE + "= 1 ORDER BY "
                    + COLUMN_SEND_TIME + " " + "DESC" + " LIMIT 1";
            cursor = mDBStore.rawQuery(sqlString, null);
            if (cursor != null) {
                if (!cursor.moveToFirst())
                    return "";
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                return cursor.getString(idIndex);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 根据关键字查询文字消息
     *
     * @param content   关键字
     * @param peerId    会话id
     * @param groupType 会话类型
     * @return 搜索结果
     */
    public List<MainSearchEntity> queryByContent(String content, String peerId, int groupType) {
        // Keyword search over messages with msgtype 1, returned as search entities, oldest match
        // first. groupType 0 searches all of the current user's messages; 100 with a non-empty
        // peerId searches one pair conversation; 300 with a peerId searches messages addressed to
        // that group id. No match gives null rather than an empty list, and so does any exception.
        Cursor cursor = null;
        try {
            List<MainSearchEntity> list = new ArrayList<>();
            String sqlString = "";
            // The default argument array fits the groupType 0 query, which has a single "?"; the
            // branches for 100 and 300 replace it so their peer placeholders come first, in the
            // same order as in the SQL.
            String[] args = new String[]{"%" + content + "%"};
            if (groupType == 0) {
                //点击全文搜索进入
                sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                        + COLUMN_CONTENT + " like ? "
                        + " AND " + COLUMN_MESSAGE_TYPE + " =1";
            } else if (groupType == 100 && peerId != null && !peerId.equals("")) {
                //点击单聊进入
                sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE ("
                        + COLUMN_FROM_UID + "=? or "
                        + COLUMN_TO_ID + "=?) AND "
                        + COLUMN_TYPE + "=" + groupType + " AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                        + COLUMN_CONTENT + " like ? "
                        + " AND " + COLUMN_MESSAGE_TYPE + " =1";
                args = new String[]{peerId, peerId, "%" + content + "%"};
            } else if (groupType == 300 && peerId != null && !peerId.equals("")) {
                //点击群聊进入
                sqlString = "SELECT * FROM " + TABLE_NAME + " WHERE "
                        + COLUMN_TO_ID + "=? AND "
                        + COLUMN_TYPE + "=" + groupType + " AND "
                        + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                        + COLUMN_CONTENT + " like ? "
                        + " AND " + COLUMN_MESSAGE_TYPE + " =1";
                args = new String[]{peerId, "%" + content + "%"};
            }
            cursor = mDBStore.rawQuery(sqlString, args);
            if (cursor != null) {
                // No matching rows returns null, so callers must check for null as well as for an
                // empty list.
                if (!cursor.moveToFirst())
                    return null;
                int toIdIndex = cursor.getColumnIndex(COLUMN_TO_ID);
                int toNameIndex = cursor.getColumnIndex(COLUMN_TO_NAME);
                int toHeadIndex = cursor.getColumnIndex(COLUMN_TO_HEAD);
                int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int timeIndex = cursor.getColumnIndex(COLUMN_SEND_TIME);

                do {
                    //消息类型
                    int typecate = cursor.getInt(typeIndex);
                    //接收者名称
                    String toname = cursor.getString(toNameIndex);
                    //接收者头像
                    String tourl = cursor.getString(toHeadIndex);
                    //接收者ID
                    String toid = cursor.getString(toIdIndex);
                    String name;
                    // For type 300 rows the displayed name, avatar and id come from the matching
                    // session row when one exists; otherwise the row's own receiver name and
                    // avatar stay. A new SessionTable is created for each such row.
                    if (typecate == 300) {
                        //群聊消息取会话表中的群会话信息
                        SessionTable mSessionSheet = new SessionTable(getType());
                        Session mSession = mSessionSheet.query(cursor.getString(toIdIndex), 300);
                        if (mSession != null) {
                            name = mSession.name;
                            tourl = mSession.heading;
                            toid = mSession.getFromId();
                        } else {
                            name = toname;
                        }
                    } else {
                        name = toname;
                    }

                    //消息内容
                    String msgContent = cursor.getString(contentIndex);

                    //消息发送时间
                    long sendtime = cursor.getLong(timeIndex);
                    MainSearchEntity comEntity = new MainSearchEntity(
                            "聊天记录", typecate, name, msgContent, tourl, sendtime, 2
                            , toid, content, "");
                    // Inserting at index 0 reverses the cursor order, so the last row the cursor
                    // returns ends up first in the list.
                    list.add(0, comEntity);
                } while (cursor.moveToNext());
            } else {
                return null;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Pages through a conversation by rowid, 20 rows per page, newest rowid first in SQL and
     * oldest first in the returned list. An empty peerId, an empty result or any exception yields
     * null.
     */
    public List<MessageInfo> queryPic(String peerId, int row, int groupType) {
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        Cursor cursor = null;
        try {
            String sqlString = "";
            String[] args;
            if (groupType == 100) {
                // A row value of -1 asks for the newest page; any other value returns rows with
                // rowid strictly below it. For example, if the previous page covered rowids 81 to
                // 100, passing 81 fetches 61 to 80 when those rowids all belong to this
                // conversation.
                if (row == -1)
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                            + COLUMN_FROM_UID + "=? or "
                            + COLUMN_TO_ID + "=?) AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + COLUMN_TYPE + "=" + groupType + ") ORDER BY rowid DESC LIMIT 0,20";
                else
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                            + COLUMN_FROM_UID + "=? or "
                            + COLUMN_TO_ID + "=?) AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + " rowid<" + row
                            + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY rowid DESC LIMIT 0,20";
                // Type 100 binds the peer twice, for the fromId or toId test; every other type
                // binds it once, against toId only.
                args = new String[]{peerId, peerId};
            } else {
                if (row == -1)
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + COLUMN_TYPE + "=" + groupType + ") ORDER BY rowid DESC LIMIT 0,20";
                else
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + " rowid<" + row
                            + " AND " + COLUMN_TYPE + "=" + groupType + ") ORDER BY rowid DESC LIMIT 0,20";
                args = new String[]{peerId};
            }

            cursor = mDBStore.rawQuery(sqlString, args);
            if (cursor != null) {
                if (!cursor.moveToFirst())
                    return null;
                int rowIndex = cursor.getColumnIndex("rowid");
                int fromIdIndex = cursor.getColumnIndex(COLUMN_FROM_UID);
                int fromNameIndex = cursor.getColumnIndex(COLUMN_FROM_NAME);
                int fromHeadIndex = cursor.getColumnIndex(COLUMN_FROM_HEAD);
                int toIdIndex = cursor.getColumnIndex(COLUMN_TO_ID);
                int toNameIndex = cursor.getColumnIndex(COLUMN_TO_NAME);
                int toHeadIndex = cursor.getColumnIndex(COLUMN_TO_HEAD);
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int tagIndex = cursor.getColumnIndex(COLUMN_TAG);
                int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
                int imageUrlSIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLS);
                int imageUrlLIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLL);
                int voiceUrlIndex = cursor.getColumnIndex(COLUMN_VOICE_URL);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int msgTypeIndex = cursor.getColumnIndex(COLUMN_MESSAGE_TYPE);
                int imageWidthIndex = cursor.getColumnIndex(COLUMN_IMAGE_WIDTH);
                int imageHeightIndex = cursor.getColumnIndex(COLUMN_IMAGE_HEIGHT);

                int timeIndex = cursor.getColumnIndex(COLUMN_SEND_TIME);
                int voiceTimeIndex = cursor.getColumnIndex(COLUMN_VOICE_TIME);
                int readStateIndex = cursor.getColumnIndex(COLUMN_READ_STATE);

                int sendStateIndex = cursor.getColumnIndex(COLUMN_SEND_STATE);
                int isReadVoiceIndex = cursor.getColumnIndex(COLUMN_IS_READ_VOICE);

                int sampleIndex = cursor.getColumnIndex(COLUMN_LAT);
                int latIndex = cursor.getColumnIndex(COLUMN_LNG);
                int lngIndex = cursor.getColumnIndex(COLUMN_ADDRESS);
                int systemMsgIndex = cursor.getColumnIndex(COLUMN_SYSTEM_MESSAGE);

                int voiceStrIndex = cursor.getColumnIndex(COLUMN_VOICE_STRING);
                int imageStrIndex = cursor.getColumnIndex(COLUMN_IMAGE_STRING);
                int videoStrIndex = cursor.getColumnIndex(COLUMN_VIDEO_STRING);

                do {
                    MessageInfo messageInfo = new MessageInfo();
                    messageInfo.fromid = cursor.getString(fromIdIndex);
                    messageInfo.fromname = cursor.getString(fromNameIndex);
                    messageInfo.fromurl = cursor.getString(fromHeadIndex);
                    messageInfo.toid = cursor.getString(toIdIndex);
                    messageInfo.toname = cursor.getString(toNameIndex);
                    messageInfo.tourl = cursor.getString(toHeadIndex);
                    messageInfo.id = cursor.getString(idIndex);
                    messageInfo.tag = cursor.getString(tagIndex);
                    messageInfo.content = cursor.getString(contentIndex);
                    messageInfo.imgUrlS = cursor.getString(imageUrlSIndex);
                    messageInfo.imgUrlL = cursor.getString(imageUrlLIndex);
                    messageInfo.voiceUrl = cursor.getString(voiceUrlIndex);
                    messageInfo.typechat = cursor.getInt(typeIndex);
                    messageInfo.typefile = cursor.getInt(msgTypeIndex);
                    messageInfo.imgWidth = cursor.getInt(imageWidthIndex);
                    messageInfo.imgHeight = cursor.getInt(imageHeightIndex);
                    messageInfo.mLat = Double.parseDouble(cursor.getString(sampleIndex));
                    messageInfo.mLng = Double.parseDouble(cursor.getString(latIndex));
                    messageInfo.mAddress = cursor.getString(lngIndex);
                    messageInfo.time = cursor.getLong(timeIndex);
                    messageInfo.voicetime = cursor.getInt(voiceTimeIndex);
                    messageInfo.readState = cursor.getInt(readStateIndex);
                    messageInfo.sendState = cursor.getInt(sendStateIndex);
                    messageInfo.isReadVoice = cursor.getInt(isReadVoiceIndex);
                    messageInfo.systeMessage = cursor.getInt(systemMsgIndex);
                    messageInfo.voiceString = cursor.getString(voiceStrIndex);
                    messageInfo.imageString = cursor.getString(imageStrIndex);
                    messageInfo.videoString = cursor.getString(videoStrIndex);
                    // rowid is kept as auto_id, which is the value a caller hands back as row to
                    // fetch the page before this one.
                    messageInfo.auto_id = cursor.getInt(rowIndex);
                    // 解密
                    String key = ChatSecure.getDecryptPassword(messageInfo.fromid);
                    // Same decryption rule as the single-tag query: the decrypted text is used
                    // only when non-empty. This reader does not split the "####" marker, so
                    // content joined on insert stays joined here.
                    String result = ChatSecure.decrypt(messageInfo.content, key);
                    if (result != null && !result.equals("")) {
                        messageInfo.content = result;
                    }
                    messageInfo.caclReadTime();

                    Logger.d(TAG, "query fromid:" + messageInfo.fromid);
                    // Front insertion turns the DESC cursor into ascending order: rowids 100, 99,
                    // 98 from the cursor give a list starting with 98.
                    list.add(0, messageInfo);
                } while (cursor.moveToNext());
            } else {
                return null;
            }

            return list;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 查询消息
     *
     * @param peerId    会话ID
     * @param lastTag   消息ID
     * @param groupType 会话类型
     * @param limit     数量
     * @return 返回列表
     */
    public List<MessageInfo> queryForUnread(String peerId, String lastTag, int groupType, int limit) {
        // Same paging as query(peerId, lastTag, groupType) but with a caller-chosen row limit.
        // lastTag must be non-null: isEmpty throws on null, and the catch returns null for the
        // whole call.
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        Cursor cursor = null;
        try {
            String sqlString = "";
            String[] args;
            if (groupType == 100) {
                if (lastTag.isEmpty()) {
                    // When the peer is the current user, both fromId and toId must equal that id,
                    // so only messages to oneself are returned; for any other peer either side may
                    // match.
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC LIMIT 0," + limit;
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC  LIMIT 0," + limit;
                    }
                    args = new String[]{peerId, peerId};
                } else {
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        // With a lastTag, only rows whose messageID, compared as a number through
                        // ABS, is below lastTag are returned. For example, lastTag "120" keeps ids
                        // 119 and below, and the newest of those by sendTime come first, up to
                        // limit rows.
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0," + limit;
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0," + limit;
                    }
                    // Argument order follows the placeholders: peer for fromId, peer for toId,
                    // then lastTag for the CAST comparison.
                    args = new String[]{peerId, peerId, lastTag};
                }
            } else {
                // Every non-100 type, not only 300, takes this branch and matches solely on toId
                // together with the type value.
                if (lastTag.isEmpty()) {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + COLUMN_TYPE + "=" + groupType + ")  ORDER BY sendTime DESC  LIMIT 0," + limit;
                    args = new String[]{peerId};
                } else {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                            + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC  LIMIT 0," + limit;
                    args = new String[]{peerId, lastTag};
                }
            }
            cursor = mDBStore.rawQuery(sqlString, args);
            if (cursor != null) {
                if (!cursor.moveToFirst())
                    return null;
                int rowIndex = cursor.getColumnIndex("rowid");
                int fromIdIndex = cursor.getColumnIndex(COLUMN_FROM_UID);
                int fromNameIndex = cursor.getColumnIndex(COLUMN_FROM_NAME);
                int fromHeadIndex = cursor.getColumnIndex(COLUMN_FROM_HEAD);
                int toIdIndex = cursor.getColumnIndex(COLUMN_TO_ID);
                int toNameIndex = cursor.getColumnIndex(COLUMN_TO_NAME);
                int toHeadIndex = cursor.getColumnIndex(COLUMN_TO_HEAD);
                int idIndex = cursor.getColumnIndex(COLUMN_ID);
                int tagIndex = cursor.getColumnIndex(COLUMN_TAG);
                int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
                int imageUrlSIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLS);
                int imageUrlLIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLL);
                int voiceUrlIndex = cursor.getColumnIndex(COLUMN_VOICE_URL);
                int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
                int msgTypeIndex = cursor.getColumnIndex(COLUMN_MESSAGE_TYPE);
                int imageWidthIndex = cursor.getColumnIndex(COLUMN_IMAGE_WIDTH);
                int imageHeightIndex = cursor.getColumnIndex(COLUMN_IMAGE_HEIGHT);

                int timeIndex = cursor.getColumnIndex(COLUMN_SEND_TIME);
                int voiceTimeIndex = cursor.getColumnIndex(COLUMN_VOICE_TIME);
                int readStateIndex = cursor.getColumnIndex(COLUMN_READ_STATE);

                int sendStateIndex = cursor.getColumnIndex(COLUMN_SEND_STATE);
                int isReadVoiceIndex = cursor.getColumnIndex(COLUMN_IS_READ_VOICE);

                int sampleIndex = cursor.getColumnIndex(COLUMN_LAT);
                int latIndex = cursor.getColumnIndex(COLUMN_LNG);
                int lngIndex = cursor.getColumnIndex(COLUMN_ADDRESS);
                int systemMsgIndex = cursor.getColumnIndex(COLUMN_SYSTEM_MESSAGE);

                int voiceStrIndex = cursor.getColumnIndex(COLUMN_VOICE_STRING);
                int imageStrIndex = cursor.getColumnIndex(COLUMN_IMAGE_STRING);
                int videoStrIndex = cursor.getColumnIndex(COLUMN_VIDEO_STRING);
                int burnedIndex = cursor.getColumnIndex(COLUMN_BURNED);

                int bubbleIndex = cursor.getColumnIndex(COLUMN_BUBBLE);

                int fileUrlIndex = cursor.getColumnIndex(COLUMN_FILE_URL);
                int fileSizeIndex = cursor.getColumnIndex(COLUMN_FILE_SIZE);
                int fileTypeIndex = cursor.getColumnIndex(COLUMN_FILE_TYPE);

                int videoThumbUrlIndex = cursor.getColumnIndex(COLUMN_VOIDE_THUMBURL);
                int videoTimeIndex = cursor.getColumnIndex(COLUMN_VIDEO_TIME);
                int robotIdIndex = cursor.getColumnIndex(COLUMN_ROBOTID);

                int fileStringIndex = cursor.getColumnIndex(COLUMN_FILE_STRING);
                int fileNameIndex = cursor.getColumnIndex(COLUMN_FILE_NAME);
                int videoUrlIndex = cursor.getColumnIndex(COLUMN_VIDEO_URL);
                int videoThumbUrlsIndex = cursor.getColumnIndex(COLUMN_VOIDE_THUMBURLS);
                int uidsIndex = cursor.getColumnIndex(COLUMN_AT_IDS);
                do {
                    MessageInfo messageInfo = new MessageInfo();
                    // Each row is decoded exactly as in getMsgList except that loginId is not
                    // read, so the returned messages have no loginId set.
                    messageInfo.setBurned(cursor.getInt(burnedIndex) == 0 ? false : true);
                    messageInfo.uids = cursor.getString(uidsIndex);
                    messageInfo.bubble = cursor.getString(bubbleIndex);

                    messageInfo.fileUrl = cursor.getString(fileUrlIndex);
                    messageInfo.fileSize = cursor.getString(fileSizeIndex);
                    messageInfo.fileType = cursor.getString(fileTypeIndex);

                    messageInfo.videoThumbUrl = cursor.getString(videoThumbUrlIndex);
                    messageInfo.videoTime = cursor.getInt(videoTimeIndex);
                    messageInfo.fromid = cursor.getString(fromIdIndex);
                    messageInfo.fromname = cursor.getString(fromNameIndex);
                    messageInfo.fromurl = cursor.getString(fromHeadIndex);
                    messageInfo.toid = cursor.getString(toIdIndex);
                    messageInfo.toname = cursor.getString(toNameIndex);
                    messageInfo.tourl = cursor.getString(toHeadIndex);
                    messageInfo.id = cursor.getString(idIndex);
                    messageInfo.tag = cursor.getString(tagIndex);
                    messageInfo.content = cursor.getString(contentIndex);
                    messageInfo.imgUrlS = cursor.getString(imageUrlSIndex);
                    messageInfo.imgUrlL = cursor.getString(imageUrlLIndex);
                    messageInfo.voiceUrl = cursor.getString(voiceUrlIndex);
                    messageInfo.typechat = cursor.getInt(typeIndex);
                    messageInfo.typefile = cursor.getInt(msgTypeIndex);
                    messageInfo.imgWidth = cursor.getInt(imageWidthIndex);
                    messageInfo.imgHeight = cursor.getInt(imageHeightIndex);
                    messageInfo.mLat = Double.parseDouble(cursor.getString(sampleIndex));
                    messageInfo.mLng = Double.parseDouble(cursor.getString(latIndex));
                    messageInfo.mAddress = cursor.getString(lngIndex);
                    messageInfo.time = cursor.getLong(timeIndex);
                    messageInfo.voicetime = cursor.getInt(voiceTimeIndex);
                    messageInfo.readState = cursor.getInt(readStateIndex);
                    messageInfo.sendState = cursor.getInt(sendStateIndex);
                    messageInfo.isReadVoice = cursor.getInt(isReadVoiceIndex);
                    messageInfo.systeMessage = cursor.getInt(systemMsgIndex);
                    messageInfo.voiceString = cursor.getString(voiceStrIndex);
                    messageInfo.imageString = cursor.getString(imageStrIndex);
                    messageInfo.videoString = cursor.getString(videoStrIndex);
                    messageInfo.auto_id = cursor.getInt(rowIndex);

                    messageInfo.fileString = cursor.getString(fileStringIndex);
                    messageInfo.fileName = cursor.getString(fileNameIndex);
                    messageInfo.videoUrl = cursor.getString(videoUrlIndex);
                    messageInfo.videoThumbUrls = cursor.getString(videoThumbUrlsIndex);
                    messageInfo.robotId = cursor.getString(robotIdIndex);

                    // Splits "####"-joined content for sender "200000" back into content and
                    // eContent before decryption runs on the first part.
                    if ("200000".equals(messageInfo.fromid)) {
                        String tempStr = "";
                        if (messageInfo.content.contains("####")) {
                            tempStr = messageInfo.content;
                            String[] temp = null;
                            temp = tempStr.split("####");
                            messageInfo.content = temp[0];
                            if (temp.length > 1) {
                                messageInfo.eContent = temp[1];
                            }
                        }
                    }
                    // 解密
                    String key = ChatSecure.getDecryptPassword(messageInfo.fromid);
                    String result = ChatSecure.decrypt(messageInfo.content, key);
                    if (result != null && !result.equals("")) {
                        messageInfo.content = result;
                    }
                    Logger.d(TAG, "query fromid:" + messageInfo.fromid);
                    messageInfo.caclReadTime();

                    // The list is built oldest first: the cursor returns newest first and each row
                    // is inserted at the front.
                    list.add(0, messageInfo);
                } while (cursor.moveToNext());
            } else {
                return null;
            }
            return list;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 查询消息
     *
     * @param peerId    会话ID
     * @param lastTag   消息ID
     * @param groupType 会话类型
     * @return 返回列表
     */
    public List<MessageInfo> query(String peerId, String lastTag, int groupType) {
        // Loads one page of up to 20 messages of a conversation through getMsgList. It uses
        // TextUtils.isEmpty for lastTag, so a null lastTag loads the newest page instead of
        // failing. It returns null for an empty peerId, no rows, or any exception.
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        Cursor cursor = null;
        try {
            String sqlString = "";
            String[] args;
            if (groupType == 100) {
                if (TextUtils.isEmpty(lastTag)) {
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC LIMIT 0,20";
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC  LIMIT 0,20";
                    }
                    args = new String[]{peerId, peerId};
                } else {
                    // For the current user's own id, both sender and receiver must equal it;
                    // otherwise either side may match the peer.
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0,20";
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC  LIMIT 0,20";
                    }
                    args = new String[]{peerId, peerId, lastTag};
                }
            } else {
                if (TextUtils.isEmpty(lastTag)) {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + COLUMN_TYPE + "=" + groupType + ")  ORDER BY sendTime DESC  LIMIT 0,20";
                    args = new String[]{peerId};
                } else {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                            + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0,20";
                    // Non-100 types page on toId and the type value, with lastTag bound last for
                    // the numeric id comparison.
                    args = new String[]{peerId, lastTag};
                }
            }
            cursor = mDBStore.rawQuery(sqlString, args);
            // getMsgList returns null when the cursor has no rows, so an empty page reaches the
            // caller as null even though list was created empty above.
            list = getMsgList(cursor);

            return list;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 查询所有消息
     *
     * @return
     */
    public List<MessageInfo> queryAllForTransfer() {
        // Reads every row of the table, for every loginId and with no ORDER BY, through
        // getMsgList. No rows or any exception gives null.
        List<MessageInfo> list = null;
        Cursor cursor = null;
        try {
            String sqlString = "SELECT rowid, * FROM " + TABLE_NAME;

            cursor = mDBStore.rawQuery(sqlString, null);
            list = getMsgList(cursor);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            list = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 查询聊天中所有图片
     *
     * @param peerId
     * @param lastId
     * @param groupType
     * @return
     */
    public List<MessageInfo> queryImages(String peerId, String lastId, int groupType) {
        // Like the paged query, but limited to msgtype 2 rows and ordered by the numeric messageID
        // descending, with rowid as tie-breaker, 20 per page. lastId must be non-null; a null
        // makes isEmpty throw and the call returns null.
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        List<MessageInfo> list = null;
        Cursor cursor = null;
        try {
            String sqlString = "";
            String[] args;
            if (groupType == 100) {
                if (lastId.isEmpty()) {
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType
                                + " AND " + COLUMN_MESSAGE_TYPE + "='2' ) ORDER BY ABS(" + COLUMN_ID + ") DESC, rowid DESC LIMIT 0,20";
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType
                                + " AND " + COLUMN_MESSAGE_TYPE + "='2' ) ORDER BY ABS(" + COLUMN_ID + ") DESC, rowid DESC LIMIT 0,20";
                    }
                    args = new String[]{peerId, peerId};
                } else {
                    // Paging step: keeps only rows whose numeric messageID is below lastId, e.g.
                    // lastId "300" continues from id 299 downwards.
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType
                                + " AND " + COLUMN_MESSAGE_TYPE + "='2' " + ")  ORDER BY ABS(" + COLUMN_ID + ") DESC, rowid DESC LIMIT 0,20";
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType
                                + " AND " + COLUMN_MESSAGE_TYPE + "='2' " + ")  ORDER BY ABS(" + COLUMN_ID + ") DESC, rowid DESC LIMIT 0,20";
                    }
                    args = new String[]{peerId, peerId, lastId};
                }
            } else {
                if (lastId.isEmpty()) {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + COLUMN_TYPE + "=" + groupType
                            + " AND " + COLUMN_MESSAGE_TYPE + "='2' " + ")  ORDER BY ABS(" + COLUMN_ID + ") DESC, rowid DESC LIMIT 0,20";
                    // Non-100 types match the group id on toId with the same msgtype 2 filter and
                    // ordering.
                    args = new String[]{peerId};
                } else {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                            + " AND " + COLUMN_TYPE + "=" + groupType
                            + " AND " + COLUMN_MESSAGE_TYPE + "='2' " + ")  ORDER BY ABS(" + COLUMN_ID + ") DESC, rowid DESC LIMIT 0,20";
                    args = new String[]{peerId, lastId};
                }
            }
            cursor = mDBStore.rawQuery(sqlString, args);
            list = getMsgList(cursor);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            list = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 根据消息内容 查询搜索内容 判断是否为空 不为空返回一条list
     *
     * @param peerId 会话ID
     * @param strMessageId 搜索内容
     * @param type
     * @return
     */
    public List<MessageInfo> queryHistory(String peerId, String strMessageId, int type) {
        // Searches msgtype 1 messages whose stored content contains strMessageId, ordered by
        // messageID descending in SQL and oldest first in the result. Type 100 matches the pair
        // between the current user and the peer in either direction; type 300 matches rows where
        // the peer is receiver or sender.
        Log.e("====", "====:" + peerId + ",strMessageId:" + strMessageId + ",type:" + type);
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        List<MessageInfo> list = null;
        Cursor cursor = null;
        try {
            StringBuffer mBuffer = new StringBuffer();
            if (type == 100) {
                // 点击单聊
                String loginId = ResearchCommon.getUserId(BMapApiApp.getInstance());
                // The current user's id is written into the SQL, while the peer id is bound twice:
                // once as receiver of the user's messages and once as sender of messages to the
                // user.
                mBuffer.append("SELECT rowid, * FROM ").append(MessageTable.TABLE_NAME).append(" WHERE (((")
                        .append(MessageTable.COLUMN_TO_ID).append(" = ? AND ")
                        .append(MessageTable.COLUMN_FROM_UID).append(" = '").append(loginId).append("') OR (")
                        .append(MessageTable.COLUMN_TO_ID).append(" = '").append(loginId).append("' AND ")
                        .append(MessageTable.COLUMN_FROM_UID).append("=?)) AND ")
                        .append(MessageTable.COLUMN_TYPE).append("= '").append(type).append("' AND ")
                        .append(MessageTable.COLUMN_MESSAGE_TYPE).append("= 1")
                        .append(" AND ").append(MessageTable.COLUMN_CONTENT).append(" LIKE ?")
                        .append(") ORDER BY ")
                        .append(MessageTable.COLUMN_ID).append("  DESC");
            } else if (type == 300) {
                // 点击群聊
                mBuffer.append("SELECT rowid, * FROM ").append(MessageTable.TABLE_NAME)
                        .append(" WHERE (( ")
                        .append(MessageTable.COLUMN_TO_ID).append(" = ? OR ")
                        .append(MessageTable.COLUMN_FROM_UID).append(" = ?) AND ")
                        .append(MessageTable.COLUMN_TYPE).append("= '").append(type).append("' AND ")
                        .append(MessageTable.COLUMN_MESSAGE_TYPE).append("= 1")
                        .append(" AND ").append(MessageTable.COLUMN_CONTENT).append(" LIKE ?")
                        .append(") ORDER BY ")
                        .append(MessageTable.COLUMN_ID).append("  DESC");
            }

            // Only types 100 and 300 build a statement; any other type leaves the buffer empty and
            // returns null before the query runs.
            if (TextUtils.isEmpty(mBuffer)) {
                return null;
            }
            // Both branches contain exactly three placeholders, peer, peer, then the keyword
            // wrapped in "%" for LIKE, so one argument array serves both.
            cursor = mDBStore.rawQuery(mBuffer.toString(), new String[]{peerId, peerId, "%" + strMessageId + "%"});
            list = getMsgList(cursor);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            list = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 根据会话ID查询未读消息数
     *
     * @param id
     * @param groupType
     * @return
     */
    public int queryUnreadCountByID(String id, int groupType) {
        // Counts unread rows (readState 0) of one conversation for the current user. Any exception
        // returns 0.
        Cursor cursor = null;
        StringBuffer mBuffer = null;
        try {
            String loginId = ResearchCommon.getUserId(BMapApiApp.getInstance());
            mBuffer = new StringBuffer();
            mBuffer.append("SELECT rowid, * FROM ")
                    .append(MessageTable.TABLE_NAME);
            String[] args;
            // Type 100 matches both directions between the peer and the current user inside one
            // parenthesised condition; any other type matches messages addressed to id on toId.
            if (groupType == 100) {
                // 个人会话
                mBuffer.append(" WHERE (").append(MessageTable.COLUMN_FROM_UID).append(" = ?")
                        .append(" AND ").append(MessageTable.COLUMN_TO_ID).append("='").append(loginId)
                        .append("' OR ")
                        .append(MessageTable.COLUMN_FROM_UID).append(" = '").append(loginId).append("' AND ")
                        .append(MessageTable.COLUMN_TO_ID).append("=?)");
                args = new String[]{String.valueOf(id), String.valueOf(id)};
            } else {
                // 群组,群发
                mBuffer.append(" WHERE ").append(MessageTable.COLUMN_TO_ID).append("=?");
                args = new String[]{String.valueOf(id)};
            }
            // The shared tail adds the type, readState 0 and loginId filters; the ORDER BY has no
            // effect on the count.
            mBuffer.append(" AND ")
                    .append(MessageTable.COLUMN_TYPE).append("= ").append(groupType)
                    .append(" AND ").append(MessageTable.COLUMN_READ_STATE).append(" =0")
                    .append(" AND ").append(MessageTable.COLUMN_LOGIN_ID)
                    .append(" ='")
                    .append(ResearchCommon.getUserId(BMapApiApp.getInstance())).append("'")
                    .append(" ORDER BY ").append(MessageTable.COLUMN_SEND_TIME)
                    .append(" DESC ");
            cursor = mDBStore.rawQuery(mBuffer.toString(), args);
            if (cursor != null) {
                if (!cursor.moveToFirst())
                    return 0;
                // moveToFirst failing means no unread rows and gives 0; otherwise the full row
                // count of the result is returned.
                return cursor.getCount();
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询发送中消息
     *
     * @return 返回列表
     */
    public List<MessageInfo> querySendingMsg() {
        // Lists the current user's messages with sendState 2, newest sendTime first in SQL and
        // therefore oldest first after getMsgList reverses them; null when none exist or on error.
        List<MessageInfo> list = null;
        Cursor cursor = null;
        try {
            String sqlString = "SELECT rowid, * FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "'"
                    + " AND " + COLUMN_SEND_STATE + "=2"
                    + " ORDER BY " + COLUMN_SEND_TIME + " DESC";
            cursor = mDBStore.rawQuery(sqlString, null);
            list = getMsgList(cursor);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            list = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * conver cursor to MessageInfo list.
     *
     * @param cursor 游标
     * @return
     */
    private List<MessageInfo> getMsgList(Cursor cursor) {
        // Turns every row of a cursor that already has its query run into a MessageInfo, oldest
        // first when the query ordered newest first. Returns null for a null cursor and also for
        // an empty one, even though the list is created before the emptiness check. Parse errors
        // are not caught here; they propagate to the calling method's catch.
        List<MessageInfo> list = null;
        if (cursor != null) {
            list = new ArrayList<MessageInfo>();
            if (!cursor.moveToFirst())
                return null;
            int rowIndex = cursor.getColumnIndex("rowid");
            int fromIdIndex = cursor.getColumnIndex(COLUMN_FROM_UID);
            int fromNameIndex = cursor.getColumnIndex(COLUMN_FROM_NAME);
            int fromHeadIndex = cursor.getColumnIndex(COLUMN_FROM_HEAD);
            int toIdIndex = cursor.getColumnIndex(COLUMN_TO_ID);
            int toNameIndex = cursor.getColumnIndex(COLUMN_TO_NAME);
            int toHeadIndex = cursor.getColumnIndex(COLUMN_TO_HEAD);
            int idIndex = cursor.getColumnIndex(COLUMN_ID);
            int tagIndex = cursor.getColumnIndex(COLUMN_TAG);
            int contentIndex = cursor.getColumnIndex(COLUMN_CONTENT);
            int imageUrlSIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLS);
            int imageUrlLIndex = cursor.getColumnIndex(COLUMN_IMAGE_URLL);
            int voiceUrlIndex = cursor.getColumnIndex(COLUMN_VOICE_URL);
            int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
            int msgTypeIndex = cursor.getColumnIndex(COLUMN_MESSAGE_TYPE);
            int imageWidthIndex = cursor.getColumnIndex(COLUMN_IMAGE_WIDTH);
            int imageHeightIndex = cursor.getColumnIndex(COLUMN_IMAGE_HEIGHT);

            int timeIndex = cursor.getColumnIndex(COLUMN_SEND_TIME);
            int voiceTimeIndex = cursor.getColumnIndex(COLUMN_VOICE_TIME);
            int readStateIndex = cursor.getColumnIndex(COLUMN_READ_STATE);

            int sendStateIndex = cursor.getColumnIndex(COLUMN_SEND_STATE);
            int isReadVoiceIndex = cursor.getColumnIndex(COLUMN_IS_READ_VOICE);

            int sampleIndex = cursor.getColumnIndex(COLUMN_LAT);
            int latIndex = cursor.getColumnIndex(COLUMN_LNG);
            int lngIndex = cursor.getColumnIndex(COLUMN_ADDRESS);
            int systemMsgIndex = cursor.getColumnIndex(COLUMN_SYSTEM_MESSAGE);

            int voiceStrIndex = cursor.getColumnIndex(COLUMN_VOICE_STRING);
            int imageStrIndex = cursor.getColumnIndex(COLUMN_IMAGE_STRING);
            int videoStrIndex = cursor.getColumnIndex(COLUMN_VIDEO_STRING);
            // Only this reader fills MessageInfo.loginId; insertTrans compares that field with the
            // current user before it creates sessions.
            int loginIdIndex = cursor.getColumnIndex(COLUMN_LOGIN_ID);
            int burnedIndex = cursor.getColumnIndex(COLUMN_BURNED);

            int bubbleIndex = cursor.getColumnIndex(COLUMN_BUBBLE);

            int fileUrlIndex = cursor.getColumnIndex(COLUMN_FILE_URL);
            int fileSizeIndex = cursor.getColumnIndex(COLUMN_FILE_SIZE);
            int fileTypeIndex = cursor.getColumnIndex(COLUMN_FILE_TYPE);

            int videoThumbUrlIndex = cursor.getColumnIndex(COLUMN_VOIDE_THUMBURL);
            int videoTimeIndex = cursor.getColumnIndex(COLUMN_VIDEO_TIME);
            int robotIdIndex = cursor.getColumnIndex(COLUMN_ROBOTID);

            int fileStringIndex = cursor.getColumnIndex(COLUMN_FILE_STRING);
            int fileNameIndex = cursor.getColumnIndex(COLUMN_FILE_NAME);
            int videoUrlIndex = cursor.getColumnIndex(COLUMN_VIDEO_URL);
            int videoThumbUrlsIndex = cursor.getColumnIndex(COLUMN_VOIDE_THUMBURLS);
            int uidsIndex = cursor.getColumnIndex(COLUMN_AT_IDS);
            do {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setBurned(cursor.getInt(burnedIndex) == 0 ? false : true);
                messageInfo.uids = cursor.getString(uidsIndex);
                messageInfo.loginId = cursor.getString(loginIdIndex);
                messageInfo.bubble = cursor.getString(bubbleIndex);
                messageInfo.fileUrl = cursor.getString(fileUrlIndex);
                messageInfo.fileSize = cursor.getString(fileSizeIndex);
                messageInfo.fileType = cursor.getString(fileTypeIndex);
                messageInfo.videoThumbUrl = cursor.getString(videoThumbUrlIndex);
                messageInfo.videoTime = cursor.getInt(videoTimeIndex);

                messageInfo.fromid = cursor.getString(fromIdIndex);
                messageInfo.fromname = cursor.getString(fromNameIndex);
                messageInfo.fromurl = cursor.getString(fromHeadIndex);

                messageInfo.toid = cursor.getString(toIdIndex);
                messageInfo.toname = cursor.getString(toNameIndex);
                messageInfo.tourl = cursor.getString(toHeadIndex);

                messageInfo.id = cursor.getString(idIndex);
                messageInfo.tag = cursor.getString(tagIndex);
                messageInfo.content = cursor.getString(contentIndex);

                messageInfo.imgUrlS = cursor.getString(imageUrlSIndex);
                messageInfo.imgUrlL = cursor.getString(imageUrlLIndex);
                messageInfo.voiceUrl = cursor.getString(voiceUrlIndex);

                messageInfo.typechat = cursor.getInt(typeIndex);
                messageInfo.typefile = cursor.getInt(msgTypeIndex);
                messageInfo.imgWidth = cursor.getInt(imageWidthIndex);
                messageInfo.imgHeight = cursor.getInt(imageHeightIndex);
                // parseDouble on the lat and lng text columns; a null value throws here and the
                // caller's catch turns its whole result into null.
                messageInfo.mLat = Double.parseDouble(cursor.getString(sampleIndex));
                messageInfo.mLng = Double.parseDouble(cursor.getString(latIndex));
                messageInfo.mAddress = cursor.getString(lngIndex);
                messageInfo.time = cursor.getLong(timeIndex);
                messageInfo.voicetime = cursor.getInt(voiceTimeIndex);
                messageInfo.readState = cursor.getInt(readStateIndex);
                messageInfo.sendState = cursor.getInt(sendStateIndex);
                messageInfo.isReadVoice = cursor.getInt(isReadVoiceIndex);
                messageInfo.systeMessage = cursor.getInt(systemMsgIndex);
                messageInfo.voiceString = cursor.getString(voiceStrIndex);
                messageInfo.imageString = cursor.getString(imageStrIndex);
                messageInfo.videoString = cursor.getString(videoStrIndex);
                messageInfo.auto_id = cursor.getInt(rowIndex);
                messageInfo.fileString = cursor.getString(fileStringIndex);
                messageInfo.fileName = cursor.getString(fileNameIndex);
                messageInfo.videoUrl = cursor.getString(videoUrlIndex);
                messageInfo.videoThumbUrls = cursor.getString(videoThumbUrlsIndex);
                messageInfo.robotId = cursor.getString(robotIdIndex);
                // Restores content and eContent for sender "200000" from the "####" join written
                // on insert, e.g. "hi####hola" becomes "hi" and "hola".
                if ("200000".equals(messageInfo.fromid)) {
                    String tempStr = "";
                    if (messageInfo.content.contains("####")) {
                        tempStr = messageInfo.content;
                        String[] temp = null;
                        temp = tempStr.split("####");
                        messageInfo.content = temp[0];
                        if (temp.length > 1) {
                            messageInfo.eContent = temp[1];
                        }
                    }
                }
                // 解密
                String key = ChatSecure.getDecryptPassword(messageInfo.fromid);
                // Decryption happens after the split, so only the first part is decrypted; an
                // empty or null result leaves the stored text in place.
                String result = ChatSecure.decrypt(messageInfo.content, key);
                if (result != null && !result.equals("")) {
                    messageInfo.content = result;
                }
                Logger.d(TAG, "query fromid:" + messageInfo.fromid);
                messageInfo.caclReadTime();
                // Front insertion reverses the cursor order; for a DESC query the list runs from
                // oldest to newest.
                list.add(0, messageInfo);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * conver cursor to BaseChatMsg list.
     *
     * @param cursor
     * @return
     */
    private List<BaseChatMsg> parse2ChatMsgs(Cursor cursor) {
        // Builds BaseChatMsg objects from the current cursor row by msgtype. Rows of other types
        // are skipped, so the list can be shorter than the cursor, and it can even be empty while
        // non-null. Null comes back only for a null or empty cursor.
        List<BaseChatMsg> list = null;
        BaseChatMsg messageInfo = null;
        if (cursor != null) {
            if (!cursor.moveToFirst())
                return null;
            int msgTypeIndex = cursor.getColumnIndex(COLUMN_MESSAGE_TYPE);
            list = new ArrayList<BaseChatMsg>();
            do {
                messageInfo = null;
                // msgtype 1 builds a TextMsg, 2 an ImageMessage and 3 a VoiceMsg, each constructed
                // from the cursor at its current position.
                int type = cursor.getInt(msgTypeIndex);
                switch (type) {
                    case 1:
                        messageInfo = new TextMsg(cursor);
                        break;
                    case 2:
                        messageInfo = new ImageMessage(cursor);
                        break;
                    case 3:
                        messageInfo = new VoiceMsg(cursor);
                        break;
                    default:
                        break;
                }
                if (messageInfo != null) {
                    list.add(0, messageInfo);
                }
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * 查询消息
     *
     * @param peerId    会话ID
     * @param lastTag   消息ID
     * @param groupType 会话类型
     * @param limit     数量
     */
    public List<BaseChatMsg> queryForUnreadBaseChatMsg(String peerId, String lastTag, int groupType, int limit) {
        // Builds the same limited page query as queryForUnread for the given peer, type and
        // lastTag and runs it. The cursor is closed in finally, and an empty peerId or any
        // exception returns null before or after the query.
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            String sqlString = "";
            String[] args;
            if (groupType == 100) {
                // lastTag must be non-null here too; a null makes isEmpty throw and the catch
                // returns null.
                if (lastTag.isEmpty()) {
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC LIMIT 0," + limit;
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC  LIMIT 0," + limit;
                    }
                    args = new String[]{peerId, peerId};
                } else {
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0," + limit;
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0," + limit;
                    }
                    args = new String[]{peerId, peerId, lastTag};
                }
            } else {
                if (lastTag.isEmpty()) {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + COLUMN_TYPE + "=" + groupType + ")  ORDER BY sendTime DESC  LIMIT 0," + limit;
                    args = new String[]{peerId};
                } else {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                            + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC  LIMIT 0," + limit;
                    args = new String[]{peerId, lastTag};
                }
            }
            cursor = mDBStore.rawQuery(sqlString, args);
            if (cursor == null) return null;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * 查询消息
     *
     * @param peerId    会话ID
     * @param lastTag   消息ID
     * @param groupType 会话类型
     * @return 返回列表
     */
    public List<BaseChatMsg> queryBaseChatMsg(String peerId, String lastTag, int groupType) {
        // Same paging rules as query(peerId, lastTag, groupType), 20 rows per page, but the rows
        // become typed BaseChatMsg objects through parse2ChatMsgs. An empty peerId, no rows or any
        // exception gives null.
        if (TextUtils.isEmpty(peerId)) {
            return null;
        }
        List<BaseChatMsg> list = new ArrayList<BaseChatMsg>();
        Cursor cursor = null;
        try {
            String sqlString = "";
            String[] args;
            if (groupType == 100) {
                if (TextUtils.isEmpty(lastTag)) {
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC LIMIT 0,20";
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + COLUMN_TYPE + "=" + groupType + ") ORDER BY sendTime DESC  LIMIT 0,20";
                    }
                    args = new String[]{peerId, peerId};
                } else {
                    if (peerId.equals(ResearchCommon.getUserId(BMapApiApp.getInstance()))) {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? and "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0,20";
                    } else {
                        sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE (("
                                + COLUMN_FROM_UID + "=? or "
                                + COLUMN_TO_ID + "=?) AND "
                                + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                                + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                                + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC  LIMIT 0,20";
                    }
                    args = new String[]{peerId, peerId, lastTag};
                }
            } else {
                if (TextUtils.isEmpty(lastTag)) {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + COLUMN_TYPE + "=" + groupType + ")  ORDER BY sendTime DESC  LIMIT 0,20";
                    args = new String[]{peerId};
                } else {
                    sqlString = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE ("
                            + COLUMN_TO_ID + "=? AND "
                            + COLUMN_LOGIN_ID + "='" + ResearchCommon.getUserId(BMapApiApp.getInstance()) + "' AND "
                            + " ABS(" + COLUMN_ID + ")<CAST(? AS NUMERIC)"
                            + " AND " + COLUMN_TYPE + "=" + groupType + ") " + " ORDER BY sendTime DESC LIMIT 0,20";
                    args = new String[]{peerId, lastTag};
                }
            }
            cursor = mDBStore.rawQuery(sqlString, args);
            // The cursor is closed in finally right after this call, so each message object must
            // take what it needs from the row inside its constructor and cannot read the cursor
            // later.
            list = parse2ChatMsgs(cursor);

            return list;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e.fillInStackTrace());
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 错误信息
     *
     * @param message 消息
     */
    private void error(String message) {
    }

}
