/*
 * Holds one row of the conversation list: who it is with, its last message and time, the unread
 * count, the pin order and the draft.
 */
package app.raldelin.io.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表的一项 (SessionTable 的一行); fromId 为对方ID或群ID, type 100 单聊 300 群聊
 */
public class Session implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fromId;
    public String name;
    public String heading;
    public int type;
    public long lastMessageTime;
    public int mUnreadCount;
    /** 0 不置顶, 大于 0 为置顶的顺序 */
    public int isTop;
    public int isgetmsg = 1;
    public String draft;
    /** 最后一条消息 */
    public MessageInfo mMessageInfo;
    /**
     * listMsg starts as an empty list, so it can be added to without a null check.
     */
    public List<MessageInfo> listMsg = new ArrayList<MessageInfo>();
    public String userNick;
    public String userRemark;
    /** 选择会话时的勾选状态 */
    public boolean isShow;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
}
