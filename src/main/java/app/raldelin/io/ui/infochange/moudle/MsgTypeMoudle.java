/*
 * greenDAO entity holding one conversation's message settings, keyed by the other party's uid.
 * chatType and msgType are stored as plain ints. The empty constructor lets instances be created
 * before the fields are set.
 */
package app.raldelin.io.ui.infochange.moudle;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 会话的消息设置 (黑名单/免打扰), 以对方ID为主键
 */
@Entity
public class MsgTypeMoudle {
    /**
     * Primary key, so a given fromUid identifies at most one row.
     */
    @Id
    private String fromUid;
    private int chatType;
    private int msgType;

    public MsgTypeMoudle(String fromUid, int chatType, int msgType) {
        this.fromUid = fromUid;
        this.chatType = chatType;
        this.msgType = msgType;
    }

    public MsgTypeMoudle() {
    }

    public String getFromUid() {
        return this.fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public int getChatType() {
        return this.chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getMsgType() {
        return this.msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
