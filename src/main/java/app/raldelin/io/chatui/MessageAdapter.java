/*
 * Binds a conversation's MessageInfo list to the chat ListView. Each row gets a layout chosen by
 * message kind and direction, and one handle...Message method per kind fills it, wires its clicks
 * and shows its send state. getView inflates a row or reuses one and caches its child views in a
 * ViewHolder stored as the view tag. It then sets avatar, sender nickname and timestamp before
 * dispatching on getType(). Every list reload goes through the inner Handler, which copies
 * conversation.getAllMessages() into messages; sends, voice playback and video downloads report
 * back by changing shared fields (voiceMesId, voicePos, downMap) and calling notifyDataSetChanged
 * so rows rebind. The Context passed in must be a ChatActivity, because the constructor casts it
 * and popups, resend dialogs, calls and UI-thread posts all go through it.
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
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.DBHelper;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.RoomUserTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.FileLoadActivity;
import app.raldelin.io.R;
import app.raldelin.io.ShowImageActivity;
import app.raldelin.io.WebViewActivity;
import app.raldelin.io.adapter.EmojiUtil;
import app.raldelin.io.adapter.chat.SubPubMsgListAda;
import app.raldelin.io.adapter.chat.msgbean.SubPubMsgBean;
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
import app.raldelin.io.manager.GroupUserModel;
import app.raldelin.io.manager.UserImgCache;
import app.raldelin.io.manager.VoicePalyManager;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.chat.ChatActivity;
import app.raldelin.io.ui.chat.GoogleLocationNavAct;
import app.raldelin.io.ui.chat.LocationNavAct;
import app.raldelin.io.ui.chat.RedPacketRecordAct;
import app.raldelin.io.ui.chat.ShowBigTextActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.utils.AppManager;
import app.raldelin.io.utils.CommonUtil;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.videodown.entity.VideoDown;
import app.raldelin.io.videodown.listener.ThreadListener;
import app.raldelin.io.widget.CircleProgressBar;
import app.raldelin.io.widget.textview.ClickSpan;
import app.raldelin.io.widget.textview.MyURLSpan;
import app.raldelin.io.widget.textview.RoundBackgroundColorSpan;

import com.app.base.image.ImgLoadUtils;
import com.app.base.image.NiceImageView;
import com.app.base.utils.md5.MD5;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.toast.ToastUtils;
import com.aries.ui.widget.BasisDialog;
import com.aries.ui.widget.action.sheet.UIActionSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Background work starts from here: avatar lookups, message sends, voice downloads and database
 * deletes. The avatar lookup returns through RxJava's main-thread scheduler and the send callbacks
 * through runOnUiThread before they touch views or call notifyDataSetChanged.
 */
public class MessageAdapter extends BaseAdapter {


    /**
     * The same object as context, cast once in the constructor. It is used for popups, resend
     * dialogs, @-mentions, call permission checks, runOnUiThread and reaching the ListView for
     * selection.
     */
    private  ChatActivity chatActivity;


    /**
     * Bubble style of the local user. For messages this user sent, its name and text color
     * override message.bubble in bubbleColor, and its name picks the voice icon and burn
     * placeholder; received messages use their own bubble field. Starts as an empty Bubble until
     * setmBubble supplies one.
     */
    private  Bubble     mBubble      = new Bubble();



    /**
     * Row view types returned by getItemViewType, one sent/received pair per message kind.
     * ListView uses them as indexes into its recycle bins, so each must be in the range 0 to
     * getViewTypeCount() - 1, here 0..30.
     */
    private static final int MESSAGE_TYPE_RECV_TXT  = 0;
    private static final int MESSAGE_TYPE_SENT_TXT  = 1;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
    private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
    private static final int MESSAGE_TYPE_RECV_LOCATION   = 4;
    private static final int MESSAGE_TYPE_RECV_IMAGE  = 5;
    private static final int MESSAGE_TYPE_SENT_VOICE  = 6;
    private static final int MESSAGE_TYPE_RECV_VOICE  = 7;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
    private static final int MESSAGE_TYPE_RECV_VIDEO  = 9;
    private static final int MESSAGE_TYPE_SENT_FILE = 10;
    private static final int MESSAGE_TYPE_RECV_FILE   = 11;
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL  = 12;
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL  = 14;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL  = 15;
    private static final int MESSAGE_TYPE_SENT_GIF =     16;
    private static final int  MESSAGE_TYPE_RECV_GIF  =    17;
    private static final int MESSAGE_TYPE_SENT_CARD    = 18;
    private static final int MESSAGE_TYPE_RECV_CARD    = 19;
    private static final int MESSAGE_TYPE_SENT_SYSTEM  = 20;
    private static final int MESSAGE_TYPE_RECV_SYSTEM    = 21;
    private static final int MESSAGE_TYPE_SENT_WEB    = 22;
    private static final int MESSAGE_TYPE_RECV_WEB   = 23;

    private static final int MESSAGE_TYPE_SENT_SERVICE_CHAT    = 24;
    private static final int MESSAGE_TYPE_RECV_SERVICE_CHAT    = 25;

    private static final int MESSAGE_TYPE_SENT_VOIP_SIP    = 26;
    private static final int MESSAGE_TYPE_RECV_VOIP_SIP            = 27;
    /**
     * The red packet pair is numbered 30 for sent and 29 for received because 28 is taken by the
     * public push type below; only distinct values matter, not their order.
     */
    private static final int MESSAGE_TYPE_SENT_RED_PACKET    = 30;
    private static final int MESSAGE_TYPE_RECV_RED_PACKET    = 29;

    private static final int MESSAGE_TYPE_RECV_PUBLIK_PUSH    = 28;

    private static final String TAG = "msg";

    private ImageView        curentVoiceIcon;
    /**
     * Both are set by checkVideoIsExists. basepath is the video cache folder and loadpath is the
     * expected cached file for the most recently checked video URL.
     */
    private String           basepath;
    private String           loadpath;
    /**
     * Id of the image or GIF last tapped, passed to ShowImageActivity as the "imgCurId" extra.
     */
    private String           imgCurId;
    public static final String   IMAGE_DIR = "chat/image/";
    private static final String     bubble_url = "http://image.bubble.example:8082/bubble/";
    public static final String  VOICE_DIR = "chat/audio/";
    public static final String  VIDEO_DIR = "chat/video";
    /**
     * The "what" codes handled by the inner handler. Only HANDLER_MESSAGE_REFRESH_LIST is
     * deduplicated, by refresh(). The public codes HANDLER_REFRESH_TO, HANDLER_SHOW_TAOST and
     * MGS_AFTER_PALY_STOP_VOICE are handled the same way and can be referenced from outside this
     * class.
     */
    private static final int   HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int  HANDLER_MESSAGE_SELECT_LAST  = 1;
    private static final int  HANDLER_MESSAGE_SEEK_TO      = 2;

    /**
     * Handled the same way as a list refresh: messages are reloaded from the conversation and the
     * list is redrawn.
     */
    private static final int  HANDLER_GIFLOAD_FRESH     = 7777;
    public static final int   HANDLER_REFRESH_TO      = 3;

    public static final int   HANDLER_SHOW_TAOST          = 66;

    /**
     * Id of the voice message treated as currently playing; an empty string means none. getView
     * starts the speaker animation on a row whose id matches, and the player callbacks reset it to
     * "" when playback stops. It is compared with equals in both directions, so it is kept
     * non-null.
     */
    private String    voiceMesId = "";
    /**
     * List position of the voice message started last, or -1. handleVoiceMessage needs both the id
     * and this position to match before it animates a non-burn row, and palyNext searches forward
     * from it for the next unread received voice.
     */
    private int       voicePos   = -1;

    public static final int     MGS_AFTER_PALY_STOP_VOICE = 4;


    /**
     * Created on first use by getVoicePalyManager, then released and nulled by onDestroy. Later
     * calls that go through getVoicePalyManager create a new one.
     */
    private VoicePalyManager       voicePalyManager;
    /**
     * Source of truth for the list. The handler copies its getAllMessages() into messages, send
     * callbacks write back with modifyMessage, and the public-message delete calls delMessage on
     * it.
     */
    private EMConversation         conversation;



    /**
     * Backing list for the ListView. It stays empty until the first handler refresh, so getCount()
     * returns 0 before that.
     */
    List<MessageInfo> messages = new ArrayList<MessageInfo>();

    /**
     * Id of the chat partner given to the constructor. The value "200002" turns off avatar click
     * and long-press handlers in getView, and the call rows pass it to checkVoicPermis.
     */
    private String username;
    private LayoutInflater   inflater;
    private Context          context;
    private boolean          isShowNickname = true;




    boolean status=false;
    /**
     * Chat type of this conversation; only the value 300 makes getView fill sender nicknames for
     * other people's messages.
     */
    private int chatType;
    // 判定用户是否快速点击
    private boolean mIsWebviewClick = false;

    /**
     * Optional source of group member names. When it is null, getView falls back to the local
     * UserTable for the remark.
     */
    GroupUserModel    groupUserModel;

    /**
     * Login of the current user, loaded lazily by the first getView and kept for the adapter's
     * lifetime. Its uid decides whether a row counts as the user's own for header clicks and
     * @-mentions.
     */
    private Login    mLogin;

    private PasteEditText mEditTextContent;

    /**
     * Highlight color for text between "<<^>>" markers in messages from sender "200000". The
     * constructor supplies it; it is white until then.
     */
    private int color=Color.WHITE;

    /**
     * Delete action sheet for public-account messages. showDeletePubDialog builds it once and
     * reuses it for every later long press.
     */
    UIActionSheetDialog delOptions;

    /**
     * Message the delete sheet acts on. The sheet's listener is created once, so it reads this
     * field rather than a captured parameter; showDeletePubDialog sets it before each show.
     */
    private MessageInfo delPubMessage;

    // 识别文本中的网址
    Pattern p = Pattern.compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)",
            Pattern.CASE_INSENSITIVE);


    /**
     * ctx must be a ChatActivity, since the cast throws ClassCastException otherwise. conversation
     * must be non-null because it is dereferenced here and on every refresh. The holder map and
     * the video download map are created here, so they exist before the first getView.
     */
    public MessageAdapter(Context ctx, EMConversation conversation, String name, int chatType, PasteEditText edtext,int color) {
        super();

        this.username=name;
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.chatActivity = (ChatActivity) ctx;
        this.chatType=chatType;
        this.conversation=conversation;
        this.mEditTextContent=edtext;
        this.color=color;
        this.hashMap=new HashMap<>();
        Log.d("cdscsdcdscsdc", "conversation: "+conversation.getAllMessages());

        downMap=new HashMap<>();
    }

    /**
     * Replaces the local user's bubble style. Rows already on screen change only when they are
     * rebound, so callers need a refresh or notifyDataSetChanged afterwards.
     */
    public void setmBubble(Bubble mBubble) {
        this.mBubble = mBubble;
    }

    /**
     * Logs at error level under the tag "msgAda". It is used to trace voice playback and avatar
     * request failures as well as errors.
     */
    private void error(String ct){
        Log.e("msgAda",ct);
    }


    public void setIsShowNickname(boolean showNickName){
        this.isShowNickname=showNickName;
        isShowNickname=true;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return messages == null ? 0 : messages.size();
    }

    /**
     * Releases the voice player's resources and drops the reference, so a later playback request
     * starts a fresh player. System.gc() is only a request to the runtime.
     */
    public void onDestroy(){
        if(voicePalyManager!=null){
            voicePalyManager.releaseRes();
            voicePalyManager = null;
        }
        System.gc();
    }
    /**
     * Goes through getVoicePalyManager, so if no player exists (for example after onDestroy) one
     * is created just to be stopped.
     */
    public void  stopAudio(){
        VoicePalyManager    mroger=getVoicePalyManager();
        mroger.stopPlayVoice();
    }

    /**
     * Collapses bursts of refresh requests: while a REFRESH_LIST message is still queued, further
     * calls return at once. For example, three refresh() calls made before the looper runs produce
     * a single reload of messages from the conversation.
     */
    public void refresh() {
        if (handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)){
            return;
        }
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
        handler.sendMessage(msg);
    }

    /**
     * Reloads and scrolls in one handler message, so the selection is applied to the freshly
     * loaded list. This call is not deduplicated.
     */
    public void refreshToPosition(int pos){
        Message    msg=Message.obtain();
        msg.what=HANDLER_REFRESH_TO;
        msg.arg1=pos;
        handler.sendMessage(msg);
    }

    /**
     * Posts two messages in this order. The handler processes them first in, first out, so the
     * reload finishes before the last row is selected. These sends bypass the duplicate check in
     * refresh().
     */
    public void refreshSelectLast() {
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
    }

    /**
     * Same ordering as refreshSelectLast: reload first, then select the position carried in arg1.
     */
    public void refreshSeekTo(int position) {
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessage(msg);

    }

    /**
     * Only the upper bound is checked, so positions at or past the end return null. getView asks
     * for position - 1 only when position is above zero.
     */
    @Override
    public MessageInfo getItem(int position) {
        if (messages != null && position < messages.size()) {
            return messages.get(position);
        }

        return null;
    }


    /**
     * The id is the position, so ids shift whenever messages are inserted or removed above a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }





    /**
     * Maps position to ViewHolder. getView writes an entry only when it inflates a new row, not
     * when it rebinds a recycled one. showPop reads it to anchor the popup of voice and video call
     * rows.
     */
    Map<Integer,ViewHolder> hashMap;


    /**
     * 31 covers the type constants 0 through 30. Every value from getItemViewType has to fall
     * below this count or be -1.
     */
    @Override
    public int getViewTypeCount() {
        return 31;

    }

    /**
     * Picks the recycle bin of a row from getType() for most kinds and from typefile for the rest,
     * combined with direction. For example, a received message of type 3 yields 7
     * (MESSAGE_TYPE_RECV_VOICE) and a sent one yields 6. A null item or an unmatched kind returns
     * -1, which ListView treats as its ignore type, so those rows are not recycled by type.
     */
    @Override
    public int getItemViewType(int position) {
        MessageInfo message = getItem(position);
        if (null == message) {
            return -1;
        }
        boolean isRecv = isRecvMessage(message);
        int type = message.getType();
        // Types 1, 11 and 18 all use the plain text layout, matching the default branch of
        // createViewByMessage.
        if (type == 1 || type == 18 || type == 11) {
            return isRecv ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
        }
        if (type == 2) {
            return isRecv ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        }
        if (type == 4) {
            return isRecv ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
        }
        if (type == 3) {
            return isRecv ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
        }
        if (type == 9) {
            return isRecv ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        }
        if (type == 13) {
            return isRecv ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
        }
        if (type == 8) {
            return isRecv ? MESSAGE_TYPE_RECV_GIF : MESSAGE_TYPE_SENT_GIF;
        }
        if (type == 5) {
            return isRecv ? MESSAGE_TYPE_RECV_CARD : MESSAGE_TYPE_SENT_CARD;
        }
        // System-style rows cover type 7 and the red packet tip kinds 152 and 160, the same three
        // that createViewByMessage inflates with the system layout.
        if (type == 7 || message.typefile == 160 || type == 152) {
            return isRecv ? MESSAGE_TYPE_RECV_SYSTEM : MESSAGE_TYPE_SENT_SYSTEM;
        }
        // 分享网页
        if (message.typefile == 16) {
            return isRecv ? MESSAGE_TYPE_RECV_WEB : MESSAGE_TYPE_SENT_WEB;
        }
        // 客服聊天信息
        if (message.typefile == 17) {
            return isRecv ? MESSAGE_TYPE_RECV_SERVICE_CHAT : MESSAGE_TYPE_SENT_SERVICE_CHAT;
        }
        if (message.typefile == 10) {
            return isRecv ? MESSAGE_TYPE_RECV_VOIP_SIP : MESSAGE_TYPE_SENT_VOIP_SIP;
        }
        if (message.typefile == 150 || message.typefile == 151) {
            return isRecv ? MESSAGE_TYPE_RECV_RED_PACKET : MESSAGE_TYPE_SENT_RED_PACKET;
        }
        // Public account pushes have a single layout, so direction is ignored.
        if (message.typefile == 256) {
            return MESSAGE_TYPE_RECV_PUBLIK_PUSH;
        }

        return -1;// invalid
    }

    /**
     * Inflates the layout for one message kind, received or sent. The parent is null, so the
     * root's XML layout params are dropped and ListView supplies its own. Types 1, 11, 18 and any
     * type not listed fall to the default text row; type 17 uses one layout for both directions.
     */
    private View createViewByMessage(MessageInfo message, int position) {
        boolean isRecv = isRecvMessage(message);

        switch (message.getType()) {
            case 2:
                return inflater.inflate(isRecv ? R.layout.row_received_picture : R.layout.row_sent_picture, null);

            case 7:
            case 152:
            case 160:
                return inflater.inflate(isRecv ? R.layout.row_received_system : R.layout.row_sent_system, null);

            case 17:
                return  inflater.inflate(isRecv? R.layout.msg_type_layout_service_chat:R.layout.msg_type_layout_service_chat,null);

            case 128:
                return inflater.inflate(isRecv ? R.layout.row_received__video_call : R.layout.row_sent_video_call, null);

            //  红包消息
            case 150:
            case 151:
                return inflater.inflate(isRecv ? R.layout.row_rev_redpacket : R.layout.row_sent_redpacket, null);

            case 13:
                return inflater.inflate(isRecv ? R.layout.row_received_file : R.layout.row_sent_file, null);
            case 4:
                return inflater.inflate(isRecv ? R.layout.row_received_location : R.layout.row_sent_location, null);
            case 3:
                return inflater.inflate(isRecv ? R.layout.row_received_voice : R.layout.row_sent_voice, null);
            case 8:
                return inflater.inflate(isRecv ? R.layout.row_received_gif : R.layout.row_sent_gif, null);
            case 5:
                return inflater.inflate(isRecv ? R.layout.row_received_card : R.layout.row_sent_card, null);
            case 9:
                return inflater.inflate(isRecv?R.layout.row_received_video:R.layout.row_sent_video,null);
            case 16:
                return inflater.inflate(isRecv ? R.layout.row_received_share_web : R.layout.row_sent_share_web, null);
            // 公众号信息
            case 256:
                return inflater.inflate(R.layout.msg_type_layout_public,null);

            //  语音通话信息
            case 10:
                return inflater.inflate(isRecv ? R.layout.row_received_voip_sip : R.layout.row_sent_voip_sip, null);

            default:
                return inflater.inflate(isRecv ? R.layout.row_received_message : R.layout.row_sent_message, null);
        }
    }



    /**
     * Builds or rebinds one row. A new row gets a ViewHolder whose fields are looked up for that
     * row's type. A reused row takes the holder from its view tag, which relies on getItemViewType
     * giving the same type only to rows that share a layout. The common parts (avatar clicks,
     * avatar image, nickname) come first, then the per-type handler fills content, then resend
     * taps and timestamps are wired.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MessageInfo message = getItem(position);
        final boolean isRecv = isRecvMessage(message);

        ViewHolder holder;

        // Each branch is wrapped in try/catch. findViewById returns null for ids missing from a
        // layout, but a cast to the wrong widget class throws ClassCastException; the catch
        // swallows it and that branch's remaining fields stay null.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = createViewByMessage(message, position);

            if (message.getType() == 2) {
                try {
                    holder.iv_Img_vid=(ImageView)convertView.findViewById(R.id.iv_sendPicture);
                    holder.iv_avatar=(ImageView)convertView.findViewById(R.id.iv_userhead);
                    holder.tv=(TextView)convertView.findViewById(R.id.percentage);
                    holder.pb=(ProgressBar)convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv=(ImageView)convertView.findViewById(R.id.msg_status);
                    holder.tv_usernickname=(TextView)convertView.findViewById(R.id.user_nikename);
                    holder.mchat_talk_msg_destroy=(TextView)convertView.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time=(TextView)convertView.findViewById(R.id.chat_talk_msg_destroy_time);
                } catch (Exception e) {
                }
            } else if (message.getType() == 1 || message.getType() == 11 || message.getType() == 18) {
                try {
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    holder.mchat_talk_msg_destroy = (TextView) convertView.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time = (TextView) convertView.findViewById(R.id.chat_talk_msg_destroy_time);
                    holder.addOne = (TextView)convertView.findViewById(R.id.addone);
                } catch (Exception e) {
                }
            } else if (message.getType() == 5) {
                try {
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.mchat_talk_msg_info = (RelativeLayout) convertView.findViewById(R.id.chat_talk_msg_info);
                    holder.mbasic_layout = (RelativeLayout) convertView.findViewById(R.id.basic_layout);
                    holder.mcard_layout = (LinearLayout) convertView.findViewById(R.id.card_layout);
                    holder.mcard_header = (NiceImageView) convertView.findViewById(R.id.card_header);
                    holder.mcard_name = (TextView) convertView.findViewById(R.id.card_name);
                    holder.mcard_emal = (TextView) convertView.findViewById(R.id.card_emal);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                } catch (Exception e) {
                }
            } else if (message.getType() == 150 || message.getType() == 151) {
                try {
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.mchat_talk_msg_info = (RelativeLayout) convertView.findViewById(R.id.chat_talk_msg_info);
                    holder.mbasic_layout = (RelativeLayout) convertView.findViewById(R.id.basic_layout);
                    holder.mcard_layout = (LinearLayout) convertView.findViewById(R.id.card_layout);
                    holder.mcard_header = (ImageView) convertView.findViewById(R.id.card_header);
                    holder.mcard_name = (TextView) convertView.findViewById(R.id.card_name);
                    holder.mcard_emal = (TextView) convertView.findViewById(R.id.card_emal);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                } catch (Exception e) {
                    Log.e("ada", "msg:" + message);
                    e.printStackTrace();
                }
            } else if (message.getType() == 7 || message.getType() == 160 || message.getType() == 152) {
                try {
                    holder.mchat_talk_msg_info_msg_system = (TextView) convertView.findViewById(R.id.chat_talk_msg_info_msg_system);
                    holder.addOne = (TextView)convertView.findViewById(R.id.addone);
                } catch (Exception e) {
                    Log.e("ada", "msg:" + message);
                    e.printStackTrace();
                }
            } else if (message.getType() == 3) {
                try {
                    holder.mrl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_voice);
                    holder.iv = (ImageView) convertView.findViewById(R.id.iv_voice);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_length);
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    holder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
                    holder.mchat_talk_msg_destroy = (TextView) convertView.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time=(TextView)convertView.findViewById(R.id.chat_talk_msg_destroy_time);
                } catch (Exception e) {
                }
            } else if (message.getType() == 8) {
                try {
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.mchat_talk_msg_info_msg_gif=(ImageView)convertView.findViewById(R.id.chat_talk_msg_info_msg_gif);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    holder.mchat_talk_msg_destroy_time=(TextView)convertView.findViewById(R.id.chat_talk_msg_destroy_time);
                    holder.mchat_talk_msg_destroy = (TextView) convertView.findViewById(R.id.chat_talk_msg_destroy);
                } catch (Exception e) {
                }
            } else if (message.getType() == 4) {
                try {
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_location);
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    holder.ll_location = (LinearLayout) convertView.findViewById(R.id.ll_location);
                    holder.location_title = (TextView) convertView.findViewById(R.id.location_title);
                } catch (Exception e) {
                }
            } else if (message.getType() == 9) {
                try {
                    holder.iv_Img_vid = (ImageView) convertView.findViewById(R.id.chatting_video_content_iv);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.percentage);
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.size=(TextView)convertView.findViewById(R.id.chatting_size_iv);
                    holder.timeLength=(TextView)convertView.findViewById(R.id.chatting_length_iv);
                    holder.container_status_btn=(RelativeLayout)convertView.findViewById(R.id.container_status_btn);
                    holder.playBtn=(ImageView)convertView.findViewById(R.id.chatting_status_btn);
                    holder.video_pro=(CircleProgressBar)convertView.findViewById(R.id.chat_video_progress);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                } catch (Exception e) {
                }
            } else if (message.getType() == 13) {
                try {
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
                    holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_file_container);
                    holder.filetransferHeader = (ImageView) convertView.findViewById(R.id.filetransfer_header);
                    holder.tv = (TextView) convertView.findViewById(R.id.percentage);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                } catch (Exception e) {
                }
            } else if (message.getType() == 16) {
                try {
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.ll_container = (LinearLayout) convertView.findViewById(R.id.share_web_layout);
                    holder.tv_share_seb_name = (TextView) convertView.findViewById(R.id.share_web_name);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                } catch (Exception e) {
                }
            } else if (message.getType() == 17) {
                try {
                    holder.txtTime = (TextView) convertView.findViewById(R.id.chat_talk_txt_time);
                    holder.mservice_chat_content=(TextView) convertView.findViewById(R.id.service_chat_content);
                    holder.edgeless_head=(TextView)convertView.findViewById(R.id.edgeless_head);
                    holder.edgeless_image=(ImageView)convertView.findViewById(R.id.edgeless_image);
                    holder.edgeless_click=(TextView)convertView.findViewById(R.id.edgeless_click);
                } catch (Exception e) {
                }
            } else if (message.getType() == 10) {
                try {
                    holder.mvoip_sip_iv = (ImageView) convertView.findViewById(R.id.voip_sip_iv);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv_chatcontent_framelayout=(LinearLayout)convertView.findViewById(R.id.tv_chatcontent_framelayout);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    // The call icon is stored as the tag of its container, so code holding only
                    // the container can reach the icon.
                    holder.tv_chatcontent_framelayout.setTag(holder.mvoip_sip_iv);
                } catch (Exception e) {
                }
            } else if (message.getType() == 128) {
                try {
                    holder.mvoip_sip_iv = (ImageView) convertView.findViewById(R.id.voip_sip_iv);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv_chatcontent_framelayout=(LinearLayout)convertView.findViewById(R.id.tv_chatcontent_framelayout);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    holder.tv_chatcontent_framelayout.setTag(holder.mvoip_sip_iv);
                } catch (Exception e) {
                    Log.e("关闭键盘", "VOIP_VIDEO_STATE_TEMP+VOIP_VIDEO_STATE_TEMP+VOIP_SIP");
                }
            } else if (message.getType() == 128) {
                try {
                    holder.mvoip_sip_iv = (ImageView) convertView.findViewById(R.id.voip_sip_iv);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv_chatcontent_framelayout=(LinearLayout)convertView.findViewById(R.id.tv_chatcontent_framelayout);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    holder.tv_chatcontent_framelayout.setTag(holder.mvoip_sip_iv);
                } catch (Exception e) {
                }
            } else if (message.getType() == 256) {
                // 公众号列表
                holder.tvPublicSingleTitle = (TextView) convertView.findViewById(R.id.tvPublicSingleTitle);
                holder.tvPublicMultiTitle = (TextView) convertView.findViewById(R.id.tvPublicMultiTitle);
                holder.imgPublic = (ImageView) convertView.findViewById(R.id.imgPublic);
                holder.lv = (ListView) convertView.findViewById(R.id.lv);
            } else {
                try {
                    holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
                    holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
                    holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_userhead);
                    holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    holder.tv_usernickname = (TextView) convertView.findViewById(R.id.user_nikename);
                    holder.mchat_talk_msg_destroy = (TextView) convertView.findViewById(R.id.chat_talk_msg_destroy);
                    holder.mchat_talk_msg_destroy_time = (TextView) convertView.findViewById(R.id.chat_talk_msg_destroy_time);
                    holder.addOne = (TextView)convertView.findViewById(R.id.addone);
                } catch (Exception e) {
                }
            }

            // The holder becomes the view tag so the else branch below can recover it on reuse.
            // The map entry records it under the position that caused inflation.
            convertView.setTag(holder);
            hashMap.put(position,holder);

        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Read once and cached; while no login is stored yet, each getView tries again.
        if(mLogin==null){
            mLogin=ResearchCommon.getLoginResult(context);
        }
        // True when the message came from the current login's uid. It is computed apart from
        // isRecvMessage, which compares against ResearchCommon.getUserId. It feeds the header
        // click target and the @-mention check.
        boolean Right;
        if(mLogin!=null){
             Right = (message.getFromId().equals(mLogin.uid));
        }else {
            Right=false;
        }

        // Avatar click and long press are not wired at all when the chat partner is "200002".
        if(!username.equals("200002")){
            registerHeaderClickedEvent(holder.iv_avatar, message, Right);
        }
        // The @-mention long press is skipped for typefile 7, typefile 256 and burn-after-reading
        // messages. registerAtLongClickEvent adds its own checks for chat type 100 and for the
        // user's own messages.
        if(message.typefile!=7 &&!message.isBurned()&&!username.equals("200002") &&message.typefile!=256){
            registerAtLongClickEvent(holder.iv_avatar, message, Right);
        }

        // System rows (typefile 7), public rows (typefile 256) and red packet tips (types 152 and
        // 160) skip the avatar load.
        if(message.typefile!=7&&message.typefile!=256 &&message.getType()!=160&&message.getType()!=152) {
            setUserAvatar(message, holder.iv_avatar);
        }
        // Nicknames apply only to these content kinds, and only to other people's messages when
        // chatType is 300. The name comes from, in order: the assistant string for sender
        // "200000"; the group model's remark, then its name, then message.fromname; or, without a
        // group model, the UserTable remark if non-empty, else fromname. For example, a member
        // with remark "" and name "Lee" shows "Lee".
        if (message.typefile==1||message.typefile==2||message.typefile==3||message.typefile==4
                ||message.typefile==5||message.typefile==8||message.typefile==9||message.typefile==10
                ||message.typefile==13||message.typefile==16||message.typefile==150||message.typefile==151) {
            if(holder.tv_usernickname!=null) {


                if (!Right && chatType == 300) {

                    if (isShowNickname) {
                        if(holder.tv_usernickname != null) {
                            if ("200000".equals(message.fromid))
                                holder.tv_usernickname.setText(context.getString(R.string.endless_assistant));
                            else if(groupUserModel != null){
                                User         mUser=groupUserModel.getGroupUser(message.fromid);
                                if(mUser!=null){
                                    if(TextUtils.isEmpty(mUser.getRemark())){
                                        if(TextUtils.isEmpty(mUser.getName())){
                                            holder.tv_usernickname.setText(message.fromname);
                                        }else {
                                            holder.tv_usernickname.setText(mUser.getName());
                                        }
                                    }else {
                                        holder.tv_usernickname.setText(mUser.getRemark());
                                    }

                                }else {
                                    holder.tv_usernickname.setText(message.fromname);
                                }

                            }else {
                                Login mLogin = new UserTable(AbsTable.DBType.Readable).query(message.fromid);
                                String remake = message.fromname;
                                if (mLogin != null && mLogin.remark != null && !mLogin.remark.equals("")) {
                                    remake = mLogin.remark;
                                }

                                holder.tv_usernickname.setText(remake);

                            }
                            holder.tv_usernickname.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.tv_usernickname.setVisibility(View.GONE);
                    }
                }
            }



        }else if(message.typefile==11){

            // Writes the sender id into the message object itself, so later checks in this pass
            // (text clickability, enabled state) treat typefile 11 rows like sender "200000". The
            // nickname view is assumed to exist in this layout.
            message.fromid = "200000";
            if(isShowNickname){

                holder.tv_usernickname.setVisibility(View.VISIBLE);
                holder.tv_usernickname.setText(context.getString(R.string.endless_assistant));
            }else {
                holder.tv_usernickname.setVisibility(View.GONE);
            }
        }
        // Dispatches on getType(). The handlers use the holder fields set by the matching inflate
        // branch above.
        switch (message.getType()) {
            // 根据消息type显示item
            case 2: // 图片
                handleImageMessage(message, holder, position, convertView);
                break;
            case 3: // 语音
                handleVoiceMessage(message, holder, position, convertView);
                break;
            case 13: // 文件
                handleFileMessage(message, holder, position, convertView);
                break;
            case 4: // 位置
                handleLocationMessage(message, holder, position, convertView);
                break;
            case 9: // 视频
                handleVideoMessage(message, holder, position, convertView);
                Log.e("布局包含","getView: "+downMap.containsKey(message.id) );
                // The video URL is stored as the tag of the progress ring and the play button. A
                // running download's progress callback checks this tag to confirm that the views
                // still show the same message after recycling.
                holder.video_pro.setTag(message.videoUrl);
                holder.playBtn.setTag(message.videoUrl);
                holder.video_pro.setVisibility(View.GONE);
                holder.playBtn.setVisibility(View.VISIBLE);

                // A download for this message is listed in downMap. If it is still running, it is
                // pointed at this row's views and the ring is restored from its byte counts:
                // 2,000,000 of 8,000,000 bytes gives 0.25 × 360 = 90 degrees. If it has stopped,
                // it is cancelled and removed so the row shows the play button.
                if (downMap.containsKey(message.id)){
                    Log.e("聊天视频下载","getView: ="+message.id );
                    VideoDown down=downMap.get(message.id);
                    if (down.isDowning()) {
                        down.setCpb(holder.video_pro);
                        down.setPlayIv(holder.playBtn);
                        downMap.put(message.id,down);
                        down.getPlayIv().setVisibility(View.GONE);
                        down.getCpb().setVisibility(View.VISIBLE);
                        if(down.getTotal()!=0&&down.getCurrent()!=0){
                            int angle = (int) (down.getCurrent() / (double) down.getTotal() * 360);
                            down.getCpb().update(angle, "");
                        }else {
                            down.getCpb().update(0, "");
                        }
                    }else {
                        down.getCpb().setVisibility(View.GONE);
                        down.getPlayIv().setVisibility(View.VISIBLE);
                        down.getCancelable().cancel();
                        downMap.remove(message.id);
                    }
                }
                break;
            case 8:
                Log.d("vsffrghgfbhtgb", "getmessage: "+message);
                handleGifMessage(message, holder, position, convertView);
                break;
            case 1:
            case 11:
            case 18:
                handleTextMessage(message, holder, position);

                // Text rows from sender "200000" are made non-clickable; the same rule is applied
                // again at the end of getView, after the other handlers have run.
                if(message.fromid.equals("200000")){
                    holder.tv.setClickable(false);
                }else {
                    holder.tv.setClickable(true);

                }
                break;
            case 5:  //名片
                handleCardMessage(message, holder, position);
                break;
            case 17:
                handleServiceChatMessage(message,holder,position);
                break;

            case 10:
                handleVoipSipMessage(message, holder, position);
                break;
            case 128:
                handleVideoCallMessage(message, holder, position);
                break;
            case 16:
                handleShareWebMessage(message, holder, position);
                break;
            case 7:
                handleSystemMessage(message, holder, position);
                break;

            case 150:
            case 151:
                handleRedPacketMessage(message, holder, position);
                break;
            case 152:
            case 160:
                handleRedPacketTipMessage(message, holder, position);
                break;
            case 256:
                handlePublicMessage(message,holder,position);
                break;

            default:
                handleDefaultMessage(message, holder, position);
                break;
        }


        // Only the user's own rows get a resend tap on the status icon, and types 11, 7 and 17 are
        // left out.
        if (!isRecv&&message.getType()!=11&&message.getType()!=7&&message.getType()!=17) {
            View  staus_iv = convertView.findViewById(R.id.msg_status);
            if (staus_iv != null) {
                staus_iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chatActivity.showAlerDialogResend(message, position);
                    }
                });
            }
        }
        // Service chat rows (type 17) are skipped here; handleServiceChatMessage sets their time
        // in txtTime. The first row shows its time. Any later row shows it only when
        // DateUtils.isCloseEnough reports it is not close to the previous message's time.
        if (message.getType() != 17) {
            TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);// 时间戳

            if (position == 0) {

                timestamp.setText(DateUtils.getTimestampString(new Date(message.time)));
                timestamp.setVisibility(View.VISIBLE);

            } else {
                // judge whether show time tips
                MessageInfo prevMessage = getItem(position - 1);
                if (prevMessage != null && DateUtils.isCloseEnough(message.time, prevMessage.time)) {
                    if(timestamp != null)
                        timestamp.setVisibility(View.GONE);
                } else {

                    if(timestamp != null) {
                        timestamp.setText(DateUtils.getTimestampString(new Date(message.time)));
                        timestamp.setVisibility(View.VISIBLE);
                    }
                }

            }

        }

        // Applied last so that clickability set by any handler above is overridden for sender
        // "200000".
        if(message.fromid.equals("200000") &&  holder.tv != null){
            holder.tv.setClickable(false);
        }
        return convertView;
    }
    /**
     * Set by the caller for group chats; null makes nickname lookup fall back to the local user
     * table.
     */
    public    void    setGroupUserModel(GroupUserModel groupUserModel){
        this.groupUserModel=groupUserModel;
    }
    public    GroupUserModel   getGroupUserModel(){
        return  groupUserModel;
    }
    /**
     * Any message whose sender id differs from the stored user id counts as received, including
     * system and public rows.
     */
    private boolean isRecvMessage(MessageInfo message){
        String _id = ResearchCommon.getUserId(context);
        return !_id.equals(message.getFromId());
    }
    // 设置用户的头像
    @SuppressLint("CheckResult")
    private void setUserAvatar(final MessageInfo message, ImageView imageView) {
        // Own messages load the login's small head image, or the default drawable when no login is
        // loaded. Sender "200000" loads its fromurl directly. Other senders except "200002" use
        // the cached URL when UserImgCache.isRequstNew returns true. Otherwise the row shows
        // fromurl, the sender is marked with setIsLoad, and the user's info is fetched on an IO
        // thread; only a result with a non-empty headsmall is emitted, then cached and followed by
        // a redraw on the main thread so the next bind uses it. Senders "200002" get no image set
        // here.
        if (!isRecvMessage(message)) // 自己的头像
        {
            Login login = BMapApiApp.getInstance().getLogin();
            if (login != null) {
                ImgLoadUtils.loadDefaleId(context, imageView, login.headsmall, R.mipmap.default_user);
            } else {
                imageView.setImageDrawable(BMapApiApp.getContext().getResources().getDrawable(R.mipmap.default_user));
            }
        } else {// 显示接收的消息的头像
            if (message.fromid.equals("200000")) {
                ImgLoadUtils.loadDefaleId(context, imageView, message.fromurl, R.mipmap.default_user);
                return;
            }else if(!"200002".equals(message.getFromId())){
                if(UserImgCache.getCache().isRequstNew(message.fromid)){
                    ImgLoadUtils.loadDefaleId(context, imageView, UserImgCache.getCache().getImg(message.fromid), R.mipmap.default_user);
                }else{
                    ImgLoadUtils.loadDefaleId(context, imageView, message.fromurl, R.mipmap.default_user);
                    UserImgCache.getCache().setIsLoad(message.fromid);
                    Observable.create(new ObservableOnSubscribe<LoginResult>() {
                        @Override
                        public void subscribe(ObservableEmitter<LoginResult> e) throws Exception {
                            LoginResult lresult = new ResearchInfo().getUserInfo(message.fromid);//下载用户信息
                            if(lresult != null){
                                if(lresult.mLogin != null) {
                                    if(!TextUtils.isEmpty(lresult.mLogin.headsmall)){
                                        e.onNext(lresult);
                                    }
                                }
                            }

                            e.onComplete();
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserve<LoginResult>() {
                        @Override
                        public void onNext(LoginResult lresult) {
                            UserImgCache.getCache().putImg(message.fromid, lresult.mLogin.headsmall);
                            Log.d("vdfvfdrefrefr", "SERVICE_CHAT: 7");
                            MessageAdapter.this.notifyDataSetChanged();
                        }
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            MessageAdapter.this.error("rxhttp:"+e.getMessage());
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets a row's bubble background and its text color. Received messages use their own bubble
     * name and the color getBubbleColor derives from it; sent messages use the local mBubble's
     * name and text color. A voice message still waiting for download (typefile 3, sendState 4)
     * gets the default background and returns before any text color change. A non-empty bubble
     * name not listed below leaves the background as it was.
     */
    private void    bubbleColor(MessageInfo     message,View  colorImg ,TextView  textView){
        Boolean isRecv = isRecvMessage(message);
        String  bubble=message.bubble;
        String  color=getBubbleColor(bubble);
        Log.d("bcdfuvgbuyfdvds", "bubble: "+bubble);
        if(!isRecv){
            bubble=mBubble.getName();
            color=mBubble.getTextColor();
        }
        Log.d("bcdfuvgbuyfdvds", "sendState: "+message.sendState);

        // 等待下载的语音只设置默认气泡
        if(message.typefile==3&&message.sendState==4) {
            colorImg.setBackgroundResource(isRecv?R.mipmap.bubble_rev:R.mipmap.bubble_me3);
            return;
        }
        if(colorImg!=null){

            if(TextUtils.isEmpty(bubble)){
                colorImg.setBackgroundResource(isRecv?R.mipmap.bubble_rev:R.mipmap.bubble_me3);

            }else if("lanse".equals(bubble)){
                colorImg.setBackgroundResource(isRecv?R.mipmap.bubble_rev:R.mipmap.bubble_me3);
            }
            else if("qingse".equals(bubble)){
                colorImg.setBackgroundResource(isRecv?R.drawable.qingse_android_l:R.drawable.qingse_android_r);
            }else if("heise".equals(bubble)){
                colorImg.setBackgroundResource(isRecv?R.drawable.heise_android_l:R.drawable.heise_android_r);
            }else if("huangse".equals(bubble)){
                colorImg.setBackgroundResource(isRecv?R.drawable.huangse_android_l:R.drawable.huangse_android_r);
            }
        }
        if(textView!=null){
            // Colors arrive as "0x" hex strings, and "0x" becomes "#" so Color.parseColor can read
            // them: "0xffffff" becomes "#ffffff". A value that still fails to parse is ignored,
            // keeping the current text color. Empty colors and sender "200000" get black.
            if(!TextUtils.isEmpty(color)&&!message.getFromId().equals("200000")){
                try{
                    color=color.replace("0x","#");
                    textView.setTextColor(Color.parseColor(color));
                }catch (Exception e){

                }

            }else{
                textView.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    /*
     *   显示阅后即烧的消息
     *
     * **/
    private void    handlerTextMessageBurn(final MessageInfo     message,final ViewHolder holder,int  position){
        // A received burn message stays hidden behind the "click to see" text until tapped. The
        // tap acts only when readState is 0 or 1: it sets readState to 2, updates the
        // recent-message entry, shows the content with emoji and starts BurnManager's countdown
        // from getReadTime(). A message already at readState 2 shows its content on each bind and
        // calls startBurn again. The user's own burn messages show content and the burn marker.
        // handleTextMessage calls bubbleColor after this method, so the bubble's text color
        // replaces the black set here.
        if(isRecvMessage(message)==true){
            /*  好友发送的*/
            holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
            holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            holder.mchat_talk_msg_destroy_time.setText("");
            holder.tv.setText(context.getResources().getString(R.string.click_see)); // 设置为点击查看
            error(":----:"+message.getReadState());
            if(message.getReadState()!=2){
               holder.tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if((message.getReadState()==1)||(message.getReadState()==0)){
                            message.setReadState(2);
                            BMapApiApp.getInstance().repaceRecentMessage(message.getWithId(context), message);
                             holder.tv.setTextColor(Color.BLACK);
                             holder.tv.setText(EmojiUtil.getExpressionString(context,message.content,""));
                             holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                             holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                             holder.mchat_talk_msg_destroy_time.setText(String.valueOf(message.getReadTime()));
                             BurnManager.getInstance().startBurn(message,holder.mchat_talk_msg_destroy_time, context);
                        }
                   }
                });
             }else{
                //当isRead的状态是为2的时候，直接刷新布局，再开始 烧毁
                holder.tv.setTextColor(Color.BLACK);
                holder.tv.setText(EmojiUtil.getExpressionString(context,message.content,""));
                holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(message,holder.mchat_talk_msg_destroy_time, context);
            }
        }else{
            /*  自己发送的*/
            holder.mchat_talk_msg_destroy.setVisibility(View.VISIBLE);
            holder.tv.setTextColor(Color.BLACK);
            holder.tv.setText(EmojiUtil.getExpressionString(context,message.content,""));

        }
    }
    /**
     * Public account messages carry "oa_" followed by JSON whose "list" array is read as
     * SubPubMsgBean entries. One entry shows a single title with the image. More entries show the
     * first as the header and the rest in a nested list; with three entries the nested list holds
     * entries 1 and 2, and tapping its row 0 opens list.get(1)'s link, hence position + 1. Long
     * presses on the image or the nested list open the delete sheet; an empty list gets no
     * listeners.
     */
    private void handlePublicMessage(final MessageInfo message, ViewHolder holder, int position) {
        String content = null;
        if (message.content.startsWith("oa_")) {
            content = message.content.replaceFirst("oa_","");
        }
        Gson gson = new Gson();
        JsonObject jo = gson.fromJson(content, JsonObject.class);
        JsonArray ja = jo.getAsJsonArray("list");
        final List<SubPubMsgBean> list = gson.fromJson(ja, new TypeToken<List<SubPubMsgBean>>() {
        }.getType());

        if (list != null && list.size() > 0) {
            holder.tvPublicSingleTitle.setVisibility(View.GONE);
            holder.tvPublicMultiTitle.setVisibility(View.GONE);
            holder.lv.setVisibility(View.GONE);

            // ja and list come from the same array, so their sizes agree.
            if (ja.size() == 1) {//一张图片
                holder.tvPublicSingleTitle.setVisibility(View.VISIBLE);
                holder.tvPublicSingleTitle.setText(list.get(0).getTitle());
                ImgLoadUtils.loadDefaleId(context, holder.imgPublic, list.get(0).getImg_url(), R.drawable.image_progresstext_error_chat);
            } else {//多张图片
                holder.tvPublicMultiTitle.setVisibility(View.VISIBLE);
                holder.tvPublicMultiTitle.setText(list.get(0).getTitle());
                ImgLoadUtils.loadDefaleId(context, holder.imgPublic, list.get(0).getImg_url(), R.drawable.image_progresstext_error_chat);

                holder.lv.setVisibility(View.VISIBLE);
                holder.lv.setAdapter(new SubPubMsgListAda(context, list.subList(1, list.size())));
                holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        if (context != null) {
                            Intent intent = new Intent(context,WebViewActivity.class);
                            intent.putExtra("title","App news");
                            intent.putExtra("url",list.get(position + 1).getLink_url());
                            context.startActivity(intent);

                        }
                    }
                });
                holder.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.e(">>>>long","long click");
                        showDeletePubDialog(message);
                        return true;
                    }
                });

            }
            holder.imgPublic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeletePubDialog(message);
                    return true;
                }
            });
            holder.imgPublic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null) {
                        Intent intent = new Intent(context,WebViewActivity.class);
                        intent.putExtra("title","App news");
                        intent.putExtra("url",list.get(0).getLink_url());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * The sheet is built on first use and reused. Choosing its first item removes delPubMessage
     * from the conversation, from the app's recent-message store and from this adapter's list,
     * then redraws. The database row is deleted on a new thread afterwards.
     */
    private void showDeletePubDialog(final MessageInfo message) {
        if (delOptions == null) {
            delOptions = ((UIActionSheetDialog.ListIOSBuilder) ((UIActionSheetDialog.ListIOSBuilder) ((UIActionSheetDialog.ListIOSBuilder) ((UIActionSheetDialog.ListIOSBuilder) new UIActionSheetDialog.ListIOSBuilder(context)
                    .addItem(R.string.del)
                    .setItemsTextColorResource(R.color.colorActionSheetItemText)
                    .setTitle(null)
                    .setCancel(R.string.cancel))
                    .setCancelMarginTop((int) ScreenUtils.dpToPx(context,8.0f)))
                    .setCancelTextColorResource(R.color.colorActionSheetItemText))
                    .setOnItemClickListener(new UIActionSheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(BasisDialog dialog, View v, int position) {
                            final MessageInfo message = delPubMessage;
                            delOptions.dismiss();
                            if (position == 0) {
                                conversation.delMessage(message);
                                BMapApiApp.getInstance().removeRecentMessage(message.getWithId(context), message);
                                messages.remove(message);
                                Log.d("vdfvfdrefrefr", "showDeletePubDialog: 8");
                                notifyDataSetChanged();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        DBHelper.getInstance(context).getReadableDatabase();
                                        int delSize = new MessageTable(AbsTable.DBType.Readable).delete(message);
                                        Log.e("DB删除消息数量", "" + delSize);


                                    }
                                }).start();
                            }
                        }
                    }))
                    .create();
            ((UIActionSheetDialog) delOptions.setDimAmount(0.6f)).setAlpha(1.0f);
        }
        delPubMessage = message;
        delOptions.show();
    }


    /**
     * 处理不支持的消息类型的显示
     */
    private void handleDefaultMessage(MessageInfo message, ViewHolder holder, int position) {


        // Fallback for kinds this adapter has no layout for. It applies the bubble to the text
        // view and, for non-burn messages, hides the burn marker of the matching direction. The
        // content is replaced by the "please update the app" string.
        if(message.isBurned()==true){
            bubbleColor(message,holder.tv,holder.tv);
        }else { //消息不需要烧毁
            bubbleColor(message,holder.tv,holder.tv);
            if(!isRecvMessage(message) == true){
                if(holder.mchat_talk_msg_destroy != null)
                    holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
            }else{

                if(holder.mchat_talk_msg_destroy_time != null)
                    holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);
            }
            if(holder.tv != null)
                holder.tv.setVisibility(View.VISIBLE);

        }

        if(holder.tv != null) {
            if(message.fromid.equals("200000") ){
                holder.tv.setEnabled(false);
            }
            holder.tv.setText(context.getString(R.string.not_suport_msg_type_please_ipdate_app));

        }


    }

    /**
     * 处理文字消息的显示
     */
    private void handleTextMessage(final MessageInfo message, final ViewHolder holder, final int position) {
        // Burn messages go through handlerTextMessageBurn and get their bubble afterwards. Other
        // messages get the bubble, hide the burn marker for their direction and evaluate the "+1"
        // button before their text is set. Text from sender "200000" is chosen by app language
        // (eContent for "en-us") and may carry "<<^>>" highlight markers; text from anyone else is
        // scanned for links. Long press, enabled state and send status are set last for both
        // paths.
        Log.d("dhcvuydbhcdsc", "1");
        if(message.isBurned()){
            handlerTextMessageBurn(message,holder,position);
            bubbleColor(message,holder.tv,holder.tv);
        }else { //消息不需要烧毁
            bubbleColor(message,holder.tv,holder.tv);

            if(!isRecvMessage(message)){
                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
            }else{
                if(holder.mchat_talk_msg_destroy_time != null)
                    holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);
            }

            setAddOne(message,holder,position);
               // Rows from sender "200000" skip link detection and use the marker highlight
               // instead.
               boolean isEdgeless = "200000".equals(message.fromid);

               if(isEdgeless){

                   if(BMapApiApp.getInstance().getLocalLanguage().equals("en-us")){
                       holder.tv.setText(EmojiUtil.getExpressionString(context,message.eContent,""));
                   }else{
                       holder.tv.setText(EmojiUtil.getExpressionString(context,message.content,""));
                   }

                   String  ctr=holder.tv.getText().toString();
                     // Marker count: each "<<^>>" is five characters, so len is the removed length
                     // divided by 5. An odd count drops the last marker. Fewer than two markers
                     // leaves the text as set above, markers included.
                     if(ctr.contains("<<^>>")){
                         String  ret=ctr.replaceAll("<<\\^>>","");
                         int     len=(ctr.length()-ret.length())/5;
                         if(len>=2){
                             if(len%2!=0){
                                 len=len-1;
                             }
                             SpannableStringBuilder s = new SpannableStringBuilder(ret);
                             int     b1=0;
                             // 每一对 <<^>> 标记之间的文字着色
                             for(int  i=0;i+1<len;i+=2) {
                                 int j = i + 1;
                                 if(i!=0){
                                     b1+=5;
                                 }
                                 // Indexes are found in the marked string and shifted into the
                                 // marker-free one by subtracting the markers before them: i × 5
                                 // for the start, (i + 1) × 5 for the end. Trace
                                 // "A<<^>>BC<<^>>D<<^>>E<<^>>": the first pair finds markers at 1
                                 // and 8 and gives span 1..3 ("BC"); the second pair searches from
                                 // 13, finds 14 and 20, and gives span 4..5 ("E") in "ABCDE".
                                 int mark = ctr.indexOf("<<^>>",b1);
                                 int start = mark == 0 ? mark : mark - i*5;
                                 b1 = ctr.indexOf("<<^>>",mark + 5);
                                 int end = b1 == 0 ? b1 : b1 - j*5;
                                 System.out.println(ret.substring(start, end));
                                 s.setSpan(new ForegroundColorSpan(color), start, end,
                                         Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                             }
                             holder.tv.setText(s);
                         }

                     }

                }else{
                    holder.tv.setText(EmojiUtil.getExpressionString(context,message.content,""));
                }

                if(!Boolean.valueOf(isEdgeless)) {
                    // The link scan needs a separate copy. ssb is built before Linkify runs, so it
                    // keeps the emoji spans but no plain URLSpan, and each match is re-added to it
                    // as a MyURLSpan in the link color. Linkify uses the field pattern p, which
                    // matches http, https or ftp addresses and "www" hosts with a 2 to 4 letter
                    // top-level domain, an optional port and a path. The empty scheme keeps the
                    // matched text as the URL.
                    SpannableString ctr = new SpannableString(holder.tv.getText());
                    int len=ctr.length();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(ctr);
                    Log.d("vfdhuivbhfduv", "ctr: "+ctr);
                    Linkify.addLinks(ctr, p, "");
                    String bubble = message.bubble;
                    if(!Boolean.valueOf(isRecvMessage(message))) {
                        bubble = mBubble.getName();
                    }
                    Log.d("vfdvfdvdfvd", "bubble: "+bubble);
                    int bubbleColor = getBubbleLinkColor(bubble);
                    URLSpan[] urlSpans = ctr.getSpans(0,len, URLSpan.class);
                    for (URLSpan urlSpan : urlSpans) {
                        ssb.setSpan(new MyURLSpan(urlSpan.getURL(),bubbleColor), ctr.getSpanStart(urlSpan),
                                ctr.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.tv.setText(ssb);
                    holder.tv.setMovementMethod(LinkMovementMethod.getInstance());
                }

            holder.tv.setVisibility(View.VISIBLE);
            registerTextClickEvent(holder.tv, message);
        }
        // Other senders get the message popup on long press, except typefile 11 and 7, whose text
        // view is disabled instead.
        if(!"200000".equals(message.fromid)){
            if(message.typefile != 11 && message.typefile != 7){
                holder.tv.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                            // 长按事件和点击事件冲突,设置一个Tag
                            v.setTag(v.getId(),true);
                            showPop(v, message, position);
                            return true;

                    }
                });
            }else{
                holder.tv.setEnabled(false);
            }
        }
        if("200000".equals(message.fromid)){
            holder.tv.setEnabled(false);
        }

        // Send state of the user's own text. 0 shows the status icon, whose tap offers a resend. 1
        // and 2 hide progress and icon, and 1 also re-evaluates "+1". Any other value starts the
        // send from here through sendMsgInBackground.
        if(!isRecvMessage(message)) {

            switch (message.sendState) {
                case 0:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    if(holder.addOne != null){
                        holder.addOne.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    setAddOne(message,holder,position);
                    break;
                case 2:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.VISIBLE);
                    if(holder.addOne != null){
                        holder.addOne.setVisibility(View.GONE);
                    }

                    break;
                default:

                    if(holder.addOne != null){
                        holder.addOne.setVisibility(View.GONE);
                    }
                    sendMsgInBackground(message, holder);

                    break;
            }
        }
    }

    /**
     * Closes the keyboard first and waits 400 ms before showing the popup, so the popup is placed
     * against the layout after the keyboard has gone. For voice and video call rows (types 10 and
     * 128) opened from a container view, the popup anchors to the holder cached for this position
     * in hashMap. If that lookup throws, the exception is swallowed and the pressed view is used.
     */
    private void showPop(final View v,final  MessageInfo message,final int position){
       final int []   measures=new int[2];
        v.getLocationOnScreen(measures);
        Log.e("关闭键盘以前", "measures[0]= " + measures[0] + "---measures[1]=" + measures[1]);
        ((ChatActivity)(context)).closeKeyBoard();
        if(v instanceof ViewGroup) {
            v.postDelayed(new Runnable() {
                public void run() {
                    ViewHolder    mholder=null;
                    if(message.getType()== 10||message.getType()==128){
                        try{
                            mholder=hashMap.get(position);
                            mholder.tv_chatcontent_framelayout.getLocationOnScreen(measures);
                            Log.e("关闭键盘imageView", "measures[0]= " + measures[0] + "---measures[1]=" + measures[1]);

                        }catch (Exception e){

                        }

                    }

                    if(mholder!=null){
                        chatActivity.showVerPopupWindow( mholder.tv_chatcontent_framelayout, message, position);
                    }else{
                        chatActivity.showVerPopupWindow(v,message,position);
                    }

                }
            }, 400);
        }else {
            v.postDelayed(new Runnable() {
                public void run() {
                    v.getLocationOnScreen(measures);
                    chatActivity.showVerPopupWindow(v,message,position);
                }
            }, 400);
        }
    }

    /**
     * Shows "+1" only under the last message of a chat with typechat 300, and only when that
     * message is type 1, has an empty uids string and has the same content as the message before
     * it. Tapping sends the same text again. For example, if the last two messages both read "ok",
     * the last row offers "+1"; every other row hides the button.
     */
    private void  setAddOne(final MessageInfo message,ViewHolder   holder,int  position){
        if(message.typechat == 300 && position == (messages.size() - 1)){
            int   nposition=position-1;
            if(nposition>=0 && message.content.equals(messages.get(nposition).content)
                    && message.getType()== 1 && message.uids.equals("")){
                if(holder.addOne != null){
                    holder.addOne.setVisibility(View.VISIBLE);

                    holder.addOne.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                             chatActivity.sendText(message.content);
                        }
                    });
                }
                return;
            }
        }
        if(holder.addOne != null){
            holder.addOne.setVisibility(View.GONE);
        }
    }

    // 处理红包Tip
    private void handleRedPacketTipMessage(final MessageInfo message,
                                           final ViewHolder holder, int position){
        // Same marker handling as the highlight in handleTextMessage, but each marked range
        // becomes a ClickSpan that opens the red packet record; spans on type 152 ignore the tap.
        // Content without markers is shown as it is, and content with fewer than two markers
        // leaves the view's text unchanged. LinkMovementMethod lets the spans receive taps.
        holder.mchat_talk_msg_info_msg_system.setVisibility(View.VISIBLE);
        if(message == null ||TextUtils.isEmpty(message.content)){
            return;
        }
        if(message.content.contains("<<^>>")){
            String  ctr=message.content.replaceAll("<<\\^>>","");
            int     len=(message.content.length()-ctr.length())/5;
            if(len >=2){
                 if(len%2!=0){
                      len=len-1;
                 }
                SpannableStringBuilder s = new SpannableStringBuilder(ctr);
                int     b1=0;
                // 每一对 <<^>> 标记之间的文字可点击
                for(int  i=0;i+1<len;i+=2){
                    int j = i + 1;
                    if(i!=0){
                        b1+=5;
                    }
                    int mark = message.content.indexOf("<<^>>",b1);
                    int start = mark == 0 ? mark : mark - i*5;
                    b1 = message.content.indexOf("<<^>>",mark + 5);
                    int end = b1 == 0 ? b1 : b1 - j*5;
                    System.out.println(ctr.substring(start,end));
                    s.setSpan( new ClickSpan(){
                        @Override
                        public void onClick(@NonNull View view) {
                            if(message.getType() == 152){
                                return;
                            }
                            startRedPacket(message);
                        }
                    }, start ,end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                 holder.mchat_talk_msg_info_msg_system.setText(s);
                holder.mchat_talk_msg_info_msg_system.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }else{
            holder.mchat_talk_msg_info_msg_system.setText( message.content);
        }
    }


    // 处理红包消息
    private void handleRedPacketMessage(final MessageInfo message,
                                        final ViewHolder holder, final int position) {

        // The isReadVoice field serves as the opened flag here. 1 shows the opened style and text;
        // any other value shows the unopened style with the content, or the default hint when the
        // content is empty. Click, long press and send state are wired only when this row has the
        // card layout.
        if(holder.mcard_layout != null) {
            holder.mcard_layout.setVisibility(View.VISIBLE);
        }
        if (holder.mcard_name != null) {

            if (message.isReadVoice == 1) {
                holder.mcard_name.setText(this.context.getString(R.string.redpacket_has_clicked));
                holder.mcard_header.setImageResource(R.mipmap.redpacket_hased);
                holder.mbasic_layout.setBackgroundResource(R.drawable.red_pcak_li);
            } else {
                holder.mbasic_layout.setBackgroundResource(R.drawable.red_pake_org);
                holder.mcard_header.setImageResource(R.drawable.icon_red_packet_money);
                holder.mcard_name.setText(TextUtils.isEmpty(message.content)
                        ? context.getString(R.string.red_packet_hint) : message.content);

            }
        }



        if(holder.mcard_layout != null) {
            holder.mcard_layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    onRedPacketClick(v, message);
                    v.setEnabled(true);
                }
            });
            setOnLongClick(holder.mcard_layout, position, message);

            if (!isRecvMessage(message)) {
                Log.d("Messageadapter: ", "state: " + message.sendState);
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
                        holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                        break;
                    default:
                        sendMsgInBackground(message, holder);
                        break;
                }
            }
        }
    }

    // 处理红包点击
    private void onRedPacketClick(View v, final MessageInfo message){
        // Only unopened packets (isReadVoice 0) take the first branch. In chats of chat type 300,
        // or when the packet came from someone else, ChatActivity.showRedPack takes over. The
        // user's own packet in any other chat is marked opened, saved on a background thread, and
        // its record opened at once. Already opened packets go straight to the record.
        if(message.isReadVoice == 0 ){
           if(message.getChatType() == 300){
               ChatActivity act = (ChatActivity)this.context;
               act.showRedPack(v,message);
               return;
           }
           if(isRecvMessage(message) == true) {
               ChatActivity act = (ChatActivity) this.context;
               act.showRedPack(v, message);
               return;
           }
           // 如果是自己的红包，设置已经点击过，直接显示结果
           message.isReadVoice = 1;
           new Thread(){
               @Override
               public void run() {
                   super.run();
                   new MessageTable(AbsTable.DBType.Writable).update(message);
               }
           }.start();
        }

        startRedPacket(message);
    }


    //  启动红包显示的Activity，显示红包
    private void startRedPacket(MessageInfo message){

        // Opens the record screen from AppManager's current activity. Several message fields carry
        // red packet data here: voiceUrl goes out as "rid", fileUrl as "count" and videoUrl as
        // "money".
        Intent  intent = new Intent(AppManager.getAppManager().currentActivity(), RedPacketRecordAct.class);
        intent.putExtra("rid",message.voiceUrl);
        intent.putExtra("imgUrl",message.fromurl);
        intent.putExtra("name",message.fromname);
        intent.putExtra("des",message.content);
        intent.putExtra("count",message.fileUrl);
        intent.putExtra("money",message.videoUrl);

        AppManager.getAppManager().currentActivity().startActivity(intent);
    }

    // 处理名片消息
    private void handleCardMessage(final MessageInfo message, final ViewHolder holder, final int position) {
        // Card data is parsed from the content. When parsing yields null, the card views keep
        // their previous values and no click or long press is wired. Send state is still applied
        // to the user's own cards.
        holder.mcard_layout.setVisibility(View.VISIBLE);
        Card card = Card.getInfo(message.getContent());
        if (card != null) {
            ImgLoadUtils.loadDefaleId(context, holder.mcard_header, card.headsmall, R.mipmap.default_user);
            holder.mcard_name.setText(card.nickname);
            holder.mcard_emal.setText(card.content);
            registerCardClickEvent(holder.mcard_layout, message, card);
            setOnLongClick(holder.mcard_layout, position, message);
        }
        if (!isRecvMessage(message)) {
            Log.d("Messageadapter: ", "state: " + message.sendState);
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
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                default:
                    sendMsgInBackground(message, holder);
                    break;
            }
        }
    }


    /**
     * Burn GIFs show a placeholder via handleGifMessageBurn. Other GIFs load from the Picture
     * parsed out of imageString when imgUrlS is empty, or from imgUrlS otherwise; they hide the
     * burn marker for their direction and open the large view on tap. The send-state switch runs
     * for both paths.
     */
    private void handleGifMessage(final MessageInfo message,final ViewHolder holder,final int position,View v){
        Log.d("vdfvdfvdfbgfbgfbfg", "message.isBurned(): "+message.isBurned());
        boolean isRecv = isRecvMessage(message);
        if(message.isBurned()==true){
            handleGifMessageBurn(message,  holder,  position,  v);

        }else {

            if (TextUtils.isEmpty(message.imgUrlS)) {
                setGif(holder, message);
            }else{
                // 设置gif图片的展示;
                setGifForImage(holder,message);
            }
            // 长按显示
            holder.mchat_talk_msg_info_msg_gif.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showPop(v, message, position);
                    return true;
                }
            });
            if(isRecv){
                holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);

            }else{
                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);

            }
            lookBigMsg(holder,message,isRecv?false:true);
        }

        if(!isRecvMessage(message)) {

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
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                default:
                    sendMsgInBackground(message, holder);
                    break;
            }
        }
    }

    /**
     * In chats with typechat 300 the content is shown as it is. In other chats, content ending
     * with the withdrew_msg string is replaced by a text chosen by direction: the other side's
     * withdrawal text for received rows, the user's own for sent ones.
     */
    private  void    handleSystemMessage(final MessageInfo  message,final ViewHolder  holder,int position){
         holder.mchat_talk_msg_info_msg_system.setVisibility(View.VISIBLE);
         if(message.typechat==300){
             holder.mchat_talk_msg_info_msg_system.setText(message.content);
         }else {
             if(isRecvMessage(message)){
                 if(!message.content.endsWith(context.getString(R.string.withdrew_msg))){
                     holder.mchat_talk_msg_info_msg_system.setText(message.content);
                 }else{
                     Log.d("cdcfdvfdvdvdfvdfvd", "1");
                     holder.mchat_talk_msg_info_msg_system.setText(context.getString(R.string.each_other_withdrew_msg));
                 }

             }else {
                 if(!message.content.endsWith(context.getString(R.string.withdrew_msg))){
                     holder.mchat_talk_msg_info_msg_system.setText(message.content);
                 }else{
                     holder.mchat_talk_msg_info_msg_system.setText(context.getString(R.string.withdrew_message));
                 }
             }
         }
    }

      /**
       * Maps a bubble name to a burn placeholder. "qingse", "heise" and "huangse" get their own
       * images, and empty or "lanse" gets the default; any other name leaves the current image.
       */
      private void   bubbleImage(ImageView   img,String  bubble){
          if(!TextUtils.isEmpty(bubble)&&!"lanse".equals(bubble)){
               if("qingse".equals(bubble)){
                   img.setImageResource(R.mipmap.burned_qingse);
               }else if("heise".equals(bubble)){
                   img.setImageResource(R.mipmap.burned_heise);
               }else if("huangse".equals(bubble)){
                   img.setImageResource(R.mipmap.burned_yellow);
               }
           }else{
              img.setImageResource(R.drawable.burned_defualt_photo);
           }
      }

    /**
     * Same mapping as bubbleImage, used for GIF burn rows.
     */
    private void    bubbleGifImage(ImageView   img,String  bubble){
        if(!TextUtils.isEmpty(bubble)&&!"lanse".equals(bubble)){

             if("qingse".equals(bubble)){
                  img.setImageResource(R.mipmap.burned_qingse);
             }else if("heise".equals(bubble)){
                 img.setImageResource(R.mipmap.burned_heise);
             }else if("huangse".equals(bubble)){
                 img.setImageResource(R.mipmap.burned_yellow);
             }

        }else{
            img.setImageResource(R.drawable.burned_defualt_photo);

        }
    }

    /**
     * Forces the GIF view to 300 px wide and shows the burn placeholder. Received rows show the
     * closed timer and a placeholder from the sender's bubble, and resume the countdown if
     * readState is already 2. The user's own rows show the burn marker and a placeholder from
     * mBubble. The third argument to lookBigMsg is true for the user's own messages.
     */
    private    void    handleGifMessageBurn(final MessageInfo message,ViewHolder holder,int position,View view){
        boolean gifisRecv = isRecvMessage(message);
        Log.d("vdfvdfvdfbgfbgfbfg", "gifisRecv: "+gifisRecv);
        FrameLayout.LayoutParams  ls=(FrameLayout.LayoutParams)holder.mchat_talk_msg_info_msg_gif.getLayoutParams();
        ls.width=300;
        holder.mchat_talk_msg_info_msg_gif.setLayoutParams(ls);
        holder.mchat_talk_msg_info_msg_gif.setImageResource(R.drawable.burned_defualt_photo);


        if(gifisRecv){
            holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
            holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            holder.mchat_talk_msg_destroy_time.setText("");
            holder.pb.setVisibility(View.GONE);
            bubbleGifImage(holder.mchat_talk_msg_info_msg_gif,message.bubble);
            if(message.getReadState()==2){
                holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(message,holder.mchat_talk_msg_destroy_time, context);
            }

        }else{
            holder.mchat_talk_msg_destroy.setVisibility(View.VISIBLE);
            holder.mchat_talk_msg_info_msg_gif.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bubbleGifImage(holder.mchat_talk_msg_info_msg_gif,this.mBubble.getName());
        }

        /*  下面是图片的点击事件*/
        lookBigMsg(holder,message,gifisRecv?false:true);
    }

    /*
    * 处理阅后即焚的图片的显示
    * **/
    private    void    handleImageMessageBurn(final MessageInfo message,ViewHolder holder,int position,View view){

        // Same layout as the GIF burn row but on the image view; received rows also hide the
        // percentage text, and taps go through registerPhotoClickEvent.
        boolean isRecv = isRecvMessage(message);
        Log.d("vdfvdfvdfbgfbgfbfg", "imageisRecv: "+isRecv);
        FrameLayout.LayoutParams  ls=(FrameLayout.LayoutParams)holder.iv_Img_vid.getLayoutParams();
        ls.width=300;
        holder.iv_Img_vid.setLayoutParams(ls);
        holder.iv_Img_vid.setImageResource(R.drawable.burned_defualt_photo);

        if(isRecv){
            holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
            holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
            holder.mchat_talk_msg_destroy_time.setText("");
            holder.pb.setVisibility(View.GONE);
            holder.tv.setVisibility(View.GONE);
            bubbleImage(holder.iv_Img_vid,message.bubble);
            if(message.getReadState()==2){
                holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                BurnManager.getInstance().startBurn(message,holder.mchat_talk_msg_destroy_time, context);
            }

        }else{
            holder.mchat_talk_msg_destroy.setVisibility(View.VISIBLE);
            holder.iv_Img_vid.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bubbleImage(holder.iv_Img_vid,this.mBubble.getName());
        }

        /*  下面是图片的点击事件*/
        registerPhotoClickEvent(holder, message, isRecv?false:true);
    }


    /**
     * Caps very tall images. If the height exceeds three times the width, the box becomes 224 ×
     * 400 px: 200 × 700 becomes 224 × 400, while 200 × 600 is kept.
     */
    private void resetImgSize(FrameLayout.LayoutParams layoutParams){
        // 图片过长时重置图片的大小
        int maxsize = layoutParams.width * 3;
        if(layoutParams.height > maxsize){
            layoutParams.height = 400;
            layoutParams.width = 224;
        }
    }
    // 处理图片显示
    private void handleImageMessage(final MessageInfo message,
                                    ViewHolder holder, final int position,
                                    final View v) {
        // Received images get their box from ResearchCommon.getImageSize, which returns {height,
        // width}. The user's own images in a state other than 1 are measured by decoding the local
        // file at imgUrlS. Sent images in state 1 use the local fileUrl when it exists, otherwise
        // the server sizes as for received ones. A failed decode gives 400 × 400, and a missing
        // local file shows the error image.
        boolean isRecv = isRecvMessage(message);
        error("img:" + message.imageString);
        setOnLongClick(holder.iv_Img_vid, position, message);
        Log.d("vfduyhcvgbdfvcsd", "imgUrlS: "+message.imgUrlS+" imageL"+message.imgUrlL+" file: "+message.fileUrl);
        if(message.isBurned()==true){
            handleImageMessageBurn(message, holder, position, v);

        }else{
            registerPhotoClickEvent(holder, message, isRecv ? false : true);
            if(isRecv){
                holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                FrameLayout.LayoutParams  params =(FrameLayout.LayoutParams)holder.iv_Img_vid.getLayoutParams();
                int[] ret = ResearchCommon.getImageSize(message.imgHeight, message.imgWidth);
                params.height = ret[0];
                params.width = ret[1];
                // Images taller than four times their width load the large URL, falling back to
                // the small one; others prefer the small URL and fall back to the large one. For a
                // 100 × 500 image the large URL is used, and resetImgSize then caps the box at 224
                // × 400.
                String imgUrl = message.imgUrlS;
                // 长图使用大图显示
                if(params.height > params.width * 4){
                    imgUrl = message.imgUrlL;
                    if(TextUtils.isEmpty(imgUrl))
                        imgUrl = message.imgUrlS;
                }else{
                    if(TextUtils.isEmpty(imgUrl))
                        imgUrl = message.imgUrlL;
                }
                resetImgSize(params);
                holder.iv_Img_vid.setLayoutParams(params);
                ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid,imgUrl, R.drawable.image_progresstext_chat,R.drawable.image_progresstext_error_chat);
            }else{
                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);

                FrameLayout.LayoutParams  params =(FrameLayout.LayoutParams)holder.iv_Img_vid.getLayoutParams();

                // For sent images not in state 1, imgUrlS is treated as a local path. It is
                // decoded only to read its size, then the bitmap is recycled before the loader
                // displays the file.
                if(message.sendState != 1){
                    String imgUrl = message.imgUrlS;
                    if(imgUrl != null && new File(imgUrl).exists()){
                        Bitmap bitmap =  FeatureFunction.tryToDecodeImageFile(imgUrl, 1,true);// 解码图片以获取宽高
                        if(bitmap == null){
                            params.height = 400;
                            params.width = 400;
                        }else{
                            int[] ret = ResearchCommon.getImageSize(bitmap.getHeight(),bitmap.getWidth());
                            params.height = ret[0];
                            params.width = ret[1];
                            resetImgSize(params);
                            bitmap.recycle();
                        }
                        holder.iv_Img_vid.setLayoutParams(params);
                        ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid,imgUrl, R.drawable.image_progresstext_chat,R.drawable.image_progresstext_error_chat);


                    }else{

                        params.height = 400;
                        params.width = 400;
                        holder.iv_Img_vid.setLayoutParams(params);
                        holder.iv_Img_vid.setImageResource(R.drawable.image_progresstext_error_chat);
                    }
                } else {

                    // State 1 prefers the local fileUrl copy while it is still on disk; otherwise
                    // the server sizes and URLs are used, with the same long-image rule as
                    // received images.
                    if(!TextUtils.isEmpty(message.fileUrl)&& new File(message.fileUrl).exists()){
                        Bitmap bitmap =  FeatureFunction.tryToDecodeImageFile(message.fileUrl, 1,true);// 解码图片以获取宽高
                        if(bitmap == null){
                            params.height = 400;
                            params.width = 400;
                        }else{
                            int[] ret = ResearchCommon.getImageSize(bitmap.getHeight(),bitmap.getWidth());
                            params.height = ret[0];
                            params.width = ret[1];
                            resetImgSize(params);
                            bitmap.recycle();
                        }
                        holder.iv_Img_vid.setLayoutParams(params);
                        ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid, message.fileUrl, R.drawable.image_progresstext_chat,R.drawable.image_progresstext_error_chat);
                    }else{
                        int[] ret = ResearchCommon.getImageSize(message.imgHeight, message.imgWidth);
                        params.height = ret[0];
                        params.width = ret[1];

                        String imgUrl = message.imgUrlS;
                        // 长图使用大图显示
                        if (params.height > params.width * 4) {
                            imgUrl = message.imgUrlL;
                            if (TextUtils.isEmpty(imgUrl))
                                imgUrl = message.imgUrlS;
                        } else {
                            if (TextUtils.isEmpty(imgUrl))
                                imgUrl = message.imgUrlL;
                        }
                        resetImgSize(params);
                        holder.iv_Img_vid.setLayoutParams(params);
                        ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid, imgUrl, R.drawable.image_progresstext_chat, R.drawable.image_progresstext_error_chat);
                    }

                }
            }
        }



        // Send state of the user's own images. 0 shows the resend icon, 1 and 2 hide progress and
        // the percentage text, and other values start the upload through sendPictureMessage, which
        // reports progress in holder.tv.
        if(!isRecvMessage(message)) {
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
                     holder.pb.setVisibility(View.GONE);
                     holder.tv.setVisibility(View.GONE);
                     break;

                 default:
                    sendPictureMessage(message,holder);
                    break;
             }
         }
        }

    /**
     * Maps message id to a running video download. An entry is added when the download reports its
     * start. It is removed by closeDown, deleteMessage or closeDownVideo, or when getView finds
     * the download no longer running.
     */
    private Map<String,VideoDown> downMap;



    /**
     * Shows the thumbnail and duration, opens the player on tap and wires the send state. A tap is
     * ignored while a download for this message is listed in downMap. The user's own message plays
     * from local files when both video and thumbnail exist. Otherwise the remote video plays from
     * the cache if checkVideoIsExists finds it, or is downloaded first with progress on this row.
     */
    private void handleVideoMessage(final MessageInfo message,final ViewHolder holder, final int position, View convertView) {
        Log.d("cdcsdcdcfdvcdscsda", "messageUrl: "+message.fileUrl);
        holder.iv_Img_vid.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPop(v, message, position);
                return true;
            }
        });
        ImgLoadUtils.loadDefaleId(context, holder.iv_Img_vid,message.videoThumbUrls, R.drawable.chat_video_default);
        // Duration in seconds is formatted as m:ss: 125 becomes "2:05" and 9 becomes "0:09". Zero
        // or negative lengths leave the text view untouched.
        if(message.videoTime > 0){
            int retime = message.videoTime / 60;
            int second = message.videoTime % 60;
            holder.timeLength.setText(retime+":"+(second < 10 ? "0"+second:second));
        }
        holder.iv_Img_vid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("视频点击", "onClick: "+message.toString() );
                if(message!=null){
                    Log.e("文件属性","onClick: showVidDialog"+message.toString());
                  if (downMap.containsKey(message.id)){
                        return;
                  }
                    // Local playback needs the user's own message, with both paths non-empty and
                    // present on disk.
                    if(!isRecvMessage(message) && message.videoThumbUrl != null && message.fileUrl != null && !TextUtils.isEmpty(message.fileUrl) && !TextUtils.isEmpty(message.videoThumbUrl)&& new File(message.fileUrl).exists() && new File(message.videoThumbUrl).exists()){
                        Video video = new Video(message.videoTime,message.fileUrl,message.videoThumbUrl);
                        chatActivity.showVidDialog(message.fromurl,message.fromid,video,message.id);
                    }else{
                        Video video =new Video(message.videoTime,message.videoUrl,message.videoThumbUrls);
                        // Remote playback checks the cache first, keyed by the remote URL.
                        if(checkVideoIsExists(message.id,video)) {
                            chatActivity.showVidDialog(message.fromurl,message.fromid,video,message.id);
                        }else{
                            startDownVideo(message,video,holder.video_pro,holder.playBtn);
                        }

                    }
                }
            }
        });
        if (!isRecvMessage(message)) {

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
                    holder.pb.setVisibility(View.GONE);
                    holder.tv.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.GONE);
                    break;
                default:
                    sendPictureMessage(message, holder);
                    break;
            }

        }

    }




    /**
     * Width of a voice bubble in dp, converted to px. It is 80 dp plus 2 dp per second beyond the
     * first, up to 198 dp at 60 s, and 220 dp above that; 0 or negative lengths stay at 80.
     * Received bubbles are 20 dp narrower, so a 10 s message gives 98 dp when sent and 78 dp when
     * received.
     */
    private int getVoiceWidth(int voice_time,boolean isRecv){
        int msg_width = 80;
        if(voice_time >= 1 && voice_time <= 60)
        {

            msg_width = msg_width + (voice_time - 1) * 2;

        }
        else if(voice_time > 60)
        {

            msg_width = 220;

        }
        if(isRecv){
            msg_width -= 20;
        }
        return FeatureFunction.dip2px(context, msg_width);

    }
    /**
     * Burn voice rows. Text color follows the bubble name: black for empty or "lanse", white
     * otherwise. Received rows show the unread dot and download audio still waiting (sendState 4).
     * A readState of 3 moves to 2 without starting the countdown, and a readState of 2 resumes it.
     * A tap toggles voiceMesId and starts playback, and for received messages also starts the
     * burn. message.bubble must be non-null for received rows.
     */
    private void handleVoiceMessageBurn(final MessageInfo message,final ViewHolder holder,final int position,View v){
          final boolean    isRecv = isRecvMessage(message);
          bubbleBurnVoiceMessage(isRecv,message,holder);
          if(!isRecv){
              // 自己发送的语音信息
              holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
              if(mBubble==null  ||   "".equals(mBubble.getName())||mBubble.getName().equals("lanse")){
                  holder.tv.setTextColor(Color.parseColor("#000000"));
              }else{
                  holder.tv.setTextColor(Color.parseColor("#ffffff"));
              }
          }else {
              if("".equals(message.bubble)||message.bubble.equals("lanse")){
                  holder.tv.setTextColor(Color.parseColor("#000000"));
              }else{
                  holder.tv.setTextColor(Color.parseColor("#ffffff"));
              }

          }

          if (isRecv ) {

              holder.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
              holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time_close);
              holder.mchat_talk_msg_destroy_time.setText("");
              if (message.isReadVoice == 0) {
                  // 显示未读提示图标
                  holder.iv_read_status.setVisibility(View.VISIBLE);
              } else {
                  holder.iv_read_status.setVisibility(View.GONE);
              }

              // Downloads to the app's audio folder under a name generated from the URL, with
              // resume on and renaming off so the same path is reused. On success the state
              // becomes 1 and the list is redrawn on the UI thread, so the row rebinds as
              // playable. On failure only the spinner is hidden.
              if (message.sendState == 4) {// 接收的语音等待下载
                  holder.pb.setVisibility(View.VISIBLE);
                  File audioFile = CommonUtil.getAudioPath(context);
                  String fileName = FeatureFunction.generator(message.voiceUrl);
                  String path = new File(audioFile, fileName).getAbsolutePath();
                  final RequestParams p = new RequestParams(message.voiceUrl);
                  p.setAutoResume(true);
                  p.setAutoRename(false);
                  p.setSaveFilePath(path);
                  p.setCancelFast(true);
                  p.setSslSocketFactory(BMapApiApp.getSSLContext(context).getSocketFactory());
                  x.http().get(p, new Callback.ProgressCallback<File>() {
                      @Override
                      public void onSuccess(File file) {
                          chatActivity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  holder.pb.setVisibility(View.INVISIBLE);
                                  message.sendState = 1;
                                  Log.d("vdfvfdrefrefr", "handleVoiceMessageBurn--isRecv: 9");
                                  notifyDataSetChanged();
                              }
                          });
                      }

                      @Override
                      public void onError(Throwable throwable, boolean b) {
                          chatActivity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  holder.pb.setVisibility(View.INVISIBLE);
                              }
                          });
                      }

                      @Override
                      public void onCancelled(Callback.CancelledException e) {
                      }

                      @Override
                      public void onFinished() {
                      }

                      @Override
                      public void onWaiting() {
                      }

                      @Override
                      public void onStarted() {
                      }

                      @Override
                      public void onLoading(long l, long l1, boolean b) {
                      }
                  });

              } else {
                  holder.pb.setVisibility(View.INVISIBLE);
              }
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

          }else{
              holder.mchat_talk_msg_destroy.setVisibility(View.VISIBLE);
          }

          holder.tv.setText(message.voicetime + "\"");
          // 这里设置语音的大小
          int msg_width = getVoiceWidth(message.voicetime, isRecv);
          RelativeLayout.LayoutParams  params =(RelativeLayout.LayoutParams)holder.iv.getLayoutParams();
          params.width=msg_width;
          holder.iv.setLayoutParams(params);

          if(!TextUtils.isEmpty(message.id)) {
              holder.iv.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      if (message.sendState != 1) {
                          if (message.sendState == 4) {
                              ToastUtils.showShort(context, context.getString(R.string.Is_download_voice_click_later));
                              return;
                          }
                          if (message.sendState == 2) {
                              ToastUtils.showShort(context, context.getString(R.string.request_send));
                          } else
                              chatActivity.showAlerDialogResend(message, position);
                          return;
                      }

                      // Tapping the playing message clears voiceMesId and voicePos, and tapping
                      // another one sets them. The resulting id, possibly "", is passed to the
                      // player.
                      if (voiceMesId.equals(message.id)) {
                          voicePos = -1;
                          voiceMesId = "";
                      } else {
                          voicePos = position;
                          voiceMesId = message.id;
                      }
                      getVoicePalyManager().palyVoiceMessage(isRecv, message, holder.iv, voiceMesId);

                      if (isRecv) {
                          holder.iv_read_status.setVisibility(View.GONE);
                          holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                          BurnManager.getInstance().startBurn(message, holder.mchat_talk_msg_destroy_time, context);
                      }
                  }
              });

              // When the bound row is the one playing and its burn countdown is live, the
              // countdown listener is moved to this row's timer view, since recycling may have
              // given the message a different view.
              if (voiceMesId.equals(message.id)) {
                  if (BurnManager.getInstance().getOnBurnChangedListener(message.id) != null) {
                      holder.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                      BurnManager.getInstance().getOnBurnChangedListener(message.id).setNumber(holder.mchat_talk_msg_destroy_time);
                  }
                  palyVoiceAnimation(holder.iv);
              }
          }
    }
    /**
     * Tags the voice icon with the message id under R.id.voiceid and anchors long-press popups on
     * the voice container. Burn messages go to handleVoiceMessageBurn and then fall through to the
     * send-state switch at the end. Other messages set icon, text color and width, a play tap
     * handler, the animation state and, for received rows, the download. Received non-burn rows
     * return before the send-state switch.
     */
    @SuppressLint("ResourceType")
    private void handleVoiceMessage(final MessageInfo message,final ViewHolder holder, final int position,
                                    View v) {

        if(message!=null&&message.id!=null) {
            // The tag lets other code find this icon by message id.
            holder.iv.setTag(R.id.voiceid, message.id);
        }
        holder.iv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                showPop(holder.mrl_voice, message, position);
                return true;
            }
        });
        if(message.isBurned()==true){
            bubbleColor(message,holder.mrl_voice,holder.tv);

            // 阅后即焚消息处理
            handleVoiceMessageBurn(message,holder,position,v);
        }else { //消息不需要烧毁

            bubbleColor(message,holder.mrl_voice,holder.tv);
            final boolean    isRecv = isRecvMessage(message);
            bubbleVoiceMessage(isRecv,message,holder);
            if(!isRecv){
                // 自己发送的语音信息
                holder.mchat_talk_msg_destroy.setVisibility(View.GONE);
                if(mBubble==null  ||   "".equals(mBubble.getName())||mBubble.getName().equals("lanse")){
                    holder.tv.setTextColor(Color.parseColor("#000000"));
                }else{
                    holder.tv.setTextColor(Color.parseColor("#ffffff"));
                }
            }else {
                if("".equals(message.bubble)||message.bubble.equals("lanse")){
                    holder.tv.setTextColor(Color.parseColor("#000000"));
                }else{
                    holder.tv.setTextColor(Color.parseColor("#ffffff"));
                }

            }
            holder.tv.setText(message.voicetime + "\"");
            // 这里设置语音的大小
            if (isRecv) /*对方发送的消息的处理方式*/
            {
                if (message.isReadVoice == 0) {
                    // 显示未读提示图标
                    holder.iv_read_status.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_read_status.setVisibility(View.GONE);
                }
                int msg_width = getVoiceWidth(message.voicetime,isRecv);
                RelativeLayout.LayoutParams  params =(RelativeLayout.LayoutParams)holder.iv.getLayoutParams();
                params.width=msg_width;
                holder.iv.setLayoutParams(params);
                holder.mchat_talk_msg_destroy_time.setVisibility(View.GONE);

            }else{
                // 自己发送的消息
                int msg_width =getVoiceWidth(message.voicetime,isRecv);
                RelativeLayout.LayoutParams  params =(RelativeLayout.LayoutParams)holder.iv.getLayoutParams();
                params.width = msg_width;
                holder.iv.setLayoutParams(params);

            }

            if (message.id != null) {
                holder.iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d("vfdvfdvdfvfdvdfv", "2");
                        if (message.sendState!= 1) {
                            Log.d("vfdvfdvdfvfdvdfv", "4");
                            if (message.sendState == 4) {
                                ToastUtils.showShort(context, context.getString(R.string.Is_download_voice_click_later));
                                return;
                            }
                            if (message.sendState == 2) {
                                ToastUtils.showShort(context, context.getString(R.string.request_send));
                            } else {
                                Log.d("vfdvfdvdfvfdvdfv", "1");
                                chatActivity.showAlerDialogResend(message, position);
                            }

                            return;
                        }

                        Log.d("vfdvfdvdfvfdvdfv", "5");
                        voicePos = position;
                        if (holder.iv_read_status != null)
                            holder.iv_read_status.setVisibility(View.GONE);

                        curentVoiceIcon = holder.iv;

                        if (message.id.equals(voiceMesId)) {
                            voiceMesId = "";
                        } else {
                            voiceMesId = message.id;
                        }

                        getVoicePalyManager().palyVoiceMessage(isRecv, message, holder.iv, "");

                        error("voice --- play id:" + message.id + ",voiceId:" + voiceMesId + ",vpos:" + voicePos
                                + ",pos:" + position + ",hashcode:" + MessageAdapter.this.hashCode());
                        Log.d("fcdefdefefewfwe", "voice --- play id:" + message.id + ",voiceId:" + voiceMesId + ",vpos:" + voicePos
                                + ",pos:" + position + ",hashcode:" + MessageAdapter.this.hashCode());
                    }
                });
                Log.d("fcdefdefefewfwe", "message.id: "+message.id+"voiceMesId: "+voiceMesId+"voicePos: "+voicePos+"position "+position);
                error("voice --- id:" + message.id + ",voiceId:" + voiceMesId + ",vpos:" + voicePos + ",pos:" + position +"," +holder.iv.hashCode());
                // A row animates only when both the id and the position match. Every other row is
                // reset to its first frame and stopped, because a recycled view can still hold a
                // running animation from another message. The icons set by bubbleVoiceMessage must
                // be AnimationDrawable for these casts.
                if (message.id.equals(voiceMesId) && voicePos == position) {
                    Log.d("vfdvfdvdfvfdvdfv", "6");
                    palyVoiceAnimation(holder.iv);
                } else {
                    Log.d("vfdvfdvdfvfdvdfv", "7");
                    AnimationDrawable drawable = (AnimationDrawable) holder.iv.getDrawable();
                    drawable.selectDrawable(0);
                    drawable.stop();
                }
            } else {
                Log.d("vfdvfdvdfvfdvdfv", "8");
                AnimationDrawable drawable = (AnimationDrawable) holder.iv.getDrawable();
                drawable.selectDrawable(0);
                drawable.stop();


            }




            if (isRecvMessage(message)) {

                Log.d("vfdvfdvdfvfdvdfv", "9");
                // Same download as the burn path, but these callbacks update the spinner and
                // bubble directly before redrawing. The new state 1 makes the next bind treat the
                // voice as playable.
                if (message.sendState == 4) {// 接收的语音等待下载
                    holder.pb.setVisibility(View.VISIBLE);
                    File audioFile = CommonUtil.getAudioPath(context);
                    String fileName = FeatureFunction.generator(message.voiceUrl);
                    String path = new File(audioFile, fileName).getAbsolutePath();
                    final RequestParams p = new RequestParams(message.voiceUrl);
                    p.setAutoResume(true);
                    p.setAutoRename(false);
                    p.setSaveFilePath(path);
                    p.setCancelFast(true);
                    p.setSslSocketFactory(BMapApiApp.getSSLContext(context).getSocketFactory());
                    x.http().get(p, new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            //语音下载成功后更新语音气泡颜色
                            holder.pb.setVisibility(View.INVISIBLE);
                            message.sendState = 1;
                            bubbleColor(message,holder.mrl_voice,holder.tv);
                            Log.d("vdfvfdrefrefr", "语音下载成功后更新语音气泡颜色: 10");
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            error("线程:"+Thread.currentThread().getName());
                            holder.pb.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onWaiting() {
                        }

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onLoading(long l, long l1, boolean b) {
                        }
                    });

                } else {
                    holder.pb.setVisibility(View.INVISIBLE);
                }
                return;
            }
        }
     // Reached by the user's own messages, burn or not, and by received burn messages; the switch
     // acts only on the user's own. It follows the text handler: 0 shows the resend icon, 1 and 2
     // hide indicators, and other values start the send.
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
                    holder.staus_iv.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                    break;

                default:
                    sendMsgInBackground(message, holder);
                    break;
            }
        }

    }

    // 播放下一条未读的接收语音
    public  Boolean palyNext(){
        // Called after a voice finishes, to continue with later received voices. It needs voicePos
        // ≥ 1 with a received message there, and searches from the next row. It stops at the first
        // received message whose typefile is 3. If that one is unread and not burn, it plays it,
        // moves voicePos and voiceMesId to it and redraws. If it is unread and burn, it returns
        // true without playing; if it is read, it returns false. Example: voicePos 4, row 5 text,
        // row 6 an unread received voice → row 6 plays and voicePos becomes 6. A voicePos at or
        // past the list size is reset to -1.
        if(messages != null && messages.size() > voicePos){
            if(voicePos >= 1 && isRecvMessage(messages.get(voicePos))){
                for (int i = voicePos+1; i <messages.size() ; i++) {
                    if(isRecvMessage(messages.get(i)) && messages.get(i).typefile == 3){
                        if(messages.get(i).isReadVoice != 1){
                            if(messages.get(i).isBurned()){
                                Log.d("cdscdscdscvwqewdffe", "5");
                                return true;
                            }
                            Log.d("cdscdscdscvwqewdffe", "6");
                            voicePos =i;
                            Log.d("cdscdscdscvwqewdffe", "7");
                            voiceMesId = messages.get(i).id;
                            error("收到id:"+voiceMesId);
                            getVoicePalyManager().palyVoiceMessage(true,messages.get(i),null,voiceMesId);
                            Log.d("vdfvfdrefrefr", "palyNext: 11");
                            notifyDataSetChanged();
                            return true;
                        }
                        Log.d("cdscdscdscvwqewdffe", "8");
                        return false;
                    }
                }
                Log.d("cdscdscdscvwqewdffe", "9");
                return false;
            }
            Log.d("cdscdscdscvwqewdffe", "4");
            return false;
        }
        voicePos = -1;
        Log.d("cdscdscdscvwqewdffe", "2");
        return false;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the adapter. The list is reloaded only here, which keeps the change to messages and the
     * notifyDataSetChanged that follows it on that one thread.
     */
    Handler handler = new Handler() {

        // Replaces the contents of the existing list rather than the list object.
        private void refreshList() {
            messages.clear();
            messages.addAll(conversation.getAllMessages());
            Log.d("vdfvfdrefrefr", "refreshList: 4");
            notifyDataSetChanged();

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:

                    if (context instanceof ChatActivity) {
                        ListView listView = chatActivity.getListView();

                        if (messages.size() > 0) {
                            listView.setSelection(messages.size() - 1);
                        }
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    int position = msg.arg1;
                    if (context instanceof ChatActivity) {
                        chatActivity.getListView().setSelection(position);
                    }
                    break;

            // Only redraws, so rows compare their ids with voiceMesId again after a stop.
            case MGS_AFTER_PALY_STOP_VOICE:
                Log.d("vdfvfdrefrefr", "MGS_AFTER_PALY_STOP_VOICE: 5");
                notifyDataSetChanged();
                break;
                case HANDLER_GIFLOAD_FRESH:
                    refreshList();
                    break;
                // Reload and selection in one message, so the position is applied to the new
                // contents.
                case HANDLER_REFRESH_TO:
                    messages.clear();
                    messages.addAll(conversation.getAllMessages());
                    Log.d("vdfvfdrefrefr", "HANDLER_REFRESH_TO: 6");
                    notifyDataSetChanged();

                    int position1 = msg.arg1;
                    if (context instanceof ChatActivity) {
                        chatActivity.getListView().setSelection(position1);
                    }
                    break;
            // Toasts the string in obj. Send errors are posted here, so the toast is raised on the
            // handler's thread whatever thread reported the error.
            case HANDLER_SHOW_TAOST:
                if(msg.obj!=null){
                    Log.d("cdcdcdscsdcsc", "toast: 1");
                }
                ToastUtils.showShort(context,(String)msg.obj);
                break;
            }
        }
    };
    /**
     * Creates the player on first use. When a voice stops, the playing id is cleared and the list
     * redrawn at once. 350 ms later, on the main thread, palyNext tries the next unread received
     * voice, and if it returns false the player is told to stop. The update callback only clears
     * the id and redraws.
     */
    private VoicePalyManager getVoicePalyManager(){
        if(voicePalyManager == null){
            voicePalyManager = new VoicePalyManager(context, new VoicePalyManager.OnVoicePlayListener() {
                @Override
                public void onVoiceStop() {
                    voiceMesId = "";

                    // 延迟后尝试播放下一条语音
                    Observable.timer(350,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            boolean   isDestory=palyNext();
                            Log.e("是否继续","isDestory: "+isDestory);
                            if (!isDestory&&  voicePalyManager != null  ){
                               voicePalyManager.stopPlayVoice();
                            }
                        }
                    });
                    Log.d("vdfvfdrefrefr", "getVoicePalyManager--onVoiceStop: 12");
                    notifyDataSetChanged();

                }

                @Override
                public void update() {
                    voiceMesId = "";
                    error(Thread.currentThread().getName()+":收到id:update:" + voiceMesId +","+ MessageAdapter.this.hashCode()+",mamager:"+voicePalyManager.hashCode());
                    Log.d("vdfvfdrefrefr", "getVoicePalyManager--update: 13");
                    notifyDataSetChanged();
                }


            });
        }
        error(":getVoicePalyManager:" + voiceMesId +","+MessageAdapter.this.hashCode()+",mamager:"+voicePalyManager.hashCode());
        return voicePalyManager;
    }
    /**
     * Stops playback but keeps the player for reuse, unlike onDestroy.
     */
    public void releaseVoiceManager() {
        if (voicePalyManager != null) {
            voicePalyManager.stopPlayVoice();
        }
    }

    /**
     * message.id must be non-null; it is compared with the adapter's current playing id.
     */
    public boolean isPlayingAudio(MessageInfo message){
        return message.id.equals(voiceMesId);
    }
    /**
     * Toggles playback from outside a row. The playing message is stopped; any other message
     * becomes current and plays with no icon view, and the redraw lets getView show its state.
     */
    public void playVoiceByAct(MessageInfo message){
        if(message.id.equals(voiceMesId)){
            releaseVoiceManager();
        }else {
            voiceMesId = message.id;
            VoicePalyManager      mmm =getVoicePalyManager();
            mmm.palyVoiceMessage(isRecvMessage(message),message,null,voiceMesId);
            notifyDataSetChanged();
        }

    }

    /**
     * Acts only while the player reports that it is playing.
     */
    public void stopPlay(){
        if(voicePalyManager != null && voicePalyManager.isPlaying())
            voicePalyManager.stopPlay();
    }

    /**
     * Stops playback when the message being deleted is the one playing; empty ids are ignored.
     */
    public void stopDeleteVoice(String isDeleteId) {
        if (!TextUtils.isEmpty(isDeleteId) && isDeleteId.equals(voiceMesId)) {
            getVoicePalyManager().stopPlayVoice();
        }
    }

    /**
     * Chooses the speaker icon; Record is true for received messages. For those, a custom bubble
     * (non-empty and not "lanse") gets the bubble animation, otherwise the default one. Sent
     * messages test the local mBubble the same way, with voice_to_icon as the default.
     */
    private void bubbleVoiceMessage(Boolean Record,final MessageInfo message, ViewHolder holder) {

        if(Record==true) {
            if (!TextUtils.isEmpty(message.bubble) && !"lanse".equals(message.bubble)) {
                holder.iv.setImageResource(R.drawable.anim_btn_voice_bubble_play1);
            } else {
                holder.iv.setImageResource(R.drawable.anim_btn_audio_play1);
            }
            return;
        }
        if (mBubble != null && !TextUtils.isEmpty(mBubble.getName()) && !"lanse".equals(mBubble.getName())) {
            holder.iv.setImageResource(R.drawable.anim_btn_voice_bubble_play2);
        } else {
            holder.iv.setImageResource(R.drawable.voice_to_icon);
        }
    }
    /**
     * Burn variant: both directions test message.bubble, and a default bubble gives received rows
     * the burn-specific animation.
     */
    private void    bubbleBurnVoiceMessage(Boolean Record,final MessageInfo message, ViewHolder holder) {

        if (!TextUtils.isEmpty(message.bubble) && !"lanse".equals(message.bubble)) {
            holder.iv.setImageResource(Record ? R.drawable.anim_btn_voice_bubble_play1:R.drawable.anim_btn_voice_bubble_play2);
        } else {
            holder.iv.setImageResource(Record ? R.drawable.anim_btn_burned_audio_play1:R.drawable.voice_to_icon);

        }



    }

    /**
     * Starts the frame animation; the drawable set on the view must be an AnimationDrawable or the
     * cast throws.
     */
    private void palyVoiceAnimation(ImageView imageView) {

        error("收到--palyVoiceAnimation");
        AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
        drawable.start();
        // 动画开始
    }

    /**
     * Returns the icon to its first frame and stops it.
     */
    private void stopVoiceAnimation(ImageView imageView) {

        error("收到--palyVoiceAnimation");
        AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
        drawable.selectDrawable(0);
        drawable.stop();
    }
    

    /**
     * 处理文件消息
     */
    private void handleFileMessage(final MessageInfo message,
                                   ViewHolder holder, final int position,
                                   final View view) {


        // Some file messages carry only fileString. It is parsed here and copied into the
        // message's own fields, so later binds skip this step. The extension is taken from the
        // first "." in the name, so "a.pdf" gives ".pdf"; a name without a dot leaves fileType as
        // it was.
        if(TextUtils.isEmpty(message.fileUrl) && !TextUtils.isEmpty(message.fileString)){
            String  fileString=message.fileString;
            FileDataInfo     info=FileDataInfo.getInfo(message.fileString);
            message.fileName=info.filename;
            message.fileSize=info.size;
            message.fileUrl=info.url;
            int     ch=message.fileName.indexOf(".");
            if(ch!=-1){
                message.fileType=message.fileName.substring(ch);
            }
        }


        if (!TextUtils.isEmpty(message.fileUrl)) {
             holder.tv_file_name.setText( message.fileName);
             holder.tv_file_size.setText(message.fileSize);
             holder.filetransferHeader.setImageResource(ResearchCommon.getFileTypeResuosId(message.fileType));
        }else{
            holder.tv_file_name.setText(context.getResources().getString(R.string.file_exception));
            holder.tv_file_size.setText("0 B");
            holder.filetransferHeader.setImageResource(ResearchCommon.getFileTypeResuosId(""));
        }

        holder.ll_container.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                showPop(arg0, message, position);
                return true;
            }
        });
        holder.ll_container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // All four fields must be non-empty before the file screen opens; otherwise the
                // file_exception toast is shown.
                if(!TextUtils.isEmpty(message.fileUrl) && !TextUtils.isEmpty(message.fileName) && !TextUtils.isEmpty(message.fileType) && !TextUtils.isEmpty(message.fileSize)  ){
                    Intent   intent=new  Intent(context, FileLoadActivity.class);
                    intent.putExtra("message", message);
                    intent.putExtra("isIntentFrom", "fileClick");
                    context.startActivity(intent);
                }else{
                    ToastUtils.showShort(context,context.getResources().getString(R.string.file_exception));
                }
            }
        });

        // States 1 and 4 use INVISIBLE rather than GONE, so the layout keeps the spinner's space.
        // Other unlisted states start the upload through sendPictureMessage.
        if(!isRecvMessage(message)) {
        switch (message.sendState) {
            case 0:
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                if(!isRecvMessage(message)){
                    holder.staus_iv.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
            case 4:
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                if(!isRecvMessage(message)){
                    holder.staus_iv.setVisibility(View.INVISIBLE);
                }
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                if(!isRecvMessage(message)){
                    holder.staus_iv.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                holder.staus_iv.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                break;
                default:
                    sendPictureMessage(message, holder);
                    break;
            }
        }
    }

    /**
     * The time label uses calculaterReleasedTime2 and is hidden when that gives an empty result.
     * For sender "200002", content without the "sys_" prefix shows the fixed introduction with a
     * disabled button. Content with the prefix is JSON whose title, link_url, img_url and desc
     * fill the card; a missing key makes getString throw JSONException, which is caught with the
     * earlier fields already set. Other senders show their content as plain text.
     */
    private void  handleServiceChatMessage(final MessageInfo message,ViewHolder holder,int position){
        long time=message.time;
        String hm = FeatureFunction.calculaterReleasedTime2(context, new Date(message.time), message.time, time, true);
        if(hm!=null&&!hm.equals("")){
            holder.txtTime.setVisibility(View.VISIBLE);
            holder.txtTime.setText(hm);
        }else{
            holder.txtTime.setVisibility(View.GONE);
        }

        // A one-element array, so the click listener can change the captured URL.
        final String[]   url = {null};
        if(message.fromid.equals("200002")){
            Log.d("cdscdscwqddcwcde", "message.content: "+message.content);
            if(!message.content.startsWith("sys_")){
                 Log.d("cdscdscwqddcwcde", "url"+url);
                 Log.d("cdscdscwqddcwcde", "startsWith"+message.content.startsWith("sys_"));
                 String     ctr=context.getString(R.string.edgeless_team_content);
                holder.mservice_chat_content.setText(ctr);
                holder.edgeless_image.setImageResource(R.drawable.service_chat_img);
                holder.edgeless_head.setText(context.getResources().getString(R.string.edgeless_function_introduce));
                 // 不可点击
                holder.edgeless_click.setEnabled(false);
            }else{
                holder.edgeless_click.setEnabled(true);
                String con=message.content.replace("sys_","");
                Log.d("csdcdscdscdfvx", "con: "+con);
                try {
                    JSONObject   jo = new JSONObject(con);
                    final String finalTitle=jo.getString("title");
                    url[0]=jo.getString("link_url");
                    String   img_url=jo.getString("img_url");
                    String    desc=jo.getString("desc");
                    holder.edgeless_head.setText(finalTitle);
                    ImgLoadUtils.load(context,holder.edgeless_image,img_url,R.drawable.service_chat_img);
                    holder.mservice_chat_content.setText(desc);
                    Log.d("csdcdscdscdfvx", "url[0] "+url[0]);
                    if(url[0]!=null){
                        holder.edgeless_click.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A language query, "?l=zh-cn" or "?l=en-us", is appended to the
                                // link when it is opened.
                                if(ResearchCommon.isZh(context)){
                                    url[0]+="?l=zh-cn";
                                }else {
                                    url[0]+="?l=en-us";
                                }
                                Intent     itent=new Intent(context, WebViewActivity.class);
                                itent.putExtra("url",url[0]);
                                itent.putExtra("title",finalTitle);
                                context.startActivity(itent);

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("csdcdscdscdfvx", "e: "+e.getMessage());
                }

            }

        }else {
            holder.mservice_chat_content.setText(message.content);
        }



    }


    /**
     * 处理语音电话消息
     */
    private void handleVoipSipMessage(final MessageInfo message,
                                      final ViewHolder holder, final int position) {
        // Content is either a status code or a duration. "601", "602" and "603" map to fixed
        // strings that differ by direction; any other non-empty value is shown after the duration
        // label, and empty content shows a fixed literal. Received rows choose the icon from the
        // sender's bubble, and sent rows use the right-side icon. A tap calls checkVoicPermis with
        // type 1.
        if (isRecvMessage(message)) {


           if(message.content!=null&&!message.content.equals("")){
               if(message.content.equals("601")){
                   holder.tv.setText(context.getResources().getString(R.string.call_cancelled_by_caller));
               }else if(message.content.equals("602")){
                   holder.tv.setText(context.getResources().getString(R.string.declined));
               }else if(message.content.equals("603")){
                   holder.tv.setText(context.getResources().getString(R.string.call_cancelled_by_caller));
               }else{
                   holder.tv.setText(context.getResources().getString(R.string.duration)+message.content);
               }
           }else{
               holder.tv.setText("语音通话");
           }


            if (!TextUtils.isEmpty(message.bubble) && !"lanse".equals(message.bubble)) {

                holder.mvoip_sip_iv.setImageResource(R.drawable.sip_voice_call_right);
            } else {
                holder.mvoip_sip_iv.setImageResource(R.drawable.sip_voice_call);

            }


        }else {
            if(message.content!=null&&!message.content.equals("")){
                if(message.content.equals("601")){
                    holder.tv.setText(context.getResources().getString(R.string.cancelled));
                }else if(message.content.equals("602")){
                    holder.tv.setText(context.getResources().getString(R.string.call_declined));
                }else if(message.content.equals("603")){
                    holder.tv.setText(context.getResources().getString(R.string.call_wasnot_answered));
                }else{
                    holder.tv.setText(context.getResources().getString(R.string.duration)+message.content);
                }
            }else{
                holder.tv.setText("语音通话");
            }

            holder.mvoip_sip_iv.setImageResource(R.drawable.sip_voice_call_right);
        }



        bubbleColor(message,holder.tv_chatcontent_framelayout,holder.tv);
        registerSipClickEvent(holder.tv_chatcontent_framelayout, message, 1);
        setOnLongClick(holder.tv_chatcontent_framelayout, position, message);
    }

    /**
     * 处理视频电话消息
     */
    private void handleVideoCallMessage(final MessageInfo message,
                                      final ViewHolder holder, final int position) {
        // Content is "video_" or "voice_" followed by a status code or a duration; the prefix
        // picks the icon and the tap type. Codes 601, 602 and 604 map to fixed strings, and 603 to
        // one string per direction. Anything else is shown as a duration with the prefix removed,
        // so "video_01:20" shows the duration label followed by "01:20". Taps use type 2 for empty
        // or "video_" content and 520 for the rest.
        if(message.content!=null&&!message.content.equals("")){
            boolean   isrev=isRecvMessage(message);
            if (isrev) {
                if(message.content.startsWith("video_")){
                    holder.mvoip_sip_iv.setImageResource(R.mipmap.icon_msg_video_call_to);
                }else{
                    holder.mvoip_sip_iv.setImageResource(R.drawable.sip_voice_call);
                }

            }else{
                if(message.content.startsWith("video_")){
                    holder.mvoip_sip_iv.setImageResource(R.mipmap.icon_msg_video_call_from);
                }else{
                    holder.mvoip_sip_iv.setImageResource(R.drawable.sip_voice_call_right);
                }

            }

            if(message.content.equals("video_601")||message.content.equals("voice_601")){
                holder.tv.setText(context.getResources().getString(R.string.cancelled));
            }else if(message.content.equals("video_602")||message.content.equals("voice_602")){
                holder.tv.setText(context.getResources().getString(R.string.declined));
            }else if(message.content.equals("video_603")||message.content.equals("voice_603")){
                if(isrev){
                    holder.tv.setText(context.getResources().getString(R.string.call_cancelled_by_caller));
                }else{
                    holder.tv.setText(context.getResources().getString(R.string.call_wasnot_answered));

                }
            }else  if(message.content.equals("video_604")||message.content.equals("voice_604")){
                holder.tv.setText(context.getResources().getString(R.string.video_call_other_busy));
            }else{
                holder.tv.setText(context.getResources().getString(R.string.duration)+message.content.replace("video_","").replace("voice_",""));
            }

        }else{
            holder.tv.setText("video call");
        }
        bubbleColor(message,holder.tv_chatcontent_framelayout,holder.tv);
        if(TextUtils.isEmpty(message.content)){
            registerSipClickEvent(holder.tv_chatcontent_framelayout, message, 2);
        }else{
            registerSipClickEvent(holder.tv_chatcontent_framelayout,
                    message,message.content.startsWith("video_")?2:520);
        }

        setOnLongClick(holder.tv_chatcontent_framelayout, position, message);
    }


    //     处理分享网页的处理方式
    private void handleShareWebMessage(final MessageInfo message,
                                       final ViewHolder holder, final int position) {
        // Content is JSON with "title" and "url". On a parse error both stay null, so the title
        // shows empty and the click passes a null "url" extra.
        holder.tv_share_seb_name.setVisibility(View.VISIBLE);
        String content = message.content;
        String url = null;
        String title = null;
        try {
            JSONObject jb = new JSONObject(content);
            title = jb.getString("title");
            url = jb.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.tv_share_seb_name.setText(title);
        registerShareWebClickEvent(holder.ll_container, url);
        setOnLongClick(holder.ll_container, position, message);

        Log.d("Messageadapter: ", "state: " + message.sendState);
       if(!isRecvMessage(message)) {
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
                   holder.pb.setVisibility(View.GONE);
                   break;

               default:
                   sendMsgInBackground(message, holder);
                   break;
           }
       }
    }

    /**
     * mAddress is read as "address(title)" when it ends with ")": "Main St 5(Cafe)" gives title
     * "Cafe" and address "Main St 5". Otherwise the title is the generic location string and the
     * whole text is the address; a null mAddress leaves both empty. A tap opens
     * GoogleLocationNavAct when getStartMap returns "google", LocationNavAct otherwise, passing
     * lat, lng and the raw address. The long-press listener returns false, so the event is not
     * marked consumed.
     */
    private void handleLocationMessage(final MessageInfo message,
                                       final ViewHolder holder, final int position, View convertView) {
        TextView tv_location = ( TextView ) convertView
                .findViewById(R.id.tv_location);
        Log.d("cdsvdfvdfvdfvvdf", "adress: "+message.mAddress);
        String title=null;
        String address=null;

        if (message.mAddress != null)
        {
            String tmpAddress = message.mAddress;
            int tmpLastIndex = tmpAddress.lastIndexOf(")");
            int tmpMiddlelastIndex = tmpAddress.lastIndexOf("(");

            if (tmpLastIndex == tmpAddress.length() - 1)
            {
                title = tmpAddress
                        .substring(tmpMiddlelastIndex + 1, tmpLastIndex);
                address = tmpAddress.substring(0,
                        tmpMiddlelastIndex);
                title=(title).replace("(", "").replace(")", "");
                address=address.replace("(", "").replace(")", "");
            } else {
                 title=context.getResources().getString(R.string.Location_sharing);
                 address=message.mAddress;
            }
        }
        holder.location_title.setText(title);
        tv_location.setText(address);



        holder.ll_location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入地图显示的界面
                Intent intent ;
                if(!ResearchCommon.getStartMap(context).equals("google")) {
                    intent = new Intent(context, LocationNavAct.class);
                }else{
                    intent = new Intent(context, GoogleLocationNavAct.class);
                }

                intent.putExtra("show", true);
                intent.putExtra("lat", message.mLat);
                intent.putExtra("lng", message.mLng);
                intent.putExtra("addr", message.mAddress);
                context.startActivity(intent);
            }
        });

        holder.ll_location.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showPop(v, message, position);
                return false;
            }
        });

        if(!isRecvMessage(message)) {

            switch (message.sendState) {
                case 0:
                    holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.pb.setVisibility(View.GONE);
                    Log.d("vdfvdfvbededccds", "pb: 1");
                    holder.staus_iv.setVisibility(View.GONE);
                    break;

                case 2:
                    holder.pb.setVisibility(View.GONE);
                    break;

                default:
                    sendMsgInBackground(message, holder);
                    break;
            }
        }
    }

    /**
     * Hides both indicators and hands the message to EMChatManager; sendState 12222 sends with
     * force set. On success, the returned message replaces the old one in the app's recent list
     * and in the conversation, and the row is refreshed. On error the state becomes 0, the row is
     * refreshed, and a non-empty error text is toasted through the handler.
     */
    public void sendMsgInBackground(final MessageInfo message, final ViewHolder holder) {
        holder.staus_iv.setVisibility(View.GONE);
        holder.pb.setVisibility(View.GONE);
        boolean isForce = false;
        if(message.sendState==12222){
            isForce=true;
        }
        EMChatManager.getInstance().sendMessage(context, message, isForce, new MessageSendCallBack() {

            @Override
            public void onSuccess(MessageInfo messageInfo) {
                BMapApiApp.getInstance().modifyMessage(message.getWithId(context), messageInfo);
                conversation.modifyMessage(messageInfo);
                updateSendedView(messageInfo, holder);
                //语音消息发送成功后需要重置fileurl字段，否则view无法正常刷新
                if (messageInfo.typefile == 3 &&
                        message.typefile == 3){
                    message.fileUrl = messageInfo.fileUrl;
                }
            }

            @Override
            public void onProgress(int progress, String desc) {
            }

            @Override
            public void onError(int code, final String error) {
                message.sendState=0;
                updateSendedView(message, holder);
                if (!TextUtils.isEmpty(error)) {
                    Message msg = Message.obtain();
                    msg.what = HANDLER_SHOW_TAOST;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }

            }

        });
    }
    /**
     * Sends a message that has no bound row. With a null holder, completion only triggers the list
     * redraw in updateSendedView.
     */
    public  void   sendDataMessage(MessageInfo message){
           Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 2");
          sendPictureMessage(message, null);
    }

    /**
     * Upload-style send used for images, videos and files. Indicators are hidden first, and
     * progress is written into holder.tv as "n%", e.g. "45%". On success, and on error with state
     * 0, both the app store and the conversation are updated, so a later reload shows the result.
     * A null holder skips every view update except the list redraw. The try/catch covers
     * exceptions thrown while starting the send.
     */
    private void sendPictureMessage(final MessageInfo message, final ViewHolder holder) {

        try {
            Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 3");
                if(holder!=null) {
                    Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 4");
                    holder.staus_iv.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.GONE);
                }
                EMChatManager.getInstance().sendMessage(context, message, false, new MessageSendCallBack() {
                    @Override
                    public void onSuccess(MessageInfo messageInfo) {
                        Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 5");
                        BMapApiApp.getInstance().modifyMessage(message.getWithId(context), messageInfo);
                        conversation.modifyMessage(messageInfo);

                        Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 10");
                        updateSendedView(messageInfo, holder);
                        if (holder == null) {
                            return;
                        }
                        Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 6");
                        chatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.pb.setVisibility(View.GONE);
                                holder.tv.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 7");
                        message.sendState = 0;
                        BMapApiApp.getInstance().modifyMessage(message.getWithId(context), message);
                        conversation.modifyMessage(message);

                        if (holder == null) {
                            updateSendedView(message, holder);
                            return;
                        }
                        Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 8");
                        chatActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 修改为发送失败
                                holder.pb.setVisibility(View.GONE);
                                holder.tv.setVisibility(View.GONE);
                                holder.staus_iv.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int i, String s) {
                        if(holder!=null){
                            chatActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    holder.tv.setText(i+"%");
                                }
                            });
                        }
                    }

                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. File rows (type 13) use INVISIBLE so the layout keeps its space,
     * other rows use GONE, and state 0 shows the resend icon. The list is redrawn in every case,
     * so the row also rebinds from the message's state.
     */
    private void updateSendedView(final MessageInfo messageInfo, final ViewHolder holder) {
        Log.d("dcsvfdvbgrrgfvrvref", "chatactivity: 11");
        chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(holder!=null){
                if (messageInfo.getType() == 9)
                    holder.tv.setVisibility(View.GONE);
                if(messageInfo.sendState==1){
                    if(messageInfo.getType() == 13) {
                        holder.pb.setVisibility(View.INVISIBLE);
                        holder.staus_iv.setVisibility(View.INVISIBLE);
                    }else{
                    holder.pb.setVisibility(View.GONE);
                        holder.staus_iv.setVisibility(View.GONE);
                    }
                }else if(messageInfo.sendState==0) {
                    if(messageInfo.getType() == 13)
                        holder.pb.setVisibility(View.INVISIBLE);
                    else
                        holder.pb.setVisibility(View.GONE);
                    holder.staus_iv.setVisibility(View.VISIBLE);

                }
                }
                Log.d("vdfvfdrefrefr", "updateSendedView: 14");
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Acts only when imgUrlS is non-empty. It sizes the GIF view in dp from the message's stored
     * dimensions, treating 0 as 100, and loads imgUrlS with a waiting placeholder.
     */
    private void setGifForImage(ViewHolder holder,MessageInfo message){
        if (!TextUtils.isEmpty(message.imgUrlS)){
            File file = new File(message.imgUrlS);
            if (file.exists()) {
                int imgwidth= message.imgWidth==0?100:message.imgWidth;
                int imgheight= message.imgHeight==0?100:message.imgHeight;

                FrameLayout.LayoutParams  ls=(FrameLayout.LayoutParams)holder.mchat_talk_msg_info_msg_gif.getLayoutParams();
                ls.width=FeatureFunction.dip2px(context,imgwidth);
                ls.height=FeatureFunction.dip2px(context,imgheight);
                holder.mchat_talk_msg_info_msg_gif.setLayoutParams(ls);
                ImgLoadUtils.loadGifId(context, holder.mchat_talk_msg_info_msg_gif, message.imgUrlS, R.drawable.gif_waiting);
                 }else {

                int imgwidth= message.imgWidth==0?100:message.imgWidth;
                int imgheight= message.imgHeight==0?100:message.imgHeight;

                FrameLayout.LayoutParams  ls=(FrameLayout.LayoutParams)holder.mchat_talk_msg_info_msg_gif.getLayoutParams();
                ls.width=FeatureFunction.dip2px(context,imgwidth);
                ls.height=FeatureFunction.dip2px(context,imgheight);
                holder.mchat_talk_msg_info_msg_gif.setLayoutParams(ls);

                ImgLoadUtils.loadGifId(context, holder.mchat_talk_msg_info_msg_gif, message.imgUrlS, R.drawable.gif_waiting);
            }

        }
    }



    /**
     * Parses imageString into a Picture. When imageString is null but the content splits on commas
     * into at least three parts, the second part becomes the small URL of a 100 × 100 Picture:
     * content "x,y,z" gives smallUrl "y". That Picture is written back into imageString, imgUrlS
     * and content, so later binds take the setGifForImage path. A width or height of 0 falls back
     * to 100 dp.
     */
    private void     setGif(ViewHolder holder,MessageInfo message) {
        Picture picture = Picture.getInfo(message.imageString);
        if(message.imageString==null&&message.content!=null){
            String[]   ch=message.content.split(",");
            if(ch.length>=3){
                 picture=new Picture();
                 picture.width=100;
                 picture.height=100;
                 picture.smallUrl=ch[1];
                 picture.originUrl="";
                 picture.typefile=8;
                 message.imageString=Picture.getInfo(picture);
                 message.imgUrlS=picture.smallUrl;
                 message.content=message.imageString;
            }
        }
        if(picture!=null) {

            int width=picture.width==0?100:picture.width;
            int height=picture.height==0?100:picture.height;

            FrameLayout.LayoutParams  ls=(FrameLayout.LayoutParams)holder.mchat_talk_msg_info_msg_gif.getLayoutParams();
            ls.width=FeatureFunction.dip2px(context,width);

            int m_chat_image_height = FeatureFunction.dip2px(context, height);
            ls.height=m_chat_image_height;
            holder.mchat_talk_msg_info_msg_gif.setLayoutParams(ls);
            ImgLoadUtils.loadGifId(context, holder.mchat_talk_msg_info_msg_gif,picture.smallUrl, R.drawable.gif_waiting);
        }
    }




    /**
     * 注册用户头像的长按事件，群聊中长按头像@该用户
     *
     * @param imageView
     */
    protected void registerAtLongClickEvent(ImageView imageView, final MessageInfo messageInfo, final boolean bRight) { // 注册长按事件
        // Long-pressing another member's avatar adds an @mention to the input box; chats of type
        // 100 and the user's own messages get no listener. The member is looked up by room (toid)
        // and user (fromid), and an id already in the mention list is ignored. The text is "@" +
        // name + " ", e.g. "@Ann " with length 5. With the cursor at 0 the span is appended with
        // range 0..4; otherwise it is inserted at the cursor, and cursor 3 gives range 2..7. The
        // user is also added to ChatActivity's mention list.
        if (imageView == null) {
            return;
        }
        if (messageInfo.getChatType() == 100)
            return;




            if (!bRight) {
                final String strFromName = messageInfo.fromname;
                imageView.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        error("headview  long click");
                        RoomUserTable table = new RoomUserTable(AbsTable.DBType.Readable);
                        final User singleUser = table.querySingleUser(messageInfo.toid, messageInfo.fromid);
                        String name = "@" + strFromName + " ";
                        if (singleUser != null) {
                            if (chatActivity.hasAtId(singleUser.getUserId())) {// 不能够重复添加
                                return true;
                            } else {
                                name = "@" + singleUser.getName() + " ";
                            }
                        } else {
                            if (chatActivity.hasAtId(messageInfo.fromid)) { // 不能够重复添加
                                return true;
                            }
                        }
                        int selectionStart = mEditTextContent.getSelectionStart();
                        final int textSize = (int)mEditTextContent.getTextSize();
                       chatActivity.getThemeInfo();
                        int textColor = ThemeResourceHelper.getInstance(context).getColorByAttr(R.attr.theme_text_color, R.color.theme_text_color);
                        if (selectionStart == 0) { // 选择起始位置为0的时候插入艾特符号

                            AtSpan  ats=new AtSpan<>(name,messageInfo.fromid,0,0+(name.length()+selectionStart)-1, textSize, name, textColor);
                            RoundBackgroundColorSpan roundColorSpan = new RoundBackgroundColorSpan(Color.parseColor("#ffffff"), textColor, ats);
                            SpannableString spannableString = new SpannableString(name);
                            spannableString.setSpan(roundColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mEditTextContent.append(spannableString);
                            Login at = new Login();
                            at.uid = messageInfo.fromid;
                            at.nickname = messageInfo.fromname;
                            chatActivity.addAtList(at);
                        } else { // 选择起始位置不为0时在光标处插入

                            AtSpan   ats=new AtSpan<>(name,messageInfo.fromid,(selectionStart-1),(selectionStart-1+name.length()), textSize, name, textColor);
                            RoundBackgroundColorSpan roundColorSpan = new RoundBackgroundColorSpan(Color.parseColor("#ffffff"), textColor, ats);
                            SpannableString spannableString = new SpannableString(name);
                            spannableString.setSpan(roundColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mEditTextContent.getText().insert(selectionStart, spannableString);
                            Login at = new Login();
                            at.uid = messageInfo.fromid;
                            at.nickname = messageInfo.fromname;
                            chatActivity.addAtList(at);
                        }
                        return true;
                    }
                });
            }
        }

    // 点击头像，跳转到用户详情
    private void registerHeaderClickedEvent(ImageView imageView,
                                            final MessageInfo messageInfo, final boolean bRight) {
        // Own avatars open the stored login. Other avatars open the local user record, or a Login
        // built from the message's id, name and avatar when none is stored.
        if (imageView == null) {
            return;
        }
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                 error("headview  click");
                 Login mLogin;
                if (bRight) {
                    mLogin=ResearchCommon.getLoginResult(context);
                } else {
                    UserTable table = new UserTable(AbsTable.DBType.Readable);
                    mLogin = table.query(messageInfo.fromid);
                    if (mLogin == null) {
                        mLogin = new Login();
                        mLogin.uid = messageInfo.fromid;
                        mLogin.nickname = messageInfo.fromname;
                        mLogin.headsmall = messageInfo.fromurl;
                    }
                }

                Intent intent = new Intent(chatActivity, UserDetailsActivity.class);
                intent.putExtra("user", mLogin);
                chatActivity.startActivity(intent);

            }
        });

    }

    // gif 点击查看大图
    private void lookBigMsg(final ViewHolder view, final MessageInfo messageInfo,
                            final boolean isRec) {



        // Opens ShowImageActivity for a GIF row. isRec is true for the user's own messages, so the
        // burn start runs only for received burn messages still at readState 0 or 1, moving them
        // to 2 and starting the countdown. The local fileUrl is preferred when the file exists,
        // otherwise imgUrlS; the message and its burn flag are passed along.
        view.mchat_talk_msg_info_msg_gif.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("cdcdscsdcsdcsdcsd", "messageInfo: "+String.valueOf(messageInfo));
                if(messageInfo.isBurned()&&(messageInfo.getReadState()==1||messageInfo.getReadState()==0)&&!isRec){
                    messageInfo.setReadState(2);
                    BMapApiApp.getInstance().repaceRecentMessage(messageInfo.getWithId(context), messageInfo);
                    view.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                    view.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                    view.mchat_talk_msg_destroy_time.setText(String.valueOf(messageInfo.getReadTime()));
                    BurnManager.getInstance().startBurn(messageInfo,view.mchat_talk_msg_destroy_time, context);

                }
                imgCurId = messageInfo.id;
                Intent intent = new Intent(context,
                        ShowImageActivity.class);
                if (messageInfo.fileUrl!=null&&!messageInfo.fileUrl.equals("") && new File(messageInfo.fileUrl).exists())
                     intent.putExtra("imageurl", messageInfo.fileUrl);
                else
                    intent.putExtra("imageurl", messageInfo.imgUrlS);

                intent.putExtra("message",messageInfo);
                intent.putExtra("isBurn", messageInfo.isBurned());
                intent.putExtra("fuid", messageInfo.fromid);
                intent.putExtra("imgCurId", imgCurId);
                intent.putExtra("isRteun", messageInfo.voiceUrl);
                intent.putExtra("isIntentFrom", "potoClick");
                context.startActivity(intent);

            }
        });
    }


    /**
     * Same as lookBigMsg but for the image view; it also passes the large URL as "imageBug".
     */
    private void registerPhotoClickEvent(final ViewHolder view, final MessageInfo messageInfo, final boolean isRec) {

        view.iv_Img_vid
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Log.d("cdcdscsdcsdcsdcsd", "imagemessageInfo: "+String.valueOf(messageInfo));
                        if(messageInfo.isBurned()&&(messageInfo.getReadState()==1||messageInfo.getReadState()==0)&&!isRec){
                            messageInfo.setReadState(2);
                            BMapApiApp.getInstance().repaceRecentMessage(messageInfo.getWithId(context), messageInfo);
                            view.mchat_talk_msg_destroy_time.setVisibility(View.VISIBLE);
                            view.mchat_talk_msg_destroy_time.setBackgroundResource(R.drawable.chat_talk_msg_destroy_time);
                            view.mchat_talk_msg_destroy_time.setText(String.valueOf(messageInfo.getReadTime()));
                            BurnManager.getInstance().startBurn(messageInfo,view.mchat_talk_msg_destroy_time, context);

                        }
                        imgCurId = messageInfo.id;
                        Intent intent = new Intent(context,
                                ShowImageActivity.class);

                        if (messageInfo.fileUrl != null && !messageInfo.fileUrl.equals("") && new File(messageInfo.fileUrl).exists()) {
                            intent.putExtra("imageurl", messageInfo.fileUrl);
                            intent.putExtra("imageBug", messageInfo.imgUrlL);
                        }
                        else {
                            intent.putExtra("imageurl", messageInfo.imgUrlS);
                            intent.putExtra("imageBug", messageInfo.imgUrlL);
                        }
                        intent.putExtra("message", messageInfo);

                        intent.putExtra("isBurn", messageInfo.isBurned());

                        intent.putExtra("fuid", messageInfo.fromid);
                        intent.putExtra("imgCurId", imgCurId);
                        intent.putExtra("isRteun", messageInfo.voiceUrl);
                        intent.putExtra("isIntentFrom", "potoClick");
                        context.startActivity(intent);

                    }
                });
    }

    /**
     * Opens the shared page in WebViewActivity with the share_web title.
     */
    private void registerShareWebClickEvent(LinearLayout frameLayout,
                                            final String webUrl) {

        frameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    if(!mIsWebviewClick) {
                        mIsWebviewClick = true;
                        Intent intent = new Intent(chatActivity,
                                WebViewActivity.class);
                        intent.putExtra("url", webUrl);
                        intent.putExtra("title", chatActivity.getResources()
                                .getString(R.string.share_web));
                        chatActivity.startActivity(intent);
                        mIsWebviewClick = false;
                    }

            }
        });
    }
    /**
     * The tap ignores the message and passes the call type (1, 2 or 520 from the callers) with the
     * chat partner id to checkVoicPermis.
     */
    private void  registerSipClickEvent(LinearLayout frameLayout,
                                        final MessageInfo messageInfo,final int type){
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatActivity.checkVoicPermis(type,username);
            }
        });
    }
    // 点击名片跳转到用户详情
    private void registerCardClickEvent(LinearLayout frameLayout,
                                        final MessageInfo messageInfo, final Card card) {

        // Only cards with a non-empty uid respond. The local record is used when present,
        // otherwise a Login built from the card, and the message id goes along as "messageId".
        frameLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = card.uid;
                if (uid != null && !uid.equals("")) {
                    Login mLogin = new UserTable(AbsTable.DBType.Readable).query(card.uid);

                    if (mLogin == null) {
                        mLogin = new Login();
                        mLogin.uid = card.uid;
                        mLogin.headsmall = card.headsmall;
                        mLogin.nickname = card.nickname;
                    }

                    Intent intent = new Intent(context, UserDetailsActivity.class);
                    intent.putExtra("user", mLogin);
                    intent.putExtra("isIntentForm", "cardClick");
                    intent.putExtra("messageId", messageInfo.id);
                    context.startActivity(intent);
                }

            }
        });
    }
    //设置长按操作
    private void setOnLongClick(View view,final int position,final MessageInfo msg){
        // Shared long press: shows the message popup via showPop and consumes the event.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPop(v, msg, position);
                return true;
            }
        });
    }

    // 双击文字查看大字
    private void registerTextClickEvent(View view,
                                        final MessageInfo messageInfo) {
        // Detects a double tap. Each click stores its time under R.id.check_double_click, and a
        // click within 350 ms of the previous one opens ShowBigTextActivity. Taps at 1000 and 1200
        // ms open it (200 < 350); a third tap at 1700 ms does not (500). GIF messages pass
        // imgUrlS, and unsupported types pass the update string.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.check_double_click) != null
                        && System.currentTimeMillis() - (Long) (v.getTag(R.id.check_double_click)) < 350) {
                    String content = messageInfo.getContent();
                    Intent intent = new Intent(chatActivity,
                            ShowBigTextActivity.class);
                    if (messageInfo.typefile == 8)
                        intent.putExtra("content", messageInfo.imgUrlS);
                    else
                        intent.putExtra("content", content);

                    if (!MessageInfo.isValidMessageType(messageInfo.typefile)) {
                        intent.putExtra("content", context.getString(R.string.not_suport_msg_type_please_ipdate_app));
                    }

                    intent.putExtra("typefile", messageInfo.typefile);
                    chatActivity.startActivity(intent);

                }
                v.setTag(R.id.check_double_click, System.currentTimeMillis());

            }
        });

    }
    // 从bubble里面解析出来颜色字符串
    private String getBubbleColor(String bubbleStr) {

        // Text color for a bubble in "0x" form: "qingse" and "heise" give white, and everything
        // else, null included, gives black. bubbleColor converts the value before parsing.
        if ("lanse".equals(bubbleStr)||"huangse".equals(bubbleStr)) {
            return "0x000000";
        } else if ("qingse".equals(bubbleStr)||"heise".equals(bubbleStr)) {
            return "0xffffff";
        } else {
            return "0x000000";
        }
    }
    // 链接文字的颜色
    private int getBubbleLinkColor(String bubbleStr) {
        // The argument is not read; links get the same color resource for every bubble.
        return context.getResources().getColor(R.color.chat_link_new_color);
    }

    /**
     * View references for one inflated row. Only the fields looked up for its type in getView are
     * set; a field from another layout stays null.
     */
    public static class ViewHolder {
        // 文字聊天类的内容
        TextView  tv;
         ProgressBar pb;
        ImageView staus_iv; // 表示消息的发送失败标志
        ImageView iv;
        TextView   tv_file_name;
        TextView   tv_file_size;
        TextView   tv_file_download_state;
        ImageView  filetransferHeader;
        ImageView playBtn;
        ImageView    iv_read_status; // 语音是否已读标志
        // 头像
        ImageView iv_avatar;

        // 图片聊天类的内容
        ImageView iv_Img_vid;

        TextView  tv_usernickname; // 标示用户的姓名（呢称）

        TextView size,timeLength;
        // 文件的容器
          LinearLayout    ll_container;
        RelativeLayout mrl_voice; // 语音的容器

        RelativeLayout container_status_btn;


        TextView txtTime;

        // 定位容器
        LinearLayout ll_location;
        TextView    location_title;

        TextView mchat_talk_msg_destroy;
        TextView mchat_talk_msg_destroy_time;
        RelativeLayout    mchat_talk_msg_info;
        TextView    mchat_talk_msg_info_msg_system;
        // 图片
        ImageView    mchat_talk_msg_info_msg_gif;

        TextView   mservice_chat_content;

        ImageView mcard_header;// 头像
        TextView mcard_name; // 名字
        TextView mcard_emal;
        RelativeLayout mbasic_layout;

        LinearLayout    mcard_layout; // 名片布局

        TextView     tv_share_seb_name,  // 分享网页的名称
                edgeless_head,
                edgeless_click;

        ImageView edgeless_image;

        // 语音电话图标
        ImageView mvoip_sip_iv;

         LinearLayout    tv_chatcontent_framelayout;
         TextView addOne;
         CircleProgressBar video_pro;
 // 公众号显示的部分列表
          TextView tvPublicSingleTitle;
          TextView tvPublicMultiTitle;
         ImageView imgPublic;
         ListView lv;

    }

    /**
     * Cancels and forgets a running video download for the given message id; ids without a
     * download are ignored.
     */
    public void deleteMessage(String id){
        if(downMap.containsKey(id)){
            downMap.get(id).getCancelable().cancel();
            downMap.remove(id);
        }
    }


    private void showIsCallingTip(){

    }

    /**
     * Sends through LocalBroadcastManager only when both context and intent are present.
     */
    private void sendLocalBroad(Intent intent) {
        if (context != null) {
            if (intent != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }


    /*
    * 视频下载
    *
    * */
    private void startDownVideo(final MessageInfo msg, final Video videoUrl, CircleProgressBar v, ImageView playBtn) {
        // Creates the download with this row's progress ring and play button. The map entry is
        // added only when startDown is reported, so a tap before then is not blocked by the
        // downMap check. Progress is drawn only while the play button's tag still equals this
        // message's videoUrl, meaning the view still shows this message; 3 MB of 12 MB draws 90
        // degrees. Error, finish, success and cancel all call closeDown, and only error raises a
        // toast.
        String loadUrl = msg.videoUrl;
        final VideoDown down = new VideoDown(videoUrl,msg.id,playBtn,v);
        down.startDownFile(new ThreadListener() {
            @Override
            public void startDown() {
                downMap.put(msg.id,down);
            }
            @Override
            public void downing(long total, long current,boolean isRunning) {
                if(downMap.get(msg.id).getPlayIv().getTag()!=null&&downMap.get(msg.id).getPlayIv().getTag().equals(msg.videoUrl)){
                    downMap.get(msg.id).getPlayIv().setVisibility(View.GONE);
                    if(downMap.get(msg.id).getCpb()!=null){
                        int angle = (int) (current / (double) total * 360);
                        downMap.get(msg.id).getCpb().update(angle,"");
                        downMap.get(msg.id).getCpb().setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void downError() {
                closeDown(msg.id, down,"error");
            }

            @Override
            public void downFinish() {
                closeDown(msg.id,down);

            }

            @Override
            public void downSuccess() {
                closeDown(msg.id, down);

            }

            @Override
            public void downCancel() {
                closeDown(msg.id, down);
            }
        });
    }

    /**
     * The cache file is the MD5 of the URL plus ".mp4" in the "videocache" folder under
     * AnimationMyStickers.BASE_PATH. When the file is missing, the folder is created if needed and
     * false is returned. Each call also updates basepath and loadpath.
     */
    public boolean checkVideoIsExists(String msgID,Video videoUrl){

        String filename=new MD5().getMD5ofStr(videoUrl.url)+".mp4";
        basepath= AnimationMyStickers.BASE_PATH+"videocache"+ File.separator;
        loadpath=basepath+filename;
        if(!new File(loadpath).exists()){
            File file = new File(basepath);
            if (!file.exists()) {
                file.mkdir();
            }
            return false;
        }
        return true;
    }

    /**
     * Closes without an error toast.
     */
    private void closeDown(String msgID, VideoDown down){
        closeDown(msgID, down, "");
    }
    /**
     * Acts only while the id is still in downMap. It hides the ring, shows the play button,
     * removes the entry and, when error is non-empty, shows the video load error toast.
     */
    private void closeDown(String msgID, VideoDown down,String error) {
        VideoDown  mdown=downMap.get(msgID);
        if(mdown!=null) {
            mdown.getCpb().setVisibility(View.GONE);
            mdown.getPlayIv().setVisibility(View.VISIBLE);
            downMap.remove(msgID);
            if(!error.equals("")) {
                Toast.makeText(context, context.getString(R.string.video_load_error),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cancels every running video download, then empties the map.
     */
    public void  closeDownVideo(){
        if(downMap.size()>0) {
            for (Map.Entry<String, VideoDown> entry : downMap.entrySet()) {
                entry.getValue().getCancelable().cancel();
            }
        }
        downMap.clear();
    }

}
