/*
 * Chat screen for one-to-one (chattype 100) and group (300) conversations. onCreate reads the
 * partner from the extras, builds the input bar and emoji panel, creates the EMConversation, loads
 * the newest page from the database and restores any draft. Each outgoing message is started by
 * newMessage, filled in by a send helper and passed to send. send either returns it to GroupSendAc
 * or adds it to the conversation with state 3, so MessageAdapter sends it when it binds the row,
 * and then records it in the session table. Incoming messages arrive through RxBus, and onResume
 * and onPause keep the session's unread count and draft in step.
 */
package app.raldelin.io.ui.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.ChooseUserActivity;
import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.AnimationTable;
import app.raldelin.io.DB.GifFavoriteTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.MyGifExpressionLibraryActivity;
import app.raldelin.io.R;
import app.raldelin.io.SearchChatMessageActivity;
import app.raldelin.io.SetChatBackgroundActivity;
import app.raldelin.io.animation.Animation;
import app.raldelin.io.animation.AnimationCallbalk;
import app.raldelin.io.animation.AnimationEmoji;
import app.raldelin.io.base.BaseActivity;
import app.raldelin.io.base.retrofit.RetrofitHelp;
import app.raldelin.io.chatui.AtSpan;
import app.raldelin.io.chatui.ChatUiUtils;
import app.raldelin.io.chatui.EMChatManager;
import app.raldelin.io.chatui.EMConversation;
import app.raldelin.io.chatui.EMEventListener;
import app.raldelin.io.chatui.EMNotifierEvent;
import app.raldelin.io.chatui.EmojiLayout;
import app.raldelin.io.chatui.MessageAdapter;
import app.raldelin.io.chatui.PasteEditText;
import app.raldelin.io.dialog.VidDialog;
import app.raldelin.io.entity.Bubble;
import app.raldelin.io.entity.Card;
import app.raldelin.io.entity.GifFavorite;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MapInfo;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.MessageResult;
import app.raldelin.io.entity.MovingPic;
import app.raldelin.io.entity.Room;
import app.raldelin.io.entity.Session;
import app.raldelin.io.entity.Video;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.manager.GroupUserModel;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.ui.contacts.SessionSelectionActivity;
import app.raldelin.io.ui.contacts.UserDetailsActivity;
import app.raldelin.io.ui.dialogwindow.RedPacketPop;
import app.raldelin.io.ui.mine.AnimationMyStickers;
import app.raldelin.io.utils.PictureSelectorUtils;
import app.raldelin.io.utils.ScreenUtils;
import app.raldelin.io.utils.ThreadExecutor;
import app.raldelin.io.widget.recordbutton.AudioDialogManager;
import app.raldelin.io.widget.textview.RoundBackgroundColorSpan;

import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.image.ImgLoadUtils;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.KeyboardUtils;
import com.app.base.utils.MyTextWatcher;
import com.app.base.utils.md5.ChatSecure;
import com.app.base.utils.md5.MD5;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.rxnet.MyObserve;
import com.app.base.utils.rxnet.RxUtils;
import com.app.base.utils.rxnet.SimpleObserver;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.widget.BasisDialog;
import com.aries.ui.widget.action.sheet.UIActionSheetDialog;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.yalantis.ucrop.util.FileUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面（单聊100 / 群聊300）。消息列表由 MessageAdapter 显示，新消息加入会话后由适配器在绑定时发送；
 * 收到的消息通过 RxBus 22001 交给 EMConversation。
 * 启动参数：chattype, userid, nickname, remark, headsmall；
 * cardMsg / forMsg 为打开后立即发送的消息；groupSenderUis 不为空时是群发助手，编辑好的消息交回 GroupSendAc。
 */
public class ChatActivity extends BaseActivity implements EMEventListener {

    /**
     * Request codes for startActivityForResult. onActivityResult matches on them, and camera and
     * file also check their own result codes.
     */
    private static final int REQUEST_AT = 201;
    private static final int REQUEST_CAMERA = 202;
    private static final int REQUEST_LOCATION = 203;
    private static final int REQUEST_FILE = 204;
    private static final int REQUEST_CARD = 205;
    private static final int REQUEST_REMOVE_MEMBER = 206;
    /**
     * 新消息的发送状态：不是0/1/2，适配器绑定到这一行时开始发送
     */
    private static final int SEND_STATE_NEW = 3;

    /**
     * toId, toName and toHead identify the partner, a user id or a group id. They are copied into
     * every outgoing message and the session row. toName is the remark whenever a non-empty one
     * was passed.
     */
    protected String toId;
    protected String toName;
    protected String toHead;
    /**
     * 100 or 300. This picks the history loader, @ handling, typing notices, the transfer button
     * and the settings items.
     */
    protected int chatType;
    protected EMConversation conversation;
    protected ListView mListView;
    protected PasteEditText mEditText;
    /**
     * Filled from the "themebubble" preferences in onCreate. Its name is stamped on every outgoing
     * message in newMessage.
     */
    protected Bubble mBubble = new Bubble();

    private MessageAdapter mAdapter;
    private SwipeRefreshLayout mRefresh;
    private EmojiLayout mEmojiLayout;
    private View mMorePanel;
    private TextView mSendBtn;
    private View mMoreBtn;
    private TextView mVoicePress;
    private ImageView mBackground;
    private ArrayList<Login> mAtList = new ArrayList<Login>();
    /**
     * Non-null only in group-send mode, where it holds the recipients GroupSendAc will send to. It
     * also hides the settings menu and skips draft saving.
     */
    private ArrayList<Login> groupSenderUis;
    private RedPacketPop redPacketPop;
    /**
     * Time of the last typing notice, used to throttle notices to one per five seconds.
     */
    private long lastInputNow;
    private Handler mHandler = new Handler();

    private AudioDialogManager audioDialog;
    /**
     * recorder is non-null only while a recording is running. The touch handler and levelUpdater
     * test it before touching voicePath, recordStart or cancelRecord.
     */
    private MediaRecorder recorder;
    private String voicePath;
    private long recordStart;
    private boolean cancelRecord;

    /**
     * 表情有变化（表情商店下载、我的表情删除、登录后同步收藏）时重建表情面板
     */
    private BroadcastReceiver gifReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole panel is rebuilt from the database, not patched, so additions and removals
            // both show.
            loadEmotions();
        }
    };

    /**
     * 聊天背景改变（SetChatBackgroundActivity 选中后发出，extra: uid, bkgnd）
     */
    private BroadcastReceiver bgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uid = intent.getStringExtra("uid");
            // A broadcast without a uid applies to whichever chat receives it. Otherwise only the
            // chat with the matching partner stores the new value, under "<own uid>_<partner id>",
            // the key getBackground reads.
            if (uid == null || uid.equals(toId)) {
                getSharedPreferences("chat_background", MODE_PRIVATE).edit()
                        .putString(ResearchCommon.getUserId(mContext) + "_" + toId, intent.getStringExtra("bkgnd")).apply();
                showBackground();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        // Without a chattype extra the chat is treated as one-to-one.
        chatType = intent.getIntExtra("chattype", 100);
        toId = intent.getStringExtra("userid");
        String remark = intent.getStringExtra("remark");
        toName = TextUtils.isEmpty(remark) ? intent.getStringExtra("nickname") : remark;
        toHead = intent.getStringExtra("headsmall");
        groupSenderUis = (ArrayList<Login>) intent.getSerializableExtra("groupSenderUis");
        SharedPreferences bubble = getSharedPreferences("themebubble", MODE_PRIVATE);
        mBubble.setName(bubble.getString("mbubble", "lanse"));
        mBubble.setTextColor(bubble.getString("mcolor", "0x000000"));
        mBubble.setUrl(bubble.getString("mUrl", ""));

        // The views must exist before createAdapter, which takes mEditText. The conversation must
        // exist before the adapter is made. loadFirstPage needs mAdapter for refreshSelectLast.
        initTitle();
        initView();
        conversation = EMChatManager.getInstance().createConversation(this, toId, chatType);
        conversation.registerMessageEventListener(this);
        mListView.setAdapter(createAdapter());
        loadFirstPage();
        showBackground();
        // Registration starts the RxBus handlers below, so incoming messages are only taken after
        // the conversation and list are ready.
        RxBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(bgReceiver, new IntentFilter("raldelin.setbackground"));
        LocalBroadcastManager.getInstance(this).registerReceiver(gifReceiver, new IntentFilter("raldelin_gif_emotion"));

        Session session = new SessionTable(AbsTable.DBType.Readable).query(toId, chatType);
        // Setting the draft runs the text watcher, which also swaps the send button in for the
        // more button.
        if (session != null && !TextUtils.isEmpty(session.draft)) {
            mEditText.setText(session.draft);
        }
        MessageInfo cardMsg = (MessageInfo) intent.getSerializableExtra("cardMsg");
        // cardMsg and forMsg are sent as soon as the screen opens. In group-send mode, send hands
        // the first one to GroupSendAc and finishes this screen.
        if (cardMsg != null) {
            send(cardMsg);
        }
        MessageInfo forMsg = (MessageInfo) intent.getSerializableExtra("forMsg");
        if (forMsg != null) {
            send(forMsg);
        }
    }

    private void initTitle() {
        showBack(true);
        setTitleText(toName);
        // Group-send mode offers no settings menu.
        if (groupSenderUis != null) {
            return;
        }
        getTitleBar().setRightTextDrawable(R.drawable.more_btn_icon_default);
        getTitleBar().setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings();
            }
        });
    }

    private void initView() {
        mBackground = findViewById(R.id.chat_bg);
        mListView = findViewById(R.id.chat_list);
        mRefresh = findViewById(R.id.chat_refresh);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Older messages load synchronously on the main thread. The list then seeks to the
                // number of rows added, so the message that was first stays in view. Example: 20
                // loaded means the old first message is now at position 20.
                int count = loadOlder();
                mRefresh.setRefreshing(false);
                if (count > 0) {
                    refreshSeekTo(count);
                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard and panels. Returning false lets the list
                // still scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeKeyBoard();
                }
                return false;
            }
        });
        mEditText = findViewById(R.id.chat_edit);
        mSendBtn = findViewById(R.id.chat_send_btn);
        mMoreBtn = findViewById(R.id.chat_more_btn);
        mVoicePress = findViewById(R.id.chat_voice_press);
        mEmojiLayout = findViewById(R.id.chat_emoji_layout);
        mMorePanel = findViewById(R.id.chat_more_panel);
        // Every one of these views routes to onClick below.
        int[] clickIds = {R.id.chat_voice_switch, R.id.chat_emoji_btn, R.id.chat_more_btn, R.id.chat_send_btn,
                R.id.chat_more_picture, R.id.chat_more_camera, R.id.chat_more_location, R.id.chat_more_file,
                R.id.chat_more_card, R.id.chat_more_redpacket, R.id.chat_more_transfer};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        // The transfer entry is shown only in one-to-one chats.
        findViewById(R.id.chat_more_transfer).setVisibility(chatType == 100 ? View.VISIBLE : View.GONE);
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the field hides the emoji and more panels, so only the keyboard shows.
                // Returning false keeps normal cursor handling.
                mEmojiLayout.setVisibility(View.GONE);
                mMorePanel.setVisibility(View.GONE);
                return false;
            }
        });
        mEditText.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button replaces the more button whenever the field holds text.
                boolean empty = s.length() == 0;
                mSendBtn.setVisibility(empty ? View.GONE : View.VISIBLE);
                mMoreBtn.setVisibility(empty ? View.VISIBLE : View.GONE);
                // 群聊里输入@时选择要提醒的人
                if (chatType == 300 && count == 1 && s.charAt(start) == '@') {
                    Intent intent = new Intent(mContext, AtFuncActivity.class);
                    intent.putExtra("groupid", toId);
                    intent.putExtra("loginList", mAtList);
                    startActivityForResult(intent, REQUEST_AT);
                }
                // 单聊时告诉对方正在输入，最多5秒一次
                if (chatType == 100 && count > 0 && System.currentTimeMillis() - lastInputNow > 5000) {
                    lastInputNow = System.currentTimeMillis();
                    ChatUiUtils.sendInputNowInThread(toId);
                }
            }
        });
        mVoicePress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVoiceTouch(event);
            }
        });
        // The panel is filled before its callback is set, and the callback sends every pick
        // through onEmoji.
        loadEmotions();
        mEmojiLayout.showBottomMore(true);
        mEmojiLayout.setAnimationClickCallBalk(new AnimationCallbalk() {
            @Override
            public void onCallBalk(String id, String name, String indexs) {
                onEmoji(id, name, indexs);
            }
        });
    }

    /**
     * 表情面板：内置emoji，收藏的GIF（第一个是加号，打开我的表情），表情商店下载的表情包
     */
    private void loadEmotions() {
        // Panel order: the built-in emoji pack, then favorites, then the downloaded packs.
        List<Animation> animations = new ArrayList<Animation>();
        animations.add(BMapApiApp.getInstance().getAnimation());
        Animation favorite = new Animation();
        favorite.id = "favorite";
        favorite.emojiList = new ArrayList<AnimationEmoji>();
        AnimationEmoji add = new AnimationEmoji();
        // The first favorite entry carries the name favoriteAdd instead of a url. It is the add
        // cell, and it is always at index 0.
        add.name = "favoriteAdd";
        favorite.emojiList.add(add);
        for (GifFavorite gif : new GifFavoriteTable(AbsTable.DBType.Readable).query(ResearchCommon.getUserId(this))) {
            AnimationEmoji emoji = new AnimationEmoji();
            emoji.url = gif.getGifpath();
            favorite.emojiList.add(emoji);
        }
        // gif_count includes the add entry, so favorites always show at least one cell.
        favorite.gif_count = favorite.emojiList.size();
        animations.add(favorite);
        for (Animation pack : new AnimationTable(AbsTable.DBType.Readable).query()) {
            pack.makeAnimationEmoji();
            // A downloaded pack left with no emoji after makeAnimationEmoji is not shown.
            if (pack.gif_count > 0) {
                animations.add(pack);
            }
        }
        mEmojiLayout.setAnimationList(animations);
    }

    /**
     * 创建消息列表的适配器，MessageHistoryActivity 换成 MessageAdapter1
     */
    protected BaseAdapter createAdapter() {
        // The last argument is the highlight color the adapter is given for matched search text.
        mAdapter = new MessageAdapter(this, conversation, toId, chatType, mEditText,
                getResources().getColor(R.color.search_matcher_color));
        mAdapter.setmBubble(mBubble);
        // Only group chats give the adapter a GroupUserModel for the group id.
        if (chatType == 300) {
            mAdapter.setGroupUserModel(new GroupUserModel(toId));
        }
        return mAdapter;
    }

    protected void refreshList() {
        mAdapter.refresh();
    }

    protected void refreshSelectLast() {
        mAdapter.refreshSelectLast();
    }

    protected void refreshSeekTo(int position) {
        mAdapter.refreshSeekTo(position);
    }

    protected void removeFromList(String msgId) {
        mAdapter.deleteMessage(msgId);
    }

    protected void releaseList() {
        mAdapter.closeDownVideo();
        mAdapter.onDestroy();
    }

    /**
     * 打开时从数据库读最近一页消息
     */
    protected void loadFirstPage() {
        // Clearing the in-memory list first means loadOlder finds no anchor id and starts from "".
        conversation.emptyMessage();
        loadOlder();
        refreshSelectLast();
    }

    /**
     * 在列表前面加载更早的一页，返回加载的条数
     */
    protected int loadOlder() {
        // The anchor is the first message in the list that has a server id. Local messages without
        // one, such as unsent ones, are skipped. If none has an id, "" is passed, as on the first
        // load.
        List<MessageInfo> all = conversation.getAllMessages();
        String messageId = "";
        for (MessageInfo info : all) {
            if (!TextUtils.isEmpty(info.id)) {
                messageId = info.id;
                break;
            }
        }
        // Group and one-to-one history use different loaders, both with a page size of 20. The
        // size of the returned page is what the pull-to-refresh handler seeks by.
        List<MessageInfo> older = chatType == 300
                ? conversation.loadMoreGroupMsgFromDB(null, messageId, 20)
                : conversation.loadMoreMsgFromDB(null, messageId, 20);
        return older.size();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_send_btn) {
            // The field and the @ list are cleared after sending, so the next message starts empty
            // with no mentions.
            sendText(mEditText.getText().toString());
            mEditText.setText("");
            mAtList.clear();
        } else if (id == R.id.chat_voice_switch) {
            // Voice mode swaps the hold-to-talk button for the text field and flips the switch's
            // label. The keyboard is closed first either way.
            boolean toVoice = mVoicePress.getVisibility() != View.VISIBLE;
            closeKeyBoard();
            mVoicePress.setVisibility(toVoice ? View.VISIBLE : View.GONE);
            mEditText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
            ((TextView) v).setText(toVoice ? R.string.chat_keyboard : R.string.chat_voice);
        } else if (id == R.id.chat_emoji_btn) {
            boolean show = mEmojiLayout.getVisibility() != View.VISIBLE;
            closeKeyBoard();
            mEmojiLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (id == R.id.chat_more_btn) {
            boolean show = mMorePanel.getVisibility() != View.VISIBLE;
            closeKeyBoard();
            mMorePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (id == R.id.chat_more_picture) {
            pickPicture();
        } else if (id == R.id.chat_more_camera) {
            // The camera screen is opened only when both camera and microphone are granted.
            new RxPermissions(this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                startActivityForResult(new Intent(mContext, SmallVideoActivityUp2.class), REQUEST_CAMERA);
                            } else {
                                ToastUtils.showShort(mContext, getString(R.string.please_open_permission));
                            }
                        }
                    });
        } else if (id == R.id.chat_more_location) {
            new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                // The "google" map preference opens GoogleLocation, and any other
                                // value opens BaiduLocation. The chosen place comes back through
                                // onActivityResult.
                                Intent intent = new Intent(mContext, "google".equals(ResearchCommon.getStartMap(mContext))
                                        ? GoogleLocation.class : BaiduLocation.class);
                                intent.putExtra("right", getString(R.string.send));
                                startActivityForResult(intent, REQUEST_LOCATION);
                            } else {
                                ToastUtils.showShort(mContext, getString(R.string.please_open_permission));
                            }
                        }
                    });
        } else if (id == R.id.chat_more_file) {
            startActivityForResult(new Intent(this, FileClassifyActivity.class), REQUEST_FILE);
        } else if (id == R.id.chat_more_card) {
            Intent intent = new Intent(this, ChooseUserActivity.class);
            intent.putExtra("isCard", true);
            startActivityForResult(intent, REQUEST_CARD);
        } else if (id == R.id.chat_more_redpacket) {
            Intent intent = new Intent(this, RedPacketAct.class);
            intent.putExtra("type", 10);
            intent.putExtra("single", chatType == 100);
            // A group red packet takes its member count from the local room row. One-to-one chats,
            // and groups without a room row, pass 1.
            Room room = chatType == 300 ? new RoomTable(AbsTable.DBType.Readable).query(toId) : null;
            intent.putExtra("count", room != null ? room.groupCount : 1);
            intent.putExtra("toId", toId);
            intent.putExtra("toName", toName);
            intent.putExtra("toUrl", toHead);
            startActivity(intent);
        } else if (id == R.id.chat_more_transfer) {
            Intent intent = new Intent(this, ChatPaylActivity.class);
            intent.putExtra("toLogin", getChatUser());
            intent.putExtra("toId", toId);
            startActivity(intent);
        }
    }

    /**
     * 聊天对象的资料：本地有就用本地的，否则用打开界面时带的名字和头像
     */
    private Login getChatUser() {
        // The local user row is preferred. The fallback Login carries only the uid, name and
        // avatar this screen was opened with.
        Login login = new UserTable(AbsTable.DBType.Readable).query(toId);
        if (login == null) {
            login = new Login();
            login.uid = toId;
            login.nickname = toName;
            login.headsmall = toHead;
        }
        return login;
    }

    private void pickPicture() {
        // Without storage permission a toast is shown and the gallery never opens.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (!granted) {
                    ToastUtils.showShort(mContext, getString(R.string.read_write_storge));
                    return;
                }
                PictureSelectionModel model = PictureSelector.create(ChatActivity.this).openGallery(PictureMimeType.ofImage());
                new PictureSelectorUtils().initPictureSelector(model, false, false);
                model.forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                for (LocalMedia media : result) {
                                    // Each selected image goes out as its own message, using the
                                    // compressed file when one was made.
                                    sendImage(media.isCompressed() ? media.getCompressPath() : media.getPath());
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    // ------------------------------------ 发送 ------------------------------------

    protected MessageInfo newMessage(int typefile) {
        // Every outgoing message starts from the logged-in user's data. content and uids are set
        // to "", so later code never sees null there.
        MessageInfo msg = MessageInfo.createSendMessage(BMapApiApp.getInstance(), ResearchCommon.getLoginResult(this), typefile);
        msg.bubble = mBubble.getName();
        msg.content = "";
        msg.uids = "";
        return msg;
    }

    /**
     * 消息发到当前会话：加入会话列表后刷新，适配器绑定这一行时通过 EMChatManager 发送
     */
    protected void send(MessageInfo msg) {
        msg.toid = toId;
        msg.toname = toName;
        msg.tourl = toHead;
        msg.typechat = chatType;
        msg.time = System.currentTimeMillis();
        // Types 1, 5 and 16 also carry a copy of content encrypted with a key from the sender id,
        // and bEncrypted marks it. content itself is left as it was.
        if (msg.typefile == 1 || msg.typefile == 5 || msg.typefile == 16) {
            msg.bEncrypted = true;
            msg.strEncrypttData = ChatSecure.encrypt(msg.content, ChatSecure.getDecryptPassword(msg.fromid));
        }
        if (groupSenderUis != null) {
            // 群发助手：交回群发助手逐个发送
            Intent intent = new Intent(this, GroupSendAc.class);
            intent.putExtra("msg", msg);
            intent.putExtra("groupSenderUis", groupSenderUis);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return;
        }
        // State 3 tells MessageAdapter to start sending when it binds this row.
        msg.sendState = SEND_STATE_NEW;
        msg.readState = 1;
        conversation.addMessage(msg);
        // Refreshing to the last row makes the adapter bind the new message, which starts its
        // send.
        refreshSelectLast();
        // The session row is written in the background, so the UI is not held up.
        updateSession(msg);
    }

    /**
     * 会话表里记下最后一条消息，通知会话列表刷新
     */
    private void updateSession(final MessageInfo msg) {
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                SessionTable table = new SessionTable(AbsTable.DBType.Writable);
                Session session = table.query(toId, chatType);
                // The first message to this partner creates the session row, and later ones update
                // it. A blank toHead keeps the stored avatar. The draft is cleared because a
                // message was just sent.
                boolean isNew = session == null;
                if (isNew) {
                    session = new Session();
                    session.setFromId(toId);
                    session.type = chatType;
                }
                session.name = toName;
                if (!TextUtils.isEmpty(toHead)) {
                    session.heading = toHead;
                }
                session.lastMessageTime = msg.time;
                session.mMessageInfo = msg;
                session.draft = "";
                if (isNew) {
                    table.insert(session);
                } else {
                    table.update(session, chatType);
                }
                // A normal broadcast, not a local one, so the session list refreshes.
                sendBroadcast(new Intent("raldelin_research_action_refresh_session"));
            }
        });
    }

    public void sendText(String content) {
        // Empty or whitespace-only text is ignored.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            return;
        }
        MessageInfo msg = newMessage(1);
        msg.content = content;
        StringBuilder uids = new StringBuilder();
        for (Login at : mAtList) {
            // Only mentions whose "@name" is still in the text count. Example: picking Ann and
            // Bob, then deleting "@Bob ", leaves uids as Ann's uid alone. Several uids are joined
            // with commas.
            if (content.contains("@" + at.nickname)) {
                uids.append(uids.length() == 0 ? "" : ",").append(at.uid);
            }
        }
        msg.uids = uids.toString();
        send(msg);
    }

    private void sendImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size without loading its pixels. An unreadable
        // file gives -1 for both sizes.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        MessageInfo msg = newMessage(2);
        msg.fileUrl = path;
        msg.imgUrlS = path;
        msg.imgWidth = options.outWidth;
        msg.imgHeight = options.outHeight;
        send(msg);
    }

    private void sendVideo(String path, String thumb) {
        if (TextUtils.isEmpty(thumb) || !new File(thumb).exists()) {
            // 没有缩略图时取视频的一帧
            thumb = path.replace(".mp4", ".jpg");
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            try {
                FileOutputStream out = new FileOutputStream(thumb);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        // MediaMetadataRetriever gives the duration in milliseconds, as a string.
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        MessageInfo msg = newMessage(9);
        msg.videoUrl = path;
        msg.fileUrl = path;
        msg.videoThumbUrl = thumb;
        msg.videoThumbUrls = thumb;
        // Rounded up to whole seconds. Example: 1001 ms gives 2, and 3000 ms gives 3.
        msg.videoTime = (int) ((duration + 999) / 1000);
        send(msg);
    }

    private void sendLocation(MapInfo info) {
        MessageInfo msg = newMessage(4);
        msg.mLat = Double.parseDouble(info.getLat());
        msg.mLng = Double.parseDouble(info.getLng());
        // 适配器把 "地址(名称)" 拆成标题和地址
        msg.mAddress = TextUtils.isEmpty(info.getCtiy()) ? info.getAddr() : info.getAddr() + "(" + info.getCtiy() + ")";
        send(msg);
    }

    private void sendFile(File file) {
        MessageInfo msg = newMessage(13);
        msg.fileUrl = file.getAbsolutePath();
        msg.fileName = file.getName();
        int dot = msg.fileName.lastIndexOf(".");
        // The extension keeps its dot, so "report.pdf" gives ".pdf". A name without a dot gives
        // "".
        msg.fileType = dot == -1 ? "" : msg.fileName.substring(dot);
        // The size is stored as display text, as converted by ResearchCommon.convertFileSize.
        msg.fileSize = ResearchCommon.convertFileSize(file.length());
        send(msg);
    }

    private void sendCard(Login login) {
        MessageInfo msg = newMessage(5);
        // The card is serialized into content by Card.getInfo. As type 5, send also encrypts it.
        msg.content = Card.getInfo(new Card(login.uid, login.headsmall, login.nickname, login.sign));
        msg.cardOwerName = login.nickname;
        send(msg);
    }

    /**
     * 表情面板的回调：emoji插入输入框，收藏里的加号打开我的表情，其他是GIF直接发送
     */
    private void onEmoji(String id, String name, String indexs) {
        if ("emoji".equals(id)) {
            if ("[del]".equals(indexs)) {
                int pos = mEditText.getSelectionStart();
                String text = mEditText.getText().toString();
                if (pos > 0) {
                    // 光标前是 "]" 时删掉整个 [xx]
                    if ("]".equals(text.substring(pos - 1, pos)) && text.lastIndexOf("[", pos) != -1) {
                        mEditText.getText().delete(text.lastIndexOf("[", pos), pos);
                    } else {
                        mEditText.getText().delete(pos - 1, pos);
                    }
                }
                return;
            }
            SpannableString s = new SpannableString(indexs);
            // The drawable is looked up by name. An unknown name leaves the code as plain text.
            int resId = getResources().getIdentifier(name, "drawable", getPackageName());
            if (resId != 0) {
                Drawable d = ContextCompat.getDrawable(this, resId);
                int size = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
                d.setBounds(0, 0, size, size);
                s.setSpan(new android.text.style.ImageSpan(d), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The code text goes in at the cursor, drawn as the image when one was found.
            mEditText.getEditableText().insert(mEditText.getSelectionStart(), s);
        } else if ("favoriteAdd".equals(indexs)) {
            startActivity(new Intent(this, MyGifExpressionLibraryActivity.class));
        } else if (!TextUtils.isEmpty(indexs)) {
            // Any other entry is a GIF, sent as type 8. Its index string is parsed into a
            // MovingPic, whose small url and size fill the message.
            MovingPic pic = new MovingPic(indexs);
            MessageInfo msg = newMessage(8);
            // 表情包里的是本地文件，不带图片数据时发送前先上传
            msg.imageString = pic.urlsmall != null && new File(pic.urlsmall).isFile() ? null : indexs;
            msg.imgUrlS = pic.urlsmall;
            msg.imgWidth = pic.width;
            msg.imgHeight = pic.height;
            send(msg);
        }
    }

    // ------------------------------------ 语音 ------------------------------------

    private boolean onVoiceTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first press without permission only asks for it. Returning false ends this
                // gesture, so the user must press again to record.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                        }
                    });
                    return false;
                }
                // Returning true keeps the following MOVE and UP events coming to this view.
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // 手指上滑离开按钮取消发送
                    boolean cancel = event.getY() < -ScreenUtils.dpToPx(this, 50);
                    if (cancel != cancelRecord) {
                        cancelRecord = cancel;
                        if (cancel) {
                            audioDialog.wantToCancel();
                        } else {
                            audioDialog.recording();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder != null) {
                    // Releasing sends the recording unless it was in the cancel state.
                    stopRecord(!cancelRecord);
                }
                return true;
        }
        return false;
    }

    private void startRecord() {
        // Files are named by start time in milliseconds with an .amr ending, in the voice folder
        // that MessageAdapter uses.
        File dir = new File(AnimationMyStickers.BASE_PATH + MessageAdapter.VOICE_DIR);
        dir.mkdirs();
        voicePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voicePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return;
        }
        recordStart = System.currentTimeMillis();
        cancelRecord = false;
        if (audioDialog == null) {
            audioDialog = new AudioDialogManager(this);
        }
        audioDialog.showRecordingDialog();
        audioDialog.recording();
        // Polling every 200 ms drives both the volume icon and the time limit.
        mHandler.postDelayed(levelUpdater, 200);
    }

    /**
     * 录音时更新音量图标，满60秒自动结束并发送
     */
    private Runnable levelUpdater = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            // At 60 s the dialog shows the too-long state and the recording is stopped and sent.
            if (System.currentTimeMillis() - recordStart >= 60 * 1000) {
                audioDialog.tooLarge();
                stopRecord(true);
                return;
            }
            audioDialog.updateVoiceLevel(recorder.getMaxAmplitude());
            mHandler.postDelayed(this, 200);
        }
    };

    private void stopRecord(boolean send) {
        // Polling stops first, so levelUpdater never reaches a released recorder.
        mHandler.removeCallbacks(levelUpdater);
        try {
            // stop throws when no valid audio was recorded, for example on a very quick release.
            // The file is then discarded instead of sent.
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        // Seconds are truncated: 1.9 s counts as 1. Under 1 s, a send shows the too-short hint and
        // the file is discarded.
        int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        if (send && seconds < 1) {
            audioDialog.tooShort();
            send = false;
        }
        audioDialog.dimissDialog();
        if (!send) {
            // Cancelled, failed or too-short recordings are deleted.
            new File(voicePath).delete();
            return;
        }
        MessageInfo msg = newMessage(3);
        msg.voiceUrl = voicePath;
        msg.fileUrl = voicePath;
        msg.voicetime = seconds;
        send(msg);
    }

    // ------------------------------------ 接收 ------------------------------------

    @Subscribe(code = Config.RxCode.CHAT_MSG_RECV, threadMode = ThreadMode.MAIN)
    public void onMessage(MessageInfo msg) {
        // Messages for other partners are ignored. getWithId gives the other side of the message,
        // whichever direction it went.
        if (msg == null || !toId.equals(msg.getWithId(this))) {
            return;
        }
        // A message whose id is already shown is a duplicate and is dropped.
        if (!TextUtils.isEmpty(msg.id) && conversation.getMessageInfo(msg.id) != null) {
            return;
        }
        // 撤回通知：内容是 "<被撤回消息id>"，或者已转换成提示文字、id 放在 voiceUrl
        if (msg.typefile == 7 && msg.content != null && msg.content.startsWith("<") && msg.content.endsWith(">")) {
            // Example: content "<m42>" puts "m42" in voiceUrl and turns content into the sender's
            // name plus the withdrawn text.
            msg.voiceUrl = msg.content.substring(1, msg.content.length() - 1);
            msg.content = msg.fromname + " " + getString(R.string.withdrew_msg);
        }
        // Either form then removes the withdrawn original, if it is shown, before the notice is
        // added.
        if (msg.typefile == 7 && !TextUtils.isEmpty(msg.voiceUrl)) {
            MessageInfo withdrawn = conversation.getMessageInfo(msg.voiceUrl);
            if (withdrawn != null) {
                conversation.delMessage(withdrawn);
                removeFromList(withdrawn.id);
            }
        }
        conversation.recvMessage(msg);
        // The user is looking at this chat, so the session's unread count is cleared right away.
        syncSession(null);
    }

    /**
     * 阅后即焚的消息倒计时结束（BurnMessage）：从列表和数据库删除
     */
    @Subscribe(code = Config.RxCode.CHAT_MSG_DURNNED, threadMode = ThreadMode.MAIN)
    public void onBurned(MessageInfo msg) {
        // Only messages still in the conversation are deleted. deleteMessage also removes the
        // database row.
        MessageInfo shown = msg == null || TextUtils.isEmpty(msg.id) ? null : conversation.getMessageInfo(msg.id);
        if (shown != null) {
            deleteMessage(shown);
        }
    }

    /**
     * 红包、转账发送成功
     */
    @Subscribe(code = Config.RxCode.CHAT_SEND_RED_PACKET_SUCC, threadMode = ThreadMode.MAIN)
    public void onRedPacketSent(MessageInfo msg) {
        if (msg != null && toId.equals(msg.getWithId(this))) {
            // Red packet and transfer messages arrive already sent, so they are added without
            // state 3 and never resent by the adapter.
            conversation.addMessage(msg);
            refreshSelectLast();
            updateSession(msg);
        }
    }

    @Subscribe(code = Config.Rx_NOTIFY_ACT_TO_FINISH, threadMode = ThreadMode.MAIN)
    public void onCloseRequest(String names) {
        closeActivity(names);
    }

    /**
     * 来电时停止语音播放
     */
    @Subscribe(code = Config.Rx_NOTIFY_PHONE, threadMode = ThreadMode.MAIN)
    public void onPhoneState(String state) {
        // Any phone state other than "idle" stops audio playback.
        if (!"idle".equals(state) && mAdapter != null) {
            mAdapter.stopAudio();
        }
    }

    @Override
    public void onEvent(final EMNotifierEvent event) {
        // Both reactions change views, so they are posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getEvent() == EMNotifierEvent.EventType.EventNewMessage) {
                    refreshSelectLast();
                } else if (event.getEvent() == EMNotifierEvent.EventType.EventInputNow) {
                    // "Typing" shows in the title for 3 s after the latest notice. Each new notice
                    // restarts the timer.
                    setTitleText(getString(R.string.chat_typing));
                    mHandler.removeCallbacks(restoreTitle);
                    mHandler.postDelayed(restoreTitle, 3000);
                }
            }
        });
    }

    private Runnable restoreTitle = new Runnable() {
        @Override
        public void run() {
            setTitleText(toName);
        }
    };

    /**
     * 本会话消息标为已读、未读数清零，draft 不为空时同时保存草稿
     */
    private void syncSession(final String draft) {
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                // The messages are marked read in the database before the session row is checked.
                new MessageTable(AbsTable.DBType.Writable).updateReadState(toId, chatType);
                SessionTable table = new SessionTable(AbsTable.DBType.Writable);
                Session session = table.query(toId, chatType);
                if (session == null) {
                    return;
                }
                // No write when nothing would change: the unread count is already 0 and no new
                // draft differs from the stored one, with a null stored draft treated as "". This
                // avoids needless session refresh broadcasts.
                if (session.mUnreadCount == 0 && (draft == null || draft.equals(session.draft == null ? "" : session.draft))) {
                    return;
                }
                session.mUnreadCount = 0;
                // A null draft means the caller only wants the unread count cleared, so the stored
                // draft is kept.
                if (draft != null) {
                    session.draft = draft;
                }
                table.update(session, chatType);
                sendBroadcast(new Intent("raldelin_research_action_refresh_session"));
            }
        });
    }

    // ------------------------------------ 适配器调用 ------------------------------------

    public ListView getListView() {
        return mListView;
    }

    public void closeKeyBoard() {
        KeyboardUtils.hideSoftInput(this);
        mEmojiLayout.setVisibility(View.GONE);
        mMorePanel.setVisibility(View.GONE);
    }

    public boolean hasAtId(String uid) {
        for (Login login : mAtList) {
            // Membership is by uid, so the same person under different names counts once.
            if (login.uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    public void addAtList(Login login) {
        if (!hasAtId(login.uid)) {
            mAtList.add(login);
        }
    }

    /**
     * 点失败图标：确认后重新发送
     */
    public void showAlerDialogResend(final MessageInfo message, int position) {
        Confirm_Dia dialog = new Confirm_Dia(this, getString(R.string.chat_resend_tip));
        dialog.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                // Resetting to state 3 and refreshing makes the adapter send the message again
                // when it rebinds the row.
                message.sendState = SEND_STATE_NEW;
                refreshList();
            }

            @Override
            public void onCancle() {
            }
        });
        dialog.show();
    }

    public void showRedPack(View view, MessageInfo message) {
        // The popup is created once and reused. Closing it refreshes the list so the packet's new
        // state shows.
        if (redPacketPop == null) {
            redPacketPop = new RedPacketPop(this);
            redPacketPop.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    refreshList();
                }
            });
        }
        redPacketPop.initData(message);
        redPacketPop.show(view);
    }

    /**
     * 通话消息点击：先检查录音（视频通话还有摄像头）权限，再发起通话请求
     */
    public void checkVoicPermis(final int type, final String uid) {
        Consumer<Boolean> consumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    ChatUiUtils.requestVoiceCall(uid, String.valueOf(type));
                } else {
                    // On denial a local broadcast "raldelin.call.permission" carries the tip text,
                    // and no call request is made.
                    Intent intent = new Intent("raldelin.call.permission");
                    intent.putExtra("tipStr", getString(R.string.camera_permissions));
                    sendLoaclBroad(intent);
                }
            }
        };
        // Type 2 requests the camera as well as the microphone.
        if (type == 2) {
            new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA).subscribe(consumer);
        } else {
            new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe(consumer);
        }
    }

    public void showVidDialog(String fromUrl, String fromId, final Video video, final String msgId) {
        VidDialog dialog = new VidDialog(this, video, new VidDialog.VideoLongClickCallBack() {
            @Override
            public void sendToFriend() {
                // Forwarding only happens while the message is still in this conversation.
                MessageInfo msg = msgId == null ? null : conversation.getMessageInfo(msgId);
                if (msg != null) {
                    forward(msg);
                }
            }

            @Override
            public void favorite() {
            }

            @Override
            public void saveToPhone() {
                saveVideo(video);
            }
        });
        dialog.setShowCollect(false);
        dialog.show();
    }

    /**
     * 本地视频直接复制，网络视频用适配器下载好的缓存文件
     */
    private void saveVideo(Video video) {
        String src = video.url;
        if (src == null || !new File(src).exists()) {
            // The fallback is the adapter's cache file: videocache/<MD5 of url>.mp4 under the
            // stickers base path.
            src = AnimationMyStickers.BASE_PATH + "videocache" + File.separator + new MD5().getMD5ofStr(video.url) + ".mp4";
        }
        File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), new File(src).getName());
        try {
            FileUtils.copyFile(src, dst.getAbsolutePath());
            // The copy lands in DCIM under the source file name, and the media scanner is told so
            // galleries list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
            ToastUtils.showShort(this, getString(R.string.save_success));
        } catch (Exception e) {
            ToastUtils.showShort(this, getString(R.string.save_fail));
        }
    }

    /**
     * 长按消息：复制（文字）、转发、撤回（自己发送成功的消息）、删除
     */
    public void showVerPopupWindow(View view, final MessageInfo message, int position) {
        // items and actions are parallel lists, and the sheet position indexes actions, so entries
        // can be left out. Example: one's own sent image shows forward, withdraw and delete at
        // positions 0, 1 and 2, which map to actions 1, 2 and 3.
        final List<String> items = new ArrayList<String>();
        final List<Integer> actions = new ArrayList<Integer>();
        if (message.typefile == 1) {
            items.add(getString(R.string.chat_copy));
            actions.add(0);
        }
        int type = message.typefile;
        if (type == 1 || type == 2 || type == 4 || type == 5 || type == 8 || type == 9 || type == 13) {
            items.add(getString(R.string.forward));
            actions.add(1);
        }
        boolean mine = ResearchCommon.getUserId(this).equals(message.fromid);
        // Withdraw is offered only for one's own messages that were sent (state 1) and have a
        // server id, and never for a withdrawal notice itself.
        if (mine && message.sendState == 1 && !TextUtils.isEmpty(message.id) && type != 7) {
            items.add(getString(R.string.chat_withdraw));
            actions.add(2);
        }
        items.add(getString(R.string.delete));
        actions.add(3);
        showSheet(this, items, new UIActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(BasisDialog dialog, View v, int position) {
                switch (actions.get(position)) {
                    case 0:
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("text", message.content));
                        ToastUtils.showShort(mContext, getString(R.string.copyed));
                        break;
                    case 1:
                        forward(message);
                        break;
                    case 2:
                        withdraw(message);
                        break;
                    default:
                        deleteMessage(message);
                        break;
                }
            }
        });
    }

    private void forward(MessageInfo message) {
        Intent intent = new Intent(this, ChooseSessionActivity.class);
        // jumpfrom 1 with forward_msg opens the session picker for forwarding this message.
        intent.putExtra("jumpfrom", 1);
        intent.putExtra("forward_msg", message);
        startActivity(intent);
    }

    private void deleteMessage(final MessageInfo message) {
        // The message leaves the list and memory at once, and its database row is deleted in the
        // background.
        removeFromList(message.id);
        conversation.delMessage(message);
        refreshList();
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                new MessageTable(AbsTable.DBType.Writable).delete(message);
            }
        });
    }

    /**
     * 撤回：发一条 typefile 7、内容为 "<消息id>" 的消息，成功后本地删掉原消息并显示撤回提示
     */
    private void withdraw(final MessageInfo message) {
        final MessageInfo cmd = newMessage(7);
        // The command's content is the withdrawn message's id in angle brackets, the form
        // onMessage parses on the receiving side.
        cmd.content = "<" + message.id + ">";
        cmd.toid = toId;
        cmd.toname = toName;
        cmd.tourl = toHead;
        cmd.typechat = chatType;
        RxUtils.netWork(new ObservableOnSubscribe<MessageResult>() {
            @Override
            public void subscribe(ObservableEmitter<MessageResult> emitter) throws Exception {
                emitter.onNext(ResearchCommon.getResearchInfo().sendMessage(cmd, false));
                emitter.onComplete();
            }
        }, new SimpleObserver<MessageResult>() {
            @Override
            public void onNext(@NonNull MessageResult result) {
                super.onNext(result);
                // Codes 0 and 4 count as success. Anything else, or a missing state, shows the
                // server's message or a network error, and nothing is removed.
                if (result.mState == null || (result.mState.code != 0 && result.mState.code != 4)) {
                    ToastUtils.showShort(mContext, result.mState != null ? result.mState.errorMsg : getString(R.string.network_error));
                    return;
                }
                // On success the original is removed and the command becomes a local notice. Its
                // voiceUrl holds the original id and its content holds the withdrawn text, the
                // same shape onMessage builds for incoming withdrawals.
                deleteMessage(message);
                cmd.content = cmd.fromname + " " + getString(R.string.withdrew_msg);
                cmd.voiceUrl = message.id;
                // It takes the server's id for the notice and marks it sent, so the adapter does
                // not send it again.
                cmd.id = result.mMessageInfo.id;
                cmd.sendState = 1;
                conversation.addMessage(cmd);
                refreshSelectLast();
                ThreadExecutor.doBackground(new Runnable() {
                    @Override
                    public void run() {
                        new MessageTable(AbsTable.DBType.Writable).insert(cmd);
                    }
                });
            }

            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
                ToastUtils.showShort(mContext, getString(R.string.network_error));
            }
        });
    }

    // ------------------------------------ 聊天设置 ------------------------------------

    /**
     * 标题栏右边：资料/群详情、查找聊天记录、聊天背景、清空聊天记录，群主还可以移除成员
     */
    private void showSettings() {
        final List<String> items = new ArrayList<String>();
        // Positions 0 to 3 are always these four entries. The group owner's remove entry, when
        // present, is position 4 and handled by the default branch.
        items.add(getString(chatType == 300 ? R.string.chat_group_detail : R.string.chat_profile));
        items.add(getString(R.string.chat_search_history));
        items.add(getString(R.string.chat_background));
        items.add(getString(R.string.chat_clear_history));
        // Remove is offered only when the local room row says this user owns the group.
        Room room = chatType == 300 ? new RoomTable(AbsTable.DBType.Readable).query(toId) : null;
        if (room != null && room.isOwner == 1) {
            items.add(getString(R.string.group_delete_memeber));
        }
        showSheet(this, items, new UIActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick(BasisDialog dialog, View v, int position) {
                Intent intent;
                switch (position) {
                    case 0:
                        if (chatType == 300) {
                            intent = new Intent(mContext, RoomDetailActivity.class);
                            intent.putExtra("grouId", toId);
                        } else {
                            intent = new Intent(mContext, UserDetailsActivity.class);
                            intent.putExtra("user", getChatUser());
                        }
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(mContext, SearchChatMessageActivity.class);
                        intent.putExtra("groupid", toId);
                        intent.putExtra("selfid", ResearchCommon.getUserId(mContext));
                        intent.putExtra("typechat", chatType);
                        intent.putExtra("headsmall", toHead);
                        intent.putExtra("nickname", toName);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(mContext, SetChatBackgroundActivity.class);
                        intent.putExtra("uid", toId);
                        intent.putExtra("typechat", chatType);
                        intent.putExtra("bkgnd", getBackground());
                        startActivity(intent);
                        break;
                    case 3:
                        clearHistory();
                        break;
                    default:
                        intent = new Intent(mContext, SessionSelectionActivity.class);
                        intent.putExtra("groupid", toId);
                        startActivityForResult(intent, REQUEST_REMOVE_MEMBER);
                        break;
                }
            }
        });
    }

    private void clearHistory() {
        Confirm_Dia dialog = new Confirm_Dia(this, getString(R.string.chat_clear_history) + "?");
        dialog.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                // The screen is cleared at once. The database rows are deleted in the background,
                // and the session list is told to refresh.
                conversation.emptyMessage();
                refreshList();
                ThreadExecutor.doBackground(new Runnable() {
                    @Override
                    public void run() {
                        new MessageTable(AbsTable.DBType.Writable).delete(toId, chatType);
                        sendBroadcast(new Intent("raldelin_research_action_refresh_session"));
                    }
                });
            }

            @Override
            public void onCancle() {
            }
        });
        dialog.show();
    }

    /**
     * 群主移除选中的成员（SessionSelectionActivity 返回逗号分隔的uid）
     */
    private void removeMembers(String uids) {
        // One request is made per uid, with empty pieces skipped. Example: "a,,b," gives requests
        // for a and b. A non-zero result code shows the server's message.
        for (String uid : uids.split(",")) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            RxUtils.netWork(RetrofitHelp.getIns().getAppApi().kickParticipant(toId, uid), new MyObserve<HttpResultBean>() {
                @Override
                public void onResult(HttpResultBean result) {
                    if (result != null && result.getState() != null && result.getState().getCode() != 0) {
                        ToastUtils.showShort(mContext, result.getState().getMsg());
                    }
                }
            });
        }
    }

    private String getBackground() {
        // The key is "<own uid>_<partner id>", the same one bgReceiver writes.
        return getSharedPreferences("chat_background", MODE_PRIVATE)
                .getString(ResearchCommon.getUserId(this) + "_" + toId, "");
    }

    /**
     * 背景是网络图片/本地文件的地址，或者图片资源id
     */
    private void showBackground() {
        String bkgnd = getBackground();
        if (TextUtils.isEmpty(bkgnd)) {
            mBackground.setImageDrawable(null);
        } else if (TextUtils.isDigitsOnly(bkgnd)) {
            mBackground.setImageResource(Integer.parseInt(bkgnd));
        } else {
            ImgLoadUtils.load(this, mBackground, bkgnd);
        }
    }

    /**
     * 底部的选项菜单（会话列表、新消息引擎的长按也用它），点一项后关闭再回调
     */
    public static void showSheet(Context context, List<String> items, final UIActionSheetDialog.OnItemClickListener listener) {
        // Each pick closes the sheet before calling the caller's listener.
        new UIActionSheetDialog.ListIOSBuilder(context)
                .addItems(items.toArray(new String[0]))
                .setItemsTextColorResource(R.color.colorActionSheetItemText)
                .setTitle(null)
                .setCancel(R.string.cancel)
                .setCancelMarginTop((int) ScreenUtils.dpToPx(context, 8f))
                .setCancelTextColorResource(R.color.colorActionSheetItemText)
                .setOnItemClickListener(new UIActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(BasisDialog dialog, View v, int position) {
                        dialog.dismiss();
                        listener.onClick(dialog, v, position);
                    }
                })
                .create().show();
    }

    // ------------------------------------ 其他界面的结果 ------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and file results are checked before the RESULT_OK test, because those screens
        // return their own result codes.
        if (requestCode == REQUEST_CAMERA && data != null) {
            if (resultCode == Config.REQUEST_GET_PHOTO) {
                sendImage(data.getStringExtra("path"));
            } else if (resultCode == Config.REQUEST_GET_VIDEO) {
                sendVideo(data.getStringExtra("path"), data.getStringExtra("thumpath"));
            }
        } else if (requestCode == REQUEST_FILE && resultCode == FileClassifyActivity.RESQUEST_CODE_SENDFILE && data != null) {
            sendFile((File) data.getSerializableExtra("sendfile"));
        } else if (resultCode != RESULT_OK || data == null) {
            return;
        } else if (requestCode == REQUEST_LOCATION) {
            sendLocation((MapInfo) data.getSerializableExtra("mapInfo"));
        } else if (requestCode == REQUEST_CARD) {
            sendCard((Login) data.getSerializableExtra("user"));
        } else if (requestCode == REQUEST_REMOVE_MEMBER) {
            removeMembers(data.getStringExtra("remove"));
        } else if (requestCode == REQUEST_AT) {
            insertAt(data);
        }
    }

    /**
     * 把 AtFuncActivity 选的人（is_all 为 "0" 时是所有人）替换掉刚输入的 @
     */
    private void insertAt(Intent data) {
        Login at;
        // "0" in is_all means everyone, so a Login with uid "all" and the all-members label stands
        // in for a person.
        if ("0".equals(data.getStringExtra("is_all"))) {
            at = new Login();
            at.uid = "all";
            at.nickname = getString(R.string.all_members);
        } else {
            at = (Login) data.getSerializableExtra("login");
            if (at == null) {
                return;
            }
        }
        // The remark is preferred over the nickname, and a trailing space ends the mention.
        String name = "@" + (TextUtils.isEmpty(at.remark) ? at.nickname : at.remark) + " ";
        int start = mEditText.getSelectionStart();
        // The @ typed just before opening the picker is removed so the chip replaces it. Example:
        // "hi @" with the cursor at 4 becomes "hi " with start at 3.
        if (start > 0 && mEditText.getText().charAt(start - 1) == '@') {
            mEditText.getText().delete(start - 1, start);
            start--;
        }
        // A person already mentioned gets no second chip. Only the typed @ is removed.
        if (hasAtId(at.uid)) {
            return;
        }
        int textColor = getResources().getColor(R.color.theme_text_color);
        AtSpan atSpan = new AtSpan(name, at.uid, start, start + name.length() - 1, (int) mEditText.getTextSize(), name, textColor);
        SpannableString span = new SpannableString(name);
        span.setSpan(new RoundBackgroundColorSpan(Color.WHITE, textColor, atSpan), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.getText().insert(start, span);
        // The stored nickname becomes the displayed name without "@" and the space, so sendText's
        // contains check matches the inserted text. Example: "@Ann " gives "Ann".
        at.nickname = name.substring(1, name.length() - 1);
        addAtList(at);
    }

    // ------------------------------------ 生命周期 ------------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this conversation as the current one, marks its messages read and clears the
        // session's unread count.
        BMapApiApp.getInstance().setCurrentConversation(conversation);
        conversation.markAllMessagesAsRead();
        syncSession(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The typed text is saved as the session draft on pause, except in group-send mode.
        if (groupSenderUis == null) {
            syncSession(mEditText.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open emoji or more panel first, and only a second press leaves the
        // screen.
        if (mEmojiLayout.getVisibility() == View.VISIBLE || mMorePanel.getVisibility() == View.VISIBLE) {
            closeKeyBoard();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Everything registered in onCreate is unregistered, pending title and recording callbacks
        // are removed, and a recording in progress is released.
        RxBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bgReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gifReceiver);
        mHandler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        conversation.unregisterMessageEventListener(this);
        // The current conversation is cleared only if it is still this one, since another chat may
        // have set its own since then.
        if (BMapApiApp.getInstance().getConversation() == conversation) {
            BMapApiApp.getInstance().setCurrentConversation(null);
        }
        releaseList();
        super.onDestroy();
    }

    @Override
    public void notifyByThemeChanged() {
    }
}
