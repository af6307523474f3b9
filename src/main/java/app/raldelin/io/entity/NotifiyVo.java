/*
 * Builds a system notification from JSON, either from text or from an already parsed JSONObject.
 * Every key is read with an opt call, so a missing key falls back to 0 or an empty string instead
 * of failing. The nested user object becomes a Login and its headsmall is copied up. The
 * no-argument constructor leaves everything unset for code that fills the object by hand.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知 (socket 推送或离线通知列表中的一项):
 * {"notifyid":1,"type":601,"content":"","time":0,"user":{"uid":"","headsmall":""},"userName":"",
 * "shareId":0,"shareContent":"","sharePicture":"","shareVideo":"{...}"}
 */
public class NotifiyVo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int notifyid;
    private int type;
    private String content;
    private long time;
    private Login user;
    public String userName;
    public String headsmall;
    public int shareId;
    public String shareContent;
    public String sharePicture;
    public String shareVideo;
    /** 是否从离线通知列表取得 */
    public boolean isOffline;

    public NotifiyVo() {
    }

    /**
     * Malformed text throws JSONException to the caller, unlike the JSONObject constructor below,
     * which reads only with opt calls.
     */
    public NotifiyVo(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public NotifiyVo(JSONObject json) {
        notifyid = json.optInt("notifyid");
        type = json.optInt("type");
        content = json.optString("content");
        time = json.optLong("time");
        JSONObject userJson = json.optJSONObject("user");
        if (userJson != null) {
            // headsmall is set only when "user" is an object, so without it both user and
            // headsmall stay null.
            user = new Login(userJson);
            headsmall = user.headsmall;
        }
        userName = json.optString("userName");
        shareId = json.optInt("shareId");
        shareContent = json.optString("shareContent");
        sharePicture = json.optString("sharePicture");
        shareVideo = json.optString("shareVideo");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Login getUser() {
        return user;
    }

    public void setUser(Login user) {
        this.user = user;
    }
}
