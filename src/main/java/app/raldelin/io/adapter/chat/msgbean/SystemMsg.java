/*
 * Represents a system notice in the chat list; its cmdType, not its message type, decides the row:
 * 1 is a secret notice, 2 a withdrawal, 7 not a friend. cmdType is stored as text in the "extras"
 * column and read back by the cursor constructor. Content of the form "<id>" marks a withdrawal
 * and fills withdrawId. convertItem then sets the row text from cmdType, direction and chat type.
 */
package app.raldelin.io.adapter.chat.msgbean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.ChatMsgAdapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SystemMsg extends BaseChatMsg {

    /**
     * The cmdType values, which getItemType also returns as the row type.
     */
    public static int sysType_Secret = 1;
    public static int sysType_Withdraw = 2;
    public static int sysType_Not_friend = 7;

    private int cmdType;
    private String withdrawId;

    public SystemMsg(int tag, ChatUserBean fromUser, ChatUserBean toUser) {
        super(tag, fromUser, toUser);
        setMsgType(7);
    }

    /**
     * Received notices get their cmdType from parseJsonData only when the content matches the
     * withdrawal form.
     */
    public SystemMsg(JsonObject jsonObject) {
        super(jsonObject);
        parseJsonData(getContent());
    }

    /**
     * Content that starts with "<" and has a ">" after it becomes a withdrawal: "<a1>" gives
     * withdrawId "a1", extras "2" and cmdType 2. "x<a1>" does not match because "<" must come
     * first. A null content throws inside the try and is ignored.
     */
    @Override
    public void parseJsonData(String content) {
        try {
            int start = content.indexOf("<");
            int end = content.indexOf(">");
            if (start == 0 && (end > start)) {
                withdrawId = content.substring(start + 1, end);
                setExtras("" + sysType_Withdraw);//消息撤回extras=2
                setCmdType(sysType_Withdraw);
            }
        } catch (Exception e) {
        }
    }

    public int getCmdType() {
        return cmdType;
    }

    public BaseChatMsg setCmdType(int cmdType) {
        this.cmdType = cmdType;
        return this;
    }

    public String getWithdrawId() {
        return withdrawId;
    }

    public void setWithdrawId(String withdrawId) {
        this.withdrawId = withdrawId;
    }

    @Override
    public int getItemType() {
        int type = getCmdType();
        return type;
    }

    @Override
    public Map<String, Object> getSendData() {
        Map<String, Object> map = new HashMap<>();
        getToUser().initSendJsonData(map, false);
        getFromUser().initSendJsonData(map, true);
        map.put("tag", getTag());
        map.put("typechat", getChatType());
        map.put("typefile", getMsgType());
        map.put("burning", getLevel());
        map.put("bubble", getBubble());
        map.put("content", getContent());
        return map;
    }

    /**
     * Restores cmdType from extras. A non-number such as "" falls back to 1 and skips the content
     * check. A numeric value is followed by the check, which may turn it into 2.
     */
    public SystemMsg(Cursor cs) {
        super(cs);
        try {
            cmdType = Integer.valueOf(getExtras());
            parseJsonData(getContent());
        } catch (Exception e) {
            cmdType = 1;
        }
    }

    /**
     * Saves cmdType as text so the cursor constructor can restore it.
     */
    @Override
    public ContentValues initContentValues(ContentValues values) {
        super.initContentValues(values);
        values.put("extras", getCmdType() + "");
        return values;
    }

    /**
     * Secret notices return before the time view is set. For withdrawals, chat type 300 shows the
     * raw content; otherwise the text depends only on whether the message was received. Cmd type 7
     * shows the not-friend text, and any other type gets only the time view.
     */
    @Override
    public void convertItem(ChatMsgAdapter adapter, Context mContext, BaseViewHolder helper, BaseChatMsg item) {
        if (item.getItemType() == sysType_Secret) {
            return;
        }
        adapter.initTimeView(helper, item);
        SystemMsg sysItem = (SystemMsg) item;
        if (item.getItemType() == sysType_Withdraw) {
            if (item.getChatType() == 300) {
                helper.setText(R.id.tvContent, item.getContent());
            } else if (TextUtils.isEmpty(sysItem.getWithdrawId())) {
                if (item.isRecv()) {
                    helper.setText(R.id.tvContent, mContext.getString(R.string.each_other_withdrew_msg));
                } else {
                    helper.setText(R.id.tvContent, mContext.getString(R.string.withdrew_message));
                }
            } else {
                if (item.isRecv()) {
                    helper.setText(R.id.tvContent, mContext.getString(R.string.each_other_withdrew_msg));
                } else {
                    helper.setText(R.id.tvContent, mContext.getString(R.string.withdrew_message));
                }
            }
        } else if (item.getItemType() == sysType_Not_friend) {
            helper.setText(R.id.tvContent, mContext.getString(R.string.not_friend_string));
        }
    }

    @Override
    public int getBubbleBgViewId() {
        return 0;
    }

    @Override
    public int getBubbleTextViewId() {
        return 0;
    }
}
