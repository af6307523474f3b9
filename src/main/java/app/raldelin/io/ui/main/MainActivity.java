/*
 * Hosts the main screen: a four-page ViewPager (timeline, nearby, chat, profile) driven by a
 * bottom tab bar whose badges track unread counts. onCreate applies the stored theme and font size
 * before super.onCreate, then registers with RxBus and with global and local broadcast receivers,
 * builds the pager and starts the socket login. The socket login callbacks then trigger the
 * block/mute list sync, login verification and offline message fetch. Broadcasts and RxBus events
 * drive several flows: message forwarding (results return through chatMessageHandler), ringtone
 * alerts, forced logout, upgrade download and install, and incoming share intents. onDestroy
 * undoes each registration and stops the socket.
 */
package app.raldelin.io.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.raldelin.io.ChooseSessionActivity;
import app.raldelin.io.DB.AbsTable;
import app.raldelin.io.DB.MessageTable;
import app.raldelin.io.DB.RoomTable;
import app.raldelin.io.DB.SessionTable;
import app.raldelin.io.DB.UserTable;
import app.raldelin.io.R;
import app.raldelin.io.append.MessageTransmission;
import app.raldelin.io.append.ScreenObserver;
import app.raldelin.io.base.retrofit.OkHttpUtils;
import app.raldelin.io.entity.Login;
import app.raldelin.io.entity.MessageInfo;
import app.raldelin.io.entity.Session;
import app.raldelin.io.entity.VersionInfo;
import app.raldelin.io.entity.loign.VerifyLoginBean;
import app.raldelin.io.fcm.FcmScreenMsgAct;
import app.raldelin.io.global.FeatureFunction;
import app.raldelin.io.global.ResearchCommon;
import app.raldelin.io.googlemap.OkhttpInterface;
import app.raldelin.io.googlemap.OkhttpUtils;
import app.raldelin.io.manager.DataCacheManager;
import app.raldelin.io.manager.NotifyMannager;
import app.raldelin.io.map.BMapApiApp;
import app.raldelin.io.module.BlackFreeListMoudle;
import app.raldelin.io.net.ResearchException;
import app.raldelin.io.net.ResearchInfo;
import app.raldelin.io.provider.MyFileProvider;
import app.raldelin.io.receiver.ContactReceiver;
import app.raldelin.io.service.NotifyChatMessage;
import app.raldelin.io.service.SocketService;
import app.raldelin.io.service.socket.SocketManager;
import app.raldelin.io.service.socket.listener.LoginStateListener;
import app.raldelin.io.storage.sp.DeviceSpInfo;
import app.raldelin.io.storage.sp.UserCountMsg;
import app.raldelin.io.task.PreLoadDataTask;
import app.raldelin.io.task.TaskManager;
import app.raldelin.io.theme.ThemeChangeObserver;
import app.raldelin.io.theme.ThemeResourceHelper;
import app.raldelin.io.ui.contacts.NewFriendsActivity;
import app.raldelin.io.ui.dialogwindow.TitleRightMorePop;
import app.raldelin.io.ui.dialogwindow.UpDataDia;
import app.raldelin.io.ui.infochange.moudle.MsgTypeMoudle;
import app.raldelin.io.ui.infochange.utils.MsgTypeDbutil;
import app.raldelin.io.ui.login.BindingActivity;
import app.raldelin.io.ui.login.LoginActivity;
import app.raldelin.io.ui.main.fragment.ChatFragment;
import app.raldelin.io.ui.main.fragment.MineFragment;
import app.raldelin.io.ui.main.fragment.NearPepoleFrg;
import app.raldelin.io.ui.main.fragment.NewMineFragment;
import app.raldelin.io.ui.main.fragment.TimeLineFrag;
import app.raldelin.io.ui.share.ShareOutActivity;
import app.raldelin.io.utils.AppManager;
import app.raldelin.io.utils.CommomDialog;
import app.raldelin.io.utils.DownloadAppUtils;
import app.raldelin.io.utils.Logger;
import app.raldelin.io.utils.NotifycationUtils;
import app.raldelin.io.utils.ReleaseUtil;
import app.raldelin.io.utils.ThreadExecutor;

import com.app.base.PermissionUtils;
import com.app.base.dialog.Confirm_Dia;
import com.app.base.dialog.IDialogListener;
import com.app.base.dialog.OnlyOk_Dia;
import com.app.base.permissions.RxPermissions;
import com.app.base.rxbus2.RxBus;
import com.app.base.rxbus2.Subscribe;
import com.app.base.rxbus2.ThreadMode;
import com.app.base.utils.NetWorkUtil;
import com.app.base.utils.local.MultiLanguageUtil;
import com.app.base.utils.logger.LogFileUtil;
import com.app.base.utils.md5.ChatSecure;
import com.app.base.utils.rxnet.HttpResultBean;
import com.app.base.utils.toast.ToastUtils;
import com.app.base.Config;
import com.aries.ui.util.StatusBarUtil;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;

/**
 * Each implemented interface feeds one flow. Screen state callbacks set bScreenLocked, page
 * changes keep the tab bar in sync, theme changes re-apply font sizes, and login state callbacks
 * come from the socket layer. The audio focus listener is registered while a ring plays.
 */
public class MainActivity extends FragmentActivity implements ScreenObserver.ScreenStateListener, ViewPager.OnPageChangeListener,
        ThemeChangeObserver, LoginStateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * This is the same action string that localReceiver handles and registerNetWorkMonitor adds to
     * the local filter. Senders must therefore use LocalBroadcastManager; a global broadcast with
     * this action is not received.
     */
    public static final String MESSAGE_RETRANSMISSION_ACTION = "edgelsschat.sendmsg.background";

    /**
     * Assigned in onCreate.
     */
    public static Activity mActivity;

    /**
     * Set in onCreate and cleared to null in onDestroy; backHome checks it for null before
     * bringing the task forward.
     */
    public static MainActivity mMainActivity = null;
    /**
     * 获取读写权限
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private DisplayMetrics dm;
    private RelativeLayout mRlFirstPage;
    private RelativeLayout mRlContact;
    private RelativeLayout mRlDiscover;
    private RelativeLayout mRlMine;
    private ImageView mImageViewFirstPage;
    private ImageView mImageViewDiscover;
    private ImageView mImageViewContact;
    private ImageView mImageViewMine;
    private TextView mTextViewFirstPage;
    private TextView mTextViewDiscover;
    private TextView mTextViewContact;
    private TextView mTextViewMine;
    private TextView mBageViewMsgUnreadCount;
    private View mBageViewMsgCarry;
    private View mBageViewContact;
    private TextView mBageViewContactText;
    private View mBageViewDiscover;
    private ChatFragment chatFragment;
    private MineFragment mMineFragment;
    /**
     * Index of the highlighted tab, 0 to 3. It matches the pager positions given by fragmentList's
     * order, and both the click listener and onPageSelected keep the two in step.
     */
    private int nButtonIndex = 0;
    /**
     * Last chat unread count written by setNewMsgTip; rxBusChangeSeesionUnreadCount adds deltas to
     * it.
     */
    private int nUnreadMsgCount = 0;
    /**
     * Set by onLoginSuccess and by the 500 message on startService. Cleared by onLoginOut and by a
     * failed verification. checkNet only reconnects while this is false.
     */
    private boolean isLoginsuccess = false;
    private ViewPager mPager;
    /**
     * Order defines pager positions: 0 timeline, 1 nearby, 2 chat, 3 profile. checkButtons and the
     * click listener use the same indexes.
     */
    public List<Fragment> fragmentList = new ArrayList<Fragment>();
    MyPagerAdapter pagerAdapter;
    private Context mContext;
    /**
     * Time of the last ring. MyBroadcastReceiver stays silent until 3000 ms have passed since this
     * value.
     */
    private long nLastSoundTimeMillis = 0;
    /**
     * Written by onScreenOff and onUserPresent. isScreenLocked queries the system instead of
     * reading this field.
     */
    protected boolean bScreenLocked = false;
    private ScreenObserver mScreenObserver = null;
    private LinearLayout main_bottom_layout;
    /**
     * Both stay at their defaults here; onCreate writes them to the pic_path_time preferences
     * through picSaveData.
     */
    private String picpath = "";
    private long pictime = 0;
    private String uid;
    String muid;
    SharedPreferences mPreferences;
    TitleRightMorePop morePop;
    public int nearCount;
    public int loopCount;

    /**
     * Captured from the latest intent by handleImage. The send helpers pass mimetype on to
     * ChooseSessionActivity.
     */
    private String action = "";
    private String mimetype = "";
    /**
     * MIME strings for shared content; TYPE_TEXT_PLAIN and TYPE_TXT hold the same value.
     */
    public final String TYPE_TEXT_PLAIN = "text/plain";
    public final String TYPE_IMAGE_GIF = "image/gif";
    public final String TYPE_IMAGE_STAR = "image/*";
    public final String TYPE_IMAGE_STAR_PNG = "image/png";
    public final String TYPE_IMAGE_STAR_JPG = "image/jpg";
    public final String TYPE_TXT = "text/plain";
    public final String TYPE_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public final String TYPE_ZIP = "application/zip";
    public final String TYPE_MP4 = "video/mp4";
    public final String TYPE_MP3 = "audio/mpeg";
    public final String TYPE_APK = "application/vnd.android.package-archive";
    public final String TYPE_PPT = "application/vnd.ms-powerpoint";
    public final String TYPE_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public final String TYPE_PDF = "application/pdf";
    public final String TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public final String TYPE_ELSE = "*/*";

    /**
     * Shared share-flow state. handleImage and sendWebview fill strUrl and strTitle, and the file,
     * video, gif and image helpers read strPath as the local file path.
     */
    private String strUrl = "";
    private String strTitle = "";
    private String strPath = "";
    /**
     * Forced-logout dialog, built once. The permission and install dialogs check whether it is
     * showing so they do not stack on top of it.
     */
    private OnlyOk_Dia mDialog = null;
    /**
     * Set when the session was kicked. onRestart re-runs onLoginOut(true) when it is set, then
     * clears it.
     */
    private Boolean pickOut = false;
    /**
     * Refreshed from the ACache isLogin_state entry in handleImage and from RxBus code 1578787 in
     * getLoginBoolen; volatile because the RxBus path may write it from another thread.
     */
    private volatile Boolean loginState = true;

    /**
     * Receives results posted by MessageTransmission.sendForwardMessage (see sendChatMessage). It
     * is created during construction on the main thread, so every branch runs there and may touch
     * views and show toasts. Each what code selects one branch; unknown codes are ignored.
     */
    Handler chatMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Success branch. It marks the message as sent and read, persists it in the
            // background, shows it in any open chat over RxBus, and asks session lists to refresh.
            if (msg.what == 200) {
                Log.e("消息发送", "MainActivity:handleMessage: 200");
                MessageInfo messageInfo = (MessageInfo) msg.obj;
                messageInfo.sendState = 1;
                updateNewMessage(messageInfo);
                // Types 1, 5 and 16 are the ones buildMsg encrypts. The content is decrypted with
                // the sender's password for display and the ciphertext is kept in strEncrypttData.
                // If decryption yields null or empty text, the content stays as it was.
                if (messageInfo.typefile == 1 || messageInfo.typefile == 5 || messageInfo.typefile == 16) {
                    messageInfo.bEncrypted = true;
                    String pswd = ChatSecure.getDecryptPassword(messageInfo.fromid);
                    String oldStr = messageInfo.content;
                    String newStr = ChatSecure.decrypt(oldStr, pswd);
                    messageInfo.strEncrypttData = oldStr;
                    if (!(newStr == null || newStr.equals(""))) {
                        messageInfo.content = newStr;
                    }
                }
                messageInfo.readState = 1;
                RxBus.getDefault().send(Config.RxCode.CHAT_MSG_RECV, messageInfo);
                Log.e("广播发送", "[图片]");
                updateSessionState(1, messageInfo);
            } else if (msg.what == 505) {
                // Relays the tip string unchanged on RxBus under code 80013.
                String tip = (String) msg.obj;
                RxBus.getDefault().send(80013, tip);
            } else if (msg.what == 500) {
                // Failure-style branch: the message gets a local id and sendState 0 so it appears
                // as unsent.
                MessageInfo message = (MessageInfo) msg.obj;
                MessageTable messageTable = new MessageTable(AbsTable.DBType.Readable);
                // The id is string concatenation, not arithmetic; a maximum id of 42 gives the
                // text 42-1.
                message.id = messageTable.queryMaxMessageId() + "-1";
                updateNewMessage(message);
                message.sendState = 0;
                RxBus.getDefault().send(Config.RxCode.CHAT_MSG_RECV, message);
                Log.e("广播发送", "[图片]");
                updateSessionState(1, message);

            } else if (msg.what == 300) {
                Log.e("消息发送", "MainActivity:handleMessage: 300");
                String forwardMsg = (String) msg.obj;
                // Empty text gives the generic forwarding-failure string. One specific server text
                // is swapped for the localized send_failure_you_are string. Any other text is
                // shown as-is.
                if (forwardMsg == null || forwardMsg.equals("")) {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.forwarding_failure));
                } else if (forwardMsg.equals("发送失败，你已不是该组成员！")) {
                    ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.send_failure_you_are));
                } else {
                    ToastUtils.showShort(mContext, forwardMsg);
                }
            } else if (msg.what == 400) {
                Log.e("消息发送", "MainActivity:handleMessage: 400");
                // Same local-id scheme as the 500 branch, followed by a toast naming the recipient
                // and the content type.
                MessageInfo message = (MessageInfo) msg.obj;
                MessageTable messageTable = new MessageTable(AbsTable.DBType.Readable);
                message.id = messageTable.queryMaxMessageId() + "-1";
                updateNewMessage(message);
                message.sendState = 0;
                String type = "";
                // Only contact cards (5) and pictures (2) get a type label; every other type
                // leaves it empty in the toast.
                if (message.typefile == 5) {
                    type = mContext.getResources().getString(R.string.contact_card);       //联系人卡片
                } else if (message.typefile == 2) {
                    type = mContext.getResources().getString(R.string.picture);            //图片
                }

                String status = "";
                // Chinese puts the recipient name before the type. Other languages build
                // forwarded, type, message_forward, to, name, separated by spaces.
                if (ResearchCommon.isZh(mContext)) {
                    status = mContext.getResources().getString(R.string.forwarded) + message.toname + mContext.getResources().getString(R.string.to) + type +
                            mContext.getResources().getString(R.string.message_forward);     //等信息已转发给xxx
                } else {
                    status = mContext.getResources().getString(R.string.forwarded) + " " + type + " " + mContext.getResources().getString(R.string.message_forward) + " " + mContext.getResources().getString(R.string.to) + " " + message.toname;     //等信息已转发给xxx
                }
                ToastUtils.showShort(mContext, status);
                RxBus.getDefault().send(Config.RxCode.CHAT_MSG_RECV, message);
                updateSessionState(0, message);
            } else if (msg.what == 700) {
                Log.e("消息发送", "MainActivity:handleMessage: 700");
                ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.not_friend_string_forword));      //不能给非好友转发，可添加好友后再转发
            }
        }

    };

    /**
     * Sends a global (not local) broadcast with the message so session lists can refresh their
     * row.
     */
    void updateSessionState(int readState, MessageInfo message) {
        Intent intent = new Intent("raldelin_research_action_refresh_session");
        intent.putExtra("message", message);
        mContext.sendBroadcast(intent);
    }

    /**
     * Delivers only to receivers registered in this process through LocalBroadcastManager.
     */
    private void sendLocalBroad(final Intent intent) {
        LocalBroadcastManager.getInstance(MainActivity.this)
                .sendBroadcast(intent);
    }

    /**
     * Makes initFragments build the list only once, even though both onCreate and onResume may
     * call it.
     */
    private boolean initFragEd = false;

    /**
     * Writes to pic_path_time preferences with commit, which blocks until the write is done.
     */
    public void picSaveData(String picPath, long picTime) {
        SharedPreferences share = mContext.getSharedPreferences("pic_path_time",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString("picpath", picPath);
        edit.putLong("pictime", picTime);
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because setTheme only affects views
        // inflated afterwards.
        loadingCurrentTheme();
        super.onCreate(savedInstanceState);
        Log.d("cbdusybcwheygbedcrf", "onCreate mainAcctivity");
        Log.e("ContactsNewFragment", "onCreate:Mainactivity" + (savedInstanceState == null));
        // Enables every @Subscribe method in this class; onDestroy unregisters it.
        RxBus.getDefault().register(this);
        BMapApiApp.getInstance().registerObserver(this);
        AppManager.getAppManager().addActivity(this);
        mMainActivity = this;
        boolean isZh = ResearchCommon.isZh(this);
        boolean isTraditional = ResearchCommon.isTraditional(this);
        Log.e("语言环境", "isZh: " + isZh);
        Log.e("语言环境", "isTraditional: " + isTraditional);
        // The translucent status bar flag exists from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Starts the storage permission request asynchronously; the folder creation below runs
        // without waiting for the answer.
        getFileReadWrite();
        String rootPath = Environment.getExternalStorageDirectory() + "/Raldelin/";
        FeatureFunction.newFolder(rootPath);
        // mContext must be set before picSaveData, checkButtons and the pager adapter, which all
        // read it.
        mContext = this;
        mActivity = this;
        picSaveData(picpath, pictime);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(R.layout.activity_main);

        StatusBarUtil.setStatusBarLightMode(this);


        // Receivers are registered before loginXMPP so that the logout and message broadcasts
        // triggered by the login flow are already caught.
        registerNetWorkMonitor();
        // Seeds the ring throttle, so message broadcasts in the first 3 seconds after launch play
        // no sound.
        nLastSoundTimeMillis = System.currentTimeMillis();
        BMapApiApp.nLasttime = nLastSoundTimeMillis;
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(this);

        dm = getResources().getDisplayMetrics();

        mPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 keeps the current page plus three others alive, so all four fragments stay
        // created while switching tabs.
        mPager.setOffscreenPageLimit(3);

        mPager.setOnPageChangeListener(this);

        main_bottom_layout = findViewById(R.id.main_bottom_layout);
        // Must precede checkButtons, which reads the views this assigns; tab 0 is highlighted
        // first.
        initBottomButtons();
        Log.e("setNewMsgTip", "=====oncreate 0");
        checkButtons(0, true);

        ResearchInfo.APPKEY = ResearchCommon.getLoginAppkey(mContext);

        initFragments();
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);

        mPager.setAdapter(pagerAdapter);

        // true makes it count unread sessions from the database on a background thread and then
        // update the chat badge.
        sessionPromptUpdate(true, 0);

        Intent intent = new Intent("raldelin_show_found_new_tip");
        intent.putExtra("found_type", 1);
        mContext.sendBroadcast(intent);

        // Applies the font-size-dependent tab text sizes and re-highlights nButtonIndex.
        notifyUiChange();
        // Starts the socket service and the upgrade check.
        loginXMPP();
        Intent sharedIntent = getIntent();
        // The launch intent may itself be a share intent from another app.
        handleImage(sharedIntent);
    }

    /**
     * Runs once per user id, tracked by the key uid_check_frist in mySharedPreferences. When the
     * login has no phone bound, it opens BindingActivity with skipping allowed and clears the
     * flag. mySharedPreferences is only set in initBottomButtons, and any exception is swallowed.
     */
    private void checkIsFrist() {
        Login login = ResearchCommon.getLoginResult(this);
        try {
            boolean openTipHelp = mySharedPreferences.getBoolean(login.getUid() + "_check_frist", true);
            if (TextUtils.isEmpty(login.phone) && openTipHelp) {
                Intent bindIntent = new Intent(MainActivity.this, BindingActivity.class);
                bindIntent.putExtra("isSkip", true);
                startActivity(bindIntent);
                mySharedPreferences.edit().putBoolean(login.getUid() + "_check_frist", false).commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates fresh fragments in pager order; the adapter holds this same list object.
     */
    private void initFragments() {
        if (initFragEd) {
            return;
        }
        initFragEd = true;
        fragmentList.clear();
        fragmentList.add(new TimeLineFrag());
        fragmentList.add(new NearPepoleFrg());
        fragmentList.add(new ChatFragment());
        fragmentList.add(new NewMineFragment());
    }

    /**
     * Logs every extra, then acts only on ACTION_SEND. If the user is logged in, the whole intent
     * is passed to ShareOutActivity under intent_msg; otherwise LoginActivity is opened. Other
     * actions only update action and mimetype.
     */
    private void handleImage(Intent intent) {
        Bundle extras = intent.getExtras();
        String type = intent.getType();
        Log.d("MainActivityExtra: ", "type: " + type);
        if (extras != null && extras.keySet() != null) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Log.d("MainActivityExtra: ", "title: " + key);
                Log.d("MainActivityExtra: ", "msg: " + extras.get(key));
            }
        }
        action = intent.getAction();
        mimetype = intent.getType();
        MessageInfo msg = new MessageInfo();
        Log.e("handleImage", "mimetype===" + mimetype);
        Log.d("MainActivityIntent: ", "mimetype: " + mimetype);
        Log.d("MainActivityIntent: ", "action: " + action);
        Log.d("MainActivityIntent: ", "data: " + intent.getDataString());
        Log.d("MainActivityIntent: ", "data: " + intent.getDataString());
        // Boolean.valueOf gives true only for the text true in any case; a missing entry gives
        // null and therefore false.
        loginState = Boolean.valueOf(ACache.get(MainActivity.this).getAsString("isLogin_state"));
        if (action != null && !action.equals("")) {
            if (action.equals(Intent.ACTION_SEND)) {
                if (loginState) {
                    strUrl = extras.getString(Intent.EXTRA_TEXT);
                    strTitle = extras.getString(Intent.EXTRA_SUBJECT);
                    Log.d("cgyudgewgcewc", "content: " + strUrl);
                    Log.d("cgyudgewgcewc", "strTitle: " + strTitle);
                    Intent shareIntent = new Intent(MainActivity.this, ShareOutActivity.class);
                    shareIntent.putExtra("intent_msg", intent);
                    startActivity(shareIntent);
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        }
    }

    /**
     * Type 1 text goes to the session picker with jumpfrom 1; unlike the other helpers, it adds no
     * mimetype extra.
     */
    private void sendText(MessageInfo msg) {
        Log.d("vhbuyvfgrfvgtvt", "content: " + msg.content);
        msg.typefile = 1;
        msg.sendState = 0;
        Intent chooseIntent = new Intent();
        chooseIntent.setClass(mContext, ChooseSessionActivity.class);
        chooseIntent.putExtra("jumpfrom", 1);
        chooseIntent.putExtra("forward_msg", msg);
        this.startActivity(chooseIntent);
    }

    /**
     * Type 13 file message. The size check only runs when the file exists: anything over 31457280
     * bytes (30 × 1024 × 1024) stops with a toast.
     */
    private void sendFile(MessageInfo msg) {
        msg.content = "[文件]";
        msg.typefile = 13;
        msg.fileUrl = strPath;

        File f = new File(msg.fileUrl);
        if (f.exists()) {
            if (f.length() > 1024 * 1024 * 30) {
                Toast.makeText(MainActivity.this, getString(R.string.max_length_6m), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        msg.fileName = f.getName();
        // The extension is taken from the last dot, so report.final.pdf gives .pdf. A name with no
        // dot leaves fileType unchanged.
        int type = msg.fileName.lastIndexOf(".");
        if (type != -1) {
            String typeName = msg.fileName.substring(type);
            msg.fileType = typeName;
        }
        msg.fileSize = ResearchCommon.convertFileSize(f.length());
        Intent chooseIntent = new Intent();
        chooseIntent.setClass(mContext, ChooseSessionActivity.class);
        chooseIntent.putExtra("forward_msg", msg);
        chooseIntent.putExtra("mimetype", mimetype);
        this.startActivity(chooseIntent);
    }

    /**
     * Type 9 video. An existing file larger than 6291456 bytes (6 × 1024 × 1024) is rejected, and
     * a JPEG thumbnail is written beside the video before the session picker opens.
     */
    private void sendVideo(MessageInfo msg) {
        File f = new File(strPath);
        if (f.exists()) {
            if (f.length() > 1024 * 1024 * 6) {
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.video_cannot_big));
                return;
            }
        }
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(strPath);
        int videoLength = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        int voiceTime = 0;
        // Rounds the millisecond duration up to whole seconds: 4000 gives 4 and 4001 gives 5.
        if (videoLength % 1000 == 0) {
            voiceTime = videoLength / 1000;
        } else {
            voiceTime = videoLength / 1000 + 1;
        }
        String urlforwardvideo = strPath;
        // Every .mp4 occurrence in the path is replaced, so a thumbnail for /a/b.mp4 lands at
        // /a/b.jpg.
        String imageUrlVideo = urlforwardvideo.replace(".mp4", ".jpg");
        Bitmap bimmap = getVideoThumbnail(strPath, 480, 960, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
        saveMyBitmap(imageUrlVideo, bimmap);
        msg.content = "[视频]";
        msg.typefile = 9;
        msg.videoUrl = strPath;
        msg.imgUrlS = imageUrlVideo;
        msg.videoThumbUrl = imageUrlVideo;
        msg.videoThumbUrls = imageUrlVideo;
        msg.imgUrlL = imageUrlVideo;
        msg.voiceUrl = strPath;
        msg.fileUrl = strPath;
        msg.voicetime = voiceTime;
        msg.videoTime = voiceTime;
        msg.sendState = 0;
        Intent chooseIntent = new Intent();
        chooseIntent.setClass(mContext, ChooseSessionActivity.class);
        chooseIntent.putExtra("forward_msg", msg);
        chooseIntent.putExtra("mimetype", mimetype);
        this.startActivity(chooseIntent);
    }

    /**
     * Type 8 animated sticker; only imgUrlS carries the path.
     */
    private void sendGif(MessageInfo msg) {
        Log.d("cgyudgewgcewc", "gif: " + strPath);
        msg.content = "[动态表情]";
        msg.typefile = 8;
        msg.imgUrlS = strPath;
        msg.sendState = 0;
        Intent chooseIntent = new Intent();
        chooseIntent.setClass(mContext, ChooseSessionActivity.class);
        chooseIntent.putExtra("forward_msg", msg);
        chooseIntent.putExtra("mimetype", mimetype);
        this.startActivity(chooseIntent);
    }

    /**
     * Type 2 image; fileUrl and imgUrlS get the same path through chained assignment.
     */
    private void sendImage(MessageInfo msg) {
        Log.d("cgyudgewgcewc", "image: " + strPath);
        msg.content = "[图片]";
        msg.typefile = 2;
        msg.fileUrl = msg.imgUrlS = strPath;
        msg.sendState = 0;
        Intent chooseIntent = new Intent();
        chooseIntent.setClass(mContext, ChooseSessionActivity.class);
        chooseIntent.putExtra("forward_msg", msg);
        chooseIntent.putExtra("mimetype", mimetype);
        this.startActivity(chooseIntent);
    }

    /**
     * Writes the bitmap as JPEG at quality 100, overwriting any file at that path. Each step's
     * IOException is printed and the next step still runs.
     */
    public void saveMyBitmap(String bitName, Bitmap mbitmap) {
        File f = new File(bitName);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grabs a frame of the given kind, then scales and center-crops it to width by height.
     * OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        System.out.println("w" + bitmap.getWidth());
        System.out.println("h" + bitmap.getHeight());
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    private void sendWebview(Intent intent, MessageInfo msg) {
        Bundle extras = intent.getExtras();
        strUrl = extras.getString(Intent.EXTRA_TEXT);
        strTitle = extras.getString(Intent.EXTRA_SUBJECT);
        Log.e("handleImage", "EXTRA_TEXT===" + strUrl);
        Log.e("handleImage", "EXTRA_SUBJECT===" + strTitle);
        Log.e("handleImage", "getDataString===" + intent.getDataString());
        Log.e("handleImage", "getScheme===" + intent.getScheme());
        Log.e("handleImage", "getComponent===" + intent.getComponent().getPackageName());
        Log.d("cgyudgewgcewc", "content: " + strUrl);
        Log.d("cgyudgewgcewc", "strTitle: " + strTitle);
        Map<String, String> urlMap = new HashMap<String, String>();

        if (strUrl != null && (strUrl.contains("https://") || strUrl.contains("http://"))) {
            String urlA = "";
            String httpA = strUrl.contains("https://") ? "https://" : "http://";
            int posA = strUrl.indexOf(httpA);
            if (posA != -1) {
                // A link at position 0 keeps the entire text, including any lines after it, as the
                // url.
                if (posA == 0) {
                    urlA =  strUrl;
                } else {
                    // Text before the link becomes the title only when no subject was shared. For
                    // example, text Read this followed by an https address, a newline and more
                    // words gives the title Read this and a url running only up to the newline.
                    if (strTitle == null || strTitle.equalsIgnoreCase("")) {
                        strTitle = strUrl.substring(0, posA);
                    }
                    int length = strUrl.length();
                    int lineEnd = strUrl.indexOf('\n', posA + 1);
                    if (lineEnd == -1) {
                        lineEnd = length;
                    }
                    urlA =  strUrl.substring(posA, lineEnd);
                }
            }

            // JSONObject would omit a null title, so it is replaced by an empty one.
            if (strTitle == null) {
                strTitle = "";
            }
            urlMap.put("url", urlA);
            urlMap.put("title", strTitle);
            JSONObject jsonObject = new JSONObject(urlMap);
            msg.content = jsonObject.toString();
            msg.typefile = 16;
            Intent chooseIntent = new Intent();
            chooseIntent.setClass(mContext, ChooseSessionActivity.class);
            chooseIntent.putExtra("forward_msg", msg);
            chooseIntent.putExtra("mimetype", mimetype);
            this.startActivity(chooseIntent);
        } else {
            msg.content = strUrl;
            sendText(msg);
        }
    }

    /**
     * Resolves a Uri to a filesystem path. No scheme or a file scheme gives the Uri path. A
     * content scheme reads the MediaStore DATA column from the first row. Any other scheme, or a
     * missing column, gives null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private int getUnreadMsgCount() {
        return nUnreadMsgCount;
    }

    /**
     * Applies a delta: a current count of 3 and a delta of -1 give 2. The sum is stored even when
     * negative, but the badge is only refreshed when it is 0 or more.
     */
    @Subscribe(code = Config.Rx_NOTIFY_UNREADMSG_CHANGE, threadMode = ThreadMode.MAIN)
    public void rxBusChangeSeesionUnreadCount(Integer count) {
        Log.e("tip", nUnreadMsgCount + "=======:" + count);
        nUnreadMsgCount = getUnreadMsgCount() + count;
        Log.e("更新1", "rxBusChangeSeesionUnreadCount: ");
        if (nUnreadMsgCount >= 0) {
            setNewMsgTip(FragType.Chat, nUnreadMsgCount);
        }
    }

    /**
     * Chat: 0 hides the badge, 1 to 99 shows +n, and any value outside 0 to 99 takes the capped
     * branch, so 150 shows +99. Nearby shows +n while the count is nonzero. Timeline shows only a
     * dot.
     */
    public void setNewMsgTip(FragType fragType, int number) {
        if (fragType == FragType.Chat) {
            // Pushes the same number to NotifyMannager as the app icon badge before the on-screen
            // badge changes.
            changeUnReadMsg(number);
            if (number == 0) {
                mBageViewMsgUnreadCount.setText("0");
                mBageViewMsgCarry.setVisibility(View.GONE);
                mBageViewMsgUnreadCount.setVisibility(View.GONE);
            } else if (number > 0 && number <= 99) {
                mBageViewMsgUnreadCount.setText("+" + number);
                mBageViewMsgCarry.setVisibility(View.VISIBLE);
                mBageViewMsgUnreadCount.setVisibility(View.VISIBLE);
            } else {
                mBageViewMsgUnreadCount.setText("+" + 99);
                mBageViewMsgCarry.setVisibility(View.VISIBLE);
                mBageViewMsgUnreadCount.setVisibility(View.VISIBLE);
            }
            nUnreadMsgCount = number;
        } else if (fragType == FragType.Near) {
            mBageViewContact.setVisibility(number == 0 ? View.GONE : View.VISIBLE);
            mBageViewContactText.setVisibility(number == 0 ? View.GONE : View.VISIBLE);
            Log.d("bduvybfduvfdvdfv", "getuid: " + uid + ",  getcount: " + UserCountMsg.getIns().getNewFriendCount(uid));
            mBageViewContactText.setText("+" + String.valueOf(number));
        } else if (fragType == FragType.TimeLine) {
            if (number > 0) {
                mBageViewDiscover.setVisibility(View.VISIBLE);
            } else {
                mBageViewDiscover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Routes every part of each tab (container, icon, label, badge) to one listener. It also opens
     * the test preferences, whose mySharedPreferences field checkIsFrist later reads.
     */
    private void initBottomButtons() {
        mRlFirstPage = (RelativeLayout) findViewById(R.id.rl_layout_firstpage);
        mRlContact = (RelativeLayout) findViewById(R.id.rl_layout_contact);
        mRlDiscover = (RelativeLayout) findViewById(R.id.rl_layout_discover);
        mRlMine = (RelativeLayout) findViewById(R.id.rl_layout_mine);
        mImageViewFirstPage = (ImageView) findViewById(R.id.main_firstpage);
        mImageViewContact = (ImageView) findViewById(R.id.main_contact);
        mImageViewDiscover = (ImageView) findViewById(R.id.main_discover);
        mImageViewMine = (ImageView) findViewById(R.id.main_mine);
        mTextViewFirstPage = (TextView) findViewById(R.id.textview_main_firstpage);
        mTextViewContact = (TextView) findViewById(R.id.textview_main_contact);
        mTextViewDiscover = (TextView) findViewById(R.id.textview_main_discover);
        mTextViewMine = (TextView) findViewById(R.id.textview_main_mine);
        mBageViewMsgUnreadCount = (TextView) findViewById(R.id.main_unread_count_bageview);
        mBageViewMsgCarry = findViewById(R.id.main_session_unread_count);
        mBageViewContact = findViewById(R.id.main_contact_unread_count);
        mBageViewContactText = (TextView) findViewById(R.id.main_contact_unread_count_bageview);
        mBageViewDiscover = findViewById(R.id.main_discover_unread_count);
        mRlFirstPage.setOnClickListener(bottomButtonsLisener);
        mRlContact.setOnClickListener(bottomButtonsLisener);
        mRlDiscover.setOnClickListener(bottomButtonsLisener);
        mRlMine.setOnClickListener(bottomButtonsLisener);
        mImageViewFirstPage.setOnClickListener(bottomButtonsLisener);
        mImageViewContact.setOnClickListener(bottomButtonsLisener);
        mImageViewDiscover.setOnClickListener(bottomButtonsLisener);
        mImageViewMine.setOnClickListener(bottomButtonsLisener);
        mTextViewFirstPage.setOnClickListener(bottomButtonsLisener);
        mTextViewContact.setOnClickListener(bottomButtonsLisener);
        mTextViewDiscover.setOnClickListener(bottomButtonsLisener);
        mTextViewMine.setOnClickListener(bottomButtonsLisener);
        mBageViewContact.setOnClickListener(bottomButtonsLisener);
        mBageViewDiscover.setOnClickListener(bottomButtonsLisener);

        mySharedPreferences = getSharedPreferences("test", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong("test", System.currentTimeMillis());
        editor.commit();
    }
    SharedPreferences mySharedPreferences;

    /**
     * index selects the tab (0 timeline, 1 nearby, 2 chat, 3 profile); isChecked switches between
     * the focused and plain icon and the highlight and black text colour. Indexes outside 0 to 3
     * change nothing.
     */
    private void checkButtons(int index, boolean isChecked) {
        ThemeResourceHelper themeResourceHelper = ThemeResourceHelper.getInstance(mContext);
        if (index == 0) {
            mImageViewFirstPage.setImageResource(isChecked ? R.drawable.new_timeline_fou : R.drawable.new_timeline);
            mTextViewFirstPage.setTextColor(isChecked ? getResources().getColor(R.color.new_text_color) : getResources().getColor(R.color.black));
        } else if (index == 1) {
            mImageViewContact.setImageResource(isChecked ? R.drawable.new_near_fou : R.drawable.new_near);
            mTextViewContact.setTextColor(isChecked ? getResources().getColor(R.color.new_text_color) : getResources().getColor(R.color.black));
        } else if (index == 2) {
            mImageViewDiscover.setImageResource(isChecked ? R.drawable.new_chat_fou : R.drawable.new_chat);
            mTextViewDiscover.setTextColor(isChecked ? getResources().getColor(R.color.new_text_color) : getResources().getColor(R.color.black));
        } else if (index == 3) {
            mImageViewMine.setImageResource(isChecked ? R.drawable.new_mine_fou : R.drawable.new_mine);
            mTextViewMine.setTextColor(isChecked ? getResources().getColor(R.color.new_text_color) : getResources().getColor(R.color.black));
        }
    }

    /**
     * Maps the clicked view to a tab index. The mBageViewDiscover dot is the one setNewMsgTip
     * shows for the timeline, so it opens tab 0. The chat badge views open tab 2. Tapping the
     * current tab does nothing; otherwise the old tab is un-highlighted, the new one highlighted,
     * and the pager jumps without animation.
     */
    View.OnClickListener bottomButtonsLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRlFirstPage.getId() == v.getId() || mImageViewFirstPage.getId() == v.getId() || mTextViewFirstPage.getId() == v.getId() || mBageViewDiscover.getId() == v.getId()) {
                if (nButtonIndex != 0) {
                    checkButtons(nButtonIndex, false);
                    nButtonIndex = 0;
                    checkButtons(nButtonIndex, true);
                    mPager.setCurrentItem(0, false);
                }
            } else if (mRlContact.getId() == v.getId() || mImageViewContact.getId() == v.getId() || mTextViewContact.getId() == v.getId() || mBageViewContact.getId() == v.getId()) {
                if (nButtonIndex != 1) {
                    checkButtons(nButtonIndex, false);
                    nButtonIndex = 1;
                    checkButtons(nButtonIndex, true);
                    mPager.setCurrentItem(1, false);
                }
            } else if (mRlDiscover.getId() == v.getId() || mImageViewDiscover.getId() == v.getId() || mTextViewDiscover.getId() == v.getId() || mBageViewMsgCarry.getId() == v.getId() || mBageViewMsgUnreadCount.getId() == v.getId()) {
                if (nButtonIndex != 2) {
                    checkButtons(nButtonIndex, false);
                    nButtonIndex = 2;
                    checkButtons(nButtonIndex, true);
                    mPager.setCurrentItem(2, false);
                }
            } else if (mRlMine.getId() == v.getId() || mImageViewMine.getId() == v.getId() || mTextViewMine.getId() == v.getId()) {
                if (nButtonIndex != 3) {
                    checkButtons(nButtonIndex, false);
                    nButtonIndex = 3;
                    checkButtons(nButtonIndex, true);
                    mPager.setCurrentItem(3, false);
                }
            }
        }
    };

    /**
     * Starts SocketService. If the service instance already exists it receives this activity as
     * its callback; otherwise SocketManager is wired to this listener and connected directly. It
     * then runs the upgrade check, which shows its dialog at most once per activity.
     */
    private void loginXMPP() {
        Intent intent = new Intent(this, SocketService.class);
        startService(intent);
        if (SocketService.getIns() != null) {
            SocketService.getIns().setCallback(this);
        } else {
            SocketManager.getIns().setLoginStateListener(this);
            SocketManager.getIns().startConnect();
        }
        checkUpgrade();
    }

    MyBroadcastReceiver mReceiver = null;

    /**
     * Handles the four local actions added in registerNetWorkMonitor.
     */
    BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "raldelin.recv.torefresh":
                    setNewMsgTip(FragType.TimeLine, 1);
                    break;
                // If the screen is off or locked, the activity is brought forward and the screen
                // woken at once through MSG_OPEN_SCREEN, so the logout dialog is visible.
                case "raldelin.chat.logout":
                    if (isScreenLocked()) {
                        Intent mainIntent = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                        mHandler.sendEmptyMessageDelayed(MSG_OPEN_SCREEN, 0);
                    }
                    showOtherDeviceLoginDialog();
                    break;
                case "raldelin.call.permission":
                    // Not shown while the forced-logout dialog is up, so it cannot cover that
                    // dialog.
                    if (mDialog != null && mDialog.isShowing()) {
                        return;
                    }
                    canShowCallPermissionTip(intent.getStringExtra("tipStr"));
                    break;
                case "edgelsschat.sendmsg.background": {
                    // The four lists are parallel: index i of each describes the same recipient.
                    ArrayList<String> chatTypes = intent.getStringArrayListExtra("chattypes");
                    ArrayList<String> uids = intent.getStringArrayListExtra("uids");
                    ArrayList<String> names = intent.getStringArrayListExtra("names");
                    ArrayList<String> headUrls = intent.getStringArrayListExtra("headurls");
                    MessageInfo message = (MessageInfo) intent.getSerializableExtra("message");
                    sendChatMessage(chatTypes, uids, names, headUrls, message, chatMessageHandler);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The global receiver gets message arrivals, the hide-tip action and download completion. The
     * local receiver gets the in-app actions. onDestroy unregisters both.
     */
    private void registerNetWorkMonitor() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("raldelin.com.research.intent.action.ACTION_MESSAGE_COMMING");
        intentFilter.addAction("raldelin_hide_found_new_tip");
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (mReceiver == null) {
            mReceiver = new MyBroadcastReceiver();
        }
        registerReceiver(mReceiver, intentFilter);

        IntentFilter localFilter = new IntentFilter("raldelin.recv.torefresh");
        localFilter.addAction("raldelin.call.permission");
        localFilter.addAction("raldelin.chat.logout");
        localFilter.addAction("edgelsschat.sendmsg.background");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(localReceiver, localFilter);
    }

    /**
     * Plays the message ring and handles completion of the upgrade APK download.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("MainActivity", "onReceive: " + action);
            // The whole condition is true exactly when the action is the message-arrival action.
            if (!action.equals("raldelin_hide_found_new_tip") && action.equals("raldelin.com.research.intent.action.ACTION_MESSAGE_COMMING")) {
                Log.d("cvuidfvuifdvh", "Systemtime: " + System.currentTimeMillis());
                Log.d("cvuidfvuifdvh", "nLastSoundTimeMillis: " + nLastSoundTimeMillis);
                Login login = ResearchCommon.getLoginResult(mContext);
                MessageInfo message = (MessageInfo) intent.getSerializableExtra("msg");
                String typeChat = intent.getStringExtra("type");
                if (!TextUtils.isEmpty(typeChat)) {
                    // Sound and a 100 ms vibration happen only when a type extra is present, no
                    // msg extra is attached, and 3000 ms have passed since the last ring. For
                    // example, with a ring at time t, a broadcast at t+2500 is silent and one at
                    // t+3000 rings.
                    if (System.currentTimeMillis() - nLastSoundTimeMillis >= 3000) {
                        if (message == null) {
                            playRings();
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(100);
                        }
                    }
                }
            }
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                Cursor c = null;
                try {
                    // A negative id means no upgrade download is tracked, so completion broadcasts
                    // for other downloads are ignored.
                    if (DownloadAppUtils.downloadUpdateApkId >= 0) {
                        long downloadApkId = DownloadAppUtils.downloadUpdateApkId;
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadApkId);
                        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        c = dm.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = c.getInt(columnIndex);
                            switch (status) {
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    if (DownloadAppUtils.downloadUpdateApkFilePath != null) {
                                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                        // From API 24, file URIs handed to another app are
                                        // rejected, so the installer receives a FileProvider
                                        // content URI with read permission granted.
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent1.setDataAndType(MyFileProvider.getUriForFile(context, "com.edgelesschat.mm.provider", new File(DownloadAppUtils.downloadUpdateApkFilePath)), "application/vnd.android.package-archive");
                                        } else {
                                            intent1.setDataAndType(Uri.parse("file://" + DownloadAppUtils.downloadUpdateApkFilePath), "application/vnd.android.package-archive");
                                        }
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        context.startActivity(intent1);
                                    }
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    // A failed download is removed from DownloadManager; the
                                    // cursor is closed in finally on every path.
                                    dm.remove(downloadApkId);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("vfdvuidfbgfew", "focusChange: " + focusChange);
    }

    /**
     * Records the ring time before playing, so the 3-second throttle counts from the attempt even
     * if playback fails. The default setting plays the bundled raw ring; anything else is treated
     * as a playable path. Focus is given up and the player released on completion, on error, or
     * when setup throws.
     */
    private void playRings() {
        Log.e("playRing", "plauuu");
        requestAudioFocus();
        nLastSoundTimeMillis = System.currentTimeMillis();
        try {
            MediaPlayer mediaPlayer;
            if ("default".equals(DataCacheManager.getInstance().getSettingRingsBean().getMsgRing())) {
                mediaPlayer = MediaPlayer.create(this, R.raw.ring);
            } else {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(DataCacheManager.getInstance().getSettingRingsBean().getMsgRing());
                mediaPlayer.prepare();
            }
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    abandonAudioFocus();
                    mediaPlayer.release();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    abandonAudioFocus();
                    Log.d("oioijoijoiqwq", "1");
                    mediaPlayer.release();
                    return false;
                }
            });
        } catch (Exception e) {
            Log.d("oioijoijoiqwq", "2");
            abandonAudioFocus();
        }

    }

    private AudioManager mAudioManager;
    private int ohterAppMusicVolume = 0;

    /**
     * Stores mAudioManager, which abandonAudioFocus depends on, so an abandon must always follow a
     * request. Transient may-duck focus lets other audio keep playing at lower volume during the
     * ring.
     */
    private boolean requestAudioFocus() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ohterAppMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also resets the audio mode to normal after the ring.
     */
    public void abandonAudioFocus() {
        int result = mAudioManager.abandonAudioFocus(this);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    OnlyOk_Dia permissionDia;
    /**
     * Handled in mHandler with a long toast.
     */
    public final static int FAILED_TO_REGISTER_VOIP_USER = 123456;

    /**
     * Shown only while this activity is on top. An empty tip falls back to the camera permission
     * text, and the single dialog is reused with its content replaced.
     */
    private void canShowCallPermissionTip(String content) {
        if (AppManager.getAppManager().isTopActivity(this)) {
            String tip = TextUtils.isEmpty(content) ? getString(R.string.camera_permissions) : content;
            if (permissionDia == null) {
                permissionDia = new OnlyOk_Dia(this, getString(R.string.reminder), tip, getString(R.string.ok));
            }
            permissionDia.setContent(tip);
            permissionDia.showNotCancle();
        }
    }

    /**
     * 单设备登录
     */
    private void showOtherDeviceLoginDialog() {
        // Clears the stored gesture and marks the session as kicked. It closes the tip, install
        // and permission dialogs and sets the remenber_shared isShowPassword flag to true. It then
        // shows a non-cancellable dialog.
        DeviceSpInfo.getInstance().clearGesture();
        pickOut = true;
        ReleaseUtil.releaseDialogs(tipDialog, installDia, permissionDia);
        if (mPreferences == null) {
            mPreferences = getSharedPreferences("remenber_shared", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("isShowPassword", true);
        editor.commit();
        if (mDialog == null) {
            // The kick time is formatted only when the dialog is first built; later shows reuse
            // that text.
            String kickTime = new SimpleDateFormat("HH:mm").format(new java.util.Date(System.currentTimeMillis()));
            mDialog = new OnlyOk_Dia(MainActivity.this, MainActivity.this.getString(R.string.login_out, kickTime));
            mDialog.setiDialogListener(new IDialogListener() {
                @Override
                public void onConfirm() {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // Writes the login flag that handleImage reads, so later share intents go to
                    // the login screen. Then it opens login and finishes this activity.
                    ACache.get(MainActivity.this.mContext).put("isLogin_state", false);
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    if (mPager != null) {
                        mPager.setCurrentItem(2);
                    }
                    finish();
                }

                @Override
                public void onCancle() {
                }
            });
        }
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        BMapApiApp.getInstance().exitLogin(false);
        Log.e("showLogoutDialog", "--------------");
        if (!isFinishing()) {
            if (!mDialog.isShowing()) {
                mDialog.show();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                Log.e("showLogoutDialog", "-------------show-");
            }
        }
    }

    /**
     * The received value is passed straight through as the new chat badge count.
     */
    @Subscribe(code = Config.RxCode.CHAT_MSG_UNREAD_COUNTS)
    public void rxReadCount(Integer sessionId) {
        sessionPromptUpdate(false, sessionId);
    }


    /**
     * With bUpdateDB true, the unread session count is queried on a background thread and applied
     * on the UI thread. With false, the second argument is used directly as the count.
     */
    public void sessionPromptUpdate(Boolean bUpdateDB, int sessionId) {
        if (bUpdateDB) {
            ThreadExecutor.doBackground(new Runnable() {
                @Override
                public void run() {
                    SessionTable sessionTable = new SessionTable(AbsTable.DBType.Readable);
                    final int count = sessionTable.querySessionCount(500);
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            Log.e("更新2", "rxBusChangeSeesionUnreadCount: " + count);
                            setNewMsgTip(FragType.Chat, count);
                        }
                    };
                    runOnUiThread(run);
                }
            });
        } else {
            setNewMsgTip(FragType.Chat, sessionId);
        }
    }

    /**
     * The back key moves the whole task to the background instead of finishing, so the activity
     * and its socket stay alive. Only the down event is consumed; the up event still goes to
     * super.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    CommomDialog tipDialog;

    /**
     * Order matters. Notification ids are saved and background work is stopped before the static
     * reference is cleared and RxBus is unregistered. The socket is stopped through
     * otherUiExitLogin. The receivers are unregistered inside try, because unregisterReceiver
     * throws when the receiver is not registered.
     */
    @Override
    protected void onDestroy() {

        NotifyChatMessage.getIns().saveIds();

        if (adkListThread != null && adkListThread.isAlive()) {
            adkListThread.interrupt();
        }

        if (resolver != null && contactReceiver != null) {
            resolver.unregisterContentObserver(contactReceiver);
        }
        ReleaseUtil.releaseHandlers(mHandler, chatMessageHandler);
        mMainActivity = null;
        RxBus.getDefault().unregister(this);
        otherUiExitLogin();
        BMapApiApp.getInstance().unregisterObserver(this);
        AppManager.getAppManager().removeActivity(this);
        Log.e("activity", "onDestroy:" + this.getClass().getSimpleName());

        try {

            if (mScreenObserver != null) {
                mScreenObserver.stopScreenStateUpdate();
            }
            unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(localReceiver);
            mReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ondestroy", "" + e.getMessage());
        }
        NotifyMannager.getNotifyManager()
                .cancelAll();
        ReleaseUtil.releaseDialogs(tipDialog, installDia, permissionDia);

        super.onDestroy();
        Log.e("activity", "onDestroy:end");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("MainActivity", "onActivityResult requestCode:" + requestCode + "," + "resultCode:" + resultCode);
        // Request code 100 comes from showInstallDia's settings screen; returning with OK
        // re-checks the install permission.
        if (requestCode == 100 && resultCode == RESULT_OK) {  //从安装权限设置页返回后再检查安装
            checkInstallApk();
        }
    }

    /**
     * chatnotify true skips navigation. Otherwise, notify without toNear opens NewFriendsActivity,
     * and no notify returns to the timeline tab. Every new intent then goes through handleImage
     * for share handling.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        boolean isscreenUndoNotify = intent.getBooleanExtra("chatnotify", false);
        boolean notify = intent.getBooleanExtra("notify", false);
        boolean isToNear = intent.getBooleanExtra("toNear", false);
        if (!isscreenUndoNotify) {
            if (notify) {
                if (!isToNear) {
                    startActivity(new Intent(mContext, NewFriendsActivity.class));
                }
            } else {
                if (mPager != null) {
                    mPager.setCurrentItem(0);
                }
            }
        }
        String type = intent.getType();
        Log.d("onNewInent: ", "type: " + type);
        handleImage(intent);
        super.onNewIntent(intent);
    }

    //***************检查app版本升级******************begin
    UpDataDia upDataDia;
    VersionInfo mVersion;
    /**
     * Makes the upgrade dialog appear at most once per activity instance.
     */
    boolean hasShowwedUpdate = false;

    /**
     * Uses version info that TaskManager has cached with code 0. Otherwise it starts a check with
     * the current version name; checkUpdateInfo subscribes to RX_CCHEK_UPDATE_INFO for results
     * posted later.
     */
    private void checkUpgrade() {
        if (hasShowwedUpdate) {
            return;
        }
        HttpResultBean<VersionInfo> bean = TaskManager.getIns().getVersionInfo();
        if (bean != null && bean.getState() != null && bean.getState().getCode() == 0) {
            checkUpdateInfo(TaskManager.getIns().getVersionInfo());
        } else {
            TaskManager.getIns().checkUpdate(FeatureFunction.getAppVersionName(this));
        }
    }

    @Subscribe(code = Config.RX_CCHEK_UPDATE_INFO)
    public void checkUpdateInfo(HttpResultBean<VersionInfo> bean) {
        if (hasShowwedUpdate) {
            return;
        }

        if (bean != null && bean.getState() != null && bean.getState().getCode() == 0) {
            mVersion = bean.getData();
            if (mVersion != null) {
                // Only hasNewVersion equal to 1 opens the dialog.
                if (mVersion.hasNewVersion == 1) {//有新版本
                    showUpgradeDialog();
                }
            }
        }
    }

    /**
     * The listener is replaced on every call. Cancel dismisses the dialog only for a non-forced
     * update. Confirm starts the auto-install download, whose completion MyBroadcastReceiver
     * handles.
     */
    private void showUpgradeDialog() {
        hasShowwedUpdate = true;
        if (upDataDia == null) {
            upDataDia = new UpDataDia(this, "Raldelin v" + mVersion.version + " " + mContext.getResources().getString(R.string.new_version), mVersion.discription, mContext.getResources().getString(R.string.check_new_version));
        }
        upDataDia.setiDialogListener(new IDialogListener() {
            @Override
            public void onCancle() {
                if (mVersion == null || !mVersion.isFouceUpdate()) {
                    upDataDia.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                upDataDia.dismiss();
                DownloadAppUtils.getIns().downloadForAutoInstall(mContext, mVersion.downloadUrl, mVersion.version, "Raldelin" + getString(R.string.upgrade));
            }
        });

        upDataDia.show();
        upDataDia.setCancelable(false);
        upDataDia.setCanceledOnTouchOutside(false);
    }
    //***************检查app版本升级******************end

    boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        onCheckGooglePlayServices();
        isResume = true;
        // Refreshes APPKEY while a login exists but the socket login has not succeeded.
        if (ResearchCommon.getLoginResult(mContext) != null && !isLoginsuccess) {
            ResearchInfo.APPKEY = ResearchCommon.getLoginAppkey(mContext);
        }
        isNetConnect = NetWorkUtil.isNetWorkConnected(this);
        // checkNet runs directly only when ResearchCommon reports no network. The
        // NETWORK_AVAILABLE post that follows also reaches checkNet through its subscription.
        if (!ResearchCommon.getNetWorkState()) {
            checkNet(isNetConnect);
        }
        RxBus.getDefault().send(Config.RxCode.NETWORK_AVAILABLE, isNetConnect);
        // Rebuilds the pager if the adapter is missing, then recounts unread sessions.
        if (pagerAdapter == null) {
            initFragments();
            pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
            mPager.setAdapter(pagerAdapter);
            sessionPromptUpdate(true, 0);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears all system notifications whenever the main screen is resumed.
        notificationManager.cancelAll();
    }

    /**
     * Only in the auto map setting, a reachability probe chooses the map provider. A successful
     * response sets BMapApiApp.mapType to one provider key and an error sets the other.
     */
    private void onCheckGooglePlayServices() {
        if (ResearchCommon.getTheCurrentMapType(this).equals("auto")) {
            OkhttpUtils.getInstance().get("https://www.google.com.hk/webhp?hl=zh-CN&sourceid=cnhp&gws_rd=ssl", null, new OkhttpInterface() {
                @Override
                public void onSuccess(String responseString) {
                    BMapApiApp.mapType = "google";
                }

                @Override
                public void onError(Exception e) {
                    BMapApiApp.mapType = "baidu";

                }
            });
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        isResume = false;
        // A notification sound is released only while it is still playing.
        if (NotifyMannager.player != null && NotifyMannager.player.isPlaying()) {
            NotifyMannager.player.release();
            NotifyMannager.player = null;
        }
    }

    /**
     * Screen off gives true. Screen on gives true when the keyguard restricts input or
     * FcmScreenMsgAct exists, and false otherwise.
     */
    public boolean isScreenLocked() {
        boolean result = true;
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mPowerManager.isScreenOn()) {
            if (km.inKeyguardRestrictedInputMode() || FcmScreenMsgAct.isExsit()) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        bScreenLocked = true;
        RxBus.getDefault().send(Config.RX_SCRREN_OFF, "off");
    }

    @Override
    public void onUserPresent() {
        bScreenLocked = false;
    }

    /**
     * Builds one outgoing copy per recipient, with a fresh UUID tag, sender fields from the
     * current login, the recipient details, and only the fields for the message's type. Text (1),
     * contact cards (5) and link cards (16) keep plain content and get the ciphertext, made with
     * the sender's password, in strEncrypttData. The time is set to now.
     */
    private MessageInfo buildMsg(int typeChat, String toId, String toName, String toHead, MessageInfo message) {
        Login login = ResearchCommon.getLoginResult(mContext);
        MessageInfo msg = new MessageInfo();
        msg.fromid = ResearchCommon.getUserId(mContext);
        msg.tag = UUID.randomUUID().toString();
        msg.fromname = login.nickname;
        msg.fromurl = login.headsmall;
        msg.toid = toId;
        msg.toname = toName;
        msg.tourl = toHead;
        msg.sendState = message.sendState;
        msg.sampleRate = message.sampleRate;
        msg.id = message.id;
        msg.auto_id = message.auto_id;
        msg.typefile = message.typefile;
        msg.bubble = message.bubble;
        if (message.typefile == 16) {
            msg.content = message.content;
            String pswd = ChatSecure.getDecryptPassword(msg.fromid);
            String newEntry = ChatSecure.encrypt(msg.content, pswd);
            msg.bEncrypted = true;
            msg.strEncrypttData = newEntry;
        }
        if (message.typefile == 1 || message.typefile == 5) {
            msg.content = message.content;
            String pswd = ChatSecure.getDecryptPassword(msg.fromid);
            String newEntry = ChatSecure.encrypt(msg.content, pswd);
            msg.bEncrypted = true;
            msg.strEncrypttData = newEntry;
        }
        if (message.typefile == 8) {
            msg.content = message.content;
            msg.imageString = message.imageString;
            msg.imgUrlS = message.imgUrlS;
        }
        if (message.typefile == 2) {
            msg.imageString = message.imageString;
            msg.imgUrlL = message.imgUrlL;
            msg.imgUrlS = message.imgUrlS;
            msg.imgHeight = message.imgHeight;
            msg.imgWidth = message.imgWidth;
        }
        if (message.typefile == 5) {
            msg.content = message.content;
        }
        if (message.typefile == 13) {
            msg.fileString = message.fileString;
            msg.fileName = message.fileName;
            msg.fileSize = message.fileSize;
            msg.fileType = message.fileType;
            msg.fileUrl = message.fileUrl;
        }
        if (message.typefile == 9) {
            msg.videoString = message.videoString;
            msg.videoThumbUrls = message.videoThumbUrls;
            msg.videoThumbUrl = message.videoThumbUrl;
            msg.videoUrl = message.videoUrl;
            msg.videoTime = message.videoTime;
            msg.fileUrl = message.fileUrl;
            msg.videoTime = message.videoTime;
            msg.voicetime = message.voicetime;
        }
        msg.time = System.currentTimeMillis();
        if (msg.readState == 0) {
            msg.readState = 1;
        }
        msg.typechat = typeChat;
        return msg;
    }

    /**
     * Runs the database write on a background thread, so callers continue before it completes.
     */
    private void updateNewMessage(final MessageInfo messageInfo) {
        ThreadExecutor.doBackground(new Runnable() {
            @Override
            public void run() {
                MessageTable messageTable = new MessageTable(AbsTable.DBType.Writable);

                messageTable.updateMessage(messageInfo);
            }
        });
    }

    /**
     * Fires the request on a new thread; ResearchException is only printed.
     */
    public void requestVoiceCall(final String uid, final String requeststate) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ResearchCommon.getResearchInfo().requestVoiceCall(uid, requeststate);
                } catch (ResearchException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A kick recorded while stopped is re-handled through onLoginOut(true), which verifies the
        // login again.
        if (pickOut) {
            onLoginOut(true);
        }
        pickOut = false;
    }

    /**
     * 消息重传
     *
     * @param cType   会话类型
     * @param id      会话id
     * @param name    会话名
     * @param url     会话url
     * @param message msg
     */
    public void sendChatMessage(ArrayList<String> cType, ArrayList<String> id, ArrayList<String> name, ArrayList<String> url, MessageInfo message, Handler handler) {
        // A source message with sendState 1 is treated as logged-in for the transmission.
        boolean isLoginState = message.sendState == 1 ? true : false;
        for (int i = 0; i < id.size(); i++) {
            MessageInfo msg = buildMsg(Integer.parseInt(cType.get(i)), id.get(i), name.get(i), url.get(i), message);
            Log.e("将要传输的文件", "Main:sendChatMessage :拼接后的 " + msg);
            MessageTransmission.sendForwardMessage(isLoginState, this, Integer.parseInt(cType.get(i)), id.get(i), name.get(i), url.get(i), msg, handler);
        }

    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the tab bar in step when the user swipes pages.
     */
    @Override
    public void onPageSelected(int index) {
        if (nButtonIndex != index) {
            checkButtons(nButtonIndex, false);
            nButtonIndex = index;
            checkButtons(nButtonIndex, true);
            mPager.setCurrentItem(index, false);
        }
    }

    /**
     * Serves the shared fragmentList; because it is the same list object, the adapter always
     * reflects that list's contents.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Read at construction, so mContext must already be set. TITLES and both icon arrays are
         * indexed by page position 0 to 3.
         */
        private final String[] TITLES = mContext.getResources().getStringArray(R.array.main_fragment_array);
        private final int[] ICONS = new int[]{R.drawable.ic_main_message_night, R.drawable.ic_main_contact_night, R.drawable.ic_main_discovry_night, R.drawable.ic_main_person_night};
        private final int[] ICONS2 = new int[]{R.drawable.ic_main_message_focus, R.drawable.ic_main_contact_focus, R.drawable.ic_main_discovry_focus, R.drawable.ic_main_person_focus};
        List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        public int getPageTitleIcon(int position, boolean isCheck) {
            if (isCheck) {
                return ICONS2[position];
            } else {
                return ICONS[position];
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.e("destroyItem", "destroyItem");
            super.destroyItem(container, position, object);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("instantiateItem", "instantiateItem");
            return super.instantiateItem(container, position);
        }
    }

    @Override
    public void onLogining() {
    }

    /**
     * Only the first success in the process (the static isUpdateBlackList flag) runs the list
     * sync. Later successes post 500 on startService directly.
     */
    @Override
    public void onLoginSuccess(String msg) {
        isLoginsuccess = true;
        if (!BMapApiApp.isUpdateBlackList) {
            getDonotdisturbList();
            BMapApiApp.isUpdateBlackList = true;
        } else {
            startService.sendEmptyMessage(500);
        }

    }

    @Override
    public void onLoginOut(boolean isKick) {
        isLoginsuccess = false;
        // The flag is kept so onRestart can handle a kick that arrived while the activity was
        // stopped.
        pickOut = isKick;
        Log.e("MainACtivity", "onLoginOut:" + isKick);
        if (isKick) {
            checkLogin();
        }
    }

    /**
     * Runs the synchronous network sync off the main thread, then asks session lists to refresh;
     * any exception is logged.
     */
    private Thread adkListThread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                updateBlackOrFreeList();
                Intent intent = new Intent("raldelin_refresh_seemision");
                sendBroadcast(intent);
            } catch (Exception e) {
                Log.e("线程异常", "run: ");
            }
        }
    });
    /**
     * Message 500 marks the login as done, posts NETWORK_AVAILABLE, verifies the login and fetches
     * offline messages. isLoginsuccess is set before the post, so checkNet does not start a second
     * login.
     */
    public Handler startService = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 500) {
                Intent intent = new Intent("raldelin_refresh_seemision");
                sendBroadcast(intent);
                isLoginsuccess = true;
                RxBus.getDefault().send(Config.RxCode.NETWORK_AVAILABLE, true);
                checkLogin();
                getOfflineMsg();
            }
        }
    };

    private void getOfflineMsg() {
        TaskManager.getIns().checkAndGetOffline(this);
    }

    /**
     * Code 1 means the login was rejected. Other screens are told to finish, the local logout
     * broadcast triggers the logout dialog, and a global force_finish is sent. Code 0 reconnects
     * the socket and, only on the first success, may show the notification tip. Once this activity
     * is not finishing, isCheckLogin is cleared, so rBackFontNotify can verify again.
     */
    private void checkLogin() {
        TaskManager.getIns().checkAndVerifyLogin(false, new TaskManager.OnTaskResultListener<VerifyLoginBean>() {
            @Override
            public void onResult(HttpResultBean<VerifyLoginBean> bean) {
                if (!isFinishing()) {
                    if (bean.getState() != null) {
                        if (bean.getState().getCode() == 1) {
                            isLoginsuccess = false;
                            RxBus.getDefault().send(Config.Rx_NOTIFY_ACT_TO_FINISH, "ShowSingleVideoActivity");
                            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("raldelin.chat.logout"));
                            sendBroadcast(new Intent("force_finish"));
                        } else if (bean.getState().getCode() == 0) {
                            SocketManager.getIns().startConnect();

                            if (firstTip) {
                                showTipDialog();
                            }
                            firstTip = false;
                        }
                        isCheckLogin = false;
                    } else {
                        isCheckLogin = false;
                    }
                }
                isCheckLogin = false;
            }
        });
    }

    /**
     * Without network it only shows a toast.
     */
    public void getDonotdisturbList() {
        if (ResearchCommon.getNetWorkState()) {
            startService.sendEmptyMessage(500);
            if (adkListThread != null && !adkListThread.isAlive()) {
                adkListThread.start();
            }
        } else {
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void setButtonSizeWhenSizeChange(int size) {
        mTextViewFirstPage.setTextSize(size);
        mTextViewContact.setTextSize(size);
        mTextViewDiscover.setTextSize(size);
        mTextViewMine.setTextSize(size);
    }

    /**
     * Maps font size 0 to 3 onto 10, 12, 14 and 16 sp for tab labels, so setting 2 gives 14. Other
     * values leave the sizes unchanged. Every tab is then reset and the current one
     * re-highlighted.
     */
    private void notifyUiChange() {
        morePop = null;
        int smalldimension = 10;
        ThemeResourceHelper res = ThemeResourceHelper.getInstance(mContext);
        switch (getFontSize()) {
            case 0:
                smalldimension = 10;
                setButtonSizeWhenSizeChange(smalldimension);
                break;
            case 1:
                smalldimension = 12;
                setButtonSizeWhenSizeChange(smalldimension);
                break;
            case 2:
                smalldimension = 14;
                setButtonSizeWhenSizeChange(smalldimension);
                break;
            case 3:
                smalldimension = 16;
                setButtonSizeWhenSizeChange(smalldimension);
                break;
        }

        checkButtons(0, false);
        checkButtons(1, false);
        checkButtons(2, false);
        checkButtons(3, false);
        checkButtons(nButtonIndex, true);
        mPager.setCurrentItem(nButtonIndex, false);
    }

    private String getThemeInfo() {
        return BMapApiApp.getInstance().getDeviceSpInfo().getCurrentTheme();
    }

    /**
     * Theme names compared in setFontSizeAndTheme.
     */
    public static final String THEME_DEFAULT = "MyTheme_Default";
    public static final String THEME_CONTRACTED = "MyTheme_Contracted";
    public static final String THEME_ICECREAM = "MyTheme_Icecream";
    public static final String THEME_ORANGE = "MyTheme_Orange";
    public static final String THEME_NIGHT = "MyTheme_Night";

    @Override
    public void loadingCurrentTheme() {
        String strTheme = getThemeInfo();
        int nFontSize = getFontSize();
        setFontSizeAndTheme(strTheme, nFontSize);
    }

    public int getFontSize() {
        return BMapApiApp.getInstance().getDeviceSpInfo().getFontSize();
    }

    /**
     * Picks a style by theme family and font size. Night with size 2 gives Night_LargeSize. A null
     * or unknown theme uses the default family, and a size outside 0 to 3 uses NormalSize.
     */
    public void setFontSizeAndTheme(String strTheme, int nFontSize) {
        if (strTheme == null) {
            if (nFontSize == 0) {
                setTheme(R.style.MyTheme_Default_Smallsize);
            } else if (nFontSize == 1) {
                setTheme(R.style.MyTheme_Default_NormalSize);
            } else if (nFontSize == 2) {
                setTheme(R.style.MyTheme_Default_LargeSize);
            } else if (nFontSize == 3) {
                setTheme(R.style.MyTheme_Default_BigLargeSize);
            } else {
                setTheme(R.style.MyTheme_Default_NormalSize);
            }
            return;
        }

        switch (strTheme) {
            case THEME_ORANGE:
                if (nFontSize == 0) {
                    setTheme(R.style.MyTheme_Orange_Smallsize);
                } else if (nFontSize == 1) {
                    setTheme(R.style.MyTheme_Orange_NormalSize);
                } else if (nFontSize == 2) {
                    setTheme(R.style.MyTheme_Orange_LargeSize);
                } else if (nFontSize == 3) {
                    setTheme(R.style.MyTheme_Orange_BigLargeSize);
                } else {
                    setTheme(R.style.MyTheme_Orange_NormalSize);
                }
                break;

            case THEME_ICECREAM:
                if (nFontSize == 0) {
                    setTheme(R.style.MyTheme_Icecream_Smallsize);
                } else if (nFontSize == 1) {
                    setTheme(R.style.MyTheme_Icecream_NormalSize);
                } else if (nFontSize == 2) {
                    setTheme(R.style.MyTheme_Icecream_LargeSize);
                } else if (nFontSize == 3) {
                    setTheme(R.style.MyTheme_Icecream_BigLargeSize);
                } else {
                    setTheme(R.style.MyTheme_Icecream_NormalSize);
                }
                break;

            case THEME_CONTRACTED:
                if (nFontSize == 0) {
                    setTheme(R.style.MyTheme_Contracted_Smallsize);
                } else if (nFontSize == 1) {
                    setTheme(R.style.MyTheme_Contracted_NormalSize);
                } else if (nFontSize == 2) {
                    setTheme(R.style.MyTheme_Contracted_LargeSize);
                } else if (nFontSize == 3) {
                    setTheme(R.style.MyTheme_Contracted_BigLargeSize);
                } else {
                    setTheme(R.style.MyTheme_Contracted_NormalSize);
                }
                break;

            case THEME_NIGHT:
                if (nFontSize == 0) {
                    setTheme(R.style.MyTheme_Night_Smallsize);
                } else if (nFontSize == 1) {
                    setTheme(R.style.MyTheme_Night_NormalSize);
                } else if (nFontSize == 2) {
                    setTheme(R.style.MyTheme_Night_LargeSize);
                } else if (nFontSize == 3) {
                    setTheme(R.style.MyTheme_Night_BigLargeSize);
                } else {
                    setTheme(R.style.MyTheme_Night_NormalSize);
                }
                break;
            case THEME_DEFAULT:
            default:
                if (nFontSize == 0) {
                    setTheme(R.style.MyTheme_Default_Smallsize);
                } else if (nFontSize == 1) {
                    setTheme(R.style.MyTheme_Default_NormalSize);
                } else if (nFontSize == 2) {
                    setTheme(R.style.MyTheme_Default_LargeSize);
                } else if (nFontSize == 3) {
                    setTheme(R.style.MyTheme_Default_BigLargeSize);
                } else {
                    setTheme(R.style.MyTheme_Default_NormalSize);
                }
                break;
        }
    }

    /**
     * Only tab text sizes and highlights refresh; the theme style itself is applied once, in
     * onCreate.
     */
    @Override
    public void notifyByThemeChanged() {
        notifyUiChange();
    }

    boolean isNetConnect = false;

    /**
     * When the network returns and the socket is not logged in, loginXMPP is started again.
     */
    @Subscribe(code = Config.RxCode.NETWORK_AVAILABLE)
    public void checkNet(Boolean state) {
        isNetConnect = state;
        if (isNetConnect) {
            Log.e("MainACtivity", "checkNet:" + isLoginsuccess);
            if (!isLoginsuccess) {
                loginXMPP();
            }
        }
    }

    /**
     * Also called from onDestroy, so closing this screen always stops the socket.
     */
    @Subscribe(code = Config.Rx_NOTIFY_LOGIN_OUT)
    public void otherUiExitLogin() {
        if (SocketService.getIns() != null) {
            SocketService.getIns().stopSelf();
        } else {
            SocketManager.getIns().closeRelease();
        }
        Log.e("activity", "stopService:" + this.getClass().getSimpleName());
    }

    @Subscribe(code = Config.Rx_REFRESH_DISCOVER_POINT, threadMode = ThreadMode.MAIN)
    public void hideTimeLineTio(String sizeOfNew) {
        // Null or 0 hides the timeline dot; any other text shows it.
        if (sizeOfNew != null && !"0".equals(sizeOfNew)) {
            setNewMsgTip(FragType.TimeLine, 1);
        } else {
            setNewMsgTip(FragType.TimeLine, 0);
        }
    }
    /**
     * 更新未读数
     *
     * @param unReadBadage 未读数
     */
    private void changeUnReadMsg(int unReadBadage) {
        // Keeps the static badge value and the launcher badge equal to the chat badge.
        NotifyMannager.badge = unReadBadage;
        NotifyMannager.setUnReadBadge(this, unReadBadage);
    }

    /**
     * isCheckLogin prevents overlapping verifications; firstTip limits the notification tip to the
     * first successful verification.
     */
    boolean isCheckLogin = false;
    boolean firstTip = true;

    long lastBackfont = 0;

    /**
     * Events less than 2000 ms apart are ignored. A gap over 20000 ms also fetches offline
     * messages. For example, 1.5 s does nothing, 10 s verifies only, and 30 s fetches and
     * verifies. lastBackfont is updated even when an event is ignored.
     */
    @Subscribe(code = Config.Rx_REFRESH_APP_BACK_FONT) //判断是否正常登录
    public void rBackFontNotify() {

        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastBackfont;
        lastBackfont = currentTime;
        if (time > 2000) {
            if (time > 20 * 1000) {
                getOfflineMsg();
            }
            if (isCheckLogin) {
                return;
            }
            isCheckLogin = true;
            checkLogin();
        }
    }

    Confirm_Dia confirm_dia;

    /**
     * Appears only when notifications are disabled. Confirm opens the notification settings and
     * finishes this activity.
     */
    private void showTipDialog() {

        if (NotifycationUtils.isNotificationEnabled(this)) {
            return;
        }
        confirm_dia = new Confirm_Dia(this, getString(R.string.tip_no_notification));
        confirm_dia.setiDialogListener(new IDialogListener() {
            @Override
            public void onConfirm() {
                NotifycationUtils.toSettingNotifycation(MainActivity.this);
                finish();
            }

            @Override
            public void onCancle() {

            }
        });
        confirm_dia.show();
    }

    SharedPreferences sp;
    /**
     * Set by onSysContactChange; the next contact upload sends it as 1 and then resets it.
     */
    public boolean sysContactChange = false;

    /**
     * Queries phone numbers asynchronously, sorted by localized sort key. Numbers are normalized
     * and duplicates and the user's own number dropped. The result is passed to PreLoadDataTask as
     * a comma-separated list plus a number-to-name map.
     */
    private void getSysContacts() {
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(BMapApiApp.getInstance().getContentResolver()) {
            //重写查询方法
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                String deleteContacts = getDeleteSysContacts();
                if (cursor != null && cursor.getCount() > 0) {
                    Login login = BMapApiApp.getInstance().getLogin();
                    String userPhone = null;
                    if (login != null) {
                        userPhone = login.phone;
                    }
                    Map<String, String> phoneInfoMap2 = new HashMap<>(); //号码去重
                    StringBuffer phones = new StringBuffer();
                    while (cursor.moveToNext()) {
                        // Column indexes follow CONTACT_PROJECTION: 1 is the name and 2 the
                        // number.
                        String name = cursor.getString(1);
                        String newPhone = cursor.getString(2);
                        int type = cursor.getInt(3);
                        if (phoneInfoMap2.containsKey(newPhone)) {
                            continue;
                        }
                        String finalPhone;
                        // Spaces and dashes are removed, so 12 34-56 becomes 123456. Duplicates
                        // are checked on both the raw and the normalized form.
                        if (newPhone.contains(" ")) {
                            finalPhone = newPhone.replace(" ", "").replace("-", "");
                        } else {
                            finalPhone = newPhone.replace("-", "");
                        }
                        if (finalPhone.equals(userPhone)) {
                            continue;
                        }
                        if (phoneInfoMap2.containsKey(finalPhone)) {
                            continue;
                        } else {
                            phones.append(finalPhone);
                            phones.append(",");
                            phoneInfoMap2.put(finalPhone, name);
                        }
                    }


                    // Removes the trailing comma left by the loop.
                    if (phones.length() > 0) {
                        phones.deleteCharAt(phones.lastIndexOf(","));
                    }
                    Log.e("phones", "phones:" + phones.toString());
                    PreLoadDataTask preLoadDataTask = new PreLoadDataTask(phones.toString(), phoneInfoMap2, deleteContacts, sysContactChange ? 1 : 0);
                    preLoadDataTask.start();
                    sysContactChange = false;
                }
            }
        };

        String[] CONTACT_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//联系人名称
                ContactsContract.CommonDataKinds.Phone.NUMBER,//电话号码
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        };

        asyncQueryHandler.startQuery(0, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc"); //LOCALIZED 返回的是基于语言的对象列表
    }

    /**
     * One preferences file per user id; with nothing stored it returns an empty string.
     */
    private String getDeleteSysContacts() {
        if (sp == null) {
            sp = getSharedPreferences("my_delete_syscontacts_" + ResearchCommon.getUserId(this), Context.MODE_PRIVATE);
        }
        return sp.getString("delete", "");
    }

    /**
     * Fetches the server list twice, with msgval 2 and then 0, and records every entry with
     * message type 2. A failed or throwing request returns before any local change. Network calls
     * are synchronous, so this must run off the main thread, as adkListThread does.
     */
    private void updateBlackOrFreeList() throws ResearchException {
        List<MsgTypeMoudle> blockList = new ArrayList<>();
        SessionTable sessionTable = new SessionTable(AbsTable.DBType.Writable);
        UserTable userTable = new UserTable(AbsTable.DBType.Writable);
        RoomTable roomTable = new RoomTable(AbsTable.DBType.Writable);
        List<BlackFreeListMoudle.ListData> mlist = new ArrayList<>();
        Map<String, String> parms = new HashMap<>();
        parms.put("uid", ResearchCommon.getUserId(this));
        parms.put("appkey", ResearchInfo.APPKEY);
        parms.put("version", ResearchInfo.version);
        parms.put("platform", "Android");
        parms.put("l", BMapApiApp.getInstance().getLocalLanguage());
        parms.put("msgval", "2");
        Gson gson = new Gson();
        try {
            String url = ResearchInfo.SERVER_PREFIX + "/User/Api/getsetmsglist";
            Response response;

            response = OkHttpUtils.getInstance().postDataSynToNet(url, parms);

            if (response.isSuccessful()) {
                BlackFreeListMoudle blackFreeListMoudle = gson.fromJson(response.body().string(), BlackFreeListMoudle.class);
                if (blackFreeListMoudle != null && blackFreeListMoudle.getData() != null && blackFreeListMoudle.getData().size() > 0) {
                    for (BlackFreeListMoudle.ListData listData : blackFreeListMoudle.getData()) {
                        listData.msgType = 2;
                        mlist.add(listData);
                        MsgTypeMoudle moudleMsg = new MsgTypeMoudle();
                        moudleMsg.setFromUid(listData.id);
                        moudleMsg.setMsgType(2);
                        moudleMsg.setChatType(listData.type);
                        blockList.add(moudleMsg);
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }
        parms.put("msgval", "0");
        try {
            String url = ResearchInfo.SERVER_PREFIX + "/User/Api/getsetmsglist";
            Response response;
            response = OkHttpUtils.getInstance().postDataSynToNet(url, parms);
            if (response.isSuccessful()) {
                BlackFreeListMoudle blackFreeListMoudle = gson.fromJson(response.body().string(), BlackFreeListMoudle.class);
                if (blackFreeListMoudle != null && blackFreeListMoudle.getData() != null && blackFreeListMoudle.getData().size() > 0) {
                    for (BlackFreeListMoudle.ListData listData : blackFreeListMoudle.getData()) {
                        listData.msgType = 2;
                        mlist.add(listData);
                        MsgTypeMoudle moudleMsg = new MsgTypeMoudle();
                        moudleMsg.setFromUid(listData.id);
                        moudleMsg.setMsgType(2);
                        moudleMsg.setChatType(listData.type);
                        blockList.add(moudleMsg);
                    }
                }
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }

        List<MsgTypeMoudle> mMsgTyelist = MsgTypeDbutil.getInstence(this).queryAll();
        Map<String, MsgTypeMoudle> deltKyes = new HashMap<>();
        // With entries on both sides, local entries missing from the server are reset to 1 and
        // deleted, and every server entry is applied and inserted. Entries are keyed by fromUid,
        // so duplicates across the two responses collapse to one.
        if (blockList.size() > 0) {//拿到云端的免打扰拉黑列表
            if (mMsgTyelist != null && mMsgTyelist.size() > 0) {
                Map<String, MsgTypeMoudle> blockKeys = new HashMap<>();
                for (int i = 0; i < blockList.size(); i++) {
                    blockKeys.put(blockList.get(i).getFromUid(), blockList.get(i));
                }
                for (int i = 0; i < mMsgTyelist.size(); i++) { //本地有而云端没有的记录待删除
                    MsgTypeMoudle blackList2 = mMsgTyelist.get(i);
                    if (!blockKeys.containsKey(blackList2.getFromUid())) {
                        deltKyes.put(blackList2.getFromUid(), blackList2);
                    }
                }
                Iterator<Map.Entry<String, MsgTypeMoudle>> it1 = deltKyes.entrySet().iterator();
                Iterator<Map.Entry<String, MsgTypeMoudle>> it2 = blockKeys.entrySet().iterator();
                while (it1.hasNext()) {
                    Map.Entry<String, MsgTypeMoudle> entry = it1.next();
                    if (entry.getValue().getChatType() == 1) {
                        // chatType 1 updates the user table and anything else the room table. The
                        // two update methods take their arguments in opposite order.
                        userTable.updateIsGetMsg(entry.getKey(), 1);
                    } else {
                        roomTable.updateIsGetMsg(1, entry.getKey());
                    }
                    sessionTable.updateisgetmsg(entry.getKey(), 1);
                    MsgTypeDbutil.getInstence(this).deleteData(entry.getValue());
                }
                while (it2.hasNext()) {
                    Map.Entry<String, MsgTypeMoudle> blackEntry = it2.next();
                    String userid = blackEntry.getKey();
                    MsgTypeMoudle listData = blackEntry.getValue();
                    if (listData.getChatType() == 1) {
                        userTable.updateIsGetMsg(userid, listData.getMsgType());
                    } else {
                        roomTable.updateIsGetMsg(listData.getMsgType(), userid);
                    }
                    sessionTable.updateisgetmsg(userid, listData.getMsgType());
                    MsgTypeDbutil.getInstence(this).insertData(blackEntry.getValue());
                }

            } else {
                // With no local entries, the server entries are inserted and applied as they are.
                mMsgTyelist.addAll(blockList);
                MsgTypeDbutil.getInstence(this).insertDatas(mMsgTyelist);

                Log.d("cdmicodocdocodscnd", "3");
                for (MsgTypeMoudle data : mMsgTyelist) {
                    if (data.getChatType() == 1) {
                        userTable.updateIsGetMsg(data.getFromUid(), data.getMsgType());
                    } else {
                        roomTable.updateIsGetMsg(data.getMsgType(), data.getFromUid());
                    }
                    sessionTable.updateisgetmsg(data.getFromUid(), data.getMsgType());
                }
            }
        } else {
            // An empty server list resets every locally stored entry to 1 and clears the local
            // store.
            if (mMsgTyelist != null && mMsgTyelist.size() > 0) {  //执行回复为默认的操作
                Log.d("cdmicodocdocodscnd", "5");
                for (MsgTypeMoudle data : mMsgTyelist) {
                    Session session = sessionTable.queryFromUid(data.getFromUid());
                    if (session != null) {
                        sessionTable.updateisgetmsg(session.getFromId(), 1);
                    }
                    if (data.getChatType() == 1) {
                        userTable.updateIsGetMsg(data.getFromUid(), 1);
                    } else {
                        roomTable.updateIsGetMsg(1, data.getFromUid());
                    }
                }
                MsgTypeDbutil.getInstence(this).deleteAll();
            }
        }
    }

    /**
     * From API 26, installing needs the unknown-sources permission. If it is missing, a resumed
     * activity shows the dialog; otherwise a local broadcast lets another screen ask. Earlier
     * versions install directly.
     */
    private void checkInstallApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {  //用于检查是否允许安装应用（app manifest中加入android.permission.REQUEST_INSTALL_PACKAGES权限）
                installApk();
            } else {
                if (isResume) {
                    showInstallDia();
                } else {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("tocialinstall.permission"));
                }
            }
        } else {
            installApk();
        }
    }

    private Confirm_Dia installDia;

    /**
     * Skipped while the logout dialog is up. Confirm opens the unknown-sources settings for this
     * package with request code 100, which onActivityResult handles.
     */
    private void showInstallDia() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        if (installDia == null) {
            installDia = new Confirm_Dia(this, getString(R.string.open_permisson_install));
            installDia.setiDialogListener(new IDialogListener() {
                @Override
                public void onConfirm() {
                    // 无权限去设置页打开权限
                    Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 100);
                }

                @Override
                public void onCancle() {

                }
            });
        }
        installDia.show();
        installDia.setCanceledOnTouchOutside(false);
        installDia.setCancelable(false);
    }

    /**
     * A missing APK only shows a toast. The file is made world-readable with chmod 644 before the
     * installer opens it, using a FileProvider URI from API 24 and a file URI before that. The
     * download notification is then cancelled.
     */
    @Subscribe(code = Config.Rx_to_install_Apk)
    public void installApk() {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        File downLoadFileDir = LogFileUtil.getExternalCacheDir(this);
        File file = new File(DownloadAppUtils.downloadUpdateApkFilePath);
        if (!file.exists()) {
            ToastUtils.showShort(this, "file not exists");
            return;
        }
        try {
            String[] command = {"chmod", "644", file.getPath()};
            ProcessBuilder mProcessBuilder = new ProcessBuilder(command);
            mProcessBuilder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //Android 7.0及以上通过FileProvider提供uri
        if (Build.VERSION.SDK_INT >= 24) {
            Uri photoUri = MyFileProvider.getUriForFile(mContext, "com.edgelesschat.mm.provider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(photoUri, "application/vnd.android.package-archive");

        } else {
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(installIntent);

        DownloadAppUtils.getIns().cancleNotify();
    }

    /**
     * Set once the contacts permission is granted; onDestroy unregisters the observer when both
     * are present.
     */
    ContactReceiver contactReceiver;
    ContentResolver resolver;

    @Subscribe(code = Config.CODE_System_Contacts_change)
    public void onSysContactChange() {  //系统联系人更改
        Log.e("test", "chaneg=================");
        sysContactChange = true;
    }

    @Subscribe(code = Config.CODE_GET_SYS_CONTACTS_AGAIN, threadMode = ThreadMode.MAIN)
    public void getSyscontactWhenChange() {
        getSysContacts();
    }

    /**
     * 获取读取联系人的权限
     */
    private void checkContactsPermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_CONTACTS)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //读取联系人权限
                            try {
                                getSysContacts();
                                contactReceiver = new ContactReceiver(new Handler());
                                resolver = getContentResolver();
                                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                                resolver.registerContentObserver(uri, true, contactReceiver);
                            } catch (Exception e) {
                                Logger.e("Permission", e.getMessage());
                            }
                        }
                        if (mDialog != null && mDialog.isShowing()) {
                            return;
                        }

                        PermissionUtils.hasBackgroundUi(MainActivity.this);
                    }
                });

    }

    @Subscribe(code = Config.RX_MAIN_BACK_HOME)
    public void backHome(String tip) {
        // Only the text true, in any case, brings this task back to the front.
        if ("true".equalsIgnoreCase(tip) && mMainActivity != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(mMainActivity.getTaskId(), 0);
        }
    }

    PowerManager.WakeLock mWakeLock;
    @SuppressLint("InvalidWakeLockTag")
    private void addShowScreen() {
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "EDGELESS");
        }
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mHandler.hasMessages(MSG_CLOSE_SCREEN)) {
            mHandler.removeMessages(MSG_CLOSE_SCREEN);
        }
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_SCREEN, 5 * 1000);
    }

    /**
     * Undoes addShowScreen's window flags and releases the wake lock if it is held.
     */
    private void closeScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * The permission result is not acted on.
     */
    private void getFileReadWrite() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(PERMISSIONS_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            return;
                        }
                    }
                });
    }

    @Subscribe(code = 1578787)
    public void getLoginBoolen(Boolean isLogin) {
        Log.d("hbcvuydfhvyufd", "isLogin:" + isLogin);
        loginState = isLogin;
    }

    /**
     * what codes for mHandler; MSG_OPEN_SCREEN is posted by localReceiver on logout while the
     * screen is locked.
     */
    final int MSG_CLOSE_SCREEN = 332;
    final int MSG_OPEN_SCREEN = 331;
    final int MSG_SOCKET_LOGOUT = 334;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe(code = 1233243242)
    public void getLockFinsh() {
        finish();
    }

    @Subscribe(code = Config.RxCode.TOAST_THREAD, threadMode = ThreadMode.MAIN)
    public void showToast(String string) {
        ToastUtils.showShort(this, string);
    }

    @Subscribe(code = Config.RxCode.TANTAN_TOAST_THREAD, threadMode = ThreadMode.MAIN)
    public void showTanTaToast(String string) {
        ToastUtils.showTime(this, string);
    }

    //******* 每个界面支持多语言环境设置 ********
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    /**
     * Main-thread handler for screen wake and release, re-verification, and status toasts. An
     * empty 11307 message text falls back to the timeout string.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_OPEN_SCREEN:
                    addShowScreen();
                    break;
                case MSG_CLOSE_SCREEN:
                    closeScreen();
                    break;
                case MSG_SOCKET_LOGOUT:
                    checkLogin();
                    break;
                case 11307: {
                    String stateStr = (String) msg.obj;
                    if (stateStr == null || stateStr.equals("")) {
                        stateStr = getResources().getString(R.string.timeout);
                    }
                    ToastUtils.showShort(mContext, stateStr);
                }
                break;
                case 11306:
                    ToastUtils.showShort(mContext, getResources().getString(R.string.network_error));
                    return;
                case 11315:
                    ToastUtils.showShort(mContext, getResources().getString(R.string.no_version));
                    break;
                case FAILED_TO_REGISTER_VOIP_USER:
                    Toast.makeText(MainActivity.this, "failed to register voip user.", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
}
