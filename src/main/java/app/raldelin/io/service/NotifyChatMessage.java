/*
 * Takes incoming chat messages as JSON or MessageInfo, fills in sender display names from local
 * user and room tables, queues a receipt for them and routes each one either to storage through
 * MsgDbManager or to live dispatch through sendBroad. notifyMessage and notifyTempMessage are the
 * two entry points, and typefile together with decrypted content decides the route. Receipt ids
 * build up in the shared StringBuffer sb and are posted in one batch 31 seconds after a batch is
 * opened. saveIds and getMsgCacheIds keep an unsent batch in SharedPreferences under a key built
 * from the user id. sendBroad drops repeats using the bounded cacheInfos list, then hands messages
 * to EMChatManager and may raise a notification.
 */
package app.raldelin.io.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.RoomUserTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.chatui.EMChatManager;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.User;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.MsgDbManager;
import app.raldelin.io.manager.UserImgCache;
import app.raldelin.io.map.BMapApiApp;

import com.app.base.TempCache;
import com.app.base.utils.md5.ChatSecure;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NotifyChatMessage {

    /**
     * Shared instance, created on first getIns call with the no-argument constructor.
     */
    private static NotifyChatMessage ins;

    private static final String TAG = "NotifyChatMessage";

    private ChatMessageNotifiy chatMessageNotifiy;

    public Login userInfoVo;

    public Context mContext;

    public NotifyChatMessage(Context context) {
        userInfoVo = ResearchCommon.getLoginResult(context);
        chatMessageNotifiy = ChatMessageNotifiy.getInstance(context);
        mContext = context;
    }

    /**
     * Takes its context from BMapApiApp.getInstance(), so getIns needs no caller context.
     */
    public NotifyChatMessage() {
        mContext = BMapApiApp.getInstance();
        userInfoVo = ResearchCommon.getLoginResult(mContext);
        chatMessageNotifiy = ChatMessageNotifiy.getInstance(mContext);
    }

    public static NotifyChatMessage getIns() {
        if (ins == null) {
            synchronized (NotifyChatMessage.class) {
                ins = new NotifyChatMessage();
            }
        }
        return ins;
    }

    /**
     * Returns true and records the message when it is new. Returns false when a cached entry has
     * the same id or the same tag. The first message into an empty list is always accepted. At 30
     * entries the oldest is removed before the scan, even if the new message turns out to be a
     * repeat. Example: 30 entries, index 0 removed leaves 29, and a new unique message brings the
     * list back to 30.
     */
    private boolean checkCache(MessageInfo msgInfo) {
        boolean isCache = true;

        if (cacheInfos.size() < 1) {
            cacheInfos.add(msgInfo);
            isCache = true;
            Log.e("checkCache", "checkCache:" + isCache);
            return isCache;
        }

        if (cacheInfos.size() >= 30) {
            cacheInfos.remove(0);
        }

        for (int i = 0; i < cacheInfos.size(); i++) {

            // A match on either field counts as a repeat. Callers copy id into an empty tag, so
            // untagged messages are in effect compared by id.
            if (cacheInfos.get(i).id.equals(msgInfo.id) || cacheInfos.get(i).tag.equals(msgInfo.tag)) {
                isCache = false;
                break;
            }

        }

        if (isCache) {
            cacheInfos.add(msgInfo);
        }

        Log.e("checkCache", "checkCache:" + isCache);
        return isCache;
    }


    /**
     * Null, empty and the fixed "This room is not anonymous." text are ignored. Parse errors are
     * printed and the message is dropped.
     */
    public void notifyTempMessage(String Message, boolean isFcm) {
        Log.e("notifyTempMessage", "" + Message);
        if (Message == null || Message.equals("") || Message.equals("This room is not anonymous.")) {
            return;
        }
        try {
            JSONObject sJsonObject = new JSONObject(Message);
            notifyTempMessage(new MessageInfo(sJsonObject), isFcm);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void notifyTempMessage(MessageInfo msgInfo, boolean isFcm) {

        // For FCM delivery, ids listed in TempCache's comma-separated value are skipped before any
        // receipt is queued. Example: with "a,b" cached, id "b" returns here.
        if (isFcm) {
            String txIds = TempCache.getCache().getFcmCallId();
            if (!TextUtils.isEmpty(txIds)) {
                String[] ids = txIds.split(",");
                for (String id : ids) {
                    if (msgInfo.id.equals(id)) {
                        Log.e("offline", "fcm点击已经处理的通话,此处离线忽略");
                        return;
                    }
                }
            }
        }

        // An empty tag becomes the id, so checkCache's tag comparison still means something.
        if (TextUtils.isEmpty(msgInfo.tag)) {
            msgInfo.tag = msgInfo.id;
        }

        // 都提交回执

        submitRecvedMsgs(msgInfo.id);

        // typechat 300 messages from the current user's own id stop here, after their receipt is
        // already queued.
        if (msgInfo.typechat == 300 && msgInfo.getFromId().equals(ResearchCommon.getUserId(mContext))) {
            return;
        }

        if (msgInfo.typechat == 100) {

            // For typechat 100, a non-empty remark stored in UserTable for the sender replaces
            // fromname.
            UserTable table = new UserTable(AbsTable.DBType.Readable);
            Login user = table.query(msgInfo.getFromId());

            if (user != null && user.remark != null && !user.remark.equals("")) {
                msgInfo.fromname = user.remark;
            }

        }

        msgInfo.sendState = 1;

        if (msgInfo == null) {
            return;
        }

        // On this path only typefile 128 goes further. Every other type is acknowledged and then
        // discarded.
        if (msgInfo.typefile == 128)
        {
            // The key comes from the sender id. If decryption gives null or an empty string, the
            // original content is kept.
            String key = ChatSecure.getDecryptPassword(msgInfo.fromid);
            String decryString = ChatSecure.decrypt(msgInfo.content, key);
            if (decryString != null && !decryString.equals("")) {
                msgInfo.content = decryString;
            }
            // Content equal to "602" or containing a colon is stored with readState 1.
            if (msgInfo.content.equals("602") || msgInfo.content.contains(":"))
            {
                msgInfo.readState = 1;
                Log.d("dcefrvfdvfdv", "10");
            }
            // Content starting with "128" goes to live dispatch. Anything else is saved through
            // MsgDbManager.
            if (msgInfo.content.startsWith("128")) {
                sendMessageToBroad(msgInfo);
            } else {
                saveMessageInfo(msgInfo);
            }

        }
    }


    /**
     * Main string entry point. Invalid JSON, or a non-string "offline" or "lord" value (a
     * ClassCastException from the casts), is caught and printed, and the message is dropped.
     */
    public void notifyMessage(String Message) {
        Log.e("notifyMessage", "" + Message);
        if (Message == null || Message.equals("") || Message.equals("This room is not anonymous.")) {
            return;
        }
        try {
            MessageInfo msgInfo = new MessageInfo(new JSONObject(Message));
            if (TextUtils.isEmpty(msgInfo.tag)) {
                msgInfo.tag = msgInfo.id;
            }
            // typefile above 1000 is only acknowledged, never stored or dispatched.
            if (msgInfo.typefile > 1000) {
                submitRecvedMsgs(msgInfo.id);
                return;
            }

            // The payload is parsed again to read the optional "offline" and "lord" fields, which
            // the MessageInfo built above does not supply here.
            JSONObject sJsonObject = new JSONObject(Message);

            Log.d("cdcdccwececdccdscdscd", "sJsonObject: " + sJsonObject.toString());

            String offline = "";

            if (sJsonObject.has("offline")) {
                offline = (String) sJsonObject.get("offline");
            }

            String tolord = "";
            if (sJsonObject.has("lord")) {
                tolord = (String) sJsonObject.get("lord");
            }

            // offline is never null at this point. An empty string splits into [""], so the "303"
            // test below simply fails.
            String[] ofcontent = null;
            if (offline != null) {
                ofcontent = offline.split(",");
            }

            // Example: offline "303,x" with lord equal to the current user id returns with no
            // receipt and no storage.
            if (ofcontent != null && ofcontent.length > 0) {
                if (ofcontent[0].equals("303")
                        && ResearchCommon.getUserId(mContext).equals(tolord)) {
                    return;
                }
            }

            // Besides applying the remark, the sender's avatar URL is cached in UserImgCache under
            // fromid.
            if (msgInfo.typechat == 100) {

                UserTable table = new UserTable(AbsTable.DBType.Readable);
                Login user = table.query(msgInfo.getFromId());

                if (user != null && user.remark != null && !user.remark.equals("")) {
                    msgInfo.fromname = user.remark;
                }
                // 缓存发送者头像
                UserImgCache.getCache().putImg(msgInfo.fromid, msgInfo.fromurl);
            } else if (msgInfo.typechat == 300 && !msgInfo.getFromId().equals(ResearchCommon.getUserId(mContext))) {
                // For typechat 300 from another sender, the room is looked up by toid.
                RoomTable table = new RoomTable(AbsTable.DBType.Readable);
                Room group = table.query(msgInfo.toid);

                // Sender "200000" with content equal to the fixed removal text, or containing the
                // fixed phrase, deletes the local room row and clears isjoin on the loaded copy.
                if ("200000".equals(msgInfo.fromid)
                        && (("System Notification" + " " + "You were removed from chat session.")
                        .equals(sJsonObject.getString("content")) || sJsonObject.getString("content").indexOf("解散了") != -1)) {
                    if (group != null) {
                        group.isjoin = 0;
                        table.delete(group.groupId);
                    }
                }
                Log.d("cdscvdscdsvdfv", "1");
                // Room members from RoomUserTable are appended to group.mUserList as Login objects
                // so the sender can be matched by uid.
                RoomUserTable rut = new RoomUserTable(AbsTable.DBType.Readable);
                List<User> userList = rut.query(msgInfo.toid);
                if (group != null && userList != null) {
                    if (group.mUserList == null) {
                        group.mUserList = new ArrayList<Login>();
                    }
                    for (int j = 0; j < userList.size(); j++) {
                        Login useInfo = new Login(userList.get(j).getUserId(), userList.get(j).getName(), 0, 0, userList.get(j).getHeadSmall());

                        group.mUserList.add(useInfo);
                    }

                    // Each match overwrites fromname, so the last member whose uid matches and
                    // whose nickname is non-empty wins.
                    if (group != null && group.mUserList != null) {
                        for (int i = 0; i < group.mUserList.size(); i++) {
                            if (group.mUserList.get(i).uid != null) {
                                if (group.mUserList.get(i).uid.equals(msgInfo.fromid)) {
                                    if (group.mUserList.get(i).nickname != null && !group.mUserList.get(i).nickname.equals("")) {
                                        msgInfo.fromname = group.mUserList.get(i).nickname;
                                    }
                                }
                            }
                        }
                    }
                }
                // A UserTable remark is applied after the room nickname, so it takes precedence.
                UserTable table2 = new UserTable(AbsTable.DBType.Readable);
                Login user = table2.query(msgInfo.getFromId());

                if (user != null && user.remark != null && !user.remark.equals("")) {
                    msgInfo.fromname = user.remark;
                }
            }

            msgInfo.sendState = 1;


            // typefile 14 gets no receipt here. All other remaining types queue one.
            if (msgInfo.typefile != 14) {
                submitRecvedMsgs(msgInfo.id);

            }

            // typefile 14 and 19 skip storage. sendBroad hands 14 straight to the open
            // conversation.
            if (msgInfo.typefile == 14 || msgInfo.typefile == 19)
            {
                sendMessageToBroad(msgInfo);
            } else {
                Log.e("Thread", "" + Thread.currentThread().getName());
                // Same decrypt-and-route as notifyTempMessage, but without the readState marking.
                // sendBroad does that marking for the messages it dispatches.
                if (msgInfo.typefile == 128) {
                    String key = ChatSecure.getDecryptPassword(msgInfo.fromid);
                    String decryString = ChatSecure.decrypt(msgInfo.content, key);
                    if (decryString != null && !decryString.equals("")) {
                        msgInfo.content = decryString;
                    }
                    if (msgInfo.content.startsWith("128")) {
                        sendMessageToBroad(msgInfo);
                    } else {
                        saveMessageInfo(msgInfo);
                    }
                } else {
                    saveMessageInfo(msgInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendMessageToBroad(MessageInfo msgInfo) {
        // 采取广播分发数据
        sendBroad(msgInfo);
    }


    // 保存接收的消息
    private void saveMessageInfo(MessageInfo msgInfo) {
        MsgDbManager.getInstance().saveRecMsg(msgInfo);
    }


    /**
     * Stores the unsent receipt batch under "cacheId_<userId>". The key is first set to "", then
     * overwritten with sb when non-empty, otherwise with cacheID when non-empty. Both apply calls
     * go in order, so the later write decides the stored value. After a failed submission cacheID
     * is null and sb holds the batch, so sb is what gets stored.
     */
    public void saveIds() {
        SharedPreferences sharedPreferences = BMapApiApp.getInstance().getSharedPreferences(
                "test_msgIds", Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putString(
                        "cacheId_" + ResearchCommon.getUserId(BMapApiApp.getInstance()),
                        "").apply();

        if (sb != null) {
            Log.e("cacheId", "-------------save:" + sb.toString());
            if (!TextUtils.isEmpty(sb.toString())) {
                sharedPreferences
                        .edit()
                        .putString(
                                "cacheId_"
                                        + ResearchCommon
                                        .getUserId(BMapApiApp
                                                .getInstance()),
                                sb.toString()).apply();
            } else {
                if (!TextUtils.isEmpty(cacheID)) {
                    Log.e("cacheId", "------------- cacheID:" + cacheID);
                    sharedPreferences
                            .edit()
                            .putString(
                                    "cacheId_"
                                            + ResearchCommon
                                            .getUserId(BMapApiApp
                                                    .getInstance()),
                                    cacheID).apply();
                }
            }
        } else {

            if (!TextUtils.isEmpty(cacheID)) {
                Log.e("cacheId", "------------- cacheID:" + cacheID);
                sharedPreferences
                        .edit()
                        .putString(
                                "cacheId_"
                                        + ResearchCommon
                                        .getUserId(BMapApiApp
                                                .getInstance()),
                                cacheID).apply();
            }
            Log.e("cacheId", "-------------save:" + "null");


        }
    }

    /**
     * Returns the stored batch for the current user, or "" when none is saved. The value has the
     * "1#id#id" form built by submitRecvedMsgs.
     */
    public String getMsgCacheIds() {
        SharedPreferences sharedPreferences = BMapApiApp.getInstance().getSharedPreferences(
                "test_msgIds", Context.MODE_PRIVATE);
        String endTime = sharedPreferences.getString(
                "cacheId_"
                        + ResearchCommon.getUserId(BMapApiApp
                        .getInstance()), "");

        Log.e("cacheId", ResearchCommon.getUserId(BMapApiApp
                .getInstance())
                + ":-------------:" + endTime);

        return endTime;

    }

    /**
     * Repeat-detection window used only by checkCache, kept to at most 30 entries.
     */
    List<MessageInfo> cacheInfos = new ArrayList<MessageInfo>();

    /**
     * True while no submission timer is pending. Ids that arrive while it is false join the batch
     * that timer will send.
     */
    boolean submitRecvFinished = true;

    /**
     * Pending receipt batch "1#id1#id2...", or null when nothing is pending.
     */
    StringBuffer sb;
    /**
     * The batch taken by the last timer: "" after success, null after failure. saveIds reads it.
     */
    String cacheID = "";


    /**
     * Example: ids a and b arriving within 31 seconds give sb "1#a#b", and only a's call schedules
     * the timer, which submits "1#a#b". On a null result the batch goes back into sb, or is
     * appended to newer ids as "1#c#1#a#b". No new timer starts until another id arrives.
     */
    private void submitRecvedMsgs(String msgId) {

        if (sb == null) {
            sb = new StringBuffer("1");
        }

        sb.append("#").append(msgId);

        if (submitRecvFinished) {
            // observeOn moves the callback onto a new thread, so submitMessageReceivedEx runs off
            // the thread that queued the id.
            Observable
                    .timer(31, TimeUnit.SECONDS)
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // The batch is swapped out before submitting, so ids queued during the
                            // call start a fresh sb.
                            cacheID = sb.toString();

                            sb = null;

                            String state = ResearchCommon.getResearchInfo()
                                    .submitMessageReceivedEx(cacheID);

                            // Any non-null state counts as success.
                            if (state != null) {
                                cacheID = "";
                            } else {
                                if (sb == null) {
                                    sb = new StringBuffer(cacheID);
                                } else {
                                    sb.append("#").append(cacheID);
                                }
                                cacheID = null;
                            }
                            submitRecvFinished = true;
                        }
                    });

            submitRecvFinished = false;
        }

    }

    /**
     * 发送广播
     */
    private void sendBroad(MessageInfo msgInfo) {

        Log.d(TAG, "sendBroad():" + msgInfo.toString());

        // typefile 14 goes only to the current conversation, if one exists. It skips repeat
        // detection and notification.
        if (msgInfo.typefile == 14) {
            if (BMapApiApp.getInstance().getConversation() != null) {
                BMapApiApp.getInstance().getConversation().recvMessage(msgInfo);
            }
            return;
        }

        if (!checkCache(msgInfo)) {
            return;
        }

        // Content containing "_602" or a colon is marked read. Content starting with "128" is
        // passed to MsgDbManager.handleCallMsg and never reaches EMChatManager or a notification.
        if (msgInfo.typefile == 128)
        {
            String key = ChatSecure.getDecryptPassword(msgInfo.fromid);
            String decryString = ChatSecure.decrypt(msgInfo.content, key);
            if (decryString != null && !decryString.equals("")) {
                msgInfo.content = decryString;
            }
            if (msgInfo.content.contains("_602") || msgInfo.content.contains(":")) {
                msgInfo.readState = 1;
            }
            if (msgInfo.content.startsWith("128")) {
                MsgDbManager.getInstance().handleCallMsg(msgInfo);

                return;
            }
        }
        // A notification is shown only when EMChatManager accepts the message, the type is not 14
        // or 15, the sender is not the current user and the stored login has isAcceptNew set.
        boolean flag = EMChatManager.getInstance().recvMessage(msgInfo);
        if (msgInfo.typefile != 14
                && msgInfo.typefile != 15
                && !msgInfo.getFromId().equals(ResearchCommon.getUserId(mContext))
                && flag
                && ResearchCommon.getLoginResult(mContext).isAcceptNew) {
            chatMessageNotifiy.notifiy(msgInfo);
        }
    }

}
