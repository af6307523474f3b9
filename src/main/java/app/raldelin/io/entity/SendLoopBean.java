/*
 * Keeps a per-user draft of a post in app-private SharedPreferences. The content, picture paths
 * and video path are stored together as one Gson JSON string, while plain text has an entry of its
 * own. Keys start with "loop_" or "text_" and end with the current user ID, which is read again on
 * every call, so each user has separate drafts.
 */
package app.raldelin.io.entity;

import android.content.Context;
import android.content.SharedPreferences;

import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;

import com.google.gson.Gson;

import java.util.List;

/**
 * 发朋友圈的草稿 (文字、图片或视频), 按当前用户保存在 SharedPreferences
 */
public class SendLoopBean {
    private static final String SP_NAME = "send_loop_draft";

    private String content;
    private List<String> pics;
    private String videoPath;

    private static SharedPreferences getSp() {
        return BMapApiApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String uid() {
        return ResearchCommon.getUserId(BMapApiApp.getInstance());
    }

    /**
     * @return 保存的图片/视频草稿, 没有时为null
     */
    public static SendLoopBean load() {
        String json = getSp().getString("loop_" + uid(), null);
        // Returns null when nothing was saved for this user; a stored string that is not valid
        // JSON throws from Gson.
        return json == null ? null : new Gson().fromJson(json, SendLoopBean.class);
    }

    public void save() {
        // apply writes in the background, but a load right after save already sees the new value
        // in memory.
        getSp().edit().putString("loop_" + uid(), new Gson().toJson(this)).apply();
    }

    /**
     * 清空内容并删除保存的草稿
     */
    public void clear() {
        content = null;
        pics = null;
        videoPath = null;
        // Only the loop_ entry is removed; text saved with saveText stays.
        getSp().edit().remove("loop_" + uid()).apply();
    }

    public static String loadText() {
        return getSp().getString("text_" + uid(), null);
    }

    public static void saveText(String text) {
        getSp().edit().putString("text_" + uid(), text).apply();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
