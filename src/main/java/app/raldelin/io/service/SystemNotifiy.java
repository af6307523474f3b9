/*
 * Turns system notifications into local state. notifiy dispatches each NotifiyVo on its type and
 * stores a friend application, a new friend, a received greeting, or a timeline praise or reply.
 * It also updates the per-user counters in UserCountMsg and posts RxBus events so open screens
 * refresh. All records are keyed to the logged-in user id, read once per call. Call notifications
 * take the separate notifiyCallMsg path, which passes only the newest one on to NotifyChatMessage.
 */
package app.raldelin.io.service;

import android.content.Context;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.InfoMsgTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.NotifiyVo;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.greendao.DbManager;
import app.raldelin.io.greendao.NewFriendItem;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.nearperson.entity.ContentEntitiy;
import app.raldelin.io.nearperson.entity.GreetEntity;
import app.raldelin.io.nearperson.enumtype.GreetType;
import app.raldelin.io.nearperson.utils.NearDBUtils;
import app.raldelin.io.storage.sp.UserCountMsg;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 系统通知的处理: socket 推送里 sysuser 为 beautyas 的行, 以及离线通知列表 (ResearchInfo.getNotifyReceived)。
 * type: 101 好友申请, 102 对方通过了好友申请, 107 附近的人打招呼, 201 朋友圈点赞, 202 朋友圈评论;
 * 450 通话消息由 notifiyCallMsg 处理。
 */
public class SystemNotifiy {

    public static final int TYPE_FRIEND_APPLY = 101;
    public static final int TYPE_FRIEND_AGREE = 102;
    public static final int TYPE_GREET = 107;
    public static final int TYPE_LOOP_PRAISE = 201;
    public static final int TYPE_LOOP_REPLY = 202;

    private static SystemNotifiy ins;

    /**
     * Creates the single instance on first use, and locks only while it is still missing.
     */
    public static SystemNotifiy getIns() {
        if (ins == null) {
            synchronized (SystemNotifiy.class) {
                if (ins == null) {
                    ins = new SystemNotifiy();
                }
            }
        }
        return ins;
    }

    public void notifiy(NotifiyVo notice) {
        Context context = BMapApiApp.getInstance();
        String uid = ResearchCommon.getUserId(context);
        // The sender's profile. Every handled type reads fields from it.
        Login user = notice.getUser();
        // Types other than the five constants fall through with no effect.
        switch (notice.getType()) {
            case TYPE_FRIEND_APPLY:
                // 新的好友里显示"接受"按钮 (type 3); colorBgtype 1 同 VerifyFriendActivity 保存的好友请求
                DbManager.getInstance().saveNewFriendItem(new NewFriendItem(null, user.phone, user.uid, user.nickname,
                        user.headsmall, 3, notice.getContent(), uid, 1, 1));
                // The pending new-friend count is raised and stored for the logged-in user, and
                // the new total is posted on CONTACT_TIP. Example: a stored 2 becomes 3, and 3 is
                // sent.
                int count = UserCountMsg.getIns().getNewFriendCount(uid) + 1;
                UserCountMsg.getIns().putNewFriendCount(uid, count);
                RxBus.getDefault().send(Config.RxCode.CONTACT_TIP, count);
                break;
            case TYPE_FRIEND_AGREE:
                // The sender is marked as a friend before being written to the local user table,
                // so the contact list includes them.
                user.isfriend = 1;
                new UserTable(AbsTable.DBType.Writable).insert(user, 0);
                // The same new-friend record as for an application, but with status 1 instead of
                // the accept-button status 3. Listeners are told through
                // Rx_NOTIFY_NEWFRIENDS_CHANGE.
                DbManager.getInstance().saveNewFriendItem(new NewFriendItem(null, user.phone, user.uid, user.nickname,
                        user.headsmall, 1, notice.getContent(), uid, 1, 1));
                RxBus.getDefault().send(Config.Rx_NOTIFY_NEWFRIENDS_CHANGE);
                break;
            case TYPE_GREET:
                // 与 NearPersonSendHello 保存发出的招呼相同, 这里是收到的 (RECEIVER)
                ContentEntitiy item = new ContentEntitiy();
                item.type = GreetType.getStringByEnum(GreetType.RECEIVER);
                item.content = notice.getContent();
                item.name = user.nickname;
                // Times are stored as strings, so the long is concatenated with "".
                item.time = notice.getTime() + "";
                GreetEntity greet = new GreetEntity();
                greet.uid = user.uid;
                greet.notifyid = notice.notifyid + "";
                greet.name = user.nickname;
                greet.email = user.email;
                greet.phone = user.phone;
                greet.headsmall = user.headsmall;
                greet.header = user.uid;
                greet.msgTime = notice.getTime() + "";
                // The greeting carries only this one received message, in a mutable list, and is
                // handed to NearDBUtils.updateEntity.
                greet.contentList = new ArrayList<>(Collections.singletonList(item));
                NearDBUtils.getInstence().init(context).updateEntity(greet);
                break;
            case TYPE_LOOP_PRAISE:
            case TYPE_LOOP_REPLY:
                // Praise and reply share one path. The notice is stored in the info message table
                // and also put at the front of the list cached by ResearchCommon, so the newest
                // notice comes first.
                new InfoMsgTable(AbsTable.DBType.Writable).insertInfoMsg(Collections.singletonList(notice));
                List<NotifiyVo> notices = ResearchCommon.getMovingResult(context);
                // With no cached list yet, a new one is started.
                if (notices == null) {
                    notices = new ArrayList<>();
                }
                notices.add(0, notice);
                ResearchCommon.saveMoving(context, notices);
                // After the reply counter is updated, the timeline header is refreshed and the
                // discover dot receives the current count as a string.
                UserCountMsg.getIns().putReplyCount(notice, uid);
                RxBus.getDefault().send(Config.RxCode.TILELINE_REFRESH_HEAD);
                RxBus.getDefault().send(Config.Rx_REFRESH_DISCOVER_POINT, "" + UserCountMsg.getIns().getFountReplayCount(uid));
                break;
        }
    }

    /**
     * 离线时收到的通话消息 (最新的在前): 只把最新的一条交给消息处理, 由通话界面决定是否响铃
     */
    public void notifiyCallMsg(List<NotifiyVo> notices) {
        // Only the first notice, the newest, is used, so the list must hold at least one element.
        NotifyChatMessage.getIns().notifyMessage(notices.get(0).getContent());
    }
}
