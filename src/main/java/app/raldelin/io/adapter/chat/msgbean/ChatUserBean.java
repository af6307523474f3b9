/*
 * One chat participant (uid, nickname, avatar URL and a type). It can be read from a message row's
 * from or to columns, from a Login profile, or from a JSON object with id, name and url keys. It
 * can be written to an outgoing send map or back to database columns. The send map uses lowercase
 * keys such as fromid while the database uses fromId, so each direction keeps its own names.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import app.raldelin.io.entity.Login;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Map;

/******
 * 知识社交-聊天信息-用户-实体类
 */
public class ChatUserBean implements Serializable {
    private String uid;//该用户的ID
    private String nickName;//该用户的昵称
    private String headImgUrl;//该用户的头像地址
    /**
     * Only the session-style cursor constructor sets it, from the "type" column.
     */
    private int type;

    public ChatUserBean() {
    }

    public ChatUserBean(Cursor cursor, boolean isFrom) {
        parseCursor(cursor, isFrom);
    }

    private void parseCursor(Cursor cursor, boolean isFrom) {
        // isFrom picks the column prefix: true reads fromId, fromHead and fromName, false reads
        // the to columns.
        setUid(cursor.getString(cursor.getColumnIndex(isFrom ? "fromId" : "toId")));
        setHeadImgUrl(cursor.getString(cursor.getColumnIndex(isFrom ? "fromHead" : "toHead")));
        setNickName(cursor.getString(cursor.getColumnIndex(isFrom ? "fromName" : "toName")));
    }

    // 会话ID与发送方相同时取发送方，否则取接收方
    public ChatUserBean(Cursor cursor) {
        // Picks whichever side matches the row's sessionId, which gives the peer either way since
        // BaseChatMsg stores the peer as sessionId. When user A sends to B, the row has sessionId
        // B and fromId A, so the to columns give B. When B sends to A, sessionId B equals fromId,
        // so the from columns give B. sessionId must not be null.
        if (cursor.getString(cursor.getColumnIndex("sessionId")).equals(cursor.getString(cursor.getColumnIndex("fromId")))) {
            parseCursor(cursor, true);
        } else {
            parseCursor(cursor, false);
        }
        setType(cursor.getInt(cursor.getColumnIndex("type")));
    }

    public ChatUserBean(String uid, String nickName, String headImgUrl) {
        this.uid = uid;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
    }

    public ChatUserBean(Login loginInfo) {
        if (loginInfo != null) {
            uid = loginInfo.uid;
            nickName = loginInfo.nickname;
            headImgUrl = loginInfo.headsmall;
        }
    }

    // 从消息JSON中的用户信息解析
    public ChatUserBean(JsonObject obj) {

        // A null object or a missing key leaves the field null.
        if (obj != null) {
            if(obj.has("id")){
                uid = obj.get("id").getAsString();
            }
            if(obj.has("name")){
                nickName = obj.get("name").getAsString();
            }
            if(obj.has("url")){
                headImgUrl = obj.get("url").getAsString();
            }
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void initSendJsonData(Map<String, Object> mSendJsonData, boolean isFrom) {
        // A null map is ignored, and empty or null fields are left out rather than put as empty
        // values.
        if (null != mSendJsonData) {
            // 用户的ID
            if (!TextUtils.isEmpty(uid))
                mSendJsonData.put(isFrom ? "fromid" : "toid", uid);
            // 用户的昵称
            if (!TextUtils.isEmpty(nickName))
                mSendJsonData.put(isFrom ? "fromname" : "toname", nickName);
            // 用户的头像Url
            if (!TextUtils.isEmpty(headImgUrl))
                mSendJsonData.put(isFrom ? "fromurl" : "tourl", headImgUrl);
        }
    }

    public ContentValues initContentValues(ContentValues values, boolean isFrom) {

        if (values == null) {
            values = new ContentValues();
        }
        // Unlike initSendJsonData, null fields are still written here.
        values.put(isFrom ? "fromId" : "toId", getUid());
        values.put(isFrom ? "fromHead" : "toHead", getHeadImgUrl());
        values.put(isFrom ? "fromName" : "toName", getNickName());
        return values;
    }
}
