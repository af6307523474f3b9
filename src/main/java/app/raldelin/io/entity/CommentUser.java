/*
 * Comment or like entry on a post, built either from an org.json object by the constructor or from
 * a JSON string through Gson in getInfo.
 */
package app.raldelin.io.entity;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 动态的评论/点赞用户; fid/fnickname/frid 为被回复的人和评论, rflag 为 1 时是回复
 */
public class CommentUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String uid;
    public String nickname;
    public String headsmall;
    public String content;
    public long createtime;
    public String fid;
    public String fnickname;
    public String frid;
    public int rflag;

    public CommentUser() {
    }

    public CommentUser(JSONObject json) {
        id = json.optString("id");
        uid = json.optString("uid");
        nickname = json.optString("nickname");
        headsmall = json.optString("headsmall");
        content = json.optString("content");
        // Missing createtime and rflag default to 0, so a missing rflag reads as "not a reply".
        createtime = json.optLong("createtime");
        fid = json.optString("fid");
        fnickname = json.optString("fnickname");
        // frid defaults to null, not an empty string, so a missing reply target can be told apart
        // from an empty one.
        frid = json.optString("frid", null);
        rflag = json.optInt("rflag");
    }

    /**
     * Returns null after printing the trace when the JSON does not parse, so callers must check
     * the result.
     */
    public static CommentUser getInfo(String json) {
        try {
            return new Gson().fromJson(json, CommentUser.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
