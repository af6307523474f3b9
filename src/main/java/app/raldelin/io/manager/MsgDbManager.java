/*
 * Stores an incoming chat message and passes it on. It decrypts the listed content types, turns a
 * recall notice into a local delete plus a notice text, inserts the message into the message
 * table, creates or updates the conversation row, hands the message to EMChatManager and, when
 * that reports it published, may raise a notification. saveRecMsg is synchronized, so messages are
 * stored and counted one at a time; call messages skip storage.
 */
package app.raldelin.io.manager;

import android.content.Context;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.R;
import app.raldelin.io.chatui.EMChatManager;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.service.ChatMessageNotifiy;

import com.app.base.Config;
import com.app.base.utils.md5.ChatSecure;

/**
 * 收到的聊天消息入库: 写消息表和会话表, 再通知界面(RxBus 22001 与刷新会话广播)并提醒用户
 */
public class MsgDbManager {
    private static final MsgDbManager instance = new MsgDbManager();

    public static MsgDbManager getInstance() {
        return instance;
    }

    /**
     * 保存一条收到的消息; 已保存过的(同一 tag)不再通知
     */
    public synchronized void saveRecMsg(MessageInfo msg) {
        Context context = BMapApiApp.getInstance();
        // 与离线消息相同: 这些类型的内容是加密的
        if (msg.typefile == 1 || msg.typefile == 5 || msg.typefile == 8 || msg.typefile == 9
                || msg.typefile == 10 || msg.typefile == 16 || msg.typefile == 18) {
            String plain = ChatSecure.decrypt(msg.content, ChatSecure.getDecryptPassword(msg.fromid));
            // If decryption gives null or an empty string, the original content is kept.
            if (plain != null && !plain.equals("")) {
                msg.content = plain;
            }
        }
        // 收到的语音先等待下载
        if (msg.typefile == 3) {
            msg.sendState = 4;
        }
        MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);
        // 撤回: 内容以 <被撤回消息id> 开头
        if (msg.typefile == 7 && msg.content != null && msg.content.indexOf('<') == 0 && msg.content.indexOf('>') > 0) {
            // For content "<abc>…" the id is "abc": that stored message is deleted, the text
            // becomes the sender name plus the recall string, and voiceUrl carries the recalled
            // id.
            String recalledId = msg.content.substring(1, msg.content.indexOf('>'));
            messageTable.deleteFromId(recalledId);
            msg.content = msg.fromname + " " + context.getString(R.string.withdrew_msg);
            msg.voiceUrl = recalledId;
        }
        // When insert returns false the method ends here, so the session row, unread count and
        // notification stay unchanged.
        if (!messageTable.insert(msg, true)) {
            return;
        }
        // A message whose sender id equals the logged-in user id counts as the user's own: it adds
        // no unread count and raises no notification.
        boolean mine = msg.getFromId() != null && msg.getFromId().equals(ResearchCommon.getUserId(context));
        updateSession(context, msg, mine);
        boolean published = EMChatManager.getInstance().recvMessage(msg);
        Login login = ResearchCommon.getLoginResult(context);
        // A notification is raised only when EMChatManager returned true, the message is not the
        // user's own and not type 15, and the login allows new-message alerts.
        if (published && !mine && msg.typefile != 15 && login != null && login.isAcceptNew) {
            ChatMessageNotifiy.getInstance(context).notifiy(msg);
        }
    }

    /**
     * 通话信令不入库, 直接交给界面
     */
    public void handleCallMsg(MessageInfo msg) {
        EMChatManager.getInstance().recvMessage(msg);
    }

    private void updateSession(Context context, MessageInfo msg, boolean mine) {
        String withId = msg.getWithId(context);
        SessionTable table = new SessionTable(AbsTable.DBType.Writable);
        // Sessions are looked up by peer or group id together with the chat type.
        Session session = table.query(withId, msg.typechat);
        boolean isNew = session == null;
        if (isNew) {
            session = new Session();
            session.setFromId(withId);
            session.type = msg.typechat;
            // For a new one-to-one (type 100) session whose message came from the peer, name and
            // avatar come from the sender; otherwise they come from the recipient fields.
            boolean peerIsSender = msg.typechat == 100 && !mine;
            session.name = peerIsSender ? msg.fromname : msg.toname;
            session.heading = peerIsSender ? msg.fromurl : msg.tourl;
        }
        // A message time of zero or less falls back to the current clock.
        session.lastMessageTime = msg.time > 0 ? msg.time : System.currentTimeMillis();
        session.mMessageInfo = msg;
        // 正在看的会话不计未读
        if (!mine && !withId.equals(Config.currentSessionId)) {
            session.mUnreadCount++;
        }
        // A new row is inserted; an existing one is updated by its type.
        if (isNew) {
            table.insert(session);
        } else {
            table.update(session, session.type);
        }
    }
}
