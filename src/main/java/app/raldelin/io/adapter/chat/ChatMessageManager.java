/*
 * Singleton that moves chat messages between the local database, the chat server and the screen.
 * Outgoing messages are stored first, file payloads are uploaded, and then the message is posted
 * through AppApi on background threads; the server reply sets its send state, and a
 * ChatMsgSendListener hears about it on the main thread. Incoming JSON strings are parsed, stored
 * with a read state and a send state, and their session rows are updated. They then go to the
 * registered ChatMsgListener when its session matches, and otherwise to notifyMessageComing.
 * Received ids are collected in a shared buffer and acknowledged together after a five-second
 * timer.
 */
package app.raldelin.io.adapter.chat;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.ChatMsgTable;
import app.raldelin.io.DB.ChatSessionTable;
import app.raldelin.io.adapter.chat.msgbean.BaseChatFileMsg;
import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.ChatSession;
import app.raldelin.io.adapter.chat.msgbean.MessageFactory;
import app.raldelin.io.adapter.chat.msgbean.SystemMsg;
import app.raldelin.io.adapter.chat.msgbean.VoiceMsg;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.entity.Login;
import app.raldelin.io.fcm.FcmScreenMsgAct;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.httpapi.AppApi;
import app.raldelin.io.manager.NotifyMannager;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.main.MainActivity;

import com.app.base.rxbus2.RxBus;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.rxnet.bean.HttpStateBean;
import com.app.base.Config;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;


public class ChatMessageManager {
    /**
     * Volatile, so that the double-checked locking in getIns never publishes an instance that is
     * only partly built.
     */
    private static volatile ChatMessageManager ins;
    /**
     * Listener of the chat screen that is open; recMsgStr hands a message to it only when its
     * getSessionId equals the message's withId.
     */
    ChatMsgListener linstener;
    //查看应用是否在栈顶
    ActivityManager am;

    AppApi appApi;

    NotificationManager manager;

    /**
     * True while no acknowledgement timer is pending; together with sb it forms the batch that
     * submitRecvedMsgs builds and flushes.
     */
    boolean submitRecvFinished = true;
    StringBuffer sb;

    private ChatMessageManager() {
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from both creating one.
     */
    public static ChatMessageManager getIns() {
        if (ins == null) {
            synchronized (ChatMessageManager.class) {
                if (ins == null) {
                    ins = new ChatMessageManager();
                }
            }
        }
        return ins;
    }

    /**
     * Created from RetrofitHelp on first use and kept for later calls.
     */
    private AppApi getAppApi() {
        if (appApi == null) {
            appApi = RetrofitHelp.getIns().getAppApi();
        }
        return appApi;
    }

    /**
     * Any exception from the table is caught and only logged, so the caller is never told that a
     * delete failed.
     */
    public void deleteMsg(BaseChatMsg msg) {
        try {
            ChatMsgTable chatMsgTable = new ChatMsgTable(AbsTable.DBType.Writable);
            chatMsgTable.delete(msg);
        } catch (Exception e) {
            Log.e("删除数据异常", "deleteMsg: " + e.getMessage());
        }
    }

    /**
     * The whole send runs on the io scheduler. The emitter completes only inside the network
     * callback or on upload failure, so the listener is called on the main thread once with msg,
     * and a second time if a not-friend notice is created.
     */
    public void sendMsg(BaseChatMsg msg, ChatSession session, ChatMsgSendListener listener) {
        Observable.create(new ObservableOnSubscribe<BaseChatMsg>() {
            @Override
            public void subscribe(final ObservableEmitter emitter) throws Exception {
                // System messages are not stored before sending; a withdraw notice is inserted
                // only after the server accepts it.
                if (!(msg instanceof SystemMsg)) {
                    new ChatMsgTable(AbsTable.DBType.Writable).insert(msg);
                    if (session != null) {
                        new ChatSessionTable(AbsTable.DBType.Writable).saveOrUpdate(session);
                    }
                }
                //文件等特殊消息上传资源
                if (msg instanceof BaseChatFileMsg) {
                    BaseChatFileMsg fileMsg = (BaseChatFileMsg) msg;
                    // If the upload returns an empty result, the message is saved with send state
                    // 0, emitted and completed, and the chat request is never made.
                    if (fileMsg.needUpload()) {
                        String result = ResearchCommon.getResearchInfo().sendMessageForData(fileMsg.getSendFileData());
                        Log.d("dvfdvfdvdvfvdf", "TextUtils.isEmpty(result): " + TextUtils.isEmpty(result));
                        if (TextUtils.isEmpty(result)) {
                            HttpStateBean httpStateBean = new HttpStateBean();
                            httpStateBean.setCode(1);
                            httpStateBean.setMsg("资源上传失败");
                            ChatMsgTable table = new ChatMsgTable(AbsTable.DBType.Writable);
                            msg.setSendState(0);
                            table.update(msg);
                            emitter.onNext(msg);
                            emitter.onComplete();
                            return;
                        }
                        // The upload reply is parsed into the message before getSendData is built
                        // for the chat request; the state stays 0 until the server confirms.
                        fileMsg.parseJsonData(result);
                        msg.setSendState(0);
                        ChatMsgTable table = new ChatMsgTable(AbsTable.DBType.Writable);
                        table.update(msg);
                    }
                }
                Log.d("dvfdvfdvdvfvdf", "netWork2IO");
                // onResult runs after the request finishes, and it both updates the database and
                // ends the outer emitter.
                RxUtils.netWork2IO(getAppApi().sendChatMsg(msg.getSendData()), new MyObserve<HttpResultBean<JsonObject>>() {
                    @Override
                    public void onResult(HttpResultBean<JsonObject> jsonObjectHttpResultBean) {
                        super.onResult(jsonObjectHttpResultBean);
                        ChatMsgTable table = new ChatMsgTable(AbsTable.DBType.Writable);
                        SystemMsg otherMsg = null;
                        //1 网络异常
                        if (jsonObjectHttpResultBean == null || jsonObjectHttpResultBean.getState() == null) {
                            msg.setSendState(0);
                            table.update(msg);
                        }
                        //0 成功,7未成为好友
                        else {
                            // Code 0 means accepted: the id and time in the server's reply replace
                            // the local values before the row is written.
                            if (jsonObjectHttpResultBean.getState().getCode() == 0) {
                                msg.setSendState(1);
                                BaseChatMsg chatMsg = MessageFactory.parse2Msg(jsonObjectHttpResultBean.getData());
                                msg.setId(chatMsg.getId());
                                msg.setTime(chatMsg.getTime());
                                msg.setSendState(1);
                                //撤回消息的发送,保存一个已撤回消息放数据库
                                if (msg instanceof SystemMsg) {
                                    SystemMsg systemMsg = (SystemMsg) msg;
                                    // For a withdraw, the row of the withdrawn message is removed
                                    // and the withdraw notice is inserted in its place; other
                                    // system messages are not stored at all.
                                    if (systemMsg.getCmdType() == SystemMsg.sysType_Withdraw) {
                                        //删除原数据,插入新数据
                                        table.deleteFromMsgId(((SystemMsg) msg).getWithdrawId());
                                        table.insert(msg);
                                    }
                                } else {
                                    table.update(msg);
                                }
                            } else {
                                msg.setSendState(0);
                                table.update(msg);
                                //非好友提醒
                                if (jsonObjectHttpResultBean.getState().getCode() == 7) {
                                    otherMsg = (SystemMsg) MessageFactory.createMsg(msg.getChatType(), 7, msg.getFromUser(), msg.getToUser());
                                    otherMsg.setSendState(1);
                                    Log.d("dcefrvfdvfdv", "2");
                                    Log.d("dcefrvfdvfdv", "16");
                                    otherMsg.setReadState(1);
                                    otherMsg.setId(table.queryMaxMessageId());
                                    otherMsg.setCmdType(SystemMsg.sysType_Not_friend);
                                    table.insert(otherMsg);
                                }
                            }
                        }
                        emitter.onNext(msg);
                        if (otherMsg != null) emitter.onNext(otherMsg);
                        emitter.onComplete();
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseChatMsg>() {
                    @Override
                    public void onNext(@NonNull BaseChatMsg chatMsg) {
                        super.onNext(chatMsg);
                        Log.d("dvfdvfdvdvfvdf", "observeOn");
                        if (listener != null) {
                            listener.onRevChatMsg(true, chatMsg);
                        }
                    }
                });
    }

    /**
     * Session that is currently open; recMsgStr compares its id with the peer uid of each incoming
     * message.
     */
    private ChatSession chatSession;

    public void setChatSession(ChatSession chatSession) {
        this.chatSession = chatSession;
    }

    //收到消息
    public void recMsgStr(final String msg) {
        Log.e("eee", "recMsgStr:" + Thread.currentThread().getName());
        RxUtils.netWork(new ObservableOnSubscribe<BaseChatMsg>() {
            @Override
            public void subscribe(final ObservableEmitter<BaseChatMsg> emitter) throws Exception {
                BaseChatMsg baseChatMsg = null;
                JsonObject jObj = new Gson().fromJson(
                        msg, JsonObject.class);
                baseChatMsg = MessageFactory.parse2Msg(jObj);
                Log.e("收到的密聊消息", "subscribe: " + baseChatMsg.toString());
                // After onComplete, the emitter drops later onNext calls, so a type 14 message is
                // still stored and acknowledged but never reaches the observer.
                if (baseChatMsg.getMsgType() == 14) {
                    emitter.onComplete();
                }
                ChatMsgTable chatMsgTable = new ChatMsgTable(AbsTable.DBType.Writable);
                // Type 15 messages skip storage: they are acknowledged, any row with their id is
                // deleted, and they are passed on.
                if (baseChatMsg != null && baseChatMsg.getMsgType() != 15) {
                    if (baseChatMsg instanceof BaseChatFileMsg) {
                        // Received file messages get send state 4 and all other messages get 1.
                        baseChatMsg.setSendState(4);
                    } else {
                        baseChatMsg.setSendState(1);
                    }
                    ChatSessionTable table = new ChatSessionTable(AbsTable.DBType.Writable);
                    // The peer is the sender for received messages and the receiver otherwise; a
                    // match means the message belongs to the open session.
                    if (chatSession != null && chatSession.getSessionId().equals((baseChatMsg.isRecv() ? baseChatMsg.getFromUser() : baseChatMsg.getToUser()).getUid())) {
                        chatSession.setBaseChatMsg(baseChatMsg);
                        // In the open session, voice messages stay unread (0) and every other type
                        // is marked read (1).
                        if (baseChatMsg instanceof VoiceMsg) {
                            Log.d("dcefrvfdvfdv", "3");
                            baseChatMsg.setReadState(0);
                        } else {
                            Log.d("dcefrvfdvfdv", "4");
                            baseChatMsg.setReadState(1);
                        }
                        chatMsgTable.insert(baseChatMsg);
                        table.updateSeission(chatSession);
                    } else {
                        // Outside the open session the message is stored unread, and saveByRecMsg
                        // updates the session row from the message itself.
                        Log.d("dcefrvfdvfdv", "5");
                        baseChatMsg.setReadState(0);
                        chatMsgTable.insert(baseChatMsg);
                        table.saveByRecMsg(baseChatMsg);
                    }
                    //撤回时删除指定
                    if (baseChatMsg instanceof SystemMsg) {
                        SystemMsg systemMsg = (SystemMsg) baseChatMsg;
                        if (systemMsg.getCmdType() == SystemMsg.sysType_Withdraw) {
                            chatMsgTable.deleteFromMsgId(systemMsg.getWithdrawId());
                        }
                    }
                    emitter.onNext(baseChatMsg);
                    // The id is queued for the batched receipt, not sent on its own.
                    submitRecvedMsgs(baseChatMsg.getId());
                } else {
                    submitRecvedMsgs(baseChatMsg.getId());
                    chatMsgTable.deleteFromMsgId(baseChatMsg.getId());
                    emitter.onNext(baseChatMsg);
                }
            }
        }
                , new SimpleObserver<BaseChatMsg>() {
                    @Override
                    public void onNext(@NonNull BaseChatMsg chatMsg) {
                        super.onNext(chatMsg);
                        // The open chat gets the message directly; every other message goes
                        // through the notification path.
                        if (linstener != null && linstener.getSessionId().equals(chatMsg.getWithId())) {
                            linstener.onRevChatMsg(chatMsg);
                        } else {
                            notifyMessageComing(chatMsg);
                        }
                    }
                });
    }

    /**
     * Broadcasts the arrival and may show a notification card or vibrate, all skipped for message
     * types 14 and 15.
     */
    private void notifyMessageComing(BaseChatMsg baseChatMsg)
    {
        boolean isOnFcmScreen = false;
        if (baseChatMsg.getMsgType() != 15
                && baseChatMsg.getMsgType() != 14) {
            // The boolean sent with the event is true when the message is unread.
            RxBus.getDefault().send(Config.RX_NOTIFY_CHAT_MSG_COMING, baseChatMsg.getReadState() == 0);
            Intent messageIntent = new Intent(
                    "raldelin.com.research.intent.action.ACTION_MESSAGE_COMMING");
            messageIntent.putExtra("type", "miliao");
            BMapApiApp.getContext().sendBroadcast(messageIntent);
            try {
                // The top activity is checked only when count is above zero. isOnFcmScreen becomes
                // true when that activity is not FcmScreenMsgAct; it stays false when count is
                // zero or the lookup throws.
                if (BMapApiApp.getInstance().count > 0) {
                    if (am == null) {
                        am = (ActivityManager) BMapApiApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                    }
                    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                    String name = cn.getClassName();
                    boolean isFcmScreen = name.endsWith(".FcmScreenMsgAct");//FCM卡片图消息界面
                    //应用在前台且不在FCM卡片界面时不发通知
                    isOnFcmScreen = !isFcmScreen;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (manager == null) {
                manager = (NotificationManager)
                        BMapApiApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            boolean isRing = BMapApiApp.isRing;//是否响铃
            boolean isFcm = false;
            // msgNotify keeps each message id from being handled twice. The first arrival of an id
            // stores true; a later arrival finds true, removes the entry and sets isFcm, which
            // suppresses the card. For example, id "a" from the socket is stored, and when "a" is
            // seen again it is removed and isFcm becomes true.
            if (!TextUtils.isEmpty(baseChatMsg.getId()) || BMapApiApp.getInstance().getMsgNotify().containsKey(baseChatMsg.getId())) {
                Boolean bb = BMapApiApp.getInstance().getMsgNotify().get(baseChatMsg.getId());
                if (bb != null && bb) {
                    BMapApiApp.getInstance().getMsgNotify().remove(baseChatMsg.getId());
                    Log.e("FcmReceiver", "Fcm 已做处理,socket此处忽略lastid:" + baseChatMsg.getId());
                    isFcm = true;
                } else {
                    BMapApiApp.getInstance().getMsgNotify().put(baseChatMsg.getId(), true);
                    Log.e("FcmReceiver", "socket dealing lastid:" + baseChatMsg.getId());
                }
            } else {
                BMapApiApp.getInstance().getMsgNotify().put(baseChatMsg.getId(), true);
                Log.e("FcmReceiver", "socket dealing lastid:" + baseChatMsg.getId());
            }
            Log.e("ChatNotify", !isOnFcmScreen + "::" + !isFcm + "::" + BMapApiApp.isRing);
            /*******************    消息卡片通知  *************************************/
            if (!isOnFcmScreen && !isFcm && MainActivity.mMainActivity != null) {
                Intent intent = new Intent(MainActivity.mMainActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("data", baseChatMsg.getFromUser());
                intent.putExtra("chatnotify", true);
                intent.putExtra("type", baseChatMsg.getChatType());
                // The request code is the hash of the sender uid. Together with
                // FLAG_UPDATE_CURRENT, this gives one pending intent per sender, and a newer
                // message replaces its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        MainActivity.mMainActivity, baseChatMsg.getFromUser().getUid().hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotifyMannager.notifyMsg(MainActivity.mMainActivity, pendingIntent, baseChatMsg.getId());
            }
            /*******************    震动提醒  *************************************/
            if (FcmScreenMsgAct.getAct() != null && !FcmScreenMsgAct.getAct().isFinishing() && baseChatMsg.getReadState() == 0) {

                Login bean = ResearchCommon.getLoginResult(BMapApiApp.getInstance());
                if (TextUtils.isEmpty(ResearchCommon.getFcmToken(BMapApiApp.getInstance()))
                        && bean != null && bean.isOpenShake && bean.isAcceptNew) {
                    try {
                        if (BMapApiApp.isRing)// 判断是否响铃
                        {//震动参数：延迟100ms，震动400ms，延迟100ms再震动400ms
                            Vibrator vb = (Vibrator) BMapApiApp.getInstance()
                                    .getSystemService(Service.VIBRATOR_SERVICE);
                            // A repeat index of -1 plays the pattern once.
                            vb.vibrate(new long[]{100, 400, 100, 400}, -1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Batches receipts. When no timer is pending, the buffer restarts as "0" and a five-second
     * timer starts; ids that arrive before it fires are appended to the same buffer. For example,
     * ids a then b give "0#a#b", which is submitted in one call, after which the next id starts a
     * new batch.
     */
    private void submitRecvedMsgs(String universialId)
    {
        if (sb == null || submitRecvFinished)
        {
            sb = new StringBuffer("0");
        }
        sb.append("#").append(universialId);

        if (submitRecvFinished)
        {
            Observable.timer(5, TimeUnit.SECONDS)
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Consumer<Long>()
                    {
                        @Override
                        public void accept(Long aLong) throws Exception
                        {
                            ResearchCommon.getResearchInfo().submitMessageReceivedEx(sb.toString());
                            // Clearing the flag only after the submit makes sure the next call
                            // starts a fresh buffer instead of adding to one already sent.
                            submitRecvFinished = true;
                        }
                    });
            submitRecvFinished = false;
        }
    }

    /**
     * On a background thread, writes the message's current state to its row and then asks the
     * server to delete the burned message, using the sender uid and the message id.
     */
    public void burnMsg(final BaseChatMsg msg) {
        RxUtils.netWork(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                ChatMsgTable table = new ChatMsgTable(AbsTable.DBType.Writable);
                table.update(msg);
                ResearchCommon.getResearchInfo().deleteBurned(msg.getFromUser().getUid(), msg.getId(), true);
            }
        }, new SimpleObserver());
    }

    public void setLinstener(ChatMsgListener linstener) {
        this.linstener = linstener;
    }

    /**
     * Set through setLinstener by the screen showing a chat; getSessionId decides which incoming
     * messages it receives.
     */
    public interface ChatMsgListener {
        String getSessionId();

        void onRevChatMsg(BaseChatMsg chatMsg);

        void onRevInputNow();
    }

    /**
     * hasSend is passed as true for every emitted message, so callers must read the message's send
     * state to know whether it succeeded.
     */
    public interface ChatMsgSendListener {
        void onRevChatMsg(boolean hasSend, BaseChatMsg chatMsg);
    }
}
