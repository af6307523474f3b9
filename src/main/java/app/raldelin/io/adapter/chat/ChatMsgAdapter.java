/*
 * A chat-screen list adapter built on BaseMultiItemQuickAdapter: the constructor maps each message
 * item type to a row layout. convert decorates each row with the shared parts (time header, repeat
 * marker, avatar, nickname, bubble style, send state) and then hands the row to the message's own
 * convertItem. Outgoing messages go to ChatMessageManager through sendDataMessage and reSend, and
 * its callbacks edit mData. Incoming ones arrive through addRecData, and burnListener drops
 * expired ones. Voice playback shares voiceMesId and voicePos with a lazily created
 * VoicePalyManager2 and chains to the next unread received voice; release undoes the constructor's
 * singleton registrations.
 */
package app.raldelin.io.adapter.chat;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomUserTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.adapter.chat.msgbean.BaseChatMsg;
import app.raldelin.io.adapter.chat.msgbean.ChatSession;
import app.raldelin.io.adapter.chat.msgbean.POP_TYPE;
import app.raldelin.io.adapter.chat.msgbean.SystemMsg;
import app.raldelin.io.adapter.chat.msgbean.TextMsg;
import app.raldelin.io.adapter.chat.msgbean.VoiceMsg;
import app.raldelin.io.burn.BurnManager;
import app.raldelin.io.chatui.DateUtils;
import app.raldelin.io.entity.Bubble;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.User;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.UserImgCache;
import app.raldelin.io.manager.VoicePalyManager2;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.ui.chat.ChatNewActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.rxnet.MyObserve;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The constants are the item-type keys passed to addItemType, so each one picks a row layout;
 * convert and the send callbacks also compare some of them against getMsgType.
 */
public class ChatMsgAdapter extends BaseMultiItemQuickAdapter<BaseChatMsg, BaseViewHolder> {
    public static final int SECRET_TIP = 1;//密语提示用户点击头像查看密语和更多操作
    public static final int SYSTEM_TYPE = 2;//业务数据表示提示信息
    /**
     * Shares the system row layout with SYSTEM_TYPE, but convert skips every shared decoration
     * step for messages whose msgType equals it.
     */
    public static final int SYSTEM_NOT_FRIENDS_TYPE = 7;
    public static final int TEXT_LEFT = 10;
    public static final int TEXT_RIGHT = 11;
    public static final int VOICE_LEFT = 12;
    public static final int VOICE_RIGHT = 13;
    public static final int IMG_LEFT = 14;
    public static final int IMG_RIGHT = 15;
    public static final int GIF_LEFT = 16;
    public static final int GIF_RIGHT = 17;
    public static final int VIDEO_LEFT = 18;
    public static final int VIDEO_RIGHT = 19;
    /**
     * Style of the local user's own bubble, applied by bubbleColor to every message not received;
     * received messages carry their own bubble name instead.
     */
    private Bubble mBubble = new Bubble();
    /**
     * Checked by checkShowNickName together with chat type 300; both must hold before a sender
     * name is shown.
     */
    private boolean showNickName = false;

    public Bubble getBubble() {
        return mBubble;
    }

    public void setShowNickName(boolean showNickName) {
        this.showNickName = showNickName;
    }

    /**
     * Besides registering the layouts, the constructor makes this adapter's session and
     * burnListener the ones held by the ChatMessageManager and BurnManager singletons, so a newer
     * adapter replaces them; release clears both.
     */
    public ChatMsgAdapter(List<BaseChatMsg> data, ChatSession session) {
        super(data);
        addItemType(SECRET_TIP, R.layout.item_secret_tip_msg);
        addItemType(SYSTEM_TYPE, R.layout.item_msg_system_1);
        addItemType(SYSTEM_NOT_FRIENDS_TYPE, R.layout.item_msg_system_1);
        //左边的为接收        右边的为发送
        addItemType(TEXT_LEFT, R.layout.item_left_msg_txt);
        addItemType(TEXT_RIGHT, R.layout.item_right_msg_txt);
        addItemType(VOICE_LEFT, R.layout.item_left_voice_msg);
        addItemType(VOICE_RIGHT, R.layout.item_right_voice_msg);
        addItemType(IMG_LEFT, R.layout.item_left_img_msg);
        addItemType(IMG_RIGHT, R.layout.item_right_img_msg);
        addItemType(GIF_LEFT, R.layout.item_left_gif_msg);
        addItemType(GIF_RIGHT, R.layout.item_right_gif_msg);
        addItemType(VIDEO_LEFT, R.layout.item_left_video_msg);
        addItemType(VIDEO_RIGHT, R.layout.item_right_video_msg);
        this.session = session;
        ChatMessageManager.getIns().setChatSession(session);
        BurnManager.getInstance().setBurnListener(burnListener);
        Log.d("cxsdcdccwecedc", "read\uff1a " + data.toString());
    }

    /**
     * Id of the voice message treated as playing; set to "" whenever playback stops, updates or is
     * toggled off, and compared by isCurentVoicePlay and stopDeleteVoice.
     */
    private String voiceMesId;
    private VoicePalyManager2 voicePalyManager;
    /**
     * Layout position of the last voice row started, or -1 when none; palyNext scans forward from
     * it.
     */
    private int voicePos = -1;

    /**
     * Also re-registers the session with ChatMessageManager, because the sends go through that
     * singleton.
     */
    public void setSession(ChatSession session) {
        this.session = session;
        ChatMessageManager.getIns().setChatSession(session);
    }

    /**
     * Used by sendDataMessage and reSend as the send target and by burnListener to match burned
     * messages against this conversation.
     */
    ChatSession session;

    public void setBubble(Bubble mBubble) {
        this.mBubble = mBubble;
    }

    @Override
    protected void convert(BaseViewHolder helper, final BaseChatMsg item) {
        Log.d("cxsdcdccwecedc", "getReadState: " + item.getReadState());
        if (item.getMsgType() != SYSTEM_NOT_FRIENDS_TYPE) {
            initTimeView(helper, item);
            setAddone(helper, item);
            if (item.getLevel() != 2) {
                setHeadAndName(helper, item);
            }
            checkShowNickName(helper, item);
            // The view ids come from the message, so each message type names its own bubble and
            // text views; bubbleColor skips either one when the layout lacks it.
            bubbleColor(helper.getView(item.getBubbleBgViewId()), (TextView) helper.getView(item.getBubbleTextViewId()), item);
            item.convertItem(this, mContext, helper, item);
            if (!item.isRecv()) {
                setStateView(helper, item);
            }
        } else {
            item.convertItem(this, mContext, helper, item);
        }
    }

    /**
     * With BaseViewHolder.setGone(id, true) meaning visible: state 0 shows the status icon only, 1
     * hides both, and 2 shows the spinner only. Any other state, such as the 4 tested in
     * bubbleColor, leaves both views as the reused holder had them.
     */
    private void setStateView(BaseViewHolder helper, BaseChatMsg item) {
        switch (item.getSendState()) {
            case 0:
                helper.setGone(R.id.pb_sending, false);
                helper.setGone(R.id.msg_status, true);
                break;
            case 1://已发送
                helper.setGone(R.id.msg_status, false);
                helper.setGone(R.id.pb_sending, false);
                break;
            case 2:
                helper.setGone(R.id.pb_sending, true);
                helper.setGone(R.id.msg_status, false);
                break;
        }
        // Tapping the status icon switches the row to the spinner at once, before the resend
        // answers; the callback in reSend then refreshes the list so the row is redrawn from the
        // message's new state.
        helper.getView(R.id.msg_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helper.setGone(R.id.pb_sending, true);
                helper.setGone(R.id.msg_status, false);
                reSend(item);
            }
        });
    }

    /**
     * 聊天气泡颜色
     *
     * @param view
     */
    private void bubbleColor(View view, TextView tv_chatContent, BaseChatMsg baseChatMsg) {
        // The bubble name picks the background, and the text color goes to the content view. A
        // received message takes its own bubble name, with the color derived by getBubbleColor; a
        // sent one takes both the name and its text color from mBubble.
        String color;
        String name;
        if (baseChatMsg.isRecv()) {
            name = baseChatMsg.getBubble();
            color = getBubbleColor(name);
        } else {
            name = mBubble.getName();
            color = mBubble.getTextColor();
        }
        if (view != null) {
            // A msgType 3 message in send state 4 gets a fixed background whatever its bubble
            // name, and the early return also leaves its text color unchanged.
            if (baseChatMsg.getMsgType() == 3 && baseChatMsg.getSendState() == 4) {
                view.setBackgroundResource(baseChatMsg.isRecv() ? R.drawable.chatfrom_bg_noload_voice : R.drawable.chatto_bg);
                return;
            }

            // A non-empty name other than the four below sets no background, so the row keeps
            // whatever background it already had.
            if (TextUtils.isEmpty(name)) {
                //默认的

                view.setBackgroundResource(baseChatMsg.isRecv() ? R.drawable.chatfrom_bg : R.drawable.chatto_bg);
            } else if ("lanse".equals(name)) {
                view.setBackgroundResource(baseChatMsg.isRecv() ? R.drawable.chatfrom_bg : R.drawable.chatto_bg);
            } else if ("qingse".equals(name)) {
                view.setBackgroundResource(baseChatMsg.isRecv() ? R.drawable.qingse_android_l : R.drawable.qingse_android_r);
            } else if ("heise".equals(name)) {
                view.setBackgroundResource(baseChatMsg.isRecv() ? R.drawable.heise_android_l : R.drawable.heise_android_r);
            } else if ("huangse".equals(name)) {
                view.setBackgroundResource(baseChatMsg.isRecv() ? R.drawable.huangse_android_l : R.drawable.huangse_android_r);
            }
        }
        if (tv_chatContent != null) {
            // Sender uid "200000" always gets black text, whatever its bubble; this needs
            // getFromUser() to be non-null on every message that reaches here.
            if (TextUtils.isEmpty(color) || baseChatMsg.getFromUser().getUid().equals("200000")) {
                //默认的
                tv_chatContent.setTextColor(Color.parseColor("#ff000000"));
            } else {
                try {
                    if (color != null) {
                        // Colors are stored in 0x form, e.g. "0xffffff" becomes "#ffffff", which
                        // Color.parseColor reads as opaque white. A string it cannot parse throws,
                        // and the catch below keeps the previous text color.
                        color = color.replace("0x", "#");
                    }
                    tv_chatContent.setTextColor(Color.parseColor(color));
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * 聊天气泡文字颜色
     *
     * @param name
     */
    private String getBubbleColor(String name) {
        // Used only for received messages: a null or unknown name falls back to "0x000000". The
        // names in the second and third branches give "0xffffff" and the rest give black, all in
        // the 0x form that bubbleColor converts.
        String textColor = "0x000000";
        if ("lanse".equals(name)) {
            textColor = "0x000000";
        } else if ("qingse".equals(name)) {
            textColor = "0xffffff";
        } else if ("heise".equals(name)) {
            textColor = "0xffffff";
        } else if ("huangse".equals(name)) {
            textColor = "0x000000";
        }
        return textColor;
    }

    /**
     * Rows whose layout has no head view are left alone. A tap on the avatar opens
     * UserDetailsActivity with a Login: the logged-in user's for sent messages. For received ones
     * the local UserTable row is used, or, if the uid is not stored, a Login built from the
     * message's sender uid, nickname and head URL.
     */
    private void setHeadAndName(BaseViewHolder helper, final BaseChatMsg item) {
        if (helper.getView(R.id.iv_userhead) == null) {
            return;
        }
        helper.getView(R.id.iv_userhead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error("headview  click");
                Login mLogin;
                if (!item.isRecv()) {
                    mLogin = ResearchCommon.getLoginResult(mContext);
                } else {
                    UserTable userTable = new UserTable(AbsTable.DBType.Readable);
                    mLogin = userTable.query(item.getFromUser().getUid());
                    if (mLogin == null) {
                        mLogin = new Login();
                        mLogin.uid = item.getFromUser().getUid();
                        mLogin.nickname = item.getFromUser().getNickName();
                        mLogin.headsmall = item.getFromUser().getHeadImgUrl();
                    }
                }
                Intent intent = new Intent(mContext, UserDetailsActivity.class);
                intent.putExtra("user", mLogin);
                mContext.startActivity(intent);
            }
        });
        // Sender "200000" loads the message's head URL directly, and sender "200002" sets no image
        // at all. Any other sender goes through UserImgCache, which decides whether to fetch fresh
        // info or reuse a cached URL.
        if (item.isRecv()) {
            if (item.getFromUser().getUid().equals("200000")) {
                ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.iv_userhead), item.getFromUser().getHeadImgUrl(), R.drawable.contact_default_header);
                return;

            } else if (!"200002".equals(item.getFromUser().getUid())) {
                // When isRequstNew is false, the message's own URL is shown, the uid is marked
                // with setIsLoad, and user info is fetched on the io scheduler; later binds take
                // the else branch and use getImg.
                if (!UserImgCache.getCache().isRequstNew(item.getFromUser().getUid())) {
                    //加载图片
                    ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.iv_userhead), item.getFromUser().getHeadImgUrl(), R.drawable.contact_default_header);
                    UserImgCache.getCache().setIsLoad(item.getFromUser().getUid());
                    //请求UserInfo
                    Observable.create(new ObservableOnSubscribe<LoginResult>() {
                        @Override
                        public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                            LoginResult result = new ResearchInfo().getUserInfo(item.getFromUser().getUid()); // get user info from net
                            // A result is emitted only when it carries a non-empty headsmall;
                            // otherwise the stream completes silently, so nothing is cached and no
                            // refresh follows.
                            if (result != null && result.mLogin != null && !TextUtils.isEmpty(result.mLogin.headsmall)) {
                                emitter.onNext(result);
                                emitter.onComplete();
                            } else {
                                emitter.onComplete();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserve<LoginResult>() {
                        @Override
                        public void onNext(LoginResult loginResult) {
                            UserImgCache.getCache().putImg(item.getFromUser().getUid(), loginResult.mLogin.headsmall);
                            Log.d("scsqwerfregrtg", "9");
                            // The full refresh rebinds every row, so all rows from this sender
                            // pick up the cached URL through the else branch.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });


                } else {
                    ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.iv_userhead), UserImgCache.getCache().getImg(item.getFromUser().getUid()), R.drawable.contact_default_header);
                }
            }
        } else {
            // Own avatar comes from the app's current Login, with the default drawable when there
            // is no login.
            Login login = BMapApiApp.getInstance().getLogin();
            if (login != null) {
                ImgLoadUtils.loadDefaleId(mContext, (ImageView) helper.getView(R.id.iv_userhead), login.headsmall, R.drawable.contact_default_header);
            } else {
                helper.setImageResource(R.id.iv_userhead, R.drawable.contact_default_header);
            }
        }
    }


    /**
     * The first row always shows its time. Each later row shows one only when
     * DateUtils.isCloseEnough judges it not close to the row before; the previous row is read from
     * data by layout position minus one.
     */
    public void initTimeView(BaseViewHolder helper, BaseChatMsg item) {
        if (helper.getLayoutPosition() == 0) {
            helper.setGone(R.id.timestamp, true);
            helper.setText(R.id.timestamp, DateUtils.getTimestampString(new Date(item.getTime())));
        } else {
            BaseChatMsg preMessage = getItem(helper.getLayoutPosition() - 1);
            if (preMessage != null && DateUtils.isCloseEnough(item.getTime(), preMessage.getTime())) {
                helper.setGone(R.id.timestamp, false);
            } else {
                helper.setGone(R.id.timestamp, true);
                helper.setText(R.id.timestamp, DateUtils.getTimestampString(new Date(item.getTime())));
            }
        }
    }

    /**
     * Applies only to TextMsg rows with chat type 300, and the marker is hidden first. It
     * reappears only for a level-0 message that is received or not in send state 1, sits in the
     * last row but not row 0, and repeats the previous row's text. Example: 5 rows, rows 3 and 4
     * both say "hi" and row 3 is a TextMsg, so row 4 shows the marker; the same pair at rows 2 and
     * 3 does not.
     */
    private void setAddone(BaseViewHolder helper, BaseChatMsg item) {
        if (item instanceof TextMsg) {
            int position = helper.getLayoutPosition();
            if (item.getChatType() == 300) {
                helper.setGone(R.id.addone, false);
                BaseChatMsg msg;
                if (item.getLevel() == 0 && (item.isRecv() || item.getSendState() != 1)) {
                    if (position < 1 || position != getItemCount() - 1)
                        return;
                    msg = getItem(position - 1);
                    if (msg instanceof TextMsg
                            && getItem(position - 1).getContent().equals(item.getContent())) {
                        helper.setGone(R.id.addone, true);
                    }
                }
            }
        }
    }

    /**
     * 类似微信\qq 消息不是由自己发送 且在群聊或临时聊天（类似qq的discuss group)显示名字，否则不显示
     */
    private void checkShowNickName(BaseViewHolder helper, BaseChatMsg item) {
        // Only received rows are touched. Later assignments win, so the name shown follows this
        // order from weakest to strongest: the message's nickname, the friend's stored nickname,
        // the member name in the room list queried by the recipient uid, and the friend's remark.
        // Example: a friend with remark "Boss" and a room name "Tom" shows "Boss".
        if (item.isRecv()) {
            TextView atName = helper.getView(R.id.user_nikename);
            if (atName == null) return;
            if (showNickName && item.getChatType() == 300) {
                if ("200000".equals(item.getFromUser().getUid())){
                    atName.setText(mContext.getString(R.string.endless_assistant));
                }else {
                    Login friend = new UserTable(AbsTable.DBType.Readable).query(item.getFromUser().getUid());
                    List<User> roomUserList = new RoomUserTable(AbsTable.DBType.Readable).query(item.getToUser().getUid());
                    String name = item.getFromUser().getNickName();
                    if (friend != null && friend.nickname != null && !friend.nickname.equals("")) {
                        name = friend.nickname;
                    }

                    if (roomUserList != null && roomUserList.size() > 0) {
                        for (int i = 0; i < roomUserList.size(); i++) {
                            if (roomUserList.get(i).getUserId().equals(item.getFromUser().getUid())) {
                                name = roomUserList.get(i).getName();
                                break;
                            }
                        }
                    }
                    if (friend != null && friend.remark != null && !friend.remark.equals("")) {
                        name = friend.remark;
                    }
                    atName.setText(name);
                }
                atName.setVisibility(View.VISIBLE);
            } else {
                atName.setVisibility(View.GONE);
            }
        }
    }

    public void recvMessage(BaseChatMsg chatMsg) {
    }

    public void releaseVoiceManager() {
    }


    /**
     * Stops playback only when the given id is the voice currently marked as playing; addRecData
     * calls it before removing a withdrawn message.
     */
    public void stopDeleteVoice(String voiceMsgId) {
        if (!TextUtils.isEmpty(voiceMsgId) && voiceMsgId.equals(voiceMesId)) {
            getVoicePalyManager().stopPlayVoice();
        } else {
            return;
        }
    }

    /**
     * Goes through getVoicePalyManager, so it creates the manager if none exists yet.
     */
    public void stopPlay() {
        getVoicePalyManager().stopPlayVoice();
    }

    /**
     * Removes by equality from the adapter's list and redraws everything before passing the
     * message to ChatMessageManager.deleteMsg.
     */
    public void deleteDataMessage(BaseChatMsg message, int position) {
        if (getData() != null)
            getData().remove(message);
        notifyDataSetChanged();
        ChatMessageManager.getIns().deleteMsg(message);
    }

    /**
     * Each message is marked sending (state 2) and sent. Non-system messages are first shown and
     * set as the session's latest message, while system ones are only sent.
     */
    public void sendDataMessage(final BaseChatMsg message) {
        message.setSendState(2);
        // 系统消息不加入列表，但同样发送
        if (!(message instanceof SystemMsg)) {
            addData(message);
            Log.d("scsqwerfregrtg", "11");
            notifyDataSetChanged();
            session.setBaseChatMsg(message);
        }
        ChatMessageManager.getIns().sendMsg(message, session, new ChatMessageManager.ChatMsgSendListener() {
            @Override
            public void onRevChatMsg(boolean sendSuccess, BaseChatMsg chatMsg) {
                // A null result or an IMG_RIGHT msgType removes the row with that message's id. A
                // msgType 7 result is appended to the list: a withdrawal, which has a target id,
                // first removes its target, and a not-friend notice is just added. Every path ends
                // in a full refresh.
                if (chatMsg != null && chatMsg.getMsgType() != IMG_RIGHT) {
                    if (chatMsg.getMsgType() == SYSTEM_NOT_FRIENDS_TYPE) {
                        SystemMsg systemMsg = ((SystemMsg) chatMsg);
                        if (chatMsg.getItemType() == SystemMsg.sysType_Withdraw) {
                            if (!TextUtils.isEmpty(systemMsg.getWithdrawId())) {
                                removeMsg(systemMsg.getWithdrawId());
                                // Appends straight to mData without its own notify, so the change
                                // becomes visible only through the full refresh below.
                                mData.add(chatMsg);
                            }
                        } else if (chatMsg.getItemType() == SystemMsg.sysType_Not_friend) {
                            mData.add(chatMsg);
                        }
                    }
                    Log.d("scsqwerfregrtg", "1");
                    notifyDataSetChanged();
                } else {
                    if (chatMsg != null) {
                        removeMsg(chatMsg.getId());
                    }
                    Log.d("scsqwerfregrtg", "12");
                    notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Applies the same rules as the send callback to incoming messages, and also stops playback
     * when a withdrawn voice is the one playing. Ordinary messages go through addData, which
     * notifies the insertion itself.
     */
    public void addRecData(BaseChatMsg message) {
        if (message == null || message.getMsgType() == IMG_RIGHT) {
            if (message != null) {
                removeMsg(message.getId());
            }
            Log.d("scsqwerfregrtg", "2");
            notifyDataSetChanged();
        } else {
            if (message.getMsgType() == SYSTEM_NOT_FRIENDS_TYPE && message.getItemType() == SystemMsg.sysType_Withdraw) {
                SystemMsg systemMsg = ((SystemMsg) message);
                if (!TextUtils.isEmpty(systemMsg.getWithdrawId())) {
                    stopDeleteVoice(systemMsg.getWithdrawId());
                    removeMsg(systemMsg.getWithdrawId());
                    mData.add(message);
                }
                Log.d("scsqwerfregrtg", "3");
                notifyDataSetChanged();
            } else {
                addData(message);
            }
        }
    }

    /**
     * Scans from the end, so only the newest row with that id is removed. It returns whether one
     * was found and never notifies; every caller refreshes the list itself.
     */
    private boolean removeMsg(String msgId) {
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).getId().equals(msgId)) {
                mData.remove(i);
                return true;
            }
        }
        return false;
    }


    /**
     * Sends the same message object again in the sending state; the list is not edited, only
     * redrawn when the manager answers.
     */
    private void reSend(final BaseChatMsg message) {
        message.setSendState(2);
        ChatMessageManager.getIns().sendMsg(message, session, new ChatMessageManager.ChatMsgSendListener() {
            @Override
            public void onRevChatMsg(boolean sendSuccess, BaseChatMsg chatMsg) {
                Log.d("scsqwerfregrtg", "4");
                notifyDataSetChanged();
            }
        });
    }

    //销毁
    public void release() {
        // Stops any voice, possibly creating the manager just to stop it, unregisters from both
        // singletons and drops the context; no row should be bound after this.
        stopPlay();
        ChatMessageManager.getIns().setChatSession(null);
        BurnManager.getInstance().setBurnListener(null);
        burnListener = null;
        mContext = null;
    }

    public void unReadCountLoad(int count) {
    }

    private void error(String msg) {
        Log.e("msgAda", msg);
    }

    public void refresh() {
    }


    /**
     * Continues playback after a received voice: it gives up and resets voicePos unless the
     * current row is valid and received. Only the first received msgType 3 row after it is
     * checked: unread at level 0 is played and refreshed (true), unread at another level returns
     * true without playing, and an already read one returns false. Example: voicePos 2, row 3
     * text, row 4 unread level-0 voice, so row 4 plays and voicePos becomes 4.
     */
    public Boolean palyNext() {
        if (mData == null || mData.size() <= voicePos || voicePos < 0 || !getItem(voicePos).isRecv()) {
            voicePos = -1;
            return false;
        }
        for (int i = voicePos + 1; i < mData.size(); i++) {
            BaseChatMsg item = mData.get(i);
            if (item.isRecv() && item.getMsgType() == 3) {
                if (item.getReadState() == 0) {
                    if (item.getLevel() != 0) {
                        return true;
                    }
                    voicePos = i;
                    voiceMesId = item.getId();
                    getVoicePalyManager().palyVoiceMessage(true, (VoiceMsg) item, null, voiceMesId);
                    Log.d("scsqwerfregrtg", "5");
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;

    }

    /**
     * Every message offers delete, and only the user's own messages also offer RELCALL; the host
     * context must be ChatNewActivity or the cast throws.
     */
    public void showVerPop(View view, BaseChatMsg msg, int position) {
        List<POP_TYPE> typeList = new ArrayList<>();
        typeList.add(POP_TYPE.DEL);
        if (!msg.isRecv())
            typeList.add(POP_TYPE.RELCALL);
        ((ChatNewActivity) mContext).showLongClickPop(view, msg, position, typeList);
    }

    /**
     * Tapping the voice already marked current clears the mark, and any other voice becomes
     * current; the unread dot is hidden as soon as a received voice is tapped.
     */
    public void playVoice(BaseViewHolder holder, VoiceMsg msg) {
        voicePos = holder.getLayoutPosition();
        if (msg.isRecv() && holder.getView(R.id.iv_unread) != null) {
            holder.setGone(R.id.iv_unread, false);
        }
        if (msg.getId().equals(voiceMesId)) {
            voiceMesId = "";
        } else {
            voiceMesId = msg.getId();
        }
        getVoicePalyManager().palyVoiceMessage(msg.isRecv(), msg, (ImageView) holder.getView(R.id.iv_voice), "");
    }

    /**
     * Both the id and the position must match, so the same message read at a shifted position
     * counts as not playing.
     */
    public boolean isCurentVoicePlay(String msgID, int pos) {
        return msgID.equals(voiceMesId) && voicePos == pos;
    }

    /**
     * Built once and reused. Its stop callback clears the current id, refreshes, and 150 ms later
     * on the main thread tries palyNext, stopping the manager when nothing follows; update only
     * clears the id and refreshes.
     */
    private VoicePalyManager2 getVoicePalyManager() {
        if (voicePalyManager == null)
            voicePalyManager = new VoicePalyManager2(mContext, new VoicePalyManager2.OnVoicePlayListener() {
                @Override
                public void onVoiceStop() {
                    voiceMesId = "";
                    Observable.timer(150, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (!palyNext())
                                voicePalyManager.stopPlayVoice();
                        }
                    });
                    Log.d("scsqwerfregrtg", "6");
                    notifyDataSetChanged();
                }

                @Override
                public void update() {
                    voiceMesId = "";
                    Log.d("scsqwerfregrtg", "7");
                    notifyDataSetChanged();
                }
            });
        return voicePalyManager;
    }

    public void showIsCallingTip() {
    }

    public static int MARK_TEXT_COLOR = Color.WHITE;

    /**
     * A burned message is removed only when its sender uid equals the session id, and the list is
     * refreshed only if a row was actually removed. Any exception, such as a missing session, is
     * logged and swallowed.
     */
    BurnManager.OnBurnListener burnListener = new BurnManager.OnBurnListener() {
        @Override
        public void onBurnMsg(BaseChatMsg chatMsg) {
            try {
                error("onBurnTimeOut:" + chatMsg);
                if (session.getSessionId().equals(chatMsg.getFromUser().getUid())) {
                    if (removeMsg(chatMsg.getId())) {
                        Log.d("scsqwerfregrtg", "8");
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                error(e.getMessage());
            }
        }
    };

}
