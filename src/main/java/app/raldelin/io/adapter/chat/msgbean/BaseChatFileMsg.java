/*
 * Abstract base for chat messages that carry a file, adding a local file path and a
 * subclass-supplied upload payload to BaseChatMsg.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.database.Cursor;
import android.text.TextUtils;

import app.raldelin.io.net.ResearchParameters;

import com.google.gson.JsonObject;

/**
 * 文件类型的消息的基类
 */

public abstract class BaseChatFileMsg extends BaseChatMsg {
    private String localPath;

    public BaseChatFileMsg(int chatType, ChatUserBean from, ChatUserBean to) {
        super(chatType, from, to);
    }

    public BaseChatFileMsg(Cursor cursor) {
        super(cursor);
    }

    public BaseChatFileMsg(JsonObject obj) {
        super(obj);
        // Messages parsed from incoming JSON start in STATE_DOWNLOADING (4), not the 0 that the
        // JSON parse leaves.
        setSendState(STATE_DOWNLOADING);
    }

    public boolean needUpload(){
        // getContent yields "" for null and trims, so null, empty or whitespace-only content all
        // mean the file still has to be uploaded.
        return TextUtils.isEmpty(getContent());
    }

    public abstract ResearchParameters getSendFileData();

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
