/*
 * Binds a conversation's messages to chat rows in a ListView, choosing a layout by message kind
 * and direction and filling it with text, images, voice, video, files, cards, calls or system
 * notices. A Handler created with the adapter copies the conversation's message list into the
 * adapter and then refreshes or scrolls, so callers use refresh, refreshSelectLast or
 * refreshSeekTo instead of editing the list. getView inflates a layout per kind, caches its
 * widgets in a ViewHolder, binds avatar, nickname and timestamp, and then hands off to one handle*
 * method per kind. For the current user's own rows, each handler shows the send state, and an
 * unknown state starts a send through EMChatManager. Shared maps cache avatar URLs and running
 * video downloads by id, and the voice fields voicePos and voiceMesId let a finished clip chain to
 * the next unread one.
 */
package app.raldelin.io.chatui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.RoomUserTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.FileLoadActivity;
import app.raldelin.io.R;
import app.raldelin.io.ShowImageActivity;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.burn.BurnManager;
import app.raldelin.io.entity.Bubble;
import app.raldelin.io.entity.Card;
import app.raldelin.io.entity.FileDataInfo;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.LoginResult;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Picture;
import app.raldelin.io.entity.User;
import app.raldelin.io.entity.Video;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.VoicePalyManager;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.chat.GoogleLocationNavAct;
import app.raldelin.io.ui.chat.LocationNavAct;
import app.raldelin.io.ui.chat.MessageHistoryActivity;
import app.raldelin.io.ui.chat.ShowBigTextActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.utils.CommonUtil;
import app.raldelin.io.videodown.entity.VideoDown;
import app.raldelin.io.videodown.listener.ThreadListener;
import app.raldelin.io.widget.CircleProgressBar;
import app.raldelin.io.widget.textview.MyURLSpan;

import com.app.base.image.ImgLoadUtils;
import com.app.base.utils.md5.MD5;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 消息adapter
 */
public class MessageAdapter1 extends BaseAdapter {
    /**
     * Cache directory for downloaded videos; checkVideoIsExists sets it each time it runs.
     */
    private String basepath;
    /**
     * Full cache path of the video last checked by checkVideoIsExists; each call overwrites it.
     */
    private String loadpath;
    private static final String bubble_url = "http://image.example:8082/lediao/bubble/";
    /**
     * 图片存放地址
     **/
    public static final String IMAGE_DIR = "chat/image/";
    /**
     * 语音存放地址
     **/
    public static final String VOICE_DIR = "chat/audio/";
    /**
     * 视频存放地址
     **/
    public static final String VIDEO_DIR = "chat/video";
    /**
     * Id of the chat partner from the constructor. When it equals "200002", the avatar tap and @
     * long-press handlers are skipped, and it is the target passed to checkVoicPermis when a call
     * row is tapped.
     */
    private String username;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor casts the context to MessageHistoryActivity, so passing any other kind of
     * context throws ClassCastException. Popups, resend dialogs, video dialogs and screen launches
     * all go through this reference.
     */
    private MessageHistoryActivity chatActivity;
    /**
     * Login of the current user. The first getView loads it, and later binds reuse it to decide
     * whether a row is the user's own.
     */
    private Login mLogin;
    // 避免二次去请求头像
    private Map<String,String> imgs = new HashMap<>();
    /**
     * Holds true for a sender id while its avatar request is in flight. The entry is removed on
     * error, so a later bind can retry.
     */
    private Map<String,Boolean> imgLoads = new HashMap<>();


    /**
     * Input box that receives an @ mention span when the user long-presses another member's
     * avatar.
     */
    private PasteEditText mEditTextContent;

    private static final String TAG = "msg";


    /***
     * 消息类型接收消息
     */
    private static final int MESSAGE_TYPE_RECV_TXT = 0;
    /***
     * 消息类型发送消息
     */
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    /***
     * 消息类型发送图片
     */
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    /***
     * 消息类型发送位置
     */
    private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
    /***
     * 消息类型接收位置
     */
    private static final int MESSAGE_TYPE_RECV_LOCATION = 4;
    /***
     * 消息类型接收图片
     */
    private static final int MESSAGE_TYPE_RECV_IMAGE = 5;
    /***
     * 消息类型发送音频
     */
    private static final int MESSAGE_TYPE_SENT_VOICE = 6;
    /***
     * 消息类型接收音频
     */
    private static final int MESSAGE_TYPE_RECV_VOICE = 7;
    /***
     * 消息类型 gif 发送
     */
    private static final int MESSAGE_TYPE_SENT_GIF = 16;
    /***
     * 消息类型 gif 接收
     */
    private static final int MESSAGE_TYPE_RECV_GIF = 17;
    /***
     * 消息类型发送视频
     */
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    /***
     * 消息类型接收视频
     */
    private static final int MESSAGE_TYPE_RECV_VIDEO = 9;
    /***
     * 消息类型发送文件
     */
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    /***
     * 消息类型接收文件
     */
    private static final int MESSAGE_TYPE_RECV_FILE = 11;
    /***
     * 消息类型发送语音电话
     */
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
    /***
     * 消息类型接收语音电话
     */
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
    /***
     * 消息类型发送视频电话
     */
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 14;
    /***
     * 消息类型接收视频电话
     */
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 15;
    /***
     * 消息类型发送分享网页
     */
    private static final int MESSAGE_TYPE_SENT_WEB = 22;
    /***
     * 消息类型接收分享网页
     */
    private static final int MESSAGE_TYPE_RECV_WEB = 23;

    /***
     * 消息类型发送名片
     */
    private static final int MESSAGE_TYPE_SENT_CARD = 18;
    /***
     * 消息类型接收名片
     */
    private static final int MESSAGE_TYPE_RECV_CARD = 19;

    /***
     * 消息类型发送系统信息
     */
    private static final int MESSAGE_TYPE_SENT_SYSTEM = 20;
    /***
     * 消息类型接收系统信息
     */
    private static final int MESSAGE_TYPE_RECV_SYSTEM = 21;

    /**
     * The values 0 to 27 of these constants are the row view types from getItemViewType. ListView
     * only accepts view types below getViewTypeCount (28), or -1 for rows it should not recycle.
     */
    private static final int MESSAGE_TYPE_RECV_SERVICE_CHAT = 25;
    private static final int MESSAGE_TYPE_SENT_SERVICE_CHAT = 24;

    private static final int MESSAGE_TYPE_RECV_VOIP_SIP = 27;

    private static final int MESSAGE_TYPE_SENT_VOIP_SIP = 26;

    /**
     * Source of the message list. The handler copies getAllMessages() from it, and send callbacks
     * write updated messages back with modifyMessage.
     */
    private EMConversation conversation;

    /**
     * Chat type from the constructor. A value of 300 enables member-name lookup for nicknames, and
     * other values make getView look up the ack and delivered views on own rows.
     */
    private int chatType;
    public final static int HANDLER_REFRESH_TO = 3;

    /**
     * The adapter's own copy of the conversation, replaced as a whole by the handler. Positions
     * passed to getView index into this list, not into the conversation.
     */
    List<MessageInfo> messages = new ArrayList<MessageInfo>();
    private static final int HANDLER_GIFLOAD_FRESH = 7777;
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;
    /**
     * When true, rows from others in chat type 300 show the resolved member name above the bubble.
     */
    private boolean isShowNickname;

    boolean status = false;
    /**
     * Guard flag for opening the shared web page screen; it is set and cleared inside the same
     * click handler.
     */
    private boolean mIsWebviewClick = false;
    /**
     * Color for the highlighted segments of text from sender 200000; it comes from the
     * constructor.
     */
    private int color = Color.WHITE;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * adapter. List replacement and notifyDataSetChanged therefore run there, in the order the
     * messages were posted.
     */
    Handler handler = new Handler() {
        // Replaces the whole list instead of merging it, so any change in the conversation,
        // deletions included, shows after the next refresh.
        private void refreshList() {
            messages.clear();
            messages.addAll(conversation.getAllMessages());
            notifyDataSetChanged();
        }

        @Override
        public void handleMessage(Message msg) {
            // 消息刷新
            switch (msg.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                // 刷新加载的位置
                case HANDLER_MESSAGE_SELECT_LAST:
                    // Scrolls only when the context is a ChatActivity; with any other context the
                    // data still refreshes but the list does not move.
                    if (context instanceof ChatActivity) {
                        ListView listView = chatActivity.getListView();
                        if (messages.size() > 0) {
                            listView.setSelection(messages.size() - 1);
                        }
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    // arg1 carries the target row index set by refreshSeekTo or
                    // LoadingAllUnreadMessages.
                    int position = msg.arg1;
                    if (context instanceof ChatActivity) {
                        chatActivity.getListView().setSelection(position);
                    }
                    break;
                // Does the same reload as refreshList and then a seek, inside one message, so the
                // seek always sees the new data.
                case HANDLER_REFRESH_TO:
                    messages.clear();
                    messages.addAll(conversation.getAllMessages());
                    notifyDataSetChanged();

                    position = msg.arg1;
                    if (context instanceof ChatActivity) {
                        chatActivity.getListView().setSelection(position);
                    }
                    break;
                case HANDLER_GIFLOAD_FRESH:
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Row index of the voice clip last started, or -1; palyNext scans forward from it.
     */
    private int voicePos = -1;
    private VoicePalyManager voicePalyManager;
    /**
     * Id of the voice message now playing, or empty. A row whose id matches starts the play
     * animation when it is bound.
     */
    private String voiceMesId = "";
    /**
     * Bubble style of the current user, used for their own rows; it is an empty Bubble until
     * setmBubble is called.
     */
    private Bubble mBubble = new Bubble();
    /**
     * Maps a message id to the VideoDown of its running download. An entry exists from startDown
     * until closeDown, and getView reattaches its progress views to recycled rows.
     */
    private Map<String,VideoDown> downMap;

    public void setIsShowNickname(boolean isShowNickname) {
        this.isShowNickname = isShowNickname;
    }

    /**
     * Only stores references. messages stays empty until one of the refresh methods posts to the
     * handler.
     */
    public MessageAdapter1(Context context, EMConversation cov, String talkerUserName, int type, PasteEditText editTextContent, int color) {
        username = talkerUserName;
        this.context = context;
        inflater = LayoutInflater.from(context);
        chatActivity = (MessageHistoryActivity) context;
        chatType = type;
        this.conversation = cov;
        this.mEditTextContent = editTextContent;
        this.color = color;
        downMap = new HashMap<>();

    }

    public void setmBubble(Bubble mBubble) {
        this.mBubble = mBubble;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    public void onDestroy() {
        System.gc();
    }

    public void refresh() {
        // Skips posting when a refresh is already queued, so a burst of calls collapses into one
        // reload.
        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            return;
        }
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(msg);
    }

    public void refreshToPosition(int position) {
        // Sends one HANDLER_REFRESH_TO message, so the reload and the seek to position run
        // together.
        Message message = Message.obtain();
        message.what = HANDLER_REFRESH_TO;
        message.arg1 = position;
        handler.sendMessage(message);
    }

    public void refreshSelectLast() {
        // Posts a reload and then a select-last. The handler processes them in order, so the
        // scroll uses the new size. Unlike refresh, this reload is posted even when one is already
        // queued.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
    }

    public void refreshSeekTo(int position) {
        // Queues the reload before the seek, so the position applies to the refreshed list.
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    public void LoadingAllUnreadMessages(int position) {
        // Seeks without reloading, so the position must already exist in messages.
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    @Override
    public MessageInfo getItem(int position) {
        // Returns null past the end of the list instead of throwing; getItemViewType turns that
        // into type -1.
        if (messages != null && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps each message to one of 28 row types by kind and direction. The return value -1 is
     * ListView's ignore type, used for missing or unknown messages, whose rows are then never
     * recycled. Kinds 1, 11 and 18 share the text layouts, so a received kind 18 gets
     * MESSAGE_TYPE_RECV_TXT (0).
     */
    @Override
    public int getItemViewType(int position) {
        MessageInfo message = getItem(position);
        if (message == null) {
            return -1;
        }
        // Holds isRecvMessage's result, so true means the row came from another user.
        boolean type = isRecvMessage(message);
        if (message.getType() == 1) {
            return type ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }
        if (message.getType() == 18) {
            return type ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }
        if (message.getType() == 11) {
            return type ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }
        if (message.getType() == 2) {
            return type ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        }

        if (message.getType() == 4) {
            return type ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
        }
        if (message.getType() == 3) {
            return type ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        }
        if (message.getType() == 9) {
            return type ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        }
        if (message.getType() == 13) {
            return type ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
        }
        if (message.getType() == 8) {
            return type ? MESSAGE_TYPE_RECV_GIF : MESSAGE_TYPE_SENT_GIF;
        }
        if (message.getType() == 5) {
            return type ? MESSAGE_TYPE_RECV_CARD : MESSAGE_TYPE_SENT_CARD;
        }
        if (message.getType() == 7) {
            return type ? MESSAGE_TYPE_RECV_SYSTEM : MESSAGE_TYPE_SENT_SYSTEM;
        }
        // The last three cases test typefile instead of getType().
        if (message.typefile == 16) {
            return type ? MESSAGE_TYPE_RECV_WEB : MESSAGE_TYPE_SENT_WEB;
        }
        if (message.typefile == 17) {
            return type ? MESSAGE_TYPE_RECV_SERVICE_CHAT : MESSAGE_TYPE_SENT_SERVICE_CHAT;
        }
        if (message.typefile == 10) {
            return type ? MESSAGE_TYPE_RECV_VOIP_SIP : MESSAGE_TYPE_SENT_VOIP_SIP;
        }

        return -1;
    }


    /**
     * Must be greater than the largest value getItemViewType returns, which is 27.
     */
    @Override
    public int getViewTypeCount() {
        return 28;
    }

    /**
     * Inflates with no parent, so the root layout params in the row XML are not applied. isSend
     * holds isRecvMessage's result and picks the received layout when true. Kind 17 uses one
     * layout for both sides, and kinds 1, 11, 18 and any unknown kind fall through to the plain
     * text layout.
     */
    private View createViewByMessage(MessageInfo message, int position) {
        boolean isSend = isRecvMessage(message);
        switch (message.getType()) {
            case 13: // file
                return inflater.inflate(isSend ? R.layout.row_received_file : R.layout.row_sent_file, null);
            case 128:
                return inflater.inflate(isSend ? R.layout.row_received__video_call : R.layout.row_sent_video_call, null);
            case 2:
                return inflater.inflate(isSend ? R.layout.row_received_picture : R.layout.row_sent_picture, null);
            case 3:
                return inflater.inflate(isSend ? R.layout.row_received_voice : R.layout.row_sent_voice, null);
            case 4:
                return inflater.inflate(isSend ? R.layout.row_received_location : R.layout.row_sent_location, null);
            case 5:
                return inflater.inflate(isSend ? R.layout.row_received_card : R.layout.row_sent_card, null);
            case 7:
                return inflater.inflate(isSend ? R.layout.row_received_system : R.layout.row_sent_system, null);
            case 8:
                return inflater.inflate(isSend ? R.layout.row_received_gif : R.layout.row_sent_gif, null);
            case 9:
                return inflater.inflate(isSend ? R.layout.row_received_video : R.layout.row_sent_video, null);
            case 10:
                return inflater.inflate(isSend ? R.layout.row_received_voip_sip : R.layout.row_sent_voip_sip, null);
            case 16:
                return inflater.inflate(isSend ? R.layout.row_received_share_web : R.layout.row_sent_share_web, null);
            case 17:
                return inflater.inflate(isSend ? R.layout.msg_type_layout_service_chat : R.layout.msg_type_layout_service_chat, null);
            default:
                return inflater.inflate(isSend ? R.layout.row_received_message : R.layout.row_sent_message, null);
        }
    }

    /**
     * Builds or recycles the row, binds the parts every kind shares (avatar, nickname, timestamp,
     * resend tap), then hands off to one handle* method per kind. A holder only has the fields for
     * the kind it was inflated for, so a recycled view must come from the same view type.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MessageInfo message = getItem(position);
        // True for messages sent by someone else; this value drives the layout choice and the
        // resend listener below.
        final boolean isSend = isRecvMessage(message);

        final ViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = createViewByMessage(message, position);
            // Each branch looks up only the widgets its layout contains. Any other holder field
            // stays null, so handlers must touch only the fields of their own kind.
            try {
                if (message.getType() == 2) {
                    holder.iv_Img_vid = (ImageView) view.findViewById(R.id.iv_sendPicture);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) view.findViewById(R.id.percentage);
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                    holder.mchat_talk_msg_destroy = (TextView) view.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time = (TextView) view.findViewById(R.id.chat_talk_msg_destroy_time);

                } else if (message.getType() == 1 || message.getType() == 11 || message.getType() == 18) {
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                    holder.mchat_talk_msg_destroy = (TextView) view.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time = (TextView) view.findViewById(R.id.chat_talk_msg_destroy_time);
                    //加一友谊 addOne
                    holder.addOne = (TextView) view.findViewById(R.id.addone);
                    // voip
                } else if (message.getType() == 10 || message.getType() == 128) {
                    holder.mvoip_sip_iv = (ImageView) view.findViewById(R.id.voip_sip_iv);
                    holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv_chatcontent_framelayout = (LinearLayout) view.findViewById(R.id.tv_chatcontent_framelayout);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);

                } else if (message.getType() == 5) {
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.mchat_talk_msg_info = (RelativeLayout) view.findViewById(R.id.chat_talk_msg_info);
                    holder.mbasic_layout = (RelativeLayout) view.findViewById(R.id.basic_layout);
                    holder.mcard_layout = (LinearLayout) view.findViewById(R.id.card_layout);
                    holder.mcard_header = (ImageView) view.findViewById(R.id.card_header);
                    holder.mcard_name = (TextView) view.findViewById(R.id.card_name);
                    holder.mcard_emal = (TextView) view.findViewById(R.id.card_emal);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                } else if (message.getType() == 7) {
                    holder.mchat_talk_msg_info_msg_system = (TextView) view.findViewById(R.id.chat_talk_msg_info_msg_system);
                    holder.addOne = (TextView) view.findViewById(R.id.addone);
                } else if (message.getType() == 3) {
                    holder.mrl_voice = (RelativeLayout) view.findViewById(R.id.rl_voice);
                    holder.iv = (ImageView) view.findViewById(R.id.iv_voice);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) view.findViewById(R.id.tv_length);
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                    holder.iv_read_status = (ImageView) view.findViewById(R.id.iv_unread_voice);
                    holder.mchat_talk_msg_destroy = (TextView) view.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time = (TextView) view.findViewById(R.id.chat_talk_msg_destroy_time);
                } else if (message.getType() == 8) {
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
                    holder.mchat_talk_msg_info_msg_gif = (ImageView) view.findViewById(R.id.chat_talk_msg_info_msg_gif);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                } else if (message.getType() == 4) { // location message
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) view.findViewById(R.id.tv_location);
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                    holder.ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
                } else if (message.getType() == 9) {
                    holder.iv_Img_vid = (ImageView) view.findViewById(R.id.chatting_video_content_iv);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) view.findViewById(R.id.percentage);
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.size = (TextView) view.findViewById(R.id.chatting_size_iv);
                    holder.timeLength = (TextView) view.findViewById(R.id.chatting_length_iv);
                    holder.container_status_btn = (RelativeLayout) view.findViewById(R.id.container_status_btn);
                    holder.playBtn = (ImageView) view.findViewById(R.id.chatting_status_btn);
                    holder.video_pro = (CircleProgressBar) view.findViewById(R.id.chat_video_progress);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                } else if (message.getType() == 13) {
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
                    holder.tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.ll_container = (LinearLayout) view.findViewById(R.id.ll_file_container);
                    holder.filetransferHeader = (ImageView) view.findViewById(R.id.filetransfer_header);
                    holder.tv = (TextView) view.findViewById(R.id.percentage);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                } else if (message.getType() == 16) {
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.ll_container = (LinearLayout) view.findViewById(R.id.share_web_layout);
                    holder.tv_share_seb_name = (TextView) view.findViewById(R.id.share_web_name);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                } else if (message.getType() == 17) {
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                    holder.txtTime = (TextView) view.findViewById(R.id.chat_talk_txt_time);
                    holder.mservice_chat_content = (TextView) view.findViewById(R.id.service_chat_content);

                } else {
                    // 其他类型按文本布局处理
                    holder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
                    holder.tv_usernickname = (TextView) view.findViewById(R.id.user_nikename);
                    holder.mchat_talk_msg_destroy = (TextView) view.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time = (TextView) view.findViewById(R.id.chat_talk_msg_destroy_time);
                    holder.addOne = (TextView) view.findViewById(R.id.addone);
                }
            } catch (Exception e) {
                // 布局中控件类型不符时忽略
            }
            // The holder is stored on the view so that a recycled convertView reuses these
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        boolean isMysend;
        // Cached after the first successful lookup. While it stays null, the lookup is retried on
        // every bind and no row counts as the user's own.
        if (mLogin == null) {
            mLogin = ResearchCommon.getLoginResult(context);
        }
        if (mLogin != null) {
            // A row is the user's own when its sender id equals the login uid; this decides the
            // avatar tap target and whether the @ long-press applies.
            isMysend = message.getFromId().equals(mLogin.uid);
        } else {
            isMysend = false;
        }

        // 用户头像点击事件 服务聊天不显示
        if (!username.equals("200002")) {
            registerHeaderClickedEvent(holder.iv_avatar, message, isMysend);
        }

        // Rows with typefile 7, burned messages and the conversation with 200002 get no @
        // long-press handler.
        if (message.typefile == 7 || message.isBurned() || username.equals("200002")) {

        } else {
            registerAtLongClickEvent(holder.iv_avatar, message, isMysend);
        }

        // Ack and delivered views are looked up only for the user's own rows outside chat type
        // 300.
        if (chatType != 300 && !isSend) {
            holder.tv_ack = (TextView) view.findViewById(R.id.tv_ack);
            holder.tv_delivered = (TextView) view.findViewById(R.id.tv_delivered);
        } else if (message.getType() == 1 || message.getType() == 4) {
            if (chatType == 300) {

            } else {

            }

        }

        // Rows with typefile 7 skip avatar loading; the kind 7 branch above looks up no avatar
        // view.
        if (message.typefile != 7) {
            setUserAvatar(message, holder.iv_avatar);

        }
        // 名称相关处理
        if (message.typefile == 1 ||
                message.typefile == 2 ||
                message.typefile == 3 ||
                message.typefile == 4 ||
                message.typefile == 5 ||
                message.typefile == 8 ||
                message.typefile == 9 ||
                message.typefile == 10 ||
                message.typefile == 13 ||
                message.typefile == 16) {
            // The name block runs only for rows from others in chat type 300 that have a nickname
            // view. For those rows, isShowNickname decides whether the view is shown or hidden.
            if (holder.tv_usernickname != null) {
                if (!isMysend) {
                    if (chatType == 300) {
                        if (isShowNickname) {
                            // Name order, from highest priority: the contact's remark, then the
                            // member name in the room's user table (looked up with toid), then the
                            // contact's nickname, then fromname from the message. For example, an
                            // empty remark, room name R and nickname N give R.
                            UserTable def = new UserTable(AbsTable.DBType.Readable);
                            Login login = def.query(message.fromid);
                            RoomUserTable roomUserTable = new RoomUserTable(AbsTable.DBType.Readable);
                            List<User> users = roomUserTable.query(message.toid);
                            String rName = message.fromname;// 昵称
                            if (login != null && login.nickname != null && !login.nickname.equals("")) {
                                rName = login.nickname;
                            }
                            if (users != null && users.size() > 0) {
                                for (int i = 0; i < users.size(); i++) {
                                    if (users.get(i).getUserId().equals(message.fromid)) {
                                        rName = users.get(i).getName();
                                        break;
                                    }
                                }
                            }
                            String alias = rName;
                            if (login != null && login.remark != null && !login.remark.equals("")) {
                                alias = login.remark;
                            }
                            holder.tv_usernickname.setVisibility(View.VISIBLE);
                            holder.tv_usernickname.setText(alias);
                        } else {
                            holder.tv_usernickname.setVisibility(View.GONE);

                        }

                    }

                }
            }
        } else if (message.typefile == 11) {
            // Rewrites the message's sender to 200000 in place. Later checks on fromid in getView
            // and in the handlers then treat typefile 11 rows like that sender: text not clickable
            // and drawn in black.
            message.fromid = "200000";
            if (isShowNickname) {
                holder.tv_usernickname.setVisibility(View.VISIBLE);
                holder.tv_usernickname.setText(message.fromname);
            } else {
                holder.tv_usernickname.setVisibility(View.GONE);
            }
        }

        // Dispatches on getType(), the same value the holder setup used, so each handler reads
        // widgets that were actually looked up.
        switch (message.getType()) {
            case 1: // 文本消息
            case 11:
            case 18:
                handleTextMessage(message, holder, position);
                // Text from 200000 is made not clickable. Other rows are set clickable again
                // because the view may have been recycled from such a row.
                if (message.fromid.equals("200000")) {
                    holder.tv.setClickable(false);
                } else {
                    holder.tv.setClickable(true);
                }
                break;
            case 2: // 图片消息
                handleImageMessage(message, holder, position, view);

                break;
            case 4: // 位置消息
                handleLocationMessage(message, holder, position, view);
                break;
            case 3: // 语音消息
                handleVoiceMessage(message, holder, position, view);
                break;
            case 9: // 视频消息
                handleVideoMessage(message, holder, position, view);

                // The progress ring and the play button are tagged with the video URL, so download
                // callbacks can tell whether this recycled row still shows the same video. The
                // default state is idle, with the play button visible.
                Log.e("布局包含", "getView: " + downMap.containsKey(message.id));
                holder.video_pro.setTag(message.videoUrl);
                holder.playBtn.setTag(message.videoUrl);
                holder.video_pro.setVisibility(View.GONE);
                holder.playBtn.setVisibility(View.VISIBLE);

                // A running download for this message is reattached to this row's views. Progress
                // is drawn as degrees of a circle: 2.5 MB of 10 MB gives 0.25 × 360 = 90. An entry
                // that is no longer downloading is cancelled and dropped.
                if (downMap.containsKey(message.id)) {
                    Log.e("聊天视频下载", "getView: =" + message.id);
                    VideoDown vd = downMap.get(message.id);
                    if (vd.isDowning()) {
                        vd.setCpb(holder.video_pro);
                        vd.setPlayIv(holder.playBtn);
                        downMap.put(message.id, vd);
                        vd.getPlayIv().setVisibility(View.GONE);
                        vd.getCpb().setVisibility(View.VISIBLE);
                        // When the total or the current count is zero, an empty ring is drawn and
                        // no division takes place.
                        if (vd.getTotal() == 0 || vd.getCurrent() == 0) {
                            vd.getCpb().update(0, "");
                        } else {
                            int cur = (int) (((double) vd.getCurrent() / vd.getTotal()) * 360);
                            vd.getCpb().update(cur, "");
                        }
                    } else {

                        vd.getCpb().setVisibility(View.GONE);
                        vd.getPlayIv().setVisibility(View.VISIBLE);
                        vd.getCancelable().cancel();
                        downMap.remove(message.id);
                    }
                }

                break;
            case 5: // 名片消息
                handleCardMessage(message, holder, position);
                break;
            case 7: // 系统消息
                handleSystemMessage(message, holder, position);

                break;
            case 8: // gif 消息
                handleGifMessage(message, holder, position);

                break;
            case 13: // 文件消息
                handleFileMessage(message, holder, position, view);
                break;
            case 10:
                // voip
                handleVoipSipMessage(message, holder, position);
                break;
            case 128: // video call
                handleVideoCallMessage(message, holder, position);
                break;
            case 16: // share web message
                handleShareWebMessage(message, holder, position);

                break;
            case 17:
                handleServiceChatMessage(message, holder, position);  //服务聊天
                break;
            default:
                handleDefaultMessage(message, holder, position);

                break;
        }


        // Own rows get a tap handler on the status icon that offers a resend; kinds 11, 7 and 17
        // are left out.
        if (!isSend) {

            if (message.getType() == 11 || message.getType() == 7 || message.getType() == 17) {

            } else {

                view.findViewById(R.id.msg_status).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 重发消息
                        chatActivity.showAlerDialogResend(message, position);
                    }

                });
            }
        }
        // Kind 17 rows are left out; handleServiceChatMessage shows their time in the service chat
        // layout.
        if (message.getType() != 17) {
            TextView timestamp = (TextView) view.findViewById(R.id.timestamp);

            // The first row always shows its time. Later rows hide it when DateUtils.isCloseEnough
            // finds it near the previous row's time, so one stamp heads each cluster of messages.
            if (position == 0) {
                // 显示时间戳
                timestamp.setText(DateUtils.getTimestampString(new Date(message.time)));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                MessageInfo msg = getItem(position - 1);
                if (msg != null && DateUtils.isCloseEnough(message.time, msg.time)) {
                    timestamp.setVisibility(View.GONE);
                } else {
                    timestamp.setText(DateUtils.getTimestampString(new Date(message.time)));
                    timestamp.setVisibility(View.VISIBLE);
                }
            }
        }

        // setOnClickListener inside a handler makes the view clickable again, so this final
        // override runs after the handler.
        if (message.fromid.equals("200000")) {
            if (holder.tv != null) {
                holder.tv.setClickable(false);
            }

        }


        return view;
    }

    /**
     * Compares the stored current user id with the sender id; true means the message came from
     * someone else. Most callers store the result in a variable named isSend.
     */
    private boolean isRecvMessage(MessageInfo item) {
        String currentUser = ResearchCommon.getUserId(context);
        return !currentUser.equals(item.getFromId());
    }

    /**
     * 设置用户头像
     *
     * @param message
     * @param iv_avatar
     */
    @SuppressLint("CheckResult")
    private void setUserAvatar(MessageInfo message, ImageView iv_avatar) {
        // Own rows use the app's stored login avatar, and fall back to the default header when no
        // login is stored.
        if (!isRecvMessage(message)) {
            //from自己（发给别人：包括发给群聊和单聊） 显示自己的头像
            Login login = BMapApiApp.getInstance().getLogin();
            if (login != null) {
                ImgLoadUtils.loadDefaleId(context, iv_avatar, login.headsmall, R.drawable.contact_default_header);
            } else {
                iv_avatar.setImageDrawable(BMapApiApp.getContext().getResources().getDrawable(R.drawable.contact_default_header));
            }


        } else {
            // 别人发给自己
            if (message.fromid.equals("200000")) {
                // Messages from 200000 carry their avatar URL in fromurl, so no profile request is
                // made.
                ImgLoadUtils.loadDefaleId(context, iv_avatar, message.fromurl, R.drawable.contact_default_header);
            } else {
                // Rows from 200002 leave the avatar view as it is.
                if ("200002".equals(message.getFromId())) {

                } else {
                    //其他情况：群聊 单聊 显示是请求的别人的头像
                    if(imgs.get(message.fromid) == null){
                        // Shows the default header until the fetched URL is cached. imgLoads keeps
                        // at most one request per sender in flight.
                        iv_avatar.setImageResource(R.drawable.contact_default_header);
                        if(imgLoads.get(message.fromid) == null || !imgLoads.get(message.fromid))
                        {
                            imgLoads.put(message.fromid,true);
                            // Fetches the sender's profile on an io thread and handles the result
                            // on the main thread; a null result is turned into an error.
                            Observable.create(new ObservableOnSubscribe<LoginResult>() {
                                @Override
                                public void subscribe(ObservableEmitter<LoginResult> emitter) throws Exception {
                                    ResearchInfo research = new ResearchInfo();
                                    LoginResult result = research.getUserInfo(message.fromid);
                                    if (result == null) {
                                        emitter.onError(new Exception("user info unavailable"));
                                    }else{
                                        emitter.onNext(result);
                                        emitter.onComplete();
                                    }

                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new MyObserve<LoginResult>() {
                                        @Override
                                        public void onNext(LoginResult result) {
                                            // Caches the small avatar URL and rebinds every row,
                                            // so each visible row from this sender picks up the
                                            // URL from imgs.
                                            imgs.put(message.fromid,result.mLogin.headsmall);
                                            MessageAdapter1.this.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                            // Clearing the in-flight flag lets the next bind of a
                                            // row from this sender try again.
                                            imgLoads.remove(message.fromid);
                                            //rxhttp出现异常
                                            MessageAdapter1.this.error("rxhttp:" + e.getMessage());

                                        }
                                    });
                        }
                    }else{
                        ImgLoadUtils.loadDefaleId(context, iv_avatar, imgs.get(message.fromid), R.drawable.contact_default_header);
                    }

                }
            }
        }
    }

    /**
     * Sets the bubble background and text color. Received rows (isSend true) use the bubble name
     * stored in the message. Own rows use the adapter's mBubble name and its text color instead. A
     * bubble name not listed below leaves the background unchanged.
     */
    private void bubbleColor(MessageInfo message, View viewBackColor, TextView tvColor) {
        Boolean isSend = isRecvMessage(message);
        String bubble = message.bubble;
        String bubbleColor = getBubbleColor(bubble);
        if (!isSend) {
            bubble = mBubble.getName();
            bubbleColor = mBubble.getTextColor();
        }

        // 防止老语音消息背景变化
        if (message.typefile == 3 && message.sendState == 4) {
            if (isSend) {
                viewBackColor.setBackgroundResource(R.drawable.chatfrom_bg_noload_voice);
            } else {
                viewBackColor.setBackgroundResource(R.drawable.chatto_bg);
            }
            return;
        }

        // An empty bubble name and "lanse" both use the default chat backgrounds.
        if (TextUtils.isEmpty(bubble)) {
            if (isSend) {
                viewBackColor.setBackgroundResource(R.drawable.chatfrom_bg);
            } else {
                viewBackColor.setBackgroundResource(R.drawable.chatto_bg);
            }

        } else if ("lanse".equals(bubble)) {
            if (isSend) {
                viewBackColor.setBackgroundResource(R.drawable.chatfrom_bg);
            } else {
                viewBackColor.setBackgroundResource(R.drawable.chatto_bg);
            }


        } else if ("qingse".equals(bubble)) {
            if (isSend) {
                viewBackColor.setBackgroundResource(R.drawable.qingse_android_l);
            } else {
                viewBackColor.setBackgroundResource(R.drawable.qingse_android_r);

            }

        } else if ("heise".equals(bubble)) {
            if (isSend) {
                viewBackColor.setBackgroundResource(R.drawable.heise_android_l);
            } else {
                viewBackColor.setBackgroundResource(R.drawable.heise_android_r);
            }

        } else if ("huangse".equals(bubble)) {
            if (isSend) {
                viewBackColor.setBackgroundResource(R.drawable.huangse_android_l);
            } else {
                viewBackColor.setBackgroundResource(R.drawable.huangse_android_r);
            }

        }
        // Text is black when no color is known or the sender is 200000. Otherwise "0x" is turned
        // into "#" so Color.parseColor accepts it; for example, "0xffffff" becomes "#ffffff",
        // which is white. A string parseColor rejects is ignored, and the view keeps its previous
        // color.
        if (tvColor != null) {
            if (TextUtils.isEmpty(bubbleColor) || message.getFromId().equals("200000")) {
                tvColor.setTextColor(Color.BLACK);
            } else {
                try {
                    bubbleColor = bubbleColor.replace("0x", "#");

                    tvColor.setTextColor(Color.parseColor(bubbleColor));
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Handles burn-after-reading text. Received rows start hidden behind a tap-to-see label. The
     * first tap, with read state 0 or 1, sets state 2, saves the message to the recent list, shows
     * the text and starts the BurnManager countdown on the timer view. Rows already in state 2
     * show the text and resume the countdown when bound. Own rows only show the burn marker and
     * the text.
     */
    private void handlerTextMessageBurn(final MessageInfo message, final ViewHolder holder, final int position) {

        boolean isSend = isRecvMessage(message); //是否是接收方
        if (isSend) {
            /*
             * 是接收方
             * */
            holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
            holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            holder.mchat_talk_msg_destroy_time.setText("");
            //配置显示控制
            holder.tv.setText(MessageAdapter1.this.context.getResources().getString(R.string.click_see));
            if (message.getReadState() == 2) {

                holder.tv.setTextColor(Color.BLACK);
                holder.tv.setText(EmojiUtil.getExpressionString(context, message.content, ""));
                holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(message, holder.mchat_talk_msg_destroy_time, context);

            } else {
                holder.tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (message.getReadState() == 1 || message.getReadState() == 0) {
                            // State 2 is what later binds check before showing the text directly,
                            // so it is set before the text is revealed.
                            message.setReadState(2);

                            // Writes the updated read state into the app's recent-message store
                            // under the chat partner's id.
                            BMapApiApp.getInstance().repaceRecentMessage(message.getWithId(context), message);

                            holder.tv.setTextColor(Color.BLACK);
                            holder.tv.setText(EmojiUtil.getExpressionString(context, message.content, ""));

                            holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);

                            holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                            // Shows the starting countdown value before BurnManager takes over
                            // updating the view.
                            holder.mchat_talk_msg_destroy_time.setText(String.valueOf(message.getReadTime()));

                            BurnManager.getInstance().startBurn(message, holder.mchat_talk_msg_destroy_time, context);

                        }
                    }
                });

            }
        } else {

            holder.mchat_talk_msg_destroy.setVisibility(View.VISIBLE);
            holder.tv.setTextColor(Color.BLACK);
            holder.tv.setText(EmojiUtil.getExpressionString(context, message.content, ""));
        }

    }

    /**
     * 无法显示的类型统一为一种类型 不支持的消息类型 请升级应用
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleDefaultMessage(MessageInfo message, ViewHolder holder, int position) {
        // 阅后即焚
        if (message.isBurned()) {
            // Both branches apply the bubble; only the non-burned branch also hides the burn
            // markers and forces tv visible.
            bubbleColor(message, holder.tv, holder.tv);

        }
        else {
            //气泡
            bubbleColor(message, holder.tv, holder.tv);
            //阅后即焚
            if (!isRecvMessage(message)) {
                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
            } else {
                holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);
            }
            holder.tv.setVisibility(View.VISIBLE);
        }

        // Text from 200000 is disabled so it reacts to no taps.
        if(message.fromid.equals("200000")){
            holder.tv.setEnabled(false);
        }

        // Send state of own rows, as updateSendedView treats it: 0 failed (status icon shown for
        // resend), 1 sent, 2 sending. Any other value starts a send from here, so a row in such a
        // state sends as soon as it is bound.
        if (!isRecvMessage(message)) {
            switch (message.sendState) {
                case 0:

                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    if (holder.addOne != null) {
                        holder.addOne.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    setAddOne(message, holder, position);
                    break;
                case 2:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.VISIBLE);
                    if (holder.addOne != null) {
                        holder.addOne.setVisibility(View.GONE);
                    }
                    break;
                default:

                    if (holder.addOne != null) {
                        holder.addOne.setVisibility(View.GONE);
                    }
                    sendMsgInBackground(message, holder);
                    break;
            }

        } else {
            // Received messages of a kind with no handler show a fixed unsupported-type notice
            // instead of their content.
            holder.tv.setText(context.getString(R.string.not_suport_msg_type_please_ipdate_app));
        }
    }


    /**
     * 文本消息
     *
     * @param message
     * @param holder
     * @param position
     */

    private void handleTextMessage(final MessageInfo message, final ViewHolder holder, final int position) {

        // Burned messages skip all of the highlight, search, link and double-tap handling below.
        if (message.isBurned()) {
            bubbleColor(message, holder.tv, holder.tv);
            handlerTextMessageBurn(message, holder, position);
        } else {
            //气泡
            bubbleColor(message, holder.tv, holder.tv);
            //阅后即焚
            if (!isRecvMessage(message)) {
                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
            } else {
                holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);
            }

            setAddOne(message, holder, position);

            if ("200000".equals(message.fromid)) {
                // Messages from 200000 carry an English body in eContent, which is chosen when the
                // app language is en-us.
                if (BMapApiApp.getInstance().getLocalLanguage().equals("en-us")) {
                    holder.tv.setText(EmojiUtil.getExpressionString(context, message.eContent, ""));
                } else {
                    holder.tv.setText(EmojiUtil.getExpressionString(context, message.content, ""));
                }

                // Text between pairs of <<^>> markers is drawn in color, and the markers are
                // removed. Each marker is 5 characters, so count is the number of markers:
                // "a<<^>>bc<<^>>d" has length 14, its stripped content "abcd" has length 4, and
                // count is (14 − 4) / 5 = 2.
                String strS = holder.tv.getText().toString();
                String[] regex = strS.split("<<\\^>>");

                if (strS.contains("<<^>>")) {//[高亮]打电话给110。[高亮]
                    String content = strS.replaceAll("<<\\^>>", "");
                    int count = (strS.length() - content.length()) / 5;
                    if (count >= 2) {
                        // 标记成对出现，多出的一个不处理
                        if (count % 2 != 0) {
                            // An odd marker count leaves the last marker unpaired. It is still
                            // removed from the text, because content has every marker stripped.
                            count--;
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder(content);
                        int f = 0;
                        // For each pair, s and e are the marker positions in strS moved back by 5
                        // for each marker before them. In the example, the first marker is at 1,
                        // so s = 1; the second is at 8, so e = 8 − 5 = 3; content.substring(1, 3)
                        // is "bc".
                        for (int i = 0; i + 1 < count; i += 2) {
                            if (i != 0) {
                                // Moves f past the marker last found, so the next search starts
                                // after it.
                                f = f + 5;
                            }
                            int from = strS.indexOf("<<^>>", f);
                            int s = from == 0 ? from : from - i * 5;
                            if (i + 1 != 0) {
                                from = from + 5;
                            }
                            f = strS.indexOf("<<^>>", from);
                            int e = f == 0 ? f : f - (i + 1) * 5;
                            System.out.println(content.substring(s, e));
                            ForegroundColorSpan see = new ForegroundColorSpan(color);

                            builder.setSpan(see, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        holder.tv.setText(builder);

                    }
                }


            } else {
                holder.tv.setText(EmojiUtil.getExpressionString(context, message.content, ""));
            }

            CharSequence spanText = holder.tv.getText();

            if (!TextUtils.isEmpty(message.getSearchKey())) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanText);
                // When a search key is set, the whole shown text is colored, not only the
                // matching part.
                stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.history_message_selected_color)), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tv.setText(stringBuilder);
            }

            // Links in the shown text are replaced by MyURLSpan over the same range, and other
            // spans are kept. The test uses the text from before search coloring, but the spans
            // are read from what the view holds now.
            if (spanText instanceof Spannable) {
                int end = spanText.length();
                Spannable sp = (Spannable) holder.tv.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(sp);
                for (URLSpan url : urls) {
                    style.removeSpan(url);
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.tv.setText(style);
            }

            holder.tv.setVisibility(View.VISIBLE);
            // A double tap opens the text in full screen; the timing is handled in
            // registerTextClickEvent.
            registerTextClickEvent(holder.tv, message);
        }
        if (message.fromid != "200000") {
            // Rows with typefile 11 or 7 are disabled; all other rows get the long-press popup
            // menu.
            if (message.typefile == 11||message.typefile == 7) {
                holder.tv.setEnabled(false);
            } else {
                holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        v.setTag(v.getId(), true);
                        chatActivity.showPopupWindow(v, message, position);
                        return true;
                    }
                });
            }
        }

        if(message.fromid.equals("200000")){
            holder.tv.setEnabled(false);
        }

        // Same send-state handling as handleDefaultMessage. State 1 runs setAddOne again, which
        // non-burned rows already called above.
        if (!isRecvMessage(message)) {
            switch (message.sendState) {
                case 0:

                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    if (holder.addOne != null) {
                        holder.addOne.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    setAddOne(message, holder, position);
                    break;
                case 2:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.VISIBLE);
                    if (holder.addOne != null) {
                        holder.addOne.setVisibility(View.GONE);
                    }
                    break;
                default:

                    if (holder.addOne != null) {
                        holder.addOne.setVisibility(View.GONE);
                    }
                    sendMsgInBackground(message, holder);
                    break;
            }
        }
    }

    //加一友谊
    private void setAddOne(MessageInfo message, ViewHolder holder, int position) {
        //加一友谊
        if ((message.typechat == 300) && (position == messages.size() - 1)) {
            if ((position - 1 >= 0) && message.content.equals(messages.get(position - 1).content) && message.getType() == 1) {
                if (holder.addOne != null) {
                    holder.addOne.setVisibility(View.VISIBLE);
                    holder.addOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            chatActivity.sendText(message.content);
                        }
                    });

                }
            } else {
                if (holder.addOne != null) {
                    holder.addOne.setVisibility(View.GONE);
                }
            }
        } else {
            if (holder.addOne != null) {
                holder.addOne.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Card data is parsed from the message content. When parsing gives null, the card layout is
     * shown empty, with no tap or long-press handler.
     */
    private void handleCardMessage(final MessageInfo message, ViewHolder holder, final int position) {
        holder.mcard_layout.setVisibility(View.VISIBLE);
        Card card = Card.getInfo(message.getContent());

        if (card != null) {
            ImgLoadUtils.loadDefaleId(context, holder.mcard_header, card.headsmall, R.mipmap.default_user);
            holder.mcard_name.setText(card.nickname);
            holder.mcard_emal.setText(card.content);


            // A tap opens the carded user's details; a long press opens the message popup.
            registerCardClickEvent(holder.mcard_layout, message, card);
            setOnLongClick(holder.mcard_layout, position, message);
        }

        if (!isRecvMessage(message)) {
            switch (message.sendState) {
                case 0:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                default:
                    sendMsgInBackground(message, holder);
                    break;
            }

        }
    }

    /**
     * Messages with a small image path go straight to setGifForImage. Others go to setGif, which
     * parses imageString or content and may fill imgUrlS, so later binds take the first path.
     */
    private void handleGifMessage(final MessageInfo message, ViewHolder holder, final int position) {


        if (!TextUtils.isEmpty(message.imgUrlS)) {
            setGifForImage(holder, message);
        } else {
            setGif(holder, message);
        }


        holder.mchat_talk_msg_info_msg_gif.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // 长按动画
                chatActivity.showPopupWindow(arg0, message, position);
                return true;
            }
        });

        if (!isRecvMessage(message)) {
            switch (message.sendState) {
                case 0:

                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.pb.setVisibility(View.VISIBLE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                default:
                    sendMsgInBackground(message, holder);
                    break;
            }

        }
        // A double tap on the gif opens it large; for typefile 8, imgUrlS is passed instead of the
        // content.
        registerTextClickEvent(holder.mchat_talk_msg_info_msg_gif, message);
    }

    /**
     * Chats with typechat 300 show the content as it is. In other chats, content that ends with
     * the withdrew_msg string is replaced by a notice that depends on the side:
     * each_other_withdrew_msg for received rows and withdrew_message for own rows.
     */
    private void handleSystemMessage(MessageInfo message, ViewHolder holder, int position) {
        holder.mchat_talk_msg_info_msg_system.setVisibility(View.VISIBLE);
        if (message.typechat == 300) {
            holder.mchat_talk_msg_info_msg_system.setText(message.content);
        } else {
            if (isRecvMessage(message)) {
                if (!message.content.endsWith(context.getString(R.string.withdrew_msg))) {
                    holder.mchat_talk_msg_info_msg_system.setText(message.content);
                } else {
                    Log.d("cdcfdvfdvdvdfvdfvd", "3");
                    holder.mchat_talk_msg_info_msg_system.setText(context.getString(R.string.each_other_withdrew_msg));
                }

            } else {
                if (!message.content.endsWith(context.getString(R.string.withdrew_msg))) {
                    holder.mchat_talk_msg_info_msg_system.setText(message.content);
                } else {
                    holder.mchat_talk_msg_info_msg_system.setText(context.getString(R.string.withdrew_message));
                }

            }
        }
    }


    /**
     * 根据气泡返回背景
     *
     * @param bubble
     * @param iv
     */
    private void bubbleImage(ImageView iv, String bubble) {


        // A bubble name not listed here leaves the image as it was.
        if (TextUtils.isEmpty(bubble)) {
            iv.setImageResource(R.drawable.burned_defualt_photo);
        } else if ("lanse".equals(bubble)) {
            iv.setImageResource(R.drawable.burned_defualt_photo);
        } else if ("qingse".equals(bubble)) {
            iv.setImageResource(R.mipmap.burned_qingse);
        } else if ("heise".equals(bubble)) {
            iv.setImageResource(R.mipmap.burned_heise);
        } else if ("huangse".equals(bubble)) {
            iv.setImageResource(R.mipmap.burned_yellow);
        }

    }


    /**
     * Burned images never show the picture in the row. The view is fixed at 400 × 400 pixels and
     * shows a placeholder that matches the bubble. Received rows start with a closed timer and
     * resume the countdown when read state is 2. Own rows show the burn marker and use the user's
     * own bubble for the placeholder. The picture itself only appears in ShowImageActivity.
     */
    private void handleImageMessageBurn(MessageInfo message, ViewHolder holder, final int position, View convertView) {
        boolean isSend = isRecvMessage(message);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) holder.iv_Img_vid.getLayoutParams();
        params1.height = 400;
        params1.width = 400;
        holder.iv_Img_vid.setLayoutParams(params1);
        holder.iv_Img_vid.setImageResource(R.drawable.burned_defualt_photo);
        if (isSend) {
            holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
            holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            holder.mchat_talk_msg_destroy_time.setText("");
            holder.pb.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            bubbleImage(holder.iv_Img_vid, message.bubble);
            if (message.getReadState() == 2) {
                holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(message, holder.mchat_talk_msg_destroy_time, context);

            }


        } else {
            holder.mchat_talk_msg_destroy.setVisibility(View.VISIBLE);
            bubbleImage(holder.iv_Img_vid, mBubble.getName());

        }

        // The flag passed is true for own rows, so only received rows mark the message as read on
        // tap.
        registerPhotoClickEvent(holder, message, !isSend);
    }

    /**
     * Widens images narrower than 150 px to 150. If the height is more than 8 times the width, the
     * height is set to 400; otherwise it becomes the integer ratio (at least 1) times 50. Example: 40 x 120 has
     * ratio 3 and becomes 150 x 150; 14 x 200 has ratio 14 and gets height 400.
     */
    private void resetImgSize(FrameLayout.LayoutParams params1) {
        if (params1.width < 150) {//图片宽度只有14 ，47 等绘制超出气泡范围
            if ((params1.height / params1.width) > 8) {//图片高度 > 8 倍宽度，显示错乱甩图对调
                params1.height = 400;
            } else {
                params1.height = Math.max(1, params1.height / params1.width) * 50;
            }
            params1.width = 150;
        }
    }

    /**
     * 图片消息
     *
     * @param message
     * @param holder
     * @param position
     * @param convertView
     */
    private void handleImageMessage(final MessageInfo message, ViewHolder holder, final int position, View convertView) {
        // isSend is true for received rows here.
        boolean isSend = isRecvMessage(message);
        setOnLongClick(holder.iv_Img_vid, position, message);
        // 阅后即焚
        if (message.isBurned()) {
            handleImageMessageBurn(message, holder, position, convertView);
        } else {
            registerPhotoClickEvent(holder, message, !isSend);

            if (isSend) {
                holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);

                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) holder.iv_Img_vid
                        .getLayoutParams();


                // size[0] is used as the height and size[1] as the width. resetImgSize then widens
                // very narrow results.
                int[] size = ResearchCommon.getImageSize(message.imgHeight, message.imgWidth);

                params1.height = size[0];
                params1.width = size[1];
                resetImgSize(params1);

                holder.iv_Img_vid.setLayoutParams(params1);

                String imgUrl;
                // Prefers the thumbnail URL and falls back to the large image URL.
                if (message.imgUrlS != null && !message.imgUrlS.equals("")) {
                    imgUrl = message.imgUrlS;
                } else {
                    imgUrl = message.imgUrlL;
                }
                ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid, imgUrl, R.drawable.image_progresstext_chat, R.drawable.image_progresstext_error_chat);

            } else {

                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);

                FrameLayout.LayoutParams params1 =
                        (FrameLayout.LayoutParams) holder.iv_Img_vid.getLayoutParams();
                // Own images not yet sent are read from the local file at imgUrlS. A missing file
                // gives a 400 × 400 error image. Otherwise the bitmap is decoded once to measure
                // it, recycled right after, and the file is loaded for display.
                if (message.sendState != 1) {
                    if (message.imgUrlS == null || new File(message.imgUrlS).exists() == false) {//图片找不到
                        params1.height = 400;
                        params1.width = 400;
                        holder.iv_Img_vid.setLayoutParams(params1);
                        holder.iv_Img_vid.setImageResource(R.drawable.image_progresstext_error_chat);

                    } else {
                        Bitmap bitmap = FeatureFunction.tryToDecodeImageFile(message.imgUrlS, 1, true);
                        if (null == bitmap) {
                            params1.height = 400;
                            params1.width = 400;
                        } else {
                            int[] size = ResearchCommon.getImageSize(bitmap.getHeight(), bitmap.getWidth());
                            params1.height = size[0];
                            params1.width = size[1];
                            resetImgSize(params1);
                            bitmap.recycle();
                        }

                        holder.iv_Img_vid.setLayoutParams(params1);


                        ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid, message.imgUrlS, R.drawable.image_progresstext_chat, R.drawable.image_progresstext_error_chat);
                    }
                } else {
                    // Sent own images use the stored dimensions instead of decoding the file.
                    int[] size = ResearchCommon.getImageSize(message.imgHeight, message.imgWidth);
                    params1.height = size[0];
                    params1.width = size[1];
                    resetImgSize(params1);
                    holder.iv_Img_vid.setLayoutParams(params1);
                    ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid, message.imgUrlS, R.drawable.image_progresstext_chat, R.drawable.image_progresstext_error_chat);
                }
            }
        }
        // The send state below applies only to own rows. Any state other than 0, 1 or 2 starts an
        // upload through sendPictureMessage.
        if (isRecvMessage(message)) {
            return;
        }
        switch (message.sendState) {
            case 0:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                holder.tv.setVisibility(View.GONE);
                break;
            case 1:
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            case 2:
                holder.staus_iv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                holder.tv.setVisibility(View.GONE);
                break;
            default:
                sendPictureMessage(message, holder);
                break;
        }
    }

    // 视频
    private void handleVideoMessage(final MessageInfo message, final ViewHolder holder, final int position, View convertView) {

        // A long press on the thumbnail opens the message popup.
        holder.iv_Img_vid.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // 长按动画
                chatActivity.showPopupWindow(arg0, message, position);
                return true;
            }
        });


        ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid, message.videoThumbUrls, R.drawable.chat_video_default);

        // The duration in seconds is shown as m:ss: 75 gives "1:15" and 125 gives "2:05". Zero or
        // a negative value leaves the label as it was.
        if (message.videoTime > 0) {

            int min = message.videoTime / 60;
            int se = message.videoTime % 60;
            holder.timeLength.setText(min + ":" + (se < 10 ? ("0" + se) : se));
        }
        holder.iv_Img_vid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (message != null) {
                    // A tap while this message's video is still downloading is ignored.
                    if (downMap.containsKey(message.id)) {
                        //正在下载
                        return;
                    }
                    //自己发的视频优先播放本地文件
                    if (!isRecvMessage(message) && message.videoThumbUrl != null && message.fileUrl != null
                            && !TextUtils.isEmpty(message.fileUrl) && !TextUtils.isEmpty(message.videoThumbUrl)
                            && new File(message.fileUrl).exists() && new File(message.videoThumbUrl).exists()) {
                        // Own videos whose recorded file and thumbnail both still exist on disk
                        // play locally, without any download.
                        Video video = new Video(message.videoTime, message.fileUrl, message.videoThumbUrl);
                        chatActivity.showVidDialog(message.fromurl, message.fromid, video, message.id);
                        return;
                    }
                    Video video = new Video(message.videoTime, message.videoUrl, message.videoThumbUrls);//视频本地没有，只能播放远程的
                    // Otherwise the remote video plays from the cache when checkVideoIsExists
                    // finds it there. If not, it is downloaded, with progress drawn on this row.
                    if (checkVideoIsExists(message.id, video)) {
                        //缓存里面有文件，就使用缓存的
                        chatActivity.showVidDialog(message.fromurl, message.fromid, video, message.id);
                    } else {
                        startDownVideo(message, video, holder.video_pro, holder.playBtn);
                    }
                }

            }
        });

        if (isRecvMessage(message)) {
            return;
        }
        // The progress bar is tagged with the row position.
        holder.pb.setTag(position);
        switch (message.sendState) {
            case 0:
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            case 2:
                holder.pb.setVisibility(View.VISIBLE);
                holder.tv.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            default:
                sendPictureMessage(message, holder);
                break;
        }
    }

    /**
     * Bubble width in dp grows by 2 per second. Under 1 s gives 80; 1 to 60 s gives 80 + 2 × (t −
     * 1), so 10 s gives 98 and 60 s gives 198; anything over 60 s is capped at 220. Received rows
     * (isSend true) are 20 dp narrower, so a received 10 s clip is 78 dp. The result is converted
     * to pixels.
     */
    private int getVoiceWidth(int voicetime, boolean isSend) {
        int aplen = 80;

        if (voicetime < 1) {
            aplen = 80;
        } else if (voicetime >= 1 && voicetime <= 60) {
            aplen = 80 + ((voicetime - 1) * 2);
        } else if (voicetime > 60) {
            aplen = 220;
        }
        if (isSend) {
            aplen = aplen - 20;
        }
        return FeatureFunction.dip2px(context, aplen);
    }

    /**
     * Handles burned voice. It sets the icon and text color. For received rows it also handles the
     * unread dot, downloads a clip that is not yet fetched, and runs the countdown. A tap plays
     * the clip and, for received rows, starts the countdown.
     */
    private void handleVoiceMessageBurn(final MessageInfo message, final ViewHolder holder, final int position, View convertView) {
        boolean isSend = isRecvMessage(message);
        bubbleBurnVoiceMessage(isSend, message, holder);
        // Own rows get white text on a dark own bubble (any non-empty name other than "lanse") and
        // black text otherwise. Received rows apply the same rule to the message's bubble.
        if (!isSend) {
            holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
            if (mBubble != null && (!"".equals(mBubble.getName())) && !mBubble.getName().equals("lanse")) {//是否是浅色气泡
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.tv.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            if (("".equals(message.bubble)) || message.bubble.equals("lanse")) {//是否是浅色气泡
                holder.tv.setTextColor(Color.parseColor("#000000"));
            } else {//深色气泡
                holder.tv.setTextColor(Color.parseColor("#ffffff"));
            }
        }

        if (isSend) {

            // 设置语音阅后即焚的控件
            holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
            holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            holder.mchat_talk_msg_destroy_time.setText("");
            if (message.isReadVoice == 0) {
                holder.iv_read_status.setVisibility(View.VISIBLE);
            } else {
                holder.iv_read_status.setVisibility(View.GONE);
            }
            // In state 4 the clip is fetched to the audio folder under a name from
            // generator(voiceUrl), and partial files are resumed. Success sets state 1 and rebinds
            // the rows.
            if (message.sendState == 4) { //下载
                // 异步下载文件

                holder.pb.setVisibility(View.VISIBLE);
                File filein = CommonUtil.getAudioPath(context);
                String filename = FeatureFunction.generator(message.voiceUrl);
                File file = new File(filein, filename);
                String filedest = file.getAbsolutePath();

                RequestParams requestParams = new RequestParams(message.voiceUrl);
                requestParams.setAutoResume(true); // 支持断点续传
                requestParams.setAutoRename(false); // 不自动重命名
                requestParams.setSaveFilePath(filedest); // 自定义文件保存路径
                requestParams.setCancelFast(true); // 是否可以被立即停止
                requestParams.setSslSocketFactory(BMapApiApp.getSSLContext(context).getSocketFactory());
                x.http().get(requestParams, new Callback.ProgressCallback<File>() {

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onSuccess(File arg0) {
                        // Row changes are posted to the activity's UI thread.
                        chatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.pb.setVisibility(View.INVISIBLE);
                                message.sendState = 1;
                                MessageAdapter1.this.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long arg0, long arg1, boolean arg2) {

                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        chatActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                holder.pb.setVisibility(View.INVISIBLE);
                            }
                        });

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }
                });
            } else {
                holder.pb.setVisibility(View.INVISIBLE);
            }

            // Read state 3 becomes 2 and is saved, and the running timer background is shown;
            // state 2 resumes the countdown. The change from 3 to 2 happens on bind, not on tap.
            if (message.getReadState() == 3) {
                message.setReadState(2);

                BMapApiApp.getInstance().repaceRecentMessage(message.getWithId(context), message);
                holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
            } else if (message.getReadState() == 2) {
                holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(message, holder.mchat_talk_msg_destroy_time, context);
            }

        } else {
            holder.mchat_talk_msg_destroy.setVisibility(View.VISIBLE);
        }

        holder.tv.setText(message.voicetime + "\"");

        int w = getVoiceWidth(message.voicetime, isSend);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
        layoutParams.width = w;

        holder.iv.setLayoutParams(layoutParams);

        // Rows without an id get no tap handler.
        if (!TextUtils.isEmpty(message.id)) {
            holder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isSend) {
                        holder.iv_read_status.setVisibility(View.GONE);
                        holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                        BurnManager.getInstance().startBurn(message, holder.mchat_talk_msg_destroy_time, context);
                    }

                    // A tap on the clip now playing clears voiceMesId and voicePos; any other tap
                    // makes this the playing clip. The play manager receives the id as it stands
                    // after this toggle.
                    if (voiceMesId.equals(message.id)) {
                        voicePos = -1;
                        voiceMesId = "";
                    } else {
                        voicePos = position;
                        voiceMesId = message.id;
                    }
                    getVoicePalyManager().palyVoiceMessage(isSend, message, holder.iv, voiceMesId);

                }

            });

            // When this row is the playing clip, the existing burn listener is pointed at this
            // row's timer view, so the countdown stays visible after recycling, and the animation
            // restarts.
            if (voiceMesId.equals(message.id)) {
                if (BurnManager.getInstance().getOnBurnChangedListener(message.id) != null) {
                    holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                    BurnManager.getInstance().getOnBurnChangedListener(message.id).setNumber(holder.mchat_talk_msg_destroy_time);

                }
                palyVoiceAnimation(holder.iv);

            }
        }
    }

    // 语音消息
    @SuppressLint("ResourceType")
    private void handleVoiceMessage(final MessageInfo message, final ViewHolder holder, final int position, View convertView) {


        // The message id is kept on the icon under R.id.voiceid.
        if (message != null && message.id != null) {
            holder.iv.setTag(R.id.voiceid, message.id);
        }

        // The long-press popup is anchored on the whole voice container, not on the icon.
        holder.iv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 长按动画
                chatActivity.showPopupWindow(holder.mrl_voice, message, position);
                return true;
            }
        });

        if (message.isBurned()) {//阅后即焚
            bubbleColor(message, holder.mrl_voice, holder.tv);
            handleVoiceMessageBurn(message, holder, position, convertView);
        } else {
            bubbleColor(message, holder.mrl_voice, holder.tv);
            boolean isSend = isRecvMessage(message);
            bubbleVoiceMessage(isSend, message, holder);

            // Same text color rule as in the burned path.
            if (!isSend) {
                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
                if (mBubble != null && (!"".equals(mBubble.getName())) && !mBubble.getName().equals("lanse")) {//是否是浅色气泡
                    holder.tv.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    holder.tv.setTextColor(Color.parseColor("#000000"));
                }
            } else {
                if (("".equals(message.bubble)) || message.bubble.equals("lanse")) {//是否是浅色气泡
                    holder.tv.setTextColor(Color.parseColor("#000000"));
                } else {//深色气泡
                    holder.tv.setTextColor(Color.parseColor("#ffffff"));
                }
            }

            holder.tv.setText(message.voicetime + "\"");
            // Received rows show the unread dot while isReadVoice is 0. They also hide any burn
            // timer left over from a recycled burned row.
            if (isSend) {
                if (message.isReadVoice == 0) {
                    holder.iv_read_status.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_read_status.setVisibility(View.GONE);
                }
                int w = getVoiceWidth(message.voicetime, isSend);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
                layoutParams.width = w;

                holder.iv.setLayoutParams(layoutParams);
                holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);

            } else {


                int w = getVoiceWidth(message.voicetime, isSend);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
                layoutParams.width = w;

                holder.iv.setLayoutParams(layoutParams);


            }

            if (message.id != null) {
                // Unlike the burned path, the play manager receives voiceMesId as it was before
                // this tap, and the toggle runs after the call.
                holder.iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        voicePos = position;

                        if (holder.iv_read_status != null) {
                            holder.iv_read_status.setVisibility(View.GONE);
                        }

                        getVoicePalyManager().palyVoiceMessage(isSend, message, holder.iv, voiceMesId);


                        if (message.id.equals(voiceMesId)) {
                            voiceMesId = "";
                        } else {
                            voiceMesId = message.id;
                        }

                    }

                });

                // Restarts the animation when the playing clip's row is bound again.
                if (message.id.equals(voiceMesId)) {
                    palyVoiceAnimation(holder.iv);
                }

            }

            // Received rows in state 4 download the clip as in the burned path, restyle the bubble
            // on success and rebind. Received rows then return before the send-state switch.
            if (isRecvMessage(message)) {
                if (message.sendState == 4) { //下载
                    // 异步下载文件


                    holder.pb.setVisibility(View.VISIBLE);
                    File filein = CommonUtil.getAudioPath(context);
                    String filename = FeatureFunction.generator(message.voiceUrl);
                    File file = new File(filein, filename);
                    String filedest = file.getAbsolutePath();


                    RequestParams requestParams = new RequestParams(message.voiceUrl);
                    requestParams.setAutoResume(true); // 支持断点续传
                    requestParams.setAutoRename(false); // 不自动重命名
                    requestParams.setSaveFilePath(filedest); // 自定义文件保存路径
                    requestParams.setCancelFast(true); // 是否可以被立即停止
                    requestParams.setSslSocketFactory(BMapApiApp.getSSLContext(context).getSocketFactory());

                    x.http().get(requestParams, new Callback.ProgressCallback<File>() {

                        @Override
                        public void onWaiting() {


                        }

                        @Override
                        public void onSuccess(File arg0) {

                            holder.pb.setVisibility(View.INVISIBLE);
                            message.sendState = 1;
                            bubbleColor(message, holder.mrl_voice, holder.tv);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onLoading(long arg0, long arg1, boolean arg2) {

                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                            MessageAdapter1.this.error("线程:" + Thread.currentThread().getName());

                            holder.pb.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException arg0) {

                        }
                    });


                } else {
                    holder.pb.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }


        // Only own rows, burned or not, reach the send-state switch.
        if (isRecvMessage(message)) {
            return;
        }
        switch (message.sendState) {
            case 0:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            case 2:
                holder.staus_iv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                break;
            default:
                sendMsgInBackground(message, holder);
                break;
        }
    }

    /**
     * Continues playback after a received clip ends. When voicePos is at least 1 and points to a
     * received message, it scans later rows for the next received voice (typefile 3) whose
     * isReadVoice is not 1. It stops without playing when that clip is burned; otherwise it plays
     * it and rebinds so the row animates. For example, voicePos 4, row 5 own text and row 6 an
     * unread received voice: row 6 plays.
     */
    public void palyNext() {

        // 自动下一首
        if (messages != null && messages.size() > voicePos) {
            if (voicePos >= 1 && messages.size() > voicePos && isRecvMessage(messages.get(voicePos))) {

                for (int i = voicePos + 1; i < messages.size(); i++) {
                    if (isRecvMessage(messages.get(i))) {
                        // Received rows that are not voice, or are voice already read, are passed
                        // over with continue; own rows are passed over by the outer test.
                        if (messages.get(i).typefile == 3 && messages.get(i).isReadVoice != 1) {

                        } else {
                            continue;
                        }
                        if (messages.get(i).isBurned()) {//判断是否是阅后即焚语音
                            break;
                        }
                        voicePos = i;
                        voiceMesId = messages.get(i).id;
                        error("收到id:" + voiceMesId);
                        getVoicePalyManager().palyVoiceMessage(true, messages.get(i), null, voiceMesId);
                        notifyDataSetChanged();
                        break;
                    }
                }

            }
            return;
        }
        // Reached only when messages is null or voicePos is at or past the list size, for example
        // after the list shrank.
        voicePos = -1;


    }

    /**
     * The manager is created on first use and kept for the adapter's lifetime. onVoiceStop clears
     * the playing id and runs palyNext on the main thread after 350 ms; update clears the id and
     * rebinds every row.
     */
    private VoicePalyManager getVoicePalyManager() {
        if (voicePalyManager == null) {

            voicePalyManager = new VoicePalyManager(context, new VoicePalyManager.OnVoicePlayListener() {

                @Override
                public void onVoiceStop() {
                    voiceMesId = "";
                    Observable.timer(350, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    palyNext();
                                }
                            });

                }

                @Override
                public void update() {
                    voiceMesId = "";
                    error("收到id:update");
                    notifyDataSetChanged();

                }
            });

        }
        return voicePalyManager;

    }

    /**
     * Does nothing when no clip was ever played, because the manager is only created then.
     */
    public void releaseVoiceManager() {
        if (voicePalyManager != null) {
            voicePalyManager.stopPlayVoice();
        }
    }

    /**
     * Chooses the voice icon drawable. Received rows (isSend true) check the message's bubble, and
     * own rows check the user's mBubble. palyVoiceAnimation later casts these drawables to
     * AnimationDrawable.
     */
    private void bubbleVoiceMessage(Boolean isSend, MessageInfo message, ViewHolder holder) {
        if (isSend) {

            if (!TextUtils.isEmpty(message.bubble)) {
                if ("lanse".equals(message.bubble)) {
                    holder.iv.setImageResource(R.drawable.anim_btn_audio_play1);
                } else {
                    holder.iv.setImageResource(R.drawable.anim_btn_voice_bubble_play1);
                }
            } else {
                holder.iv.setImageResource(R.drawable.anim_btn_audio_play1);
            }

        } else {
            if (mBubble != null && (!TextUtils.isEmpty(mBubble.getName())) && !"lanse".equals(mBubble.getName())) {
                holder.iv.setImageResource(R.drawable.anim_btn_voice_bubble_play2);
            } else {
                holder.iv.setImageResource(R.drawable.voice_to_icon);
            }
        }

    }

    /**
     * Burned variant: it checks the message's bubble for both sides and uses burn-specific icons
     * on received rows.
     */
    private void bubbleBurnVoiceMessage(Boolean isSend, MessageInfo message, ViewHolder holder) {
        if (!TextUtils.isEmpty(message.bubble)) {
            if ("lanse".equals(message.bubble)) {
                holder.iv.setImageResource(isSend ? R.drawable.anim_btn_burned_audio_play1 : R.drawable.voice_to_icon);
            } else {
                holder.iv.setImageResource(isSend ? R.drawable.anim_btn_voice_bubble_play1 : R.drawable.anim_btn_voice_bubble_play2);
            }
        } else {
            holder.iv.setImageResource(isSend ? R.drawable.anim_btn_burned_audio_play1 : R.drawable.voice_to_icon);
        }
    }


    // 播放语音动画
    private void palyVoiceAnimation(final ImageView iView) {
        error("收到--palyVoiceAnimation");
        // 播放动画
        AnimationDrawable anim = (AnimationDrawable) iView.getDrawable();
        anim.start();
    }

    // 文件消息
    private void handleFileMessage(final MessageInfo message, ViewHolder holder, final int position, View convertView) {
        // 只有文件描述串时先解析出文件信息
        if (TextUtils.isEmpty(message.fileUrl) && !TextUtils.isEmpty(message.fileString)) {
            // Fields parsed from fileString are written back to the message, so later binds skip
            // this step. fileType is the name from its first dot on: "a.tar.gz" gives ".tar.gz",
            // and a name with no dot leaves the type unset.
            String fileString = message.fileString;
            FileDataInfo info = FileDataInfo.getInfo(message.fileString);
            message.fileName = info.filename;
            message.fileSize = info.size;
            message.fileUrl = info.url;
            int end = message.fileName.indexOf(".");
            if (end != -1) {
                message.fileType = message.fileName.substring(end);
            }
        }

        // Without a URL, the row shows the file error text, "0 B" and the generic file icon.
        if (!TextUtils.isEmpty(message.fileUrl)) {
            holder.tv_file_name.setText(message.fileName);
            holder.tv_file_size.setText(message.fileSize);
            holder.filetransferHeader.setImageResource(ResearchCommon.getFileTypeResuosId(message.fileType));
        } else {
            holder.tv_file_name.setText(context.getResources().getString(R.string.file_exception));
            holder.tv_file_size.setText("0 B");
            holder.filetransferHeader.setImageResource(ResearchCommon.getFileTypeResuosId(""));
        }


        holder.ll_container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chatActivity.showPopupWindow(v, message, position);
                return true;
            }
        });

        holder.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download screen only when URL, name, type and size are all present;
                // otherwise a toast shows the file error text.
                if (!TextUtils.isEmpty(message.fileUrl) && !TextUtils.isEmpty(message.fileName) && !TextUtils.isEmpty(message.fileType) && !TextUtils.isEmpty(message.fileSize)) {
                    Intent intent = new Intent(context, FileLoadActivity.class);
                    intent.putExtra("message", message);
                    MessageAdapter1.this.context.startActivity(intent);
                } else {
                    ToastUtils.showShort(MessageAdapter1.this.context, MessageAdapter1.this.context.getResources().getString(R.string.file_exception));
                }
            }
        });


        if (isRecvMessage(message)) {
            return;
        }
        switch (message.sendState) {
            case 0:
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                if (!isRecvMessage(message)) {
                    holder.staus_iv.setVisibility(View.VISIBLE);
                }

                break;
            case 1:
            // State 4 is shown like sent. File rows use INVISIBLE, so the status space stays
            // reserved in the layout.
            case 4:
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                if (!isRecvMessage(message)) {
                    holder.staus_iv.setVisibility(View.INVISIBLE);
                }

                break;
            case 2:
                holder.staus_iv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.VISIBLE);
                holder.tv.setVisibility(View.GONE);

                break;
            default:

                sendPictureMessage(message, holder);

                break;
        }
    }


    /**
     * 服务聊天消息
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleServiceChatMessage(MessageInfo message, ViewHolder holder, final int position) {

        // Both reference times equal the message time and are passed to calculaterReleasedTime2;
        // an empty result hides the time label.
        long beforetime = message.time;
        long aftertime = message.time;
        // 时间显示 一小时前 -> 14：53
        String info = FeatureFunction.calculaterReleasedTime2(context, new Date(message.time), beforetime, aftertime, true);
        if (info == null || info.equals("")) {
            holder.txtTime.setVisibility(View.GONE);
        } else {
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtTime.setText(info);
        }

        // Messages from 200002 show fixed team text instead of their content.
        if (message.fromid.equals("200002")) {
            holder.mservice_chat_content.setText(context.getResources().getString(R.string.edgeless_team_content));
        } else {
            holder.mservice_chat_content.setText(message.content);
        }


    }


    /**
     * voip 语音通话
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleVoipSipMessage(MessageInfo message, ViewHolder holder, int position) {

        // Content holds a result code or a duration. On received rows, 601 and 603 both read as
        // cancelled by the caller and 602 as declined; on own rows they read as cancelled, call
        // declined and not answered. Any other content is shown after the duration label, and
        // empty content shows a fixed label.
        if (isRecvMessage(message)) {

            if (message.content == null || message.content.equals("")) {
                holder.tv.setText("语音通话");
            } else {//601 取消 602 拒接 603 无应答 其他 接听挂断
                if (message.content.equals("601")) {//callercancel
                    holder.tv.setText(context.getResources().getString(R.string.call_cancelled_by_caller));
                } else if (message.content.equals("602")) {//拒接
                    holder.tv.setText(context.getResources().getString(R.string.declined));
                } else if (message.content.equals("603")) {//无应答挂断
                    holder.tv.setText(context.getResources().getString(R.string.call_cancelled_by_caller));//不显示被叫无应答 显示主叫取消已取消的电话
                } else {
                    holder.tv.setText(context.getResources().getString(R.string.duration) + message.content);

                }
            }

            // Received rows use the left-side call icon only for an empty or "lanse" bubble.
            if (TextUtils.isEmpty(message.bubble) || "lanse".equals(message.bubble)) {
                holder.mvoip_sip_iv.setBackgroundResource(R.drawable.sip_voice_call);
            } else {
                holder.mvoip_sip_iv.setBackgroundResource(R.drawable.sip_voice_call_right);
            }

        } else {

            if (message.content == null || message.content.equals("")) {
                holder.tv.setText("语音通话");
            } else {
                if (message.content.equals("601")) {//取消
                    holder.tv.setText(context.getResources().getString(R.string.cancelled));
                } else if (message.content.equals("602")) {//拒接
                    holder.tv.setText(context.getResources().getString(R.string.call_declined));
                } else if (message.content.equals("603")) {//无应答
                    holder.tv.setText(context.getResources().getString(R.string.call_wasnot_answered));
                } else {
                    holder.tv.setText(context.getResources().getString(R.string.duration) + message.content);
                }
            }
            holder.mvoip_sip_iv.setBackgroundResource(R.drawable.sip_voice_call_right);


        }

        bubbleColor(message, holder.tv_chatcontent_framelayout, holder.tv);
        // A tap asks for a voice call (type 1) to this chat's partner through checkVoicPermis.
        registerSipClickEvent(holder.tv_chatcontent_framelayout, message, 1);
        setOnLongClick(holder.tv_chatcontent_framelayout, position, message);

    }

    /**
     * video call message
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleVideoCallMessage(MessageInfo message, ViewHolder holder, int position) {

        // Content is a "video_" or "voice_" prefix followed by a code or a duration. The prefix
        // picks the icon on each side and the call type sent on tap: 2 for video or empty content,
        // 520 otherwise. Codes 601 to 604 map to cancelled, declined, not answered and busy; on
        // received rows 603 reads as cancelled by the caller. Other content has both prefixes
        // removed, so "video_01:23" shows the duration label followed by "01:23".
        if (message.content == null || message.content.equals("")) {
            holder.tv.setText("video call");
        } else {
            boolean isSend = isRecvMessage(message);
            if (isSend) {
                if (message.content.startsWith("video_")) {
                    holder.mvoip_sip_iv.setImageResource(R.mipmap.icon_msg_video_call_to);
                } else {
                    holder.mvoip_sip_iv.setImageResource(R.drawable.sip_voice_call);
                }
            } else {
                if (message.content.startsWith("video_")) {
                    holder.mvoip_sip_iv.setImageResource(R.mipmap.icon_msg_video_call_from);
                } else {
                    holder.mvoip_sip_iv.setImageResource(R.drawable.sip_voice_call_right);
                }
            }

            if (message.content.equals("video_601") || message.content.equals("voice_601")) {//取消
                holder.tv.setText(context.getResources().getString(R.string.cancelled));
            } else if (message.content.equals("video_602") || message.content.equals("voice_602")) {//拒接
                holder.tv.setText(context.getResources().getString(R.string.declined));
            } else if (message.content.equals("video_603") || message.content.equals("voice_603")) {//无应答
                if (isSend) {
                    holder.tv.setText(context.getResources().getString(R.string.call_cancelled_by_caller));
                } else {
                    holder.tv.setText(context.getResources().getString(R.string.call_wasnot_answered));
                }
            } else if (message.content.equals("video_604") || message.content.equals("voice_604")) {//忙
                holder.tv.setText(context.getResources().getString(R.string.video_call_other_busy));
            } else {
                holder.tv.setText(context.getResources().getString(R.string.duration) + message.content.replace("video_", "").replace("voice_", ""));
            }
        }
        bubbleColor(message, holder.tv_chatcontent_framelayout, holder.tv);

        if (TextUtils.isEmpty(message.content)) {
            registerSipClickEvent(holder.tv_chatcontent_framelayout, message, 2);
        } else {
            registerSipClickEvent(holder.tv_chatcontent_framelayout, message, message.content.startsWith("video_") ? 2 : 520);
        }

        setOnLongClick(holder.tv_chatcontent_framelayout, position, message);

    }

    /**
     * 处理分享网址
     *
     * @param message
     * @param holder
     * @param position
     */
    private void handleShareWebMessage(MessageInfo message, ViewHolder holder, int position) {
        // Content is JSON holding "title" and "url". If parsing fails, title stays null and the
        // name view shows no text.
        holder.tv_share_seb_name.setVisibility(View.VISIBLE);
        String info = message.content;
        String title = null;
        String path = null;
        try {
            JSONObject jsonObject = new JSONObject(info);
            title = jsonObject.getString("title");
            path = jsonObject.getString("url");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.tv_share_seb_name.setText(title);

        // A tap opens WebViewActivity with the parsed url and the share_web title.
        registerShareWebClickEvent(holder.ll_container, path);

        setOnLongClick(holder.ll_container, position, message);

        if (isRecvMessage(message)) {
            return;
        }
        switch (message.sendState) {
            case 0:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            case 2:
                holder.pb.setVisibility(View.VISIBLE);
                break;
            default:
                sendMsgInBackground(message, holder);
                break;
        }

    }

    // 位置消息
    private void handleLocationMessage(final MessageInfo message, final ViewHolder holder, final int position, View convertView) {
        // The address view is looked up on the row itself; it has the same id that holder.tv was
        // given for location rows.
        TextView locationView = ((TextView) convertView.findViewById(R.id.tv_location));
        locationView.setText(message.mAddress);
        holder.ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A map setting of "google" opens GoogleLocationNavAct, and any other value opens
                // LocationNavAct. Both receive show mode plus lat, lng and address.
                String map = ResearchCommon.getStartMap(context);
                if (map.equals("google")) {
                    intent = new Intent(context, GoogleLocationNavAct.class);
                } else {
                    intent = new Intent(context, LocationNavAct.class);
                }
                intent.putExtra("show", true);
                intent.putExtra("lat", message.mLat);
                intent.putExtra("lng", message.mLng);
                intent.putExtra("addr", message.mAddress);
                context.startActivity(intent);
            }
        });

        holder.ll_location.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                chatActivity.showPopupWindow(v, message, position);

                return false;
            }
        });

        if (isRecvMessage(message)) {
            return;
        }
        switch (message.sendState) {
            case 0:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.pb.setVisibility(View.GONE);
                holder.staus_iv.setVisibility(View.GONE);
                break;
            case 2:
                holder.pb.setVisibility(View.VISIBLE);
                break;
            default:
                sendMsgInBackground(message, holder);
                break;
        }
    }

    /**
     * Widget cache for one row. getView fills only the fields for the kind the row was inflated
     * for, so the other fields stay null.
     */
    public static class ViewHolder {
        TextView tv;
        ProgressBar pb;
        ImageView staus_iv;
        ImageView iv;
        ImageView iv_read_status;
        TextView tv_file_name;
        TextView tv_file_size;
        TextView tv_file_download_state;
        ImageView iv_avatar;
        TextView tv_usernickname;
        TextView tv_ack;
        TextView tv_delivered;
        TextView tv_share_seb_name;
        ImageView iv_Img_vid;
        LinearLayout ll_container;
        RelativeLayout container_status_btn;
        /**
         * 文件类型图标
         **/
        ImageView filetransferHeader;
        CircleProgressBar video_pro;
        TextView size;
        TextView timeLength;
        ImageView playBtn;
        LinearLayout ll_location;
        RelativeLayout mchat_talk_msg_info;
        //--文本--名片-----------------
        RelativeLayout mbasic_layout;
        /**
         * 名片布局
         **/
        LinearLayout mcard_layout;
        /**
         * 名片头像
         **/
        ImageView mcard_header;
        /**
         * 名片昵称
         **/
        TextView mcard_name;
        /**
         * 名片邮箱
         **/
        TextView mcard_emal;
        /**
         * 一加友谊
         **/
        TextView addOne;
        /**
         * 系统消息
         **/
        TextView mchat_talk_msg_info_msg_system;
        /**
         * 语音控件容器
         */

        RelativeLayout mrl_voice;
        /**
         * gif 动画
         */
        ImageView mchat_talk_msg_info_msg_gif;
        /**
         * 阅后即焚标记 ，时间
         */

        TextView mchat_talk_msg_destroy, mchat_talk_msg_destroy_time;
        /**
         * 服务聊天类型
         */
        TextView txtTime;      //时间
        TextView mservice_chat_content;     //服务聊天内容

        /**
         * voip 拨号图标
         */
        ImageView mvoip_sip_iv;

        /**
         * sip 聊天布局
         */

        LinearLayout tv_chatcontent_framelayout;
    }

    /**
     * 长按他人头像 @ 该用户
     **/
    protected void registerAtLongClickEvent(ImageView headimage, final MessageInfo message, final boolean isMySend) {
        // Attached only to non-null avatars of other users outside chat type 100. A long press
        // appends "@name " to the input box as an AtSpan that carries the sender id, and adds the
        // sender to the activity's @ list. With the cursor at 0, the room member name from
        // RoomUserTable is preferred over fromname; otherwise fromname is used.
        if (headimage != null && message.getChatType() != 100) {
            if (isMySend) {
                return;
            }
        } else {
            return;
        }
        final String strFromName = message.fromname;
        headimage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                error("headview  long click");
                int start = mEditTextContent.getSelectionStart();
                if (start == 0) {
                    String fromName = "@" + strFromName + " ";
                    RoomUserTable roomUserTable = new RoomUserTable(AbsTable.DBType.Readable);
                    User user = roomUserTable.querySingleUser(message.toid, message.fromid);
                    error("user:" + strFromName + ":" + message.toString());

                    if (user != null) {
                        fromName = "@" + user.getName() + " ";
                    }
                    AtSpan atSpan = new AtSpan<String>(fromName, message.fromid, start - 1, start + fromName.length() - 2);
                    SpannableString sp = new SpannableString(fromName);
                    sp.setSpan(atSpan, 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mEditTextContent.append(sp);
                    Login login = new Login();
                    login.uid = message.fromid;
                    login.nickname = message.fromname;
                    chatActivity.addAtList(login);
                } else {
                    String fromName = "@" + strFromName + " ";
                    AtSpan atSpan = new AtSpan<String>(fromName, message.fromid, start - 1, start + fromName.length() - 2);
                    SpannableString sp = new SpannableString(fromName);
                    sp.setSpan(atSpan, 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mEditTextContent.append(sp);
                    Login login = new Login();
                    login.uid = message.fromid;
                    login.nickname = message.fromname;
                    chatActivity.addAtList(login);
                }

                return true;
            }
        });
    }

    // 头像点击，进入用户详情
    private void registerHeaderClickedEvent(ImageView recipientPhoto, final MessageInfo message, final boolean isMySend) {
        // Own avatars open the stored login. Other avatars open the local contact record, or a
        // Login built from the message's id, name and avatar URL when no contact is stored.
        if (recipientPhoto == null) {
            return;
        }

        recipientPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error("headview  click");
                Login systemLogin = null;
                if (isMySend) {
                    systemLogin = ResearchCommon.getLoginResult(context);
                } else {
                    //获取联系人的Login对象
                    UserTable def = new UserTable(AbsTable.DBType.Readable);
                    Login result = def.query(message.fromid);
                    if (result == null) {
                        Login userItem = new Login();
                        userItem.uid = message.fromid;
                        userItem.nickname = message.fromname;
                        userItem.headsmall = message.fromurl;
                        systemLogin = userItem;
                    } else {
                        systemLogin = result;
                    }
                }

                Intent intent = new Intent(chatActivity, UserDetailsActivity.class);
                intent.putExtra("user", systemLogin);
                chatActivity.startActivity(intent);
            }
        });
    }


    /**
     * On an image tap, a received burned image that is still unread (state 0 or 1) is marked read
     * (2), saved to the recent list, and its countdown starts. Then ShowImageActivity opens with
     * the local file if it exists, or else the large image URL, along with the message, the burn
     * flag and the sender id.
     */
    private void registerPhotoClickEvent(final ViewHolder view, final MessageInfo message, final boolean isSend) {
        view.iv_Img_vid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (message.isBurned() && (message.getReadState() == 1 || message.getReadState() == 0) && !isSend) {//阅后即焚图片
                    // 消息设置成2---
                    message.setReadState(2);
                    BMapApiApp.getInstance().repaceRecentMessage(message.getWithId(context), message);
                    view.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                    view.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                    view.mchat_talk_msg_destroy_time.setText(String.valueOf(message.getReadTime()));
                    BurnManager.getInstance().startBurn(message, view.mchat_talk_msg_destroy_time, context);
                }


                Intent intent = new Intent(context, ShowImageActivity.class);
                if (message.fileUrl != null && !message.fileUrl.equals("") && new File(message.fileUrl).exists()) {
                    intent.putExtra("imageurl", message.fileUrl);
                } else {
                    intent.putExtra("imageurl", message.imgUrlL);
                }
                intent.putExtra("message", message);
                intent.putExtra("isBurn", message.isBurned());
                intent.putExtra("fuid", message.fromid);
                context.startActivity(intent);

            }
        });
    }


    private void registerShareWebClickEvent(LinearLayout ll_container, final String webUrl) {
        ll_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!mIsWebviewClick) {
                    mIsWebviewClick = true;
                    Intent intent = new Intent(chatActivity, WebViewActivity.class);
                    intent.putExtra("url", webUrl);
                    intent.putExtra("title", chatActivity.getResources().getString(R.string.share_web));
                    chatActivity.startActivity(intent);
                    mIsWebviewClick = false;
                }
            }
        });
    }

    /**
     * The call always goes to the chat partner stored in username, with the given type, whatever
     * row was tapped.
     */
    private void registerSipClickEvent(LinearLayout sipView, final MessageInfo message, final int type) {

        sipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                chatActivity.checkVoicPermis(type, MessageAdapter1.this.username);

            }
        });
    }

    /**
     * Cards without a uid do nothing. Otherwise the tap uses the local contact, or a Login built
     * from the card's uid, avatar and nickname.
     */
    private void registerCardClickEvent(LinearLayout view, final MessageInfo message, final Card card) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (card.uid == null || card.uid.equals("")) {
                    return;
                }
                UserTable m = new UserTable(AbsTable.DBType.Readable);
                Login login = m.query(card.uid);
                if (null == login) {
                    login = new Login();
                    login.uid = card.uid;
                    login.headsmall = card.headsmall;
                    login.nickname = card.nickname;
                }

                Intent intent = new Intent(context, UserDetailsActivity.class);
                intent.putExtra("user", login);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 长按监听
     **/
    private void setOnLongClick(View mcardLayout, int position, MessageInfo msg) {
        // Shared long-press handler: it opens the message popup for the row and returns true,
        // which consumes the event.
        mcardLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                chatActivity.showPopupWindow(v, msg, position);
                return true;
            }
        });
    }

    /**
     * 点击文本
     **/
    private void registerTextClickEvent(View mchatContentView, final MessageInfo messageInfo) {
        // Detects a double tap by storing the last tap time on the view under
        // R.id.check_double_click. Taps at 1000 ms and 1200 ms are 200 ms apart, under 350, so the
        // second tap opens ShowBigTextActivity with the text, or with imgUrlS for typefile 8.
        // Every tap updates the stored time, so a third quick tap also counts.
        mchatContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag(R.id.check_double_click) != null) {
                    long firsttime = (long) view.getTag(R.id.check_double_click);
                    if ((System.currentTimeMillis() - firsttime) < 350) {
                        //双击
                        String content = messageInfo.getContent();
                        Intent intent = new Intent(chatActivity, ShowBigTextActivity.class);

                            if (messageInfo.typefile == 8){
                                intent.putExtra("content", messageInfo.imgUrlS);

                            }else {
                                intent.putExtra("content", content);

                            }
                            intent.putExtra("typefile", messageInfo.typefile);
                            chatActivity.startActivity(intent);
                    }
                }
                view.setTag(R.id.check_double_click, System.currentTimeMillis());
            }
        });
    }

    public void setSelected(int position) {
        View view = getView(position, null, null);

        TextView tv = (TextView) view.findViewById(R.id.tv_chatcontent);

        tv.setText("撒大声地123");
    }

    /**
     * 视频缓存是否存在，不存在时确保缓存目录已创建
     */
    public boolean checkVideoIsExists(String id, Video video) {
        // The cache file is named by the MD5 of the video URL plus ".mp4", in the videocache
        // folder under AnimationMyStickers.BASE_PATH. When the file is missing, the folder is
        // created with mkdir, which creates only the last level of the path.
        String fileName = new MD5().getMD5ofStr(video.url) + ".mp4";
        basepath = AnimationMyStickers.BASE_PATH + "videocache" + File.separator;
        loadpath = basepath + fileName;
        if (new File(loadpath).exists()) {
            return true;
        }
        File dir = new File(basepath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return false;
    }

    /**
     * Closes the download without showing a toast.
     */
    private void closeDown(String id, VideoDown videoDown) {
        closeDown(id, videoDown, "");
    }

    /**
     * Restores the row's play button and forgets the download. A non-empty error message also
     * shows the load-error toast. Ids with no entry are ignored.
     */
    private void closeDown(String id, VideoDown videoDown, String errorMsg) {
        VideoDown down = downMap.get(id);
        if (down != null) {
            down.getCpb().setVisibility(View.GONE);
            down.getPlayIv().setVisibility(View.VISIBLE);
            downMap.remove(id);
            if (!errorMsg.equals("")) {
                Toast.makeText(context, context.getString(R.string.video_load_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void closeDownVideo() {
        // Cancels every running download and empties the map.
        if (downMap.size() > 0) {
            for (Map.Entry<String, VideoDown> entry : downMap.entrySet()) {
                entry.getValue().getCancelable().cancel();
            }
        }
        downMap.clear();
    }

    public void deleteMessage(String id) {
        // Cancels and forgets the download of one message, if there is one.
        if (downMap.containsKey(id)) {
            downMap.get(id).getCancelable().cancel();
            downMap.remove(id);
        }
    }

    /**
     * Starts a VideoDown for the message. It enters downMap only when the listener reports
     * startDown; from then on getView and the tap guard can see it. Every end event goes through
     * closeDown, and only downError shows a toast.
     */
    private void startDownVideo(final MessageInfo msg, Video video, CircleProgressBar bar, ImageView playIv) {
        String videoUrl = msg.videoUrl;
        final VideoDown videoDown = new VideoDown(video, msg.id, playIv, bar);
        videoDown.startDownFile(new ThreadListener() {
            @Override
            public void startDown() {
                downMap.put(msg.id, videoDown);
            }

            @Override
            public void downing(long total, long current, boolean isDowning) {
                VideoDown down = downMap.get(msg.id);
                // 只更新仍显示该视频的控件
                if (down.getPlayIv().getTag() != null && down.getPlayIv().getTag().equals(msg.videoUrl)) {
                    down.getPlayIv().setVisibility(View.GONE);
                    if (down.getCpb() != null) {
                        down.getCpb().update((int) ((double) current / total * 360), "");
                        down.getCpb().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void downError() {
                closeDown(msg.id, videoDown, "error");
            }

            @Override
            public void downFinish() {
                closeDown(msg.id, videoDown);
            }

            @Override
            public void downSuccess() {
                closeDown(msg.id, videoDown);
            }

            @Override
            public void downCancel() {
                closeDown(msg.id, videoDown);
            }
        });
    }

    // 调试日志输出，当前不输出
    private void error(String msg) {
    }

    private void showIsCallingTip() {
    }

    protected class GraphSize {
        protected int height;
        protected int width;
        private boolean isDefaultSize = false;

        public boolean isDefaultSize() {
            return isDefaultSize;
        }

        public void setDefaultSize(boolean isDefaultSize) {
            this.isDefaultSize = isDefaultSize;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

    /**
     * Shows the sending state and hands the message to EMChatManager; whether sendState equals
     * 12222 is passed as the third argument. On success, the returned message is written to the
     * app store and the conversation, and the row is refreshed. On failure, the local message is
     * set to state 0 (failed) and the row is shown that way.
     */
    public void sendMsgInBackground(final MessageInfo message, final ViewHolder holder) {
        holder.staus_iv.setVisibility(View.GONE);
        holder.pb.setVisibility(View.VISIBLE);

        boolean isArrdadyToSend = message.sendState == 12222;
        EMChatManager.getInstance().sendMessage(context, message, isArrdadyToSend, new MessageSendCallBack() {
            @Override
            public void onSuccess(MessageInfo msg) {
                Log.e("qqqqq55", "" + System.currentTimeMillis());

                BMapApiApp.getInstance().modifyMessage(message.getWithId(context), msg);
                // The conversation is updated as well, so the next handler refresh copies the new
                // state.
                conversation.modifyMessage(msg);
                updateSendedView(msg, holder);
                Log.e("qqqqq44", "" + System.currentTimeMillis());
            }

            @Override
            public void onProgress(int progress, String status) {
                // do nothing
            }

            @Override
            public void onError(int code, String error) {
                message.sendState = 0;
                updateSendedView(message, holder);
            }

        });
    }


    /**
     * Upload path used for images, videos and files. Progress is shown as a percentage in
     * holder.tv, for example "45%". Success writes the message back and hides the progress.
     * Failure sets state 0, saves the message to the store and the conversation, and shows the
     * status icon. Exceptions thrown while starting the upload are printed and swallowed.
     */
    private void sendPictureMessage(final MessageInfo message, final ViewHolder holder) {
        try {
            String to = message.getToId();


            // before send set status is sending
            holder.staus_iv.setVisibility(View.GONE);
            holder.pb.setVisibility(View.VISIBLE);

            EMChatManager.getInstance().sendMessage(context, message, false, new MessageSendCallBack() {
                @Override
                public void onSuccess(MessageInfo msg) {
                    BMapApiApp.getInstance().modifyMessage(message.getWithId(context), msg);
                    conversation.modifyMessage(msg);
                    updateSendedView(msg, holder);

                    chatActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.pb.setVisibility(View.GONE);
                            holder.tv.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onProgress(final int progress, String status) {
                    chatActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.tv.setText(progress + "%");
                        }
                    });

                }

                @Override
                public void onError(int code, String error) {
                    message.sendState = 0;
                    BMapApiApp.getInstance().modifyMessage(message.getWithId(context), message);
                    conversation.modifyMessage(message);

                    chatActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.pb.setVisibility(View.GONE);
                            holder.tv.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so send callbacks from any thread can call it. Sent (1) hides
     * progress and status, and failed (0) shows the status icon; file rows use INVISIBLE to keep
     * their spacing. The final notifyDataSetChanged rebinds every row from the message objects.
     */
    private void updateSendedView(final MessageInfo message, final ViewHolder holder) {
        chatActivity.runOnUiThread(new Runnable() {
            public void run() {
                // send success
                if (holder != null) {
                    if (message.getType() == 9) {
                        holder.tv.setVisibility(View.GONE);
                    }
                    if (message.sendState == 1) {
                        if (message.getType() == 13) {
                            holder.pb.setVisibility(View.INVISIBLE);
                            holder.staus_iv.setVisibility(View.INVISIBLE);
                        } else {
                            holder.pb.setVisibility(View.GONE);
                            holder.staus_iv.setVisibility(View.GONE);
                        }
                    } else if (message.sendState == 0) {
                        // send fail
                        if (message.getType() == 13) {
                            holder.pb.setVisibility(View.INVISIBLE);
                        } else {
                            holder.pb.setVisibility(View.GONE);
                        }
                        holder.staus_iv.setVisibility(View.VISIBLE);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }


    /**
     * set gif for image message
     *
     * @param holder
     * @param message
     */
    private void setGifForImage(ViewHolder holder, MessageInfo message) {

        // Both branches size the view the same way: the stored width and height are taken as dp,
        // and 0 falls back to 100, so 0 × 240 becomes 100 × 240 dp. The image is loaded from
        // imgUrlS in both cases.
        if (TextUtils.isEmpty(message.imgUrlS)) {

        } else {
            String cachePath = message.imgUrlS;
            if (!new File(cachePath).exists()) {

                int width = message.imgWidth == 0 ? 100 : message.imgWidth;
                int height = message.imgHeight == 0 ? 100 : message.imgHeight;
                ViewGroup.LayoutParams params = holder.mchat_talk_msg_info_msg_gif.getLayoutParams();
                params.width = FeatureFunction.dip2px(context, width);
                params.height = FeatureFunction.dip2px(context, height);
                holder.mchat_talk_msg_info_msg_gif.setLayoutParams(params);
                ImgLoadUtils.loadGifId(context, holder.mchat_talk_msg_info_msg_gif, cachePath, R.drawable.gif_waiting);
            } else {
                int width = message.imgWidth == 0 ? 100 : message.imgWidth;
                int height = message.imgHeight == 0 ? 100 : message.imgHeight;
                ViewGroup.LayoutParams params = (RelativeLayout.LayoutParams) holder.mchat_talk_msg_info_msg_gif.getLayoutParams();
                params.width = FeatureFunction.dip2px(context, width);
                params.height = FeatureFunction.dip2px(context, height);
                holder.mchat_talk_msg_info_msg_gif.setLayoutParams(params);
                ImgLoadUtils.loadGifId(context, holder.mchat_talk_msg_info_msg_gif, cachePath, R.drawable.gif_waiting);
            }
        }
    }

    /**
     * set gif for gif message
     *
     * @param holder
     * @param message
     */
    private void setGif(
            ViewHolder holder, MessageInfo message) {
        // When imageString is null but content is comma-separated into at least three parts, the
        // second part becomes the small URL of a 100 × 100 Picture. imageString, imgUrlS and
        // content are then rewritten, so the next bind takes the setGifForImage path. For example,
        // "a,u,b" gives smallUrl "u".
        Picture picture = Picture.getInfo(message.imageString);
        if (message.imageString == null && message.content != null) {
            String[] split = message.content.split(",");
            if (split.length >= 3) {
                picture = new Picture();
                picture.width = 100;
                picture.height = 100;
                picture.smallUrl = split[1];
                picture.originUrl = "";
                picture.typefile = 8;
                String imageString = Picture.getInfo(picture);
                message.imageString = imageString;
                message.imgUrlS = picture.smallUrl;
                message.content = imageString;
            }
        }

        if (null != picture) {
            // Zero sizes fall back to 100, and all sizes are converted from dp to pixels.
            int width = picture.width == 0 ? 100 : picture.width;
            int height = picture.height == 0 ? 100 : picture.height;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (holder.mchat_talk_msg_info_msg_gif.getLayoutParams());
            params.width = FeatureFunction.dip2px(context, width);
            params.height = FeatureFunction.dip2px(context, height);
            holder.mchat_talk_msg_info_msg_gif.setLayoutParams(params);
            ImgLoadUtils.loadGifId(context, holder.mchat_talk_msg_info_msg_gif, picture.smallUrl, R.drawable.gif_waiting);
        }
    }

    /**
     * Returns a text color in 0x form for a bubble name. "qingse" and "heise" give white; every
     * other name, including empty or null, gives black. bubbleColor turns the 0x into # before
     * parsing.
     */
    private String getBubbleColor(String bubble) {
        if ("lanse".equals(bubble) || "huangse".equals(bubble)) {
            return "0x000000";
        } else if ("qingse".equals(bubble) || "heise".equals(bubble)) {
            return "0xffffff";
        }
        return "0x000000";
    }

    private Map<String, Timer> timers = new Hashtable<String, Timer>();
}
