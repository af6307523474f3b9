/*
 * One entry of the conversation list: session id, type, display name and avatar, draft, pin and
 * do-not-disturb flags, unread count and the latest message. It is filled either from a Login
 * profile or from a chat message. initContentValues writes part of it to a database row keyed by
 * session id and the current user's id.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.text.TextUtils;

import app.raldelin.io.entity.Login;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

/******
 * 知识社交-聊天信息-页面层级-实体类
 */
public class ChatSession {
    private String sessionId;//会话ID
    private int top;//0-不置顶，1-置顶
    private int type = 0;//会话类型
    private String name = "";//会话昵称
    private String heading = "";//聊天列表显示的图片
    private String draft = "";//会话草稿
    /**
     * Defaults to 1 and is copied from Login.isGetMsg in initByLogin.
     */
    private int isgetmsg = 1;//消息免打扰设置
    private int unreadCount = 0;//未读总数
    private long lastMessageTime = 0;//存储时间
    private BaseChatMsg baseChatMsg;//最后一条消息

    public ChatSession() {
    }

    public int getType() {
        return type;
    }

    public ChatSession setType(int type) {
        this.type = type;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BaseChatMsg getBaseChatMsg() {
        return baseChatMsg;
    }

    public ChatSession setBaseChatMsg(BaseChatMsg baseChatMsg) {
        // Also copies the message time into lastMessageTime, so the argument must not be null.
        this.baseChatMsg = baseChatMsg;
        setLastMessageTime(baseChatMsg.getTime());
        return this;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getIsgetmsg() {
        return isgetmsg;
    }

    public void setIsgetmsg(int isgetmsg) {
        this.isgetmsg = isgetmsg;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    //用login的信息来转换成 ChatSession
    public void initByLogin(Login login) {
        // 非数据为空值时进行数据传递
        if(null != login && !TextUtils.isEmpty(login.uid)){
            // Reached only when login is non-null with a non-empty uid. The session then becomes
            // type 100 keyed by that uid, and a non-empty remark is preferred over the nickname as
            // the name.
            setType(100);
            setSessionId(login.uid);
            setHeading(login.headsmall);
            setIsgetmsg(login.isGetMsg);
            setName(TextUtils.isEmpty(login.remark) ? login.nickname : login.remark);
        }
    }

    //用ChatMsg的信息来转换成 ChatSession
    public void initByChatMsg(BaseChatMsg chatMsg) {
        // 非数据为空值时进行数据传递
        if(null != chatMsg){
            // The session is keyed and named by the message's sender, which must be non-null.
            // lastMessageTime is set here and then again, to the same value, by setBaseChatMsg.
            setType(chatMsg.getChatType());
            setSessionId(chatMsg.getFromUser().getUid());
            setHeading(chatMsg.getFromUser().getHeadImgUrl());
            setName(chatMsg.getFromUser().getNickName());
            setLastMessageTime(chatMsg.getTime());
            setBaseChatMsg(chatMsg);
        }
    }

    public void initContentValues(ContentValues mContentValues) {
        // A null map is ignored rather than created. Only id, type, pin flag, owner id, draft and
        // time are written; name, avatar, mute flag, unread count and the last message are not
        // part of this row.
        if (mContentValues != null) {
            // 唯一标识
            mContentValues.put("sessionID" , getSessionId());
            // 会话类型
            mContentValues.put("type" , getType());
            // 1为置顶
            mContentValues.put("isTop" , getTop());
            // 存储当前用户Id
            mContentValues.put("loginId" , ResearchCommon.getUserId(BMapApiApp.getInstance()));
            // 存储草稿
            mContentValues.put("draft" , getDraft());
            // 当前时间
            mContentValues.put("times" , getLastMessageTime());
        }
    }
}
