/*
 * Abstract chat message holding ids, sender and receiver, content, timing, and read and send
 * states. It is built in one of three ways: as a new outgoing message, from a stored database row,
 * or from an incoming JSON object. The row and JSON paths set the direction flag isRecv by
 * comparing the sender's uid with the current user id from ResearchCommon. initContentValues
 * writes the same column names the cursor constructor reads back. msgType doubles as the adapter's
 * item view type, and subclasses bind their views in convertItem and build the outgoing payload in
 * getSendData.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.raldelin.io.adapter.chat.ChatMsgAdapter;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/*****
 * 知识社交-聊天信息的实体类
 */
public abstract class BaseChatMsg implements MultiItemEntity, Serializable {
    private String id;//本条消息的ID
    private String tag = "";

    /**
     * Defaults to true. In this class only the cursor and JSON constructors and getWithId set it
     * to false, when the sender is the current user.
     */
    private boolean isRecv = true;//是否是接收到的消息，true为是接收到的，false为发送的
    /**
     * Filled from the JSON "burning" key or the "level" column; level 2 gives getReadTime a
     * minimum of 30.
     */
    private int level;
    private int chatType = 100;//会话类型
    private int msgType;//消息类型
    private long time;//消息创建的时间
    private String content;//消息实体
    private String extras;//额外字段
    private int readTime;

    private ChatUserBean fromUser;//发送方对象
    private ChatUserBean toUser;//接收方对象

    private int sendState;//消息发送的状态
    private int readState = STATE_UNREAD;//本条消息是否已读
    private String bubble = "";//气泡

    private String ispc = "";
    /*以下是构造方法*/
    public BaseChatMsg(int chatType, ChatUserBean from, ChatUserBean to) {
        // A new outgoing message gets a random UUID tag, send state STATE_SENDOTHER, unread state,
        // and a time and id both taken from the clock. The two currentTimeMillis calls are
        // separate, so id can be one millisecond later than time. isRecv keeps its default true
        // here until getWithId or a caller sets it.
        setFromUser(from);
        setToUser(to);
        setChatType(chatType);
        setTag(UUID.randomUUID().toString());
        setSendState(STATE_SENDOTHER);
        setReadState(STATE_UNREAD);
        setTime(System.currentTimeMillis());
        setId(System.currentTimeMillis() + "");
    }

    public BaseChatMsg(Cursor cursor) {
        // Every column named here must exist in the cursor, because getColumnIndex returns -1 for
        // an unknown column and the getters then throw. The names match those put by
        // initContentValues and ChatUserBean.initContentValues.
        setTag(cursor.getString(cursor.getColumnIndex("messageTag")));
        setChatType(cursor.getInt(cursor.getColumnIndex("type")));
        setMsgType(cursor.getInt(cursor.getColumnIndex("msgtype")));
        setId(cursor.getString(cursor.getColumnIndex("messageID")));
        setTime(cursor.getLong(cursor.getColumnIndex("sendTime")));
        setBubble(cursor.getString(cursor.getColumnIndex("bubble")));
        setSendState(cursor.getInt(cursor.getColumnIndex("sendState")));
        Log.d("cccdswqdewdwed", "cursor: "+cursor.getInt(cursor.getColumnIndex("readState")));
        setReadState(cursor.getInt(cursor.getColumnIndex("readState")));
        setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        setExtras(cursor.getString(cursor.getColumnIndex("extras")));
        setContent(cursor.getString(cursor.getColumnIndex("content")));
        setToUser(new ChatUserBean(cursor, false));
        setFromUser(new ChatUserBean(cursor, true));
        // Only a sender uid equal to the current user marks the row as sent; a null sender or uid
        // leaves isRecv at its default true.
        if(getFromUser()!=null&&getFromUser().getUid()!=null&&ResearchCommon.getUserId(BMapApiApp.getInstance()).equals(getFromUser().getUid())){
            setRecv(false);
        }
    }

    public BaseChatMsg(JsonObject obj) {
        try {
            // Each key is optional, and a missing one leaves the field's default. Any exception,
            // such as a key whose value has the wrong type, stops parsing at that key; fields set
            // before it are kept, and the exception is only printed.
            if (obj.has("typefile")) {
                setMsgType(obj.get("typefile").getAsInt());
            }
            if (obj.has("id")) {
                id = obj.get("id").getAsString();
            }
            if (obj.has("tag")) {
                tag = obj.get("tag").getAsString();
            }
            if (obj.has("typechat")) {
                setChatType(obj.get("typechat").getAsInt());
            }
            if (obj.has("content")) {
                content = obj.get("content").getAsString();
            }
            if (obj.has("from")) {
                fromUser = new ChatUserBean(obj.get("from").getAsJsonObject());
            }
            if (obj.has("time")) {
                time = obj.get("time").getAsLong();
            }
            if (obj.has("to")) {
                toUser = new ChatUserBean(obj.get("to").getAsJsonObject());
            }
            if (obj.has("bubble")) {
                String bubbStr = obj.get("bubble").getAsString();
                if (bubbStr != null && !bubbStr.equals("")) {
                    bubble = bubbStr;
                }
            }
            if (obj.has("burning")) {
                int burnStatus = obj.get("burning").getAsInt();
                setLevel(burnStatus);
            }
            Log.d("vdfvfdwefrefrd", "readState: "+readState);
            // A message sent by the current user counts as already read (1, STATE_READED) and as
            // not received. Any other sender, or no "from" key, makes it received with readState
            // left at 0; sendState also stays 0 on this path.
            if(fromUser!=null&&ResearchCommon.getUserId(BMapApiApp.getContext()).equals(fromUser.getUid())){

                readState=1;
                Log.d("vdfvfdwefrefrd", "readState222: "+readState);
                setRecv(false);
            }else{
                setRecv(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*以下是get和set方法*/
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getMsgType() {
        return msgType;
    }

    public BaseChatMsg setMsgType(int msgType) {
        this.msgType = msgType;
        return this;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ChatUserBean getFromUser() {
        return fromUser;
    }

    public void setFromUser(ChatUserBean fromUser) {
        this.fromUser = fromUser;
    }

    public ChatUserBean getToUser() {
        return toUser;
    }

    public void setToUser(ChatUserBean toUser) {
        this.toUser = toUser;
    }

    public boolean isRecv() {
        return isRecv;
    }

    public void setRecv(boolean recv) {
        isRecv = recv;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public String getBubble() {
        return bubble;
    }

    public void setBubble(String bubble) {
        this.bubble = bubble;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getReadTime() {
        // 等级为2的消息至少阅读30秒
        if (level == 2 && readTime < 30) {
            // The clamp is stored back into readTime, so it stays in place afterwards. For
            // example, level 2 with readTime 10 returns 30, level 2 with 45 returns 45, and level
            // 1 with 10 returns 10.
            readTime = 30;
        }
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    /**
     * Read and send states reuse the same numbers in separate fields, so 2 means
     * STATE_READED_NOTPLAY in readState but STATE_SENDING in sendState, and 0 and 1 overlap the
     * same way; compare a field only with its own group.
     */
    public static final int STATE_UNREAD = 0;// 未读
    public static final int STATE_READED = 1;// 已读
    public static final int STATE_READED_NOTPLAY = 2;// 未读，但是已播放
    public static final int STATE_SENDING = 2;// 发送中
    public static final int STATE_SEND_SUCCEEDED = 1;// 发送成功
    public static final int STATE_SENDFAILED = 0;// 发送失败
    public static final int STATE_DOWNLOADING = 4; // 下载中
    public static final int STATE_SENDOTHER = 12220;//发往他处
    public static final int STATE_RESENDCMMD = 12222;//重发

    public String getContent() {
        // Never returns null and always trims: stored "  hi " comes back as "hi", while toString
        // shows the raw field.
        if (content == null) return "";
        return content.trim();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWithId() {
        //得到对方的ID，是个坑，不熟悉的话，别改
        String tmpId = ResearchCommon.getUserId(BMapApiApp.getInstance());
        // Besides returning the peer's uid, the single-chat branch rewrites isRecv from a
        // case-insensitive uid match: with current user "A", a sender "a" counts as sent. Both
        // users and their uids must be set. Any other chat type returns the receiver's uid and
        // leaves isRecv alone.
        if (chatType == 100) {
            //单聊的时候，一是发的消息，一是收到消息，这里需要区分下
            if (getFromUser().getUid().equalsIgnoreCase(tmpId)) {
                setRecv(false);
                return getToUser().getUid();
            } else {
                setRecv(true);
                return getFromUser().getUid();
            }
        } else {
            return getToUser().getUid();
        }
    }

    @Override
    public int getItemType() {
        //消息类型直接作为布局类型
        return msgType;
    }

    //绑定当前消息的view
    public abstract void convertItem(ChatMsgAdapter adapter, Context mContext, BaseViewHolder helper, BaseChatMsg item1);

    /******
     * 如果当条消息有不用的背景色，则需要重载该方法
     * @return
     */
    public int getBubbleBgViewId() {
        return 0;
    }

    /******
     * 如果当条消息的字体有不用的颜色，则需要重载该方法
     * @return
     */
    public int getBubbleTextViewId() {
        return 0;
    }

    /*****
     * 得到当前消息发送的数据
     *
     * @return
     */
    public abstract Map<String, Object> getSendData();

    /*****
     * 解析消息内容，子类可重载
     */
    public void parseJsonData(String data) {
    }

    public ContentValues initContentValues(ContentValues values) {
        // Reuses the given map, or creates one when it is null. sessionId is the sender for
        // received messages and the receiver for sent ones, so in a one-to-one chat both
        // directions share the peer's id: for user A, A sending to B and B sending to A both store
        // B. fromUser and toUser must be non-null.
        if (values == null) {
            values = new ContentValues();
        }
        values.put("messageTag", getTag());
        values.put("type", getChatType());
        values.put("msgtype", getMsgType());
        values.put("messageID", getId());
        values.put("sendState", getSendState());
        values.put("readState", getReadState());
        Log.d("vcdfvewefcrvdfvdf", "put: "+getReadState());
        values.put("sendTime", getTime());
        values.put("bubble", getBubble());
        values.put("sessionId", isRecv() ? getFromUser().getUid() : getToUser().getUid());
        values.put("extras", getExtras());
        values.put("level", getLevel());
        values.put("loginId", ResearchCommon.getUserId(BMapApiApp.getInstance()));
        // 本地处理数据
        getFromUser().initContentValues(values, true);
        getToUser().initContentValues(values, false);
        return values;
    }

    public void error(String message) {
        // Tags the log with the concrete subclass name; a null message is logged as "null".
        Log.e(getClass().getSimpleName(), "" + message);
    }

    @Override
    public String toString() {
        return "BaseChatMsg{" +
                "id='" + id + '\'' +
                ", tag='" + tag + '\'' +
                ", isRecv=" + isRecv +
                ", level=" + level +
                ", chatType=" + chatType +
                ", msgType=" + msgType +
                ", time=" + time +
                ", content='" + content + '\'' +
                ", extras='" + extras + '\'' +
                ", readTime=" + readTime +
                ", fromUser=" + fromUser +
                ", toUser=" + toUser +
                ", sendState=" + sendState +
                ", readState=" + readState +
                ", bubble='" + bubble + '\'' +
                ", ispc='" + ispc + '\'' +
                '}';
    }
}
