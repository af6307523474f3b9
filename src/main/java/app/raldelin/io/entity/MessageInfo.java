/*
 * Chat message entity that can be built from server JSON, created locally for sending, or checked
 * against display rules. The JSON constructor reads flat keys first and lets the nested
 * from/to/file objects override them. It parses media blocks that arrive either as objects or as
 * JSON text, and keeps each block's raw text next to the parsed fields. caclReadTime must run
 * before getReadTime returns a burn-after-reading duration.
 */
package app.raldelin.io.entity;

import android.content.Context;
import android.text.TextUtils;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息 (旧版消息实体, 存于 MessageTable)。JSON 格式:
 * {"id","tag","typechat","typefile","time","from":{"id","name","url"},"to":{"id","name","url"},
 * "content","econtent","at","bubble","burning","image":{"urlsmall","urllarge","width","height"},
 * "voice":{"url","time"},"video":{"videoUrl","videoThumbUrl","videoTime"},"file":{"url","filename","size"},
 * "lat","lng","address"}
 */
public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String tag;
    public String loginId;
    public int auto_id;
    /** 100 单聊, 300 群聊 */
    public int typechat = 100;
    /** 1 文字, 2 图片, 3 语音, 4 位置, 5 名片, 7 系统, 8 gif, 9 视频, 13 文件 ... */
    public int typefile;
    public long time;
    public long sendTime;

    public String fromid;
    public String fromname;
    public String fromurl;
    public String toid;
    public String toname;
    public String tourl;

    public String content;
    public String eContent;
    public String uids;
    public String bubble;
    public String cardOwerName;
    public String robotId;
    public int systeMessage;
    public boolean bEncrypted;
    public String strEncrypttData;

    /**
     * Raw JSON text of the image block, kept by the JSON constructor so it can be stored and
     * parsed again later; the voice, video and file strings below work the same way.
     */
    public String imageString;
    public String imgUrlS;
    public String imgUrlL;
    public int imgWidth;
    public int imgHeight;

    public String voiceString;
    public String voiceUrl;
    public int voicetime;
    public int sampleRate;
    public int isReadVoice;

    public String videoString;
    public String videoUrl;
    public String videoUrl2;
    public String videoThumbUrl;
    public String videoThumbUrls;
    public int videoTime;

    public String fileString;
    public String fileUrl;
    public String fileName;
    public String fileSize;
    /**
     * Taken from "fileType" if present; otherwise derived from the file name in the JSON
     * constructor.
     */
    public String fileType;

    public double mLat;
    public double mLng;
    public String mAddress;

    /** 0 发送失败, 1 发送成功, 2 发送中 */
    public int sendState;
    /** 0 未读, 1 已读, 2 已焚毁 */
    public int readState;
    public String getmsg;
    public boolean isSendByMe;

    /**
     * Set from a non-zero "burning" value in JSON, or through setBurned.
     */
    private boolean burned;
    /**
     * Stays 0 until caclReadTime runs, and is left unchanged for types it does not handle.
     */
    private int readTime;
    private String searchKey;

    public MessageInfo() {
    }

    public MessageInfo(JSONObject json) {
        // The null fallbacks keep absent keys as null rather than empty strings, so later
        // emptiness checks see null.
        id = json.optString("id", null);
        tag = json.optString("tag", null);
        // A message without "typechat" keeps the field's initial value of 100.
        typechat = json.optInt("typechat", typechat);
        typefile = json.optInt("typefile");
        time = json.optLong("time");
        // Flat keys are read first; the nested "from" and "to" objects below override them only
        // for the keys they contain.
        fromid = json.optString("fromid", null);
        fromname = json.optString("fromname", null);
        fromurl = json.optString("fromurl", null);
        toid = json.optString("toid", null);
        toname = json.optString("toname", null);
        tourl = json.optString("tourl", null);
        JSONObject from = json.optJSONObject("from");
        if (from != null) {
            // Example: {"fromid":"a","from":{"name":"B"}} keeps fromid "a" and takes fromname "B".
            fromid = from.optString("id", fromid);
            fromname = from.optString("name", fromname);
            fromurl = from.optString("url", fromurl);
        }
        JSONObject to = json.optJSONObject("to");
        if (to != null) {
            toid = to.optString("id", toid);
            toname = to.optString("name", toname);
            tourl = to.optString("url", tourl);
        }
        content = json.optString("content", null);
        eContent = json.optString("econtent", null);
        // "at" wins when present; "uids" is read only as the fallback.
        uids = json.optString("at", json.optString("uids", null));
        bubble = json.optString("bubble", null);
        // Any non-zero "burning" marks the message as burn-after-reading.
        burned = json.optInt("burning") != 0;
        robotId = json.optString("robotId", null);
        systeMessage = json.optInt("systeMessage");

        // optObject accepts both a JSON object and a string holding one, so servers that embed
        // media as text still parse.
        JSONObject image = optObject(json, "image");
        if (image != null) {
            imageString = image.toString();
            imgUrlS = image.optString("urlsmall", null);
            imgUrlL = image.optString("urllarge", null);
            imgWidth = image.optInt("width");
            imgHeight = image.optInt("height");
        }
        JSONObject voice = optObject(json, "voice");
        if (voice != null) {
            voiceString = voice.toString();
            voiceUrl = voice.optString("url", null);
            voicetime = voice.optInt("time");
        }
        JSONObject video = optObject(json, "video");
        if (video != null) {
            videoString = video.toString();
            videoUrl = video.optString("videoUrl", null);
            videoThumbUrl = video.optString("videoThumbUrl", null);
            videoTime = video.optInt("videoTime");
        }
        // Flat file keys come first; a "file" block overrides them key by key.
        fileUrl = json.optString("fileUrl", null);
        fileName = json.optString("fileName", null);
        fileSize = json.optString("fileSize", null);
        fileType = json.optString("fileType", null);
        JSONObject file = optObject(json, "file");
        if (file != null) {
            fileString = file.toString();
            fileUrl = file.optString("url", fileUrl);
            fileName = file.optString("filename", fileName);
            fileSize = file.optString("size", fileSize);
            // 类型是文件名从第一个点开始的部分 (和 MessageAdapter 解析 fileString 时一样)
            if (TextUtils.isEmpty(fileType) && fileName != null && fileName.indexOf(".") != -1) {
                fileType = fileName.substring(fileName.indexOf("."));
            }
        }
        // Missing coordinates become 0, not NaN.
        mLat = json.optDouble("lat", 0);
        mLng = json.optDouble("lng", 0);
        mAddress = json.optString("address", null);
    }

    /**
     * 媒体字段可以是 JSON 对象, 也可以是对象的字符串形式
     */
    private static JSONObject optObject(JSONObject json, String key) {
        // opt returns null for a missing key, which falls through to return null.
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        // Only strings starting with "{" are parsed; other strings, and text that fails to parse,
        // yield null.
        if (value instanceof String && ((String) value).startsWith("{")) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 以当前登录用户为发送者, 新建一条待发送的消息
     */
    public static MessageInfo createSendMessage(BMapApiApp app, Login login, int typefile) {
        // Sender fields come from login, while receiver fields, id and content are left for the
        // caller to fill.
        MessageInfo message = new MessageInfo();
        message.fromid = login.uid;
        message.fromname = login.nickname;
        message.fromurl = login.headsmall;
        // A random tag identifies the message locally, because id stays null until one is
        // assigned.
        message.tag = UUID.randomUUID().toString();
        message.typefile = typefile;
        message.time = System.currentTimeMillis();
        // Read state 1 and send state 2 (sending), per the field comments, since the message is
        // outgoing.
        message.readState = 1;
        message.sendState = 2;
        return message;
    }

    /**
     * 本版本能显示的消息类型
     */
    public static boolean isValidMessageType(int typefile) {
        // Anything outside this list, for example 6, 12 or 14, is treated as unsupported.
        switch (typefile) {
            case 1: case 2: case 3: case 4: case 5: case 7: case 8: case 9: case 10: case 11:
            case 13: case 16: case 17: case 18: case 150: case 151: case 152: case 160: case 256:
                return true;
            default:
                return false;
        }
    }

    /**
     * 阅后即焚的阅读时长 (秒)
     */
    public void caclReadTime() {
        switch (typefile) {
            case 1:
                // Integer division: a 20-character text gives 6 + 5 = 11 seconds, and a
                // 3-character text gives 6.
                readTime = 6 + (content == null ? 0 : content.length() / 4);
                break;
            case 2:
                readTime = 30;
                break;
            case 3:
                // Adds ten seconds to the voice length, so a 4-second voice allows 14 seconds.
                readTime = voicetime + 10;
                break;
            case 9:
                readTime = videoTime + 6;
                break;
        }
    }

    public int getReadTime() {
        return readTime;
    }

    /**
     * 会话对方的ID: 单聊时是另一方, 群聊时是群ID
     */
    public String getWithId(Context context) {
        // A one-to-one message sent by the current user belongs to the receiver's conversation; a
        // received one belongs to the sender's.
        if (typechat == 100 && ResearchCommon.getUserId(context).equals(fromid)) {
            return toid;
        }
        // For group messages (any typechat other than 100), toid is always the conversation ID.
        return typechat == 100 ? fromid : toid;
    }

    public boolean isBurned() {
        return burned;
    }

    public void setBurned(boolean burned) {
        this.burned = burned;
    }

    public String getId() {
        return id;
    }

    public String getFromId() {
        return fromid;
    }

    public String getToId() {
        return toid;
    }

    public String getFromname() {
        return fromname;
    }

    public String getFromurl() {
        return fromurl;
    }

    public void setFromurl(String fromurl) {
        this.fromurl = fromurl;
    }

    public String getContent() {
        return content;
    }

    public int getChatType() {
        return typechat;
    }

    public int getType() {
        return typefile;
    }

    public void setType(int typefile) {
        this.typefile = typefile;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getSearchKey() {
        return searchKey;
    }

    @Override
    public String toString() {
        // Only identity, type, time, content and state appear; media and location fields are left
        // out.
        return "MessageInfo{id='" + id + "', tag='" + tag + "', typechat=" + typechat + ", typefile=" + typefile
                + ", time=" + time + ", fromid='" + fromid + "', toid='" + toid + "', content='" + content
                + "', sendState=" + sendState + ", readState=" + readState + "}";
    }
}
